/*
 * A concrete scheme component that keeps its bounds in a BoundsForServerScheme, along with its own
 * constants, its text-area labels and its area partition points. The inherited bound getters read
 * from boundsForServerScheme, so it must be set before they are used. The middle point of the view
 * is read from and written to the partition points.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForScheme;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.AreaPartitionPoints;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A schema component of a {@link J2DServerSchemeComponent}
 */
public final class ServerSchemeComponent<E extends J2DServerPortNode> extends SchemaComponent<E> {

    /**
     * This stays null until it is set. getMiddlePointOfView and setMiddlePoint dereference it, so
     * they need it first.
     */
    private AreaPartitionPoints areaPartitionPoints = null;

    private BoundsForServerScheme boundsForServerScheme;

    private SchemeGroupConstants constants;

    /** The labels beside the titlebar */
    private List<J2DTextGroup> textAreaLabels;


    public AreaPartitionPoints getAreaPartitionPoints() {
        return areaPartitionPoints;
    }

    public void setAreaPartitionPoints(AreaPartitionPoints areaPartitionPoints) {
        this.areaPartitionPoints = areaPartitionPoints;
    }

    public BoundsForServerScheme getBoundsForServerScheme() {
        return boundsForServerScheme;
    }

    public void setBoundsForServerScheme(BoundsForServerScheme boundsForServerScheme) {
        this.boundsForServerScheme = boundsForServerScheme;
    }

    @Override
    public Point2D.Double getMiddlePointOfView() {
        // The cast succeeds only when the partition points hold a Point2D.Double. Any other
        // Point2D subclass throws ClassCastException here.
        return (Point2D.Double) this.getAreaPartitionPoints().getMiddlePosition();
    }

    public void setMiddlePoint(Point2D middlePoint) {
        this.getAreaPartitionPoints().setMiddlePosition(middlePoint);
    }

    @Override
    public void setBoundsAroundPortArea(Rectangle2D.Double bound) {
        this.boundsForServerScheme.setBoundsAroundPortArea(bound);
    }

    public List<J2DTextGroup> getTextAreaLabels() {
        return this.textAreaLabels;
    }

    public void setTextAreaLabels(List<J2DTextGroup> textAreaLabels) {
        this.textAreaLabels = textAreaLabels;
    }

    @Override
    public SchemeGroupConstants getConstants() {
        return constants;
    }

    @Override
    public void setConstants(SchemeGroupConstants constants) {
        this.constants = constants;
    }

    @Override
    public Rectangle2D.Double getBoundsAroundPortArea() {
        return this.boundsForServerScheme.getBoundsAroundPortArea();
    }

    /**
     * This uses a covariant return, so it and getBoundsForServerScheme hand out the same object.
     */
    @Override
    public BoundsForServerScheme getBoundsForScheme() {
        return this.boundsForServerScheme;
    }

    @Override
    public void setBoundsForScheme(BoundsForScheme boundsForScheme) {
        // Any BoundsForScheme that is not a BoundsForServerScheme throws ClassCastException. Null
        // passes the cast and clears the bounds.
        this.boundsForServerScheme = (BoundsForServerScheme) boundsForScheme;
    }
}
