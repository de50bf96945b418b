/*
 * Byte view that reads the first byte of a property's shared buffer and writes one byte through
 * setBuffer.
 */
package de.velroria.propertyFile.property;

public class ByteProperty extends Property {

    public ByteProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public byte get() {
        return getBuffer()[0];
    }

    public void set(byte value) {
        setBuffer(value);
    }
}
