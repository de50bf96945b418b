/*
 * Exercises PropertyFile end to end against real files in a JUnit temporary folder. Each test
 * creates a file with CreateNewFile, then adds, reads, grows or removes typed properties. Most
 * tests close and reopen the file through reopen, to prove that the bytes on disk hold the same
 * state. Other tests inspect raw bytes directly, counting the size of the first page or corrupting
 * one slot field with RandomAccessFile. Those tests depend on the byte layout: a 3-byte header,
 * pages of sixteen 24-byte slots, and big-endian numbers as written by Util.
 */
package de.velroria.propertyFile;

import de.velroria.propertyFile.exception.DuplicatedEntryException;
import de.velroria.propertyFile.exception.NoSuchEntryException;
import de.velroria.propertyFile.property.Property;
import de.velroria.propertyFile.property.StringProperty;
import de.velroria.propertyFile.util.Util;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class PropertyFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file() {
        // The test never creates dir itself, so every test relies on CreateNewFile producing the
        // missing parent directory.
        return new File(folder.getRoot(), "dir/test.prop");
    }

    /**
     * Closes the given instance before opening a new one on the same path, so the caller must go
     * on with the returned object and never use the closed one.
     */
    private PropertyFile reopen(PropertyFile propertyFile) throws IOException {
        propertyFile.close();
        return new PropertyFile(file());
    }

    @Test
    public void createNewFileWritesHeaderAndOneEmptyPageAndOpensAnExistingFileAsItIs() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        byte[] bytes = Files.readAllBytes(file().toPath());
        // The size is 3 header bytes, plus sixteen slots of 24 bytes (4 + 8 + 4 + 8, as the
        // corruption test lays out), plus 8 more bytes: 3 + 384 + 8 = 395.
        assertEquals(3 + 16 * 24 + 8, bytes.length);
        assertArrayEquals(new byte[]{0, 1, 0}, Arrays.copyOf(bytes, 3));
        assertEquals(1, propertyFile.getVersion().getUpdate());
        assertTrue(propertyFile.getEntries().isEmpty());

        propertyFile.addIntProperty("kept", 5);
        propertyFile.close();
        // CreateNewFile on a path that already exists opens it unchanged, so the earlier value 5
        // is still there.
        propertyFile = PropertyFile.CreateNewFile(file());
        assertEquals(5, propertyFile.getProperty("kept").asInt().get());
        propertyFile.close();

        try {
            // The plain constructor, unlike CreateNewFile, does not create a missing file and
            // fails with FileNotFoundException.
            new PropertyFile(new File(folder.getRoot(), "missing.prop"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void typedAddsReadBackAlsoAfterReopening() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        propertyFile.addBoolProperty("bool", true);
        propertyFile.addByteProperty("byte", (byte) -7);
        propertyFile.addShortProperty("short", (short) -30000);
        propertyFile.addIntProperty("int", 123456789);
        propertyFile.addLongProperty("long", -1234567890123L);
        propertyFile.addFloatProperty("float", 1.5f);
        propertyFile.addDoubleProperty("double", -2.25);
        // Umlauts and the euro sign check that a string whose encoded bytes outnumber its
        // characters reads back intact.
        propertyFile.addStringProperty("string", "Grüße €");
        // Adding by type alone reserves that type's width, 8 bytes for LONG, and the loop checks
        // that it reads as zero.
        propertyFile.addProperty("typed", Property.Type.LONG);

        // Round 0 reads from the instance that wrote the values and round 1 from a freshly
        // reopened one; the instance reopened at the end of round 1 is closed after the loop.
        for (int round = 0; round < 2; round++) {
            assertTrue(propertyFile.getProperty("bool").asBool().get());
            assertEquals(-7, propertyFile.getProperty("byte").asByte().get());
            assertEquals(-30000, propertyFile.getProperty("short").asShort().get());
            assertEquals(123456789, propertyFile.getProperty("int").asInt().get());
            assertEquals(-1234567890123L, propertyFile.getProperty("long").asLong().get());
            assertEquals(1.5f, propertyFile.getProperty("float").asFloat().get(), 0f);
            assertEquals(-2.25, propertyFile.getProperty("double").asDouble().get(), 0d);
            assertEquals("Grüße €", propertyFile.getProperty("string").asString().get());
            assertEquals(0L, propertyFile.getProperty("typed").asLong().get());
            assertEquals(8, propertyFile.getProperty("typed").getEntry().getLength());
            propertyFile = reopen(propertyFile);
        }
        propertyFile.close();
    }

    @Test
    public void moreThanSixteenPropertiesChainASecondPage() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        // Twenty entries exceed the sixteen slots of the first page, so at least four must land on
        // a chained page.
        for (int i = 0; i < 20; i++) {
            propertyFile.addIntProperty("p" + i, i * 10);
        }
        propertyFile = reopen(propertyFile);
        assertEquals(20, propertyFile.getEntries().size());
        for (int i = 0; i < 20; i++) {
            assertEquals(i * 10, propertyFile.getProperty("p" + i).asInt().get());
        }
        propertyFile.close();
    }

    @Test
    public void removedPropertiesAreGoneAndTheFreedSlotTakesTheNextAdd() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        propertyFile.addIntProperty("a", 1);
        propertyFile.addIntProperty("b", 2);
        propertyFile.addIntProperty("c", 3);
        // Records the slot offset of a before removal; the next add after reopening must reuse
        // exactly this slot.
        long freedSlot = propertyFile.getProperty("a").getEntry().getEntryOffset();
        propertyFile.removeProperty("a");
        // Removal works both by name and by passing the Property object.
        propertyFile.removeProperty(propertyFile.getProperty("c"));
        assertFalse(propertyFile.contains("a"));

        propertyFile = reopen(propertyFile);
        assertFalse(propertyFile.contains("a"));
        assertFalse(propertyFile.contains("c"));
        assertEquals(2, propertyFile.getProperty("b").asInt().get());

        propertyFile.addIntProperty("d", 4);
        assertEquals(freedSlot, propertyFile.getProperty("d").getEntry().getEntryOffset());
        propertyFile.close();
    }

    @Test
    public void aLongerValueGrowsTheEntry() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        propertyFile.addStringProperty("s", "hi");
        propertyFile.addIntProperty("n", 7);
        Property property = propertyFile.getProperty("s");
        StringProperty view = property.asString();
        // Growing from the 2 bytes of "hi" to 19 bytes moves the value to a new entry, which this
        // view now writes to.
        view.set("a much longer value");
        assertEquals("a much longer value", propertyFile.getProperty("s").asString().get());

        /* the grown view writes into its new entry; the Property it came from grows that one again */
        view.set("short");
        // A shorter set overwrites only the first bytes and keeps the length: "short" replaces "a
        // muc" of the 19-byte value, leaving "shorth longer value".
        assertEquals("shorth longer value", propertyFile.getProperty("s").asString().get());
        // property still refers to the 2-byte entry, so a 28-character value grows that entry once
        // more.
        property.asString().set("longer than the value before");
        propertyFile = reopen(propertyFile);
        assertEquals("longer than the value before", propertyFile.getProperty("s").asString().get());
        assertEquals(7, propertyFile.getProperty("n").asInt().get());
        // Only s and n remain, so the repeated growing left no extra entries behind.
        assertEquals(2, propertyFile.getEntries().size());
        propertyFile.close();
    }

    @Test
    public void invalidNamesAndLengthsAreRefused() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        propertyFile.addIntProperty("x", 1);
        try {
            propertyFile.addIntProperty("x", 2);
            fail();
        } catch (DuplicatedEntryException expected) {
        }
        try {
            propertyFile.getProperty("unknown");
            fail();
        } catch (NoSuchEntryException expected) {
        }
        try {
            // A null name is rejected with IllegalArgumentException.
            propertyFile.addProperty(null, 4);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A length of zero is rejected as well.
            propertyFile.addProperty("empty", 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The refused calls leave the existing entry x unchanged.
        assertEquals(1, propertyFile.getProperty("x").asInt().get());
        propertyFile.close();
    }

    /**
     * The timeout fails the test instead of letting a stuck open block the whole run.
     */
    @Test(timeout = 10000)
    public void aCorruptOrEmptyFileFailsToOpen() throws Exception {
        PropertyFile propertyFile = PropertyFile.CreateNewFile(file());
        propertyFile.addIntProperty("good", 1);
        propertyFile.addIntProperty("bad", 2);
        propertyFile.addIntProperty("after", 3);
        long badSlot = propertyFile.getProperty("bad").getEntry().getEntryOffset();
        propertyFile.close();

        try (RandomAccessFile raw = new RandomAccessFile(file(), "rw")) {
            /* data_offset follows name_length, name_offset and data_length */
            raw.seek(badSlot + 4 + 8 + 4);
            // 1 << 20 = 1048576 is widened to a long and written as eight big-endian bytes, far
            // past the end of this file of a few hundred bytes, so opening it must fail with an
            // IOException.
            raw.write(Util.LongToByteArray(1 << 20));
        }
        try {
            new PropertyFile(file());
            fail();
        } catch (IOException expected) {
        }
        try {
            // newFile creates a zero-byte file, which has no header and must also be refused.
            new PropertyFile(folder.newFile("empty.prop"));
            fail();
        } catch (IOException expected) {
        }
    }
}
