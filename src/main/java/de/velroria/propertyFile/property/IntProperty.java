/*
 * Int view over a property's buffer: get decodes the bytes with Util, and set encodes with Util
 * and hands the result to setBuffer.
 */
package de.velroria.propertyFile.property;

import de.velroria.propertyFile.util.Util;

public final class IntProperty extends Property {

    public IntProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public int get() {
        return Util.ByteArrayToInteger(getBuffer());
    }

    public void set(int value) {
        setBuffer(Util.IntegerToByteArray(value));
    }
}
