package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

/**
 * PathType beschreibt welcher Pfad durch eine Gridzelle geht
 */
public enum PathType {
    /**
     * Only NONE is free; HORIZONTAL and VERTICAL can be crossed when crossing is allowed.
     */
    NONE, HORIZONTAL, VERTICAL, BEND, NOPATHALLOWED, VISITED, OCUUPIED_BY_LABEL_OR_PORTAREA
}
