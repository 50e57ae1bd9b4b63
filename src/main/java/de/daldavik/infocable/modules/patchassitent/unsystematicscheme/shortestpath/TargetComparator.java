/*
 * Orders port groups ascending by the column j of their path target. Equal columns compare as
 * equal, so a stable sort keeps their input order.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;

import java.util.Comparator;

public class TargetComparator implements Comparator<PortGroup> {

    @Override
    public int compare(PortGroup group1, PortGroup group2){
        return Integer.compare(group1.getTargetForPath().getJ(), group2.getTargetForPath().getJ());
    }
}
