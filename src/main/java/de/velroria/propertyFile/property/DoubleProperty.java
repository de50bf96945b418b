/*
 * Double view that decodes the property's shared buffer with Util and stores values through
 * setBuffer, which re-adds the entry when the encoding is longer.
 */
package de.velroria.propertyFile.property;

import de.velroria.propertyFile.util.Util;

public class DoubleProperty extends Property {

    public DoubleProperty(Property property) {
        super(property.entry, property.getBuffer(), property.callBack);
    }

    public double get() {
        return Util.ByteArrayToDouble(getBuffer());
    }

    public void set(double value) {
        setBuffer(Util.DoubleToByteArray(value));
    }
}
