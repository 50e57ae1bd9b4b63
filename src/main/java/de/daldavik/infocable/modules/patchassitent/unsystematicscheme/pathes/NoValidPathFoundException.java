/*
 * Checked exception raised when a port group cannot be routed on the grid.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes;

public class NoValidPathFoundException extends Exception {
    
    private static final long serialVersionUID = -6791270550146664162L;
    
}
