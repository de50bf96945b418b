/*
 * Reads an input stream line by line and turns each trimmed line into a Command; end of input and
 * read failures both come back as null, and a read failure's stack trace is printed first.
 */
package de.velroria.propertyFile.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Console {

    protected final InputStream is;
    private final BufferedReader br;

    public Console(final InputStream is) {
        this.is = is;
        br = new BufferedReader(new InputStreamReader(is));
    }

    public final Command nextCommand() {
        try {
            final String line = br.readLine();
            if (line == null)
                return null;
            return new Command(line.trim());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
