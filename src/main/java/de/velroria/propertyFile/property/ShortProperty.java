/*
 * Short view whose get decodes the shared buffer with Util and whose set writes the encoded value
 * through setBuffer, growing the entry when it is longer.
 */
package de.velroria.propertyFile.property;

import de.velroria.propertyFile.util.Util;

public class ShortProperty extends Property {

    public ShortProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public short get() {
        return Util.ByteArrayToShort(getBuffer());
    }

    public void set(short value) {
        setBuffer(Util.ShortToByteArray(value));
    }
}
