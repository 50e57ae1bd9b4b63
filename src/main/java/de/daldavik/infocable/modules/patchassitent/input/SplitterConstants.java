/*
 * Holds two protected static string labels that name views of an instance, readable within this
 * package and by subclasses.
 */
package de.daldavik.infocable.modules.patchassitent.input;

public class SplitterConstants {
    
    protected static String NAME_FOR_VORDERANSICHT_OF_J2DINSTANCE =
            "Instance Vorderansicht";
    
    protected static String
            NAME_FOR_RUECKANSICHT_OF_J2DINSTANCE =
            "Instance Rueckansicht";
}
