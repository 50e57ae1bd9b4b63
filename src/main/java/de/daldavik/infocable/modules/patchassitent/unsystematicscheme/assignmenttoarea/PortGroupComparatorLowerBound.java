package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

/**
 * Used to compare the lower bounds of {@link PortGroup}s so that those
 * with the greater maximum y come first.
 * 
 *
 */
public class PortGroupComparatorLowerBound implements Comparator<PortGroup> {

    @Override
    public int compare(PortGroup group1, PortGroup group2) {
        // The arguments are swapped to give a descending order, so the lowest group comes first.
        double y1 = group1.getBoundsOfPortGroup().getMaxY();
        double y2 = group2.getBoundsOfPortGroup().getMaxY();
        
        return Double.compare(y2, y1);
    }
}
