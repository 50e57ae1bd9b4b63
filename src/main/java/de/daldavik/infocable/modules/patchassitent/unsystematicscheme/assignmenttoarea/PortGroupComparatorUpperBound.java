package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

/**
 * Used to compare the upper bounds of {@link PortGroup}s so that those
 * with the smaller minimum y come first.
 * 
 *
 */
public class PortGroupComparatorUpperBound implements Comparator<PortGroup> {

    @Override
    public int compare(PortGroup group1, PortGroup group2) {
        // The order is ascending on minimum y, so the highest group comes first.
        double y1 = group1.getBoundsOfPortGroup().getMinY();
        double y2 = group2.getBoundsOfPortGroup().getMinY();
        
        return Double.compare(y1, y2);
    }
}
