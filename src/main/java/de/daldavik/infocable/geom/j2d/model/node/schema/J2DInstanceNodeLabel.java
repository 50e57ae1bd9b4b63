/*
 * Label node that carries a typed user object alongside the label geometry set up by J2DNodeLabel
 * and exposes it through InstanceSupplier. One constructor reads the object from a PreLabel, the
 * other takes it directly together with a ready text shape; setInstance can replace it later.
 */
package de.daldavik.infocable.geom.j2d.model.node.schema;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DNodeLabel;
import de.daldavik.cafm.geom.j2d.model.schema.PreLabel;
import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;

import java.awt.Image;

import javax.vecmath.Point3d;

public class J2DInstanceNodeLabel<T> extends J2DNodeLabel implements InstanceSupplier<T> {

    private T object;

    public J2DInstanceNodeLabel(Point3d origin, PreLabel<? extends T> preLabel, double deltaX, Image image, double scale) {
        super(origin, (PreLabel) preLabel, deltaX, image, scale);
        // The object is taken from the same PreLabel that the superclass used to build the label.
        this.object = preLabel.getObject();
    }

    public J2DInstanceNodeLabel(T object, Point3d origin, double deltaX, J2DTextShape textShape, Image image, double imgScale) {
        super(origin, deltaX, textShape, image, imgScale);
        this.object = object;
    }

    public void setInstance(T object) {
        this.object = object;
    }

    @Override
    public T getInstance() {
        return object;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
