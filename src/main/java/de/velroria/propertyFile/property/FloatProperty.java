/*
 * Float view that decodes the whole shared buffer through Util and writes the encoded value back
 * via setBuffer, growing the entry if needed.
 */
package de.velroria.propertyFile.property;

import de.velroria.propertyFile.util.Util;

public final class FloatProperty extends Property {

    public FloatProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public float get() {
        return Util.ByteArrayToFloat(getBuffer());
    }

    public void set(float value) {
        setBuffer(Util.FloatToByteArray(value));
    }
}
