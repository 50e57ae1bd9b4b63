/*
 * Root group of the rack view scene, built with one category branch for each front category.
 */
package de.daldavik.infocable.geom.j2d.model.rack;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.j2d.model.node.J2DCategoryBranch;

import java.util.Arrays;

public class J2DRackSceneGraphRoot extends J2DGroup {

    public J2DRackSceneGraphRoot(String sName) {
        setName(sName);
        this.init();
    }

    private void init() {
        // Children are added in FrontCategory declaration order, so each category's child index
        // equals its ordinal, which J2DRackViewModel.getRackViewCategory relies on.
        Arrays.stream(FrontCategory.values())
                .map(J2DCategoryBranch::new)
                .forEach(this::addChild);
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
