package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.AreasUtil;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;

/**
 * Assigns all {@link PortGroup}s of a given {@link ComponentInput} to an initial
 * {@link Area} of the component.
 * 
 *
 */
public class PortGroupInitialAssigner {
    /**Tolerance within which distances are treated as the same.*/
    private double minToleranceForSameDistances;

    /**
     * Assigns each {@link PortGroup} of the {@link ComponentInput} to its calculated {@link Area}. 
     * @param input Given {@link ComponentInput}
     */
    protected void assign(ComponentInput input) {
        // Every group is assigned again, so any area set before this call is overwritten.
        for (PortGroup portGroup: input.getPortGroups()) {
            Area area = calculateNearestValidArea(portGroup, input);
            portGroup.setArea(area);
        }
    }

    /**
     * Calculates the area for the given port-group with {@link AreasUtil#calculateAreaHorizontal}.
     */
    private Area calculateNearestValidArea(PortGroup portGroup, ComponentInput input) {
        // The input is not used here; only the group and the tolerance decide the area.
        Area area = AreasUtil.calculateAreaHorizontal(portGroup, minToleranceForSameDistances);
        return area;
    }

    /**
     * Unless this setter is called, the tolerance stays 0.0.
     */
    public void setMinToleranceForSameDistances(double minToleranceForSameDistances) {
        this.minToleranceForSameDistances = minToleranceForSameDistances;
    }
}
