/*
 * Marks a height position of a rack for one point of view, carrying an id and an optional 2D
 * location; the parent rack and point of view are fixed when it is built.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.PointOfView;

import java.awt.geom.Point2D;
import java.util.Optional;

public class HeightNode {
    private Rack parent = null;
    private long id = 0;
    private PointOfView pointOfView = null;
    private Point2D location = null;

    
    public HeightNode(Rack rack, PointOfView pointOfView) {
        parent = rack;
        this.pointOfView = pointOfView;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public PointOfView getPointOfView() {
        return pointOfView;
    }


    public Point2D getLocation() {
        // Returns a fresh copy, so changing the returned point leaves the node untouched; null
        // when no location was set.
        return Optional.ofNullable(location).map((loc)->new Point2D.Double(loc.getX(), loc.getY())).orElse(null);
    }


    public void setLocation(Point2D location) {
        this.location = location;
    }

    /**
     * the parent rack of this height node
     */
    public Rack getParent() {
        return parent;
    }
    
}
