/*
 * Fixed-value Editing that returns the text, tooltip and icon given at construction and keeps
 * every interface default.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.core.util.ImgSize;

import javax.swing.Icon;

public class EditingAdapter implements Editing {

    private final String text;
    private final String tooltipText;
    private final Icon icon;

    public EditingAdapter(String text, String tooltipText, Icon icon) {
        this.text = text;
        this.tooltipText = tooltipText;
        this.icon = icon;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Icon getIcon(ImgSize imgSize) {
        // The same icon is returned for every requested size.
        return icon;
    }

    @Override
    public String getTooltipText() {
        return tooltipText;
    }

}
