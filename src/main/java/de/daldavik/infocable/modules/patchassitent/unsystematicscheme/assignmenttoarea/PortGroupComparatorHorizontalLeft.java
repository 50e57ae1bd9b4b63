package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

/**
 * Used to compare the left bounds of {@link PortGroup}s so that those
 * with the smaller x come first.
 */
public class PortGroupComparatorHorizontalLeft implements Comparator<PortGroup> {
    @Override
    public int compare(PortGroup group1, PortGroup group2) {
        // The comparison uses the left edge x of the port group bounds, not the label group
        // bounds.
        double x1 = group1.getBoundsOfPortGroup().getX();
        double x2 = group2.getBoundsOfPortGroup().getX();
        return Double.compare(x1, x2);
    }
}
