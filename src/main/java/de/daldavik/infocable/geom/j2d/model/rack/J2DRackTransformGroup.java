/*
 * Transform group type used for a single rack; cloning yields a newly constructed group instead of
 * the superclass copy.
 */
package de.daldavik.infocable.geom.j2d.model.rack;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;

public class J2DRackTransformGroup extends J2DTransformGroup {

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return new J2DRackTransformGroup();
    }
}
