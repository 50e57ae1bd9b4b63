package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

/**
 * Helps to sort the {@link PortGroup}s in a way that the order of the {@link PortGroup}s in a row
 * will be from right to left. It is a comparator of two {@link PortGroup}s into the right order and has to
 * be used on the bottom groups.
 * 
 *
 */
public class PortGroupCompararatorForRowsBottomArea implements Comparator<PortGroup> {

    @Override
    public int compare(PortGroup group1, PortGroup group2) {
        // Groups are compared by their lower edge, and the lowest groups come first.
        double y1 = group1.getBoundsOfPortGroup().getMaxY();
        double y2 = group2.getBoundsOfPortGroup().getMaxY();
        
        // For groups sharing a lower edge, the larger x comes first, so each row runs from right
        // to left.
        if (y1 == y2) {
            return Double.compare(group2.getBoundsOfPortGroup().getX(), group1.getBoundsOfPortGroup().getX());
        }
        
        return Double.compare(y2, y1);
    }
}
