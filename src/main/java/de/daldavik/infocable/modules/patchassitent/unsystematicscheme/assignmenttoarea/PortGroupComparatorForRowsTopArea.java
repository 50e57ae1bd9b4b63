package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

/**
 * Helps to sort the {@link PortGroup}s in a way that the order of the {@link PortGroup}s in a row
 * will be from right to left. It is a comparator of two {@link PortGroup}s into the right order and has to
 * be used on the upper groups.
 * @see PortGroupCompararatorForRowsBottomArea
 * 
 *
 */
public class PortGroupComparatorForRowsTopArea implements Comparator<PortGroup> {

    @Override
    public int compare(PortGroup group1, PortGroup group2) {
        // Groups are compared by their upper edge, and the highest groups, with the smallest y,
        // come first.
        double y1 = group1.getBoundsOfPortGroup().getMinY();
        double y2 = group2.getBoundsOfPortGroup().getMinY();
        
        if (y1 == y2) {
            // For groups sharing an upper edge, the larger x comes first, as in the bottom
            // comparator.
            return Double.compare(group2.getBoundsOfPortGroup().getX(), group1.getBoundsOfPortGroup().getX());
        }
        
        return Double.compare(y1, y2);
    }
}
