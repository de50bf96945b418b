/*
 * Starts the program by running a ConsoleEditor. The class only holds main, and its constructor
 * throws, so it cannot be instantiated.
 */
package de.velroria;

import de.velroria.propertyFile.editor.ConsoleEditor;
import de.velroria.propertyFile.exception.NoSuchEntryException;

import java.io.IOException;

public final class Main
{
    private Main( ) 
    {
        throw new IllegalStateException("Do not instantiate !~!");
    }
    
    public static void main(String[] args) throws IOException, NoSuchEntryException 
    {
        new ConsoleEditor().run();
    }
}
