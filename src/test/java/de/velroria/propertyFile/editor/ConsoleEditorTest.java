/*
 * Drives ConsoleEditor through the standard streams. run feeds a script of command lines on
 * System.in, captures System.out as UTF-8 text and discards System.err. The tests then search that
 * text for exact output fragments, and reopen the file with PropertyFile to check what was saved.
 * The original streams are captured when the test object is built and put back after each test, so
 * a failing test does not leave the JVM's streams redirected.
 */
package de.velroria.propertyFile.editor;

import de.velroria.propertyFile.PropertyFile;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

public class ConsoleEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final InputStream in = System.in;
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;

    @After
    public void restore() {
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
    }

    /* runs the editor as Main starts it, on the given lines, and returns what it printed */
    private String run(String... lines) {
        // Each command becomes one line, and a final newline ends the last one; after that the
        // input is exhausted, which is where the editor is expected to stop.
        System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush writes output straight into the buffer, and UTF-8 matches the decoding used on
        // return.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        new ConsoleEditor().run();
        // Restores stdout at once, so anything printed after the editor returns goes to the
        // console and not into the buffer.
        System.setOut(out);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test(timeout = 10000)
    public void editsAFileUntilClose() throws Exception {
        File file = new File(folder.getRoot(), "edit.prop");
        // Creates and closes the file first, so the editor's open finds an existing file and no
        // other handle stays open on it.
        PropertyFile.CreateNewFile(file).close();

        // 70000 is outside the short range, so it exercises the int path; "set flag int 70000"
        // turns a 1-byte bool into a 4-byte int, and "add late" after close must not reach the
        // file.
        String output = run("open " + file.getPath(),
                "add s string hi there", "add i int 70000", "add l long -5", "add sh short 300",
                "add b byte -3", "add f float 1.5", "add d double 2.25", "add flag bool true",
                "list", "print s string",
                "set i int 42", "set s string a much longer value", "set flag int 70000",
                "del d", "close", "add late int 1");

        assertTrue(output.contains("s=hi there\ni=70000\nl=-5\nsh=300\nb=-3\nf=1.5\nd=2.25\nflag=true\n"));
        // list prints each name with its length in bytes, such as 8 for "hi there"; print then
        // shows the string value alone.
        assertTrue(output.contains("s [8]\ni [4]\nl [8]\nsh [2]\nb [1]\nf [4]\nd [8]\nflag [1]\nhi there\n"));
        // del prints "Removed" followed directly by the quoted name.
        assertTrue(output.contains("i=42\ns=a much longer value\nflag=70000\nRemoved'd'.\n"));

        PropertyFile propertyFile = new PropertyFile(file);
        assertEquals(42, propertyFile.getProperty("i").asInt().get());
        assertEquals("a much longer value", propertyFile.getProperty("s").asString().get());
        assertEquals(70000, propertyFile.getProperty("flag").asInt().get());
        assertEquals(-5, propertyFile.getProperty("l").asLong().get());
        assertFalse(propertyFile.contains("d"));
        assertFalse(propertyFile.contains("late"));
        propertyFile.close();
    }

    @Test(timeout = 10000)
    public void printsHelpAndItsMessagesAndEndsAtEndOfInput() throws Exception {
        File file = new File(folder.getRoot(), "messages.prop");
        PropertyFile.CreateNewFile(file).close();

        /* errors are printed and the editor goes on; a failed open keeps the file that is open */
        String output = run("help", "list", "add x int 1", "set x int 1", "print x int", "del x",
                "open", "open " + file.getPath(), "add", "set", "print", "add x int", "set x int", "print x",
                "add x number 1", "add n int abc", "add b bool true", "add b bool false", "set b int 1.5",
                "print b int", "del nosuch", "open " + folder.getRoot().getPath(), "add y int 2", "frobnicate");

        assertTrue(output.contains("Commands || Usage\n[o]pen <fileLocation>\n[a]dd <name> <type> <value>\n"
                + "[s]et <name> <type> <value>\n[d]el <name>\n[l]ist\n[p]rint <name> <type>\n[c]lose\n"));
        // Splitting with limit -1 keeps a trailing empty part, so the part count minus one counts
        // the matches: the five commands given before the first valid open.
        assertEquals(5, output.split("Pls load a propertyFile first\\.", -1).length - 1);
        // The four commands given without arguments (open, add, set, print) report 'null'.
        assertEquals(4, output.split("Illegal command format 'null'\\.", -1).length - 1);
        // Commands with too few arguments echo the partial rest of the line.
        assertTrue(output.contains("Illegal command format 'x int'.\nIllegal command format 'x int'.\nIllegal command format 'x'.\n"));
        // Nothing reaches standard output between the unknown type and b=true, nor between b=true
        // and y=2. So the bad int, duplicate add, bad set, print, del and the failed open of a
        // directory add nothing there, and y=2 shows the earlier file stayed open.
        assertTrue(output.contains("Unknown type 'number'.\nb=true\ny=2\nInvalid command 'frobnicate.\n"));
    }
}
