/*
 * Stores named, fixed-length binary values in one file opened for random access, and keeps a list
 * of Entry records as an index over it. The constructor calls load, which reads the version bytes
 * and walks the linked chain of pages to rebuild that list. addProperty and removeProperty change
 * the file and the list together so the two stay in step. Each new name and data block is appended
 * at the end of the file, and a page slot stores their offsets and lengths. getProperty hands out
 * Property objects that hold this instance, and updateBuffer writes bytes back at an entry's data
 * offset.
 */
package de.velroria.propertyFile;

import de.velroria.propertyFile.exception.DuplicatedEntryException;
import de.velroria.propertyFile.exception.NoSuchEntryException;
import de.velroria.propertyFile.property.Property;
import de.velroria.propertyFile.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;

public final class PropertyFile 
{
    /* variables */
    private static final Version VERSION;
    /**
     * The first page starts right after the version bytes, at offset 3.
     */
    private static final long POS_FIRST_PAGE;
    /**
     * Each page is 16 slots of 24 bytes plus an 8-byte next-page offset, 392 bytes in all.
     */
    private static final int NUM_PAGE_ENTRIES;
    
    private final File file;
    /**
     * Index of the occupied slots; contains, getEntry and getProperty search only this list, never
     * the file itself.
     */
    private final List<Entry> entries;
    /**
     * Opened in read-write mode by load and kept open for the life of this object until close is
     * called.
     */
    private RandomAccessFile accessFile;
    /**
     * Version read from the file, which need not equal the VERSION written into new files.
     */
    private Version version;

    /* static-stuff / static-methods */
    static {
        VERSION = new Version((byte)0, (byte)1, (byte)0);
        POS_FIRST_PAGE = Version.BYTES;
        NUM_PAGE_ENTRIES = 16;
    }
    
    /* constructor, initializer, etc */
    public PropertyFile(File file) throws IOException 
    {
        // Only existing files are accepted here; CreateNewFile is the way to make a new file with
        // a valid empty page.
        if (!file.exists()) {throw new FileNotFoundException(file.getAbsolutePath());}

        this.file = file;
        this.entries = new LinkedList<Entry>();

        // load needs file and entries set first, since it opens the file and fills the list.
        this.load();
    }

    /* type-specific */
    public void addProperty(String name, Property.Type type) {addProperty(name, type.getBytes());}

    public void addBoolProperty(String name) {addProperty(name, Property.Type.BOOLEAN.getBytes());}
    /**
     * Each value overload adds the property with the type's byte length, then writes the value
     * through the Property that getProperty returns, so a duplicate name throws before anything is
     * written.
     */
    public void addBoolProperty(String name, boolean value) throws NoSuchEntryException, IOException {this.addBoolProperty(name); this.getProperty(name).asBool().set(value);}
    public void addByteProperty(String name) {addProperty(name, Property.Type.BYTE.getBytes());}
    public void addByteProperty(String name, byte value) throws NoSuchEntryException, IOException {this.addByteProperty(name); this.getProperty(name).asByte().set(value);}
    public void addShortProperty(String name) {addProperty(name, Property.Type.SHORT.getBytes());}
    public void addShortProperty(String name, short value) throws NoSuchEntryException, IOException {this.addShortProperty(name); this.getProperty(name).asShort().set(value);}
    public void addIntProperty(String name) {addProperty(name, Property.Type.INTEGER.getBytes());}
    public void addIntProperty(String name, int value) throws NoSuchEntryException, IOException {this.addIntProperty(name); this.getProperty(name).asInt().set(value);}
    public void addLongProperty(String name) {addProperty(name, Property.Type.LONG.getBytes());}
    public void addLongProperty(String name, long value) throws NoSuchEntryException, IOException {this.addLongProperty(name); this.getProperty(name).asLong().set(value);}
    public void addFloatProperty(String name) {addProperty(name, Property.Type.FLOAT.getBytes());}
    public void addFloatProperty(String name, float value) throws NoSuchEntryException, IOException {this.addFloatProperty(name); this.getProperty(name).asFloat().set(value);}
    public void addDoubleProperty(String name) {addProperty(name, Property.Type.DOUBLE.getBytes());}
    public void addDoubleProperty(String name, double value) throws NoSuchEntryException, IOException {this.addDoubleProperty(name); this.getProperty(name).asDouble().set(value);}
    /**
     * The block length is the byte count of the value in the platform default charset, so an empty
     * string gives length 0 and addProperty rejects it; later values cannot be longer than this
     * first one.
     */
    public void addStringProperty(String name, String value) throws NoSuchEntryException, IOException {this.addProperty(name, value.getBytes().length); this.getProperty(name).asString().set(value);}
    
