package de.daldavik.infocable.geom.app.model.text.factory;

import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;

import java.awt.Font;

/**
 * Definition of how to instantiate an AWT font relating to the specific {@link AbstractFreeTextDbObject}.
 */
interface FreeTextFactory extends TextFontSupplier {

    /**
     * Creates the font of a free text instance.
     */
    default Font createFreeTextFont(final AbstractFreeTextDbObject freeTextElement,
                                    final int fontSize) {
        // Start from the default font at the requested size; the element's own font name is not
        // used here, only its weight is applied on top.
        Font font = getDefaultFont(fontSize);
        font = setFontWeight(font, freeTextElement.getTxtWeight());
        return font;
    }
}
