/*
 * Checked exception that signals no route could be built between two grid cells.
 */
package de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath;

public class NoValidPathFound extends Exception {
    public NoValidPathFound(String errorMessage) {
        super(errorMessage);
    }
}