    /* add property */
    public void addProperty(String name, int length) throws DuplicatedEntryException 
    {
        /* check name */
        if (name == null) {throw new IllegalArgumentException("ERROR: 'name' can't be null.");}

        /* check length */
        if (length <= 0) {throw new IllegalArgumentException("ERROR: 'length' has to be >= 1.");}

        /* an entry already exists with the same name, we are not going to write another one */
        if (this.contains(name)) {throw new DuplicatedEntryException(name);}

        /* now create the entry */
        try 
        {
            // Eight bytes so the same buffer serves both the 4-byte int fields and the 8-byte page
            // link.
            byte[] readBuffer = new byte[8];
            // The scan always starts at the first page and follows the links, so the first free
            // slot in file order is reused.
            this.accessFile.seek(POS_FIRST_PAGE);
            while (true)
            {
                /* iterate trough page */
                for (int i = 0; i < NUM_PAGE_ENTRIES; i++)
                {
                    // A name length of -1 marks a free slot, as written by CreateNewFile, by new
                    // pages and by removeProperty.
                    this.accessFile.read(readBuffer, 0, 4);
                    if (Util.ByteArrayToInteger(readBuffer) == -1) 
                    {
                        byte[] nameBuffer = name.getBytes();

                        // Steps back over the name length just read so the slot is written from
                        // its start.
                        this.accessFile.seek(this.accessFile.getFilePointer() - 4);
                        
                        long entryOffset = this.accessFile.getFilePointer();
                        /* name_length */
                        this.accessFile.write(Util.IntegerToByteArray(nameBuffer.length));
                        /* name_offset */
                        final long offsetName = this.accessFile.length();
                        // The name goes to the current end of the file; in a fresh 395-byte file,
                        // a name is placed at offset 395.
                        this.accessFile.write(Util.LongToByteArray(offsetName));
                        /* write name */
                        final long filePointer = this.accessFile.getFilePointer();
                        this.accessFile.seek(offsetName);
                        this.accessFile.write(nameBuffer);
                        
                        // Returns to the slot, just after the name offset, to write the two data
                        // fields.
                        this.accessFile.seek(filePointer);
                        /* data_length */
                        this.accessFile.write(Util.IntegerToByteArray(length));
                        /* data_offset */
                        final long dataOffset = this.accessFile.length();
                        // Taken after the name was appended, so data follows the name: a 3-byte
                        // name at 395 puts data at 398, and 4 data bytes make the file 402 bytes
                        // long.
                        this.accessFile.write(Util.LongToByteArray(dataOffset));
                        /* write data */
                        this.accessFile.seek(dataOffset);
                        // Zero bytes reserve the block, so a new property reads as all zeros until
                        // a value is set.
                        this.accessFile.write(new byte[length]);
                        /* adjust entries */
                        this.entries.add(new Entry(name, entryOffset, dataOffset, length));
                        
                        // The in-memory entry is only added after every field and block has been
                        // written.
                        return;
                    } else {this.accessFile.skipBytes(20);}
                }

                // After 16 slots the pointer sits on the page's next-page offset.
                this.accessFile.read(readBuffer);
                long pageOffset = Util.ByteArrayToLong(readBuffer);
                if (pageOffset == -1)
                {
                    /* no further pages. create new empty page */
                    pageOffset = this.accessFile.length();
                    // Goes back over the -1 link just read and replaces it with the offset of the
                    // new page at the end of the file.
                    this.accessFile.seek(this.accessFile.getFilePointer() - 8);
                    this.accessFile.write(Util.LongToByteArray(pageOffset));

                    this.accessFile.seek(pageOffset);
                    final byte[] emptyInt = Util.IntegerToByteArray(-1);
                    final byte[] emptyLong = Util.LongToByteArray(-1);
                    // The new page has the same shape as the first: 16 slots with every field -1,
                    // then a -1 link, so the loop finds a free slot in it on the next pass.
                    for (int i = 0; i < NUM_PAGE_ENTRIES; i++)
                    {
                        /* entry */
                        this.accessFile.write(emptyInt);
                        this.accessFile.write(emptyLong);
                        /* data */
                        this.accessFile.write(emptyInt);
                        this.accessFile.write(emptyLong);
                    }
                    this.accessFile.write(emptyLong);
                }

                // Jumps to the next page, either an existing one or the one just appended, and
                // scans it from its first slot.
                this.accessFile.seek(pageOffset);
            }
        } catch (IOException e) {throw new UncheckedIOException(e);}
    }
    
