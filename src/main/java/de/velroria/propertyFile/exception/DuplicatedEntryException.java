/*
 * Unchecked error whose message names an entry that already exists, so callers need not declare
 * it.
 */
package de.velroria.propertyFile.exception;

import de.velroria.propertyFile.util.Util;

public final class DuplicatedEntryException extends RuntimeException {

    public DuplicatedEntryException(final String name) {
        super(Util.Format("ERROR: An entry with the name '%s' already exist.", name));
    }
}
