/*
 * Text view: get decodes all buffer bytes and set encodes the value, both with the platform
 * default charset.
 */
package de.velroria.propertyFile.property;

public final class StringProperty extends Property {

    public StringProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public String get() {
        return new String(getBuffer());
    }

    public void set(String value) {
        setBuffer(value.getBytes());
    }
}