    /* remove property */
    public void removeProperty(String name) throws IOException
    {
        Entry entry = this.getEntry(name);
        // An unknown name is ignored rather than reported.
        if (entry == null) {return;}
        this.removeProperty(entry);
    }
    
    private void removeProperty(Entry entry) throws IOException
    {
        /* first delete data (null old bytes) */
        this.accessFile.seek(entry.getDataOffset());
        // The data block is zeroed but stays in the file; its bytes and the name bytes are not
        // reused by later additions.
        this.accessFile.write(new byte[entry.getLength()]);
        /* now gp to entry section and mark as empty */
        this.accessFile.seek(entry.getEntryOffset());
        byte[] emptyInt = Util.IntegerToByteArray(-1);
        byte[] emptyLong = Util.LongToByteArray(-1);
        /* entry */
        this.accessFile.write(emptyInt);
        this.accessFile.write(emptyLong);
        /* data */
        this.accessFile.write(emptyInt);
        this.accessFile.write(emptyLong);
        
        // The list is updated after the file, so a write failure leaves the entry still listed.
        this.entries.remove(entry);
    }
    
    public void removeProperty(Property property) throws IOException
    {
        this.removeProperty(property.getEntry());
    }
    
    /* load */
    private void load( ) throws IOException
    {
        // Clearing first means entries only holds what this pass finds in the file.
        this.entries.clear();

        try 
        {
            /* define our accessFile */
            this.accessFile = new RandomAccessFile(this.file, "rw");

            byte[] readBuffer = new byte[8];
            /* read version */
            this.accessFile.read(readBuffer, 0, Version.BYTES);
            // The version is taken from the first three bytes in the order Version.ToByteArray
            // writes them.
            this.version = new Version(readBuffer[0], readBuffer[1], readBuffer[2]);

            /* read entries */
            while (true)
            {
                /* iterate trough entries */
                pageLoop: for (int i = 0; i < NUM_PAGE_ENTRIES; i++)
                {
                    this.accessFile.read(readBuffer, 0, 4);
                    int entryNameLength = Util.ByteArrayToInteger(readBuffer);
                    // A free slot is skipped by its other 20 bytes so the next read lands on the
                    // following slot.
                    if (entryNameLength == -1) {this.accessFile.skipBytes(20); continue pageLoop;}

                    /* read entry */
                    /* entry (start of the entry, before the name length) */
                    long entryOffset = this.accessFile.getFilePointer() - 4;
                    /* name */
                    this.accessFile.read(readBuffer);
                    long entryNameOffset = Util.ByteArrayToLong(readBuffer);
                    /* data */
                    this.accessFile.read(readBuffer, 0, 4);
                    int entryLength = Util.ByteArrayToInteger(readBuffer);
                    this.accessFile.read(readBuffer);
                    long entryDataOffset = Util.ByteArrayToLong(readBuffer);

                    // Offsets or lengths pointing outside the file abort the load with an error,
                    // which the constructor throws.
                    if (!this.isWithinFile(entryNameOffset, entryNameLength) || !this.isWithinFile(entryDataOffset, entryLength))
                    {
                        throw new IOException(Util.Format("ERROR: Invalid entry at offset %d.", entryOffset));
                    }

                    // Remembers the position after the slot so the name read elsewhere does not
                    // break the walk through the page.
                    long filePointer = this.accessFile.getFilePointer();
                    /* go to name and read it */
                    this.accessFile.seek(entryNameOffset);
                    byte[] nameBuffer = new byte[entryNameLength];
                    this.accessFile.read(nameBuffer);
                    // Back at the next slot's start before the loop continues.
                    this.accessFile.seek(filePointer);
                    
                    /* create entry */
                    this.entries.add(new Entry(new String(nameBuffer), entryOffset, entryDataOffset, entryLength));
                }

                // readFully throws on a file cut short here, where read would leave a stale offset.
                this.accessFile.readFully(readBuffer);
                long pageOffset = Util.ByteArrayToLong(readBuffer);
                // A -1 link ends the chain and the load.
                if (pageOffset == -1) {return;}
                // Following the link moves to the next page's first slot; no check here stops a
                // link that points back to an earlier page.
                this.accessFile.seek(pageOffset);
            }
        } catch (IOException e) {if (this.accessFile != null) {this.accessFile.close();} throw e;}
    }

