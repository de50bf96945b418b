/*
 * Boolean view over a property's shared buffer: only a first byte of 1 reads as true, and set
 * writes 1 or 0.
 */
package de.velroria.propertyFile.property;

public final class BoolProperty extends Property {

    public BoolProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public boolean get() {
        return getBuffer()[0] == 1;
    }

    public void set(boolean value) {
        setBuffer(value ? (byte) 1 : (byte) 0);
    }
}
