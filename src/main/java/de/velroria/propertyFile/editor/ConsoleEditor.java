/*
 * Runs an interactive editor that reads commands from standard input and applies them to one
 * property file at a time. run takes each Command from the inherited nextCommand and dispatches on
 * its name to a handler that gets the raw argument string, with each short alias sharing a case
 * with its long form. open fills the propertyFile field, and every other handler checks that field
 * first. add, set and print split the argument into name, type and value, pick the typed accessor
 * by the lower-cased type, and print caught exceptions so the loop keeps going.
 */
package de.velroria.propertyFile.editor;

import de.velroria.propertyFile.Entry;
import de.velroria.propertyFile.PropertyFile;
import de.velroria.propertyFile.exception.DuplicatedEntryException;
import de.velroria.propertyFile.exception.NoSuchEntryException;
import de.velroria.propertyFile.property.Property;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.BufferUnderflowException;

public final class ConsoleEditor extends Console {

    private volatile boolean running = false;
    /**
     * Stays null until an open succeeds; a failing PropertyFile constructor leaves the previously
     * opened file in place, since the field is assigned only after the constructor returns.
     */
    private PropertyFile propertyFile;

    public ConsoleEditor() {
        super(System.in);
        // After close clears this flag, nothing sets it again, so a later call to run returns at
        // once.
        running = true;
    }

    /**
     * Loops until close or the end of input, where nextCommand returns null.
     */
    public void run() {
        System.out.println("Use ?/help to show a list of all available commands.");
        while (running) {
            // A read failure also comes back as null, so it ends the loop the same way as end of
            // input.
            final Command c = nextCommand();
            if (c == null)
                break;
            // Command names match case-sensitively, unlike the types in add, set and print; an
            // empty line gives the name "" and lands in default.
            switch (c.getName()) {
                case "o":
                case "open":
                    this.open(c.getValue());
                    break;
                case "c":
                case "close":
                    // Only clears the flag, so the loop stops at its next check; nothing is called
                    // on propertyFile here.
                    running = false;
                    break;
                case "p":
                case "print":
                    this.print(c.getValue());
                    break;
                case "s":
                case "set":
                    this.setValue(c.getValue());
                    break;
                case "a":
                case "add":
                    this.addProperty(c.getValue());
                    break;
                case "d":
                case "del":
                    this.deleteProperty(c.getValue());
                    break;
                case "l":
                case "list":
                    this.listProperties();
                    break;
                case "?":
                case "h":
                case "help":
                    System.out.println("Commands || Usage");
                    System.out.println("[o]pen <fileLocation>");
                    System.out.println("[a]dd <name> <type> <value>");
                    System.out.println("[s]et <name> <type> <value>");
                    System.out.println("[d]el <name>");
                    System.out.println("[l]ist");
                    System.out.println("[p]rint <name> <type>");
                    System.out.println("[c]lose");
                    break;
                default:
                    System.out.println("Invalid command '" + c.getName() + ".");
                    break;
            }
        }
    }

