/*
 * Declares two no-argument callbacks: one cancels a selection, the other applies it.
 */
package de.daldavik.infocable.modules.route.cable;

public interface CableSelectionListener {

    void cancelSelection();

    void applySelection();

}
