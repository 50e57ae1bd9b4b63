/*
 * Describes an editing mode for menus and status display: text, icon and tooltip must be supplied,
 * while resource key, canvas painting, geopin type and favorite flag have defaults.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.core.util.ImgSize;

import javax.swing.Icon;

/**
 * Allgemeine Bebilderung des Editierens über eine View-Komponente und ein Mausereignis.
 *
 */
public interface Editing {

    default String getResourceKey() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    String getText();

    Icon getIcon(ImgSize imgSize);

    String getTooltipText();

    default boolean isPaintOnCanvas() {
        return false;
    }

    default boolean isGeopinType() {
        return false;
    }

    default boolean isFavorite() {
        return true;
    }

}
