/*
 * Moves to an adjacent cell: UP and DOWN change the row i, LEFT and RIGHT change the column j.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

public enum Step {
    UP, DOWN, LEFT, RIGHT
}
