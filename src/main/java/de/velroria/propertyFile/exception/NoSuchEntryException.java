/*
 * Checked error naming a missing entry, so lookups must declare or catch it.
 */
package de.velroria.propertyFile.exception;

import de.velroria.propertyFile.util.Util;

public final class NoSuchEntryException extends Exception {

    public NoSuchEntryException(final String name) {
        super(Util.Format("'%s' no such element.", name));
    }
}
