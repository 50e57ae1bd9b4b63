/*
 * Checked exception, thrown with a message when no valid patch-assistant scheme results.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

public class NoValidPatchAssistentSchemeFoundException extends Exception {

    public NoValidPatchAssistentSchemeFoundException(String errorMessage) {
        super(errorMessage);
    }

}
