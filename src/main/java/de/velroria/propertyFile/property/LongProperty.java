/*
 * Long view: get decodes the shared buffer with Util, and set passes the encoded value to
 * setBuffer, which may grow the entry.
 */
package de.velroria.propertyFile.property;

import de.velroria.propertyFile.util.Util;

public class LongProperty extends Property {

    public LongProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public long get() {
        return Util.ByteArrayToLong(getBuffer());
    }

    public void set(long value) {
        setBuffer(Util.LongToByteArray(value));
    }
}
