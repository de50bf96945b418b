/*
 * Parses one trimmed console line into a name and an optional argument: limit 2 keeps the rest
 * whole, so "add x int 5" gives "add" and "x int 5", and a line without whitespace gives a null
 * value.
 */
package de.velroria.propertyFile.editor;

public final class Command {

    private final String name;
    private final String value;

    public Command(String command) {
        final String[] lineSplit = command.split("\\s+", 2);
        name = lineSplit[0];
        value = lineSplit.length >= 2 ? lineSplit[1] : null;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
