/*
 * Places its children with its own translation, rotation and scale: painting applies getTransform
 * to a graphics copy before the children paint, and getAffineTransform of any descendant includes
 * it. Every setter fires PROPERTY_BOUNDS on this group and its ancestors. Fixed bounds set with
 * setBounds replace the union of the children's bounds.
 */
package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.model.properties.Transformable2D;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3d;

/**
 * A group that places its children with a translation, a rotation and a scale (applied in the
 * order scale, rotation, translation).
 */
public class J2DTransformGroup extends J2DGroup implements Transformable2D {

    private Point3d translation = new Point3d();
    private double angle;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private Rectangle2D bounds;

    public J2DTransformGroup() {
    }

    public Point3d getTranslation() {
        return new Point3d(translation);
    }

    /**
     * Stored as a copy, just as getTranslation returns one, so no caller can change the
     * translation without the event; only x and y are used.
     */
    public void setTranslation(Point3d translation) {
        this.translation = translation == null ? new Point3d() : new Point3d(translation);
        // Null old and new values still fire, because PropertyChangeSupport only skips events
        // whose old and new values are equal and non-null.
        firePropertyChanged(PROPERTY_BOUNDS, null, null);
    }

    /**
     * @return the rotation in radians
     */
    public double getAngle() {
        return angle;
    }

    /**
     * @return true if the angle changed
     */
    public boolean setAngle(double angle) {
        if (this.angle != angle) {
            this.angle = angle;
            firePropertyChanged(PROPERTY_BOUNDS, null, null);
            return true;
        }
        return false;
    }

    public double getScale() {
        return scaleX;
    }

    public void setScale(double scale) {
        setScale(scale, scale);
    }

    public void setScale(double scaleX, double scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        firePropertyChanged(PROPERTY_BOUNDS, null, null);
    }

    @Override
    public AffineTransform getTransform() {
        Point3d t = getTranslation();
        AffineTransform tx = AffineTransform.getTranslateInstance(t.x, t.y);
        tx.rotate(getAngle());
        double s = getScale();
        // The y factor works out to scaleY; e.g. scaleX 2 and scaleY 3 give scale(2, 2 * 1.5 = 3),
        // while a zero scaleX gives 0 on both axes.
        tx.scale(s, s * (scaleY / (scaleX == 0 ? 1.0 : scaleX)));
        return tx;
    }

    /**
     * Sets fixed bounds, which then replace the bounds of the children; null removes them.
     */
    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds == null ? null : (Rectangle2D) bounds.clone();
        firePropertyChanged(PROPERTY_BOUNDS, null, bounds);
    }

    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        // Returns a copy so callers can't change the stored bounds. Without fixed bounds the
        // children's bounds are already in world coordinates, so this group adds no transform of
        // its own.
        return bounds != null ? (Rectangle2D) bounds.clone() : super.getBounds2D(forCulling);
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            Graphics2D transformed = (Graphics2D) g.create();
            try {
                transformed.transform(getTransform());
                paintChildren(transformed);
            } finally {
                transformed.dispose();
            }
        }
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        J2DTransformGroup copy = (J2DTransformGroup) super.clone();
        copy.translation = new Point3d(translation);
        copy.bounds = bounds == null ? null : (Rectangle2D) bounds.clone();
        return copy;
    }
}