    /* checks that a block of 'length' bytes at 'offset' lies inside the file */
    private boolean isWithinFile(long offset, int length) throws IOException
    {
        // Comparing length against the room left avoids adding offset and length; with a 100-byte
        // file, offset 90 and length 20 fails because 20 exceeds 10.
        return offset >= 0 && length >= 0 && length <= this.accessFile.length() - offset;
    }

    /* close */
    public void close( )
    {
        // An IOException on close is printed, not thrown, so callers cannot detect it.
        try {this.accessFile.close();} catch (IOException e) {e.printStackTrace();}
    }

    /* contains */
    public boolean contains(String name)
    {
        // Only the in-memory list is checked; a null name never matches, since equals(null) is
        // false.
        for (Entry entry : this.entries) {if (entry.getName().equals(name)) {return true;}}
        return false;
    }

    /* update buffer */
    public void updateBuffer(Property property, byte[] buffer)
    {
        /* retrieve entry */
        Entry entry = property.getEntry();
        /* go to data-location */
        try 
        {
            // The buffer is written from the start of the entry's data block onward, with no
            // length adjustment here.
            this.accessFile.seek(entry.getDataOffset());
            this.accessFile.write(buffer);
        } catch (IOException e) {throw new UncheckedIOException(e);}
    }

    /* get entry (internal) */
    private Entry getEntry(String name)
    {
        Entry ret = null;
        // Returns the first entry with that name, or null when none matches.
        for (Entry entry : this.entries) {if (entry.getName().equals(name)) {ret = entry; break;}}
        return ret;
    }

    /* get */
    public Property getProperty(String name) throws NoSuchEntryException, IOException
    {
        Entry entry = this.getEntry(name);
        if (entry == null) {throw new NoSuchEntryException(name);}

        /* retrieve buffer with length of data of entry */
        byte[] buffer = new byte[entry.getLength()];
        this.accessFile.seek(entry.getDataOffset());
        this.accessFile.read(buffer);

        // Passing this lets the Property write changes back through updateBuffer.
        return new Property(entry, buffer, this);
    }

    /* getter */
    public Version getVersion( )
    {
        return this.version;
    }
    
    public List<Entry> getEntries( )
    {
        // The internal list itself is returned, so callers see later changes and any change they
        // make alters the index.
        return this.entries;
    }
    
    /* static-method */
    /*
     * File layout: 3 version bytes, then pages. A page holds NUM_PAGE_ENTRIES entries
     * (name length int, name offset long, data length int, data offset long; -1 when empty)
     * followed by the offset of the next page (-1 if there is none).
     */
    public static PropertyFile CreateNewFile(String path) throws IllegalArgumentException, IOException {return CreateNewFile(new File(path));}
    /**
     * An existing file is opened as it is, without being rewritten; a missing one gets the current
     * version and one empty page, 395 bytes in total.
     */
    public static PropertyFile CreateNewFile(File file) throws IllegalArgumentException, IOException
    {
        if (file == null) {throw new IllegalArgumentException("ERROR: File can't be 'null' !~!");}

        if (!file.exists())
        {
            CreateFileAndDirectoryStructure(file);
            /* default-write to file */
            FileOutputStream fos = new FileOutputStream(file);
            
            /* version */
            fos.write(Version.ToByteArray(VERSION));
            
            /* init empty page */
            final byte[] emptyInt = Util.IntegerToByteArray(-1);
            final byte[] emptyLong = Util.LongToByteArray(-1);
            for (int i = 0; i < NUM_PAGE_ENTRIES; i++)
            {
                /* entry */
                fos.write(emptyInt);
                fos.write(emptyLong);
                /* data */
                fos.write(emptyInt);
                fos.write(emptyLong);
            }
            // The first page's next-page offset is -1, so a fresh file holds exactly one page.
            fos.write(emptyLong);
            
            fos.close();
        }

        // Opening goes through the constructor, so even a freshly written file is read back by
        // load.
        return new PropertyFile(file);
    }
    
    /**
     * Creates missing parent directories and then the empty file, throwing if either step reports
     * failure.
     */
    private static void CreateFileAndDirectoryStructure(File file) throws IOException
    {
        /* parent directory of the file (null for a bare file name) */
        File parentDirectory = file.getParentFile();

        /* create path, not exists */
        if (parentDirectory != null && !parentDirectory.exists() && !parentDirectory.mkdirs()) {throw new IOException(Util.Format("ERROR: Failed to create directory for file: %s", file.getAbsolutePath()));}
        // createNewFile returns false if the file already exists, which is also treated as an
        // error here.
        if (!file.createNewFile()) {throw new IOException(Util.Format("ERROR: Failed to create file: %s", file.getAbsolutePath()));}
    }
}
