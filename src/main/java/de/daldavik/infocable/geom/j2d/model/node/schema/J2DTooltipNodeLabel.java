/*
 * Tooltip variant of the instance label that only adds the SchemaTooltip type and forwards both
 * constructors unchanged. It extends the raw superclass, so its instance is handled as a plain
 * Object.
 */
package de.daldavik.infocable.geom.j2d.model.node.schema;

import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.model.schema.SchemaTooltip;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;

import java.awt.Image;

import javax.vecmath.Point3d;

public class J2DTooltipNodeLabel<T> extends J2DInstanceNodeLabel
        implements SchemaTooltip {

    public J2DTooltipNodeLabel(Object object, Point3d origin, double deltaX, J2DTextShape textShape, Image image, double imgScale) {
        super(object, origin, deltaX, textShape, image, imgScale);
    }

    public J2DTooltipNodeLabel(Point3d origin, PreLabel preLabel, double deltaX, Image image, double scale) {
        super(origin, preLabel, deltaX, image, scale);
    }
}
