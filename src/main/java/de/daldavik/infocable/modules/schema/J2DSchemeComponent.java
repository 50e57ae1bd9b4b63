/*
 * Abstract transform group that draws one scheme component and is typed by its port node class;
 * subclasses supply the component model, its J2DInstance, the port nodes, two port-area bounds,
 * the middle point of the view and the instance translation.
 */
package de.daldavik.infocable.modules.schema;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.vecmath.Point3d;

public abstract class J2DSchemeComponent<T extends J2DServerPortNode> extends J2DTransformGroup {

    public abstract SchemaComponent getSchemeComponent();

    public abstract void setBoundsAroundPortArea(Rectangle2D.Double area);

    public abstract Rectangle2D.Double getBoundsAroundPortArea();

    public abstract void setBoundOfPortArea(Rectangle2D.Double area);

    public abstract Rectangle2D.Double getBoundOfPortArea();

    public abstract Point2D.Double getMiddlePointOfView();

    public abstract List<T> getPortNodes();

    public abstract void setJ2dInstanceTranslationPoint(Point3d point);

    /**
     * Redeclared abstract so that every concrete subclass must paint itself instead of inheriting
     * J2DTransformGroup's painting.
     */
    @Override
    public abstract void paint(Graphics2D g);

    public abstract J2DInstance getJ2dInstance();

}
