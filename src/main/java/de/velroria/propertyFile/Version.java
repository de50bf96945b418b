/*
 * Holds a three-part version number of one byte each, which PropertyFile writes at the start of a
 * new file and reads back from the first three bytes. ToByteArray gives the release, update,
 * hotfix order that PropertyFile's load expects.
 */
package de.velroria.propertyFile;

import de.velroria.propertyFile.util.Util;

public final class Version 
{
    /* variables */
    public static final int BYTES;

    private final byte release;
    private final byte update;
    private final byte hotfix;

    /* static-stuff */
    static 
    {
        // Three bytes, one per field; PropertyFile uses this as the offset of its first page.
        BYTES = 3; // 01 Byte per datafield 
    }

    /* constructors */
    public Version(byte release, byte update, byte hotfix) 
    {
        this.release = release;
        this.update = update;
        this.hotfix = hotfix;
    }

    /* inherited */
    @Override
    public String toString( )
    {
        return Util.Format("%s[Release:%d, Update:%d, HotFix:%d]", getClass().getSimpleName(), this.release, this.update, this.hotfix);
    }
    
    /* getter */
    public byte getRelease( )
    {
        return this.release;
    }

    public byte getUpdate( ) 
    {
        return this.update;
    }

    public byte getHotfix( ) 
    {
        return this.hotfix;
    }

    /* static-method */
    public static byte[] ToByteArray(Version version)
    {
        // The byte order here must match how PropertyFile builds a Version from bytes 0, 1 and 2.
        return new byte[]
        {
            version.getRelease(),
            version.getUpdate(),
            version.getHotfix()
        };
    }
}
