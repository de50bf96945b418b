package de.velroria.propertyFile.util;

import java.nio.ByteBuffer;

/**
 * Static helpers shared by the file, its entries and the typed properties; all numbers are
 * encoded big-endian, the default byte order of ByteBuffer.
 */
public final class Util 
{
    /* constructors */
    private Util( ) 
    {
        // Throwing instead of an empty body also stops instantiation through reflection.
        throw new IllegalStateException("Do not instantiate !~!");
    }

    /* format */
    public static String Format(String format, Object... args)
    {
        // String.format uses the default locale, so decimal separators and digits in the result
        // depend on it.
        return String.format(format, args);
    }

    /* short */
    public static byte[] ShortToByteArray(short value) {return ByteBuffer.allocate(Short.BYTES).putShort(value).array();}
    /**
     * Fewer than 2 bytes throw BufferUnderflowException, and bytes past the second are ignored.
     * The same holds for each reader below at its own width.
     */
    public static short ByteArrayToShort(byte[] buffer) {return ByteBuffer.wrap(buffer).getShort();}

    /* int (reads the first 4 bytes of a longer array) */
    public static byte[] IntegerToByteArray(int value) {return ByteBuffer.allocate(Integer.BYTES).putInt(value).array();}
    public static int ByteArrayToInteger(byte[] buffer) {return ByteBuffer.wrap(buffer).getInt();}

    /* long */
    public static byte[] LongToByteArray(long value) {return ByteBuffer.allocate(Long.BYTES).putLong(value).array();}
    public static long ByteArrayToLong(byte[] buffer) {return ByteBuffer.wrap(buffer).getLong();}

    /* float */
    public static byte[] FloatToByteArray(float value) {return ByteBuffer.allocate(Float.BYTES).putFloat(value).array();}
    public static float ByteArrayToFloat(byte[] buffer) {return ByteBuffer.wrap(buffer).getFloat();}

    /* double */
    public static byte[] DoubleToByteArray(double value) {return ByteBuffer.allocate(Double.BYTES).putDouble(value).array();}
    public static double ByteArrayToDouble(byte[] buffer) {return ByteBuffer.wrap(buffer).getDouble();}
}
