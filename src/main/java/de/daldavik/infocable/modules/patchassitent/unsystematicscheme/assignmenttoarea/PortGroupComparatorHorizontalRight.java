package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

/**
 * Used to compare the right bounds of {@link PortGroup}s so that those
 * with the smaller maximum x come first.
 */
public class PortGroupComparatorHorizontalRight implements Comparator<PortGroup> {
    @Override
    public int compare(PortGroup group1, PortGroup group2) {
        // The comparison uses the right edge of the port group bounds, so groups nearest the left
        // come first.
        double x1 = group1.getBoundsOfPortGroup().getMaxX();
        double x2 = group2.getBoundsOfPortGroup().getMaxX();
        return Double.compare(x1, x2);
    }
}
