/*
 * Holds what PropertyFile knows about one stored property: its name, where its slot sits in a
 * page, and where its data block starts and how long it is. Instances are built by PropertyFile on
 * load and on add.
 */
package de.velroria.propertyFile;

import de.velroria.propertyFile.util.Util;

public final class Entry 
{
    /* variables */
    private String name;
    /**
     * entryOffset is the start of the 24-byte slot, which removeProperty overwrites with -1
     * markers; dataOffset is where the value bytes begin.
     */
    private final long entryOffset, dataOffset;
    /**
     * Number of data bytes reserved for this entry; the value cannot grow past it because the
     * block is fixed at creation.
     */
    private final int length;

    /* constructors */
    public Entry(String name, long entryOffset, long dataOffset, int length) 
    {
        this.name = name;
        this.entryOffset = entryOffset;
        this.dataOffset = dataOffset;
        this.length = length;
    }

    /* inherited */
    @Override
    public String toString()
    {
        return Util.Format("%s[Name:'%s', EntryOffset:%d, FileOffset:%d, Length:%d]", getClass().getSimpleName(), this.name, this.entryOffset, this.dataOffset, this.length);
    }

    /* getter */
    public String getName( )
    {
        return this.name;
    }

    public long getEntryOffset( )
    {
        return this.entryOffset;
    }

    public long getDataOffset( )
    {
        return this.dataOffset;
    }

    public int getLength( )
    {
        return this.length;
    }
}