    /**
     * Removes the entry named by the whole argument, so a name with spaces stays one name; the
     * lookup runs before removal, so a missing name prints NoSuchEntryException and removes
     * nothing.
     */
    private void deleteProperty(final String command) {
        if (propertyFile == null) {
            System.out.println("Pls load a propertyFile first.");
            return;
        }
        try {
            propertyFile.removeProperty(propertyFile.getProperty(command));
            System.out.println("Removed'" + command + "'.");
        } catch (NoSuchEntryException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a typed entry from "name type value" and echoes it by reading it back by name, e.g.
     * "add count int 5" stores 5 and prints count=5.
     */
    private void addProperty(final String command) {
        if (propertyFile == null) {
            System.out.println("Pls load a propertyFile first.");
            return;
        }

        // A null argument (bare "add") is a wrong format too.
        final String[] lineSplit = command == null ? new String[0] : command.split("\\s+", 3);
        // Limit 3 keeps spaces inside the value, so "msg string hello world" stores "hello world";
        // fewer than three tokens are rejected.
        if (lineSplit.length != 3) {
            System.out.println("Illegal command format '" + command + "'.");
            return;
        }

        final String varName = lineSplit[0];
        final String type = lineSplit[1];
        final String value = lineSplit[2];

        try {
            // The type is lower-cased, so INT and Int both match; each value is parsed before its
            // add call runs, so a number that fails to parse adds nothing.
            switch (type.toLowerCase()) {
                case "string":
                    propertyFile.addStringProperty(varName, value);
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asString().get());
                    break;
                case "int":
                case "integer":
                    // Number parse failures throw NumberFormatException, which the catch below
                    // prints like the other errors.
                    propertyFile.addIntProperty(varName, Integer.parseInt(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asInt().get());
                    break;
                case "float":
                    propertyFile.addFloatProperty(varName, Float.parseFloat(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asFloat().get());
                    break;
                case "double":
                    propertyFile.addDoubleProperty(varName, Double.parseDouble(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asDouble().get());
                    break;
                case "bool":
                case "boolean":
                    // parseBoolean never fails: only "true" in any letter case gives true, and any
                    // other text, such as "yes", stores false.
                    propertyFile.addBoolProperty(varName, Boolean.parseBoolean(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asBool().get());
                    break;
                case "byte":
                    // Byte values must lie in -128 to 127; "300" throws NumberFormatException
                    // before anything is added.
                    propertyFile.addByteProperty(varName, Byte.parseByte(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asByte().get());
                    break;
                case "short":
                    propertyFile.addShortProperty(varName, Short.parseShort(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asShort().get());
                    break;
                case "long":
                    propertyFile.addLongProperty(varName, Long.parseLong(value));
                    System.out.println(varName + "=" + propertyFile.getProperty(varName).asLong().get());
                    break;
                default:
                    System.out.println("Unknown type '" + type + "'.");
                    break;
            }
        } catch (NoSuchEntryException | IOException | UncheckedIOException | NumberFormatException | DuplicatedEntryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a new value into an existing entry through a fresh typed view; a longer encoding
     * makes setBuffer re-add the entry at the new size, while a shorter one overwrites only the
     * leading bytes, so "set s string xy" on an entry holding abcd leaves xycd in the view's
     * array.
     */
    private void setValue(final String command) {
        if (propertyFile == null) {
            System.out.println("Pls load a propertyFile first.");
            return;
        }

        final String[] lineSplit = command == null ? new String[0] : command.split("\\s+", 3);
        if (lineSplit.length != 3) {
            System.out.println("Illegal command format '" + command + "'.");
            return;
        }

        final String varName = lineSplit[0];
        final String type = lineSplit[1];
        final String value = lineSplit[2];

        try {
            // Looked up before the type is checked, so a missing name is reported even when the
            // type is also invalid.
            Property property = propertyFile.getProperty(varName);
            switch (type.toLowerCase()) {
                case "string":
                    property.asString().set(value);
                    // The echo looks the name up again instead of reading property, whose entry
                    // and array a growing write leaves unchanged, since only the temporary view is
                    // updated.
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asString().get());
                    break;
                case "int":
                case "integer":
                    property.asInt().set(Integer.parseInt(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asInt().get());
                    break;
                case "float":
                    property.asFloat().set(Float.parseFloat(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asFloat().get());
                    break;
                case "double":
                    property.asDouble().set(Double.parseDouble(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asDouble().get());
                    break;
                case "bool":
                case "boolean":
                    property.asBool().set(Boolean.parseBoolean(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asBool().get());
                    break;
                case "byte":
                    property.asByte().set(Byte.parseByte(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asByte().get());
                    break;
                case "short":
                    property.asShort().set(Short.parseShort(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asShort().get());
                    break;
                case "long":
                    property.asLong().set(Long.parseLong(value));
                    System.out.println(property.getName() + "=" + propertyFile.getProperty(varName).asLong().get());
                    break;
                default:
                    System.out.println("Unknown type '" + type + "'.");
                    break;
            }
        } catch (NoSuchEntryException | IOException | UncheckedIOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects "name type"; the type decides how the stored bytes are decoded, and one wider than
     * them runs out of buffer.
     */
    private void print(final String command) {
        if (propertyFile == null) {
            System.out.println("Pls load a propertyFile first.");
            return;
        }

        // Limit 2 keeps everything after the name as the type, so "print x int extra" reports type
        // 'int extra' as unknown.
        final String[] lineSplit = command == null ? new String[0] : command.split("\\s+", 2);
        if (lineSplit.length != 2) {
            System.out.println("Illegal command format '" + command + "'.");
            return;
        }

        final String varName = lineSplit[0];
        final String type = lineSplit[1];

        try {
            Property property = propertyFile.getProperty(varName);
            switch (type.toLowerCase()) {
                case "string":
                    System.out.println(property.asString().get());
                    break;
                case "int":
                case "integer":
                    System.out.println(property.asInt().get());
                    break;
                case "float":
                    System.out.println(property.asFloat().get());
                    break;
                case "double":
                    System.out.println(property.asDouble().get());
                    break;
                case "bool":
                case "boolean":
                    System.out.println(property.asBool().get());
                    break;
                case "byte":
                    System.out.println(property.asByte().get());
                    break;
                case "short":
                    System.out.println(property.asShort().get());
                    break;
                case "long":
                    System.out.println(property.asLong().get());
                    break;
                default:
                    System.out.println("Unknown type '" + type + "'.");
                    break;
            }
        } catch (NoSuchEntryException | IOException | BufferUnderflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null path (bare "open") is a wrong format, as in the other commands.
     */
    private void open(final String path) {
        if (path == null) {
            System.out.println("Illegal command format '" + path + "'.");
            return;
        }
        try {
            // A relative path resolves against the process's working directory, as java.io.File
            // does.
            final File file = new File(path);
            propertyFile = new PropertyFile(file);
            // Lists the new file's entries right away as confirmation.
            this.listProperties();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void listProperties() {
        if (propertyFile == null) {
            System.out.println("Pls load a propertyFile first.");
            return;
        }
        // Prints each entry as name [length] in the order getEntries yields them; with no entries
        // nothing is printed.
        for (Entry entry : propertyFile.getEntries()) {
            System.out.println(entry.getName() + " [" + entry.getLength() + ']');
        }
    }
}
