package de.velroria.propertyFile.property;

import de.velroria.propertyFile.Entry;
import de.velroria.propertyFile.PropertyFile;
import de.velroria.propertyFile.exception.NoSuchEntryException;
import de.velroria.propertyFile.util.Util;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A named entry with its bytes and the file that stores them; the typed subclasses are views over
 * the same entry.
 */
public class Property {

    public enum Type {
        /**
         * Encoded size in bytes of each type, e.g. LONG takes 8.
         */
        BOOLEAN(1), BYTE(1), SHORT(2), INTEGER(4), LONG(8), FLOAT(4), DOUBLE(8);

        private final int bytes;

        Type(final int bytes) {
            this.bytes = bytes;
        }

        public int getBytes() {
            return bytes;
        }
    }

    protected Entry entry;
    protected final PropertyFile callBack;
    protected byte[] buffer;

    public Property(Entry entry, byte[] buffer, PropertyFile callBack) {
        this.entry = entry;
        this.buffer = buffer;
        this.callBack = callBack;
    }

    @Override
    public String toString() {
        return Util.Format("%s[Name:'%s', FileOffset:%d, Length:%d]", getClass().getSimpleName(), entry.getName(), entry.getDataOffset(), entry.getLength());
    }

    /**
     * Each as method wraps the same entry, buffer array and file, so writes through the view
     * affect the shared array, until a longer value gives the writing view a new entry and array.
     */
    public BoolProperty asBool() {
        return new BoolProperty(this);
    }

    public ByteProperty asByte() {
        return new ByteProperty(this);
    }

    public ShortProperty asShort() {
        return new ShortProperty(this);
    }

    public IntProperty asInt() {
        return new IntProperty(this);
    }

    public LongProperty asLong() {
        return new LongProperty(this);
    }

    public FloatProperty asFloat() {
        return new FloatProperty(this);
    }

    public DoubleProperty asDouble() {
        return new DoubleProperty(this);
    }

    public StringProperty asString() {
        return new StringProperty(this);
    }

    /**
     * Smaller values overwrite the front of the buffer and leave the trailing old bytes as they
     * were.
     */
    protected void setBuffer(final byte... buffer) {
        // A value that does not fit the entry is written by re-adding the entry with the new size
        if (buffer.length > this.buffer.length) {
            try {
                // Removal must come before the add, or the same name would be added twice. It goes by
                // name, as a sibling view may still hold an entry that an earlier growth removed.
                this.callBack.removeProperty(this.getName());
                this.callBack.addProperty(this.getName(), buffer.length);
                // Writes through a fresh lookup because this entry no longer belongs to the file.
                final Property grown = this.callBack.getProperty(this.getName());
                grown.setBuffer(buffer);
                this.entry = grown.getEntry();
                this.buffer = buffer;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (NoSuchEntryException e) {
                throw new IllegalStateException(e);
            }
        } else {
            // The file is updated before the in-memory copy, so a failure there leaves the buffer
            // unchanged.
            this.callBack.updateBuffer(this, buffer);
            System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
        }
    }

    public Entry getEntry() {
        return entry;
    }

    public String getName() {
        return entry.getName();
    }

    public byte[] getBuffer() {
        return this.buffer;
    }
}
