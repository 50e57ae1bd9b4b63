/*
 * Port node whose location and bounds are read from and written to its port instance: the location
 * is the instance's translation without z, and the bounds are the instance's bounds. It can copy
 * itself with a separate installation, reset the mounting angle to zero, and carry one extra point
 * used in path calculation.
 */
package de.daldavik.infocable.modules.schema.serverschema.nodes;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3d;

/**
 * Port node that draws nothing itself and keeps its port instance at scale 0.01. It has no
 * location and no bounds of its own: both are those of its port instance, so setting the location
 * moves the port instance.
 */
public final class J2DServerPortNodeImpl extends J2DServerPortNode {

    /**
     * Returned by both getDummyPointForPathCalculation and getTargetPointForLineCalculation; it
     * stays null until set.
     */
    private Point2D dummyPointForPathCalculation;

    public J2DServerPortNodeImpl(J2DPortInstance j2DportInstance) {
        super();
        this.j2DportInstance = j2DportInstance;
        // init then sets the port instance's scale to 0.01, whatever scale it was built with.
        this.init();
    }

    /**
     * Leaves the port instance null, so location and bounds calls fail until setJ2DportInstance is
     * called.
     */
    public J2DServerPortNodeImpl() {

    }

    private void init() {
        this.j2DportInstance.setScale(0.01);
    }

    @Override
    public void paint(Graphics2D g) {
    }

    @Override
    public J2DServerPortNodeImpl copyNode() {

        J2DPortInstance j2DPortInstanceCopy = null;

        // The copy shares the port instance data and the symbol but gets its own installation. The
        // new node's constructor runs init, so the 1.0 passed below is replaced by 0.01.
        j2DPortInstanceCopy = copyJ2DPortInstance(j2DportInstance);

        J2DServerPortNodeImpl copy
                = new J2DServerPortNodeImpl(j2DPortInstanceCopy);
        return copy;
    }

    private J2DPortInstance copyJ2DPortInstance(J2DPortInstance j2DPortInstance) {
        PortInstance portInstance = j2DPortInstance.getInstance();
        PortInstallation installation = copyInstallation(j2DPortInstance.getInstallation());
        J2DDXFDocument symbol = j2DPortInstance.getJ2DDXFDocument();
        double scale = j2DPortInstance.getScale();
        // The scheme is drawn in millimetres, its component at 0.01 of its hundredths of a
        // millimetre, so the mounting point in millimetres is the copy's place in the scheme.
        final double scaleFactor = 1.0;
        return new J2DPortInstance(portInstance, installation, symbol, scaleFactor);
    }

    public PortInstallation copyInstallation(PortInstallation installation) {
        PortType portType = installation.getPortType();
        Point3d mountingPoint = installation.getMountingPoint();

        // Point3d's copy constructor gives the copy its own mounting point, so moving one does not
        // move the other; the port type object is shared.
        Point3d mountingPointCopy = new Point3d(mountingPoint);

        double mountingAngle = installation.getMountingAngle();
        return new PortInstallation(portType, mountingPointCopy, mountingAngle);
    }

    /**
     * Replaces the port instance with a new one at angle 0 and scale 0.01, keeping the instance
     * data, symbol and mounting point; this node no longer refers to the earlier J2DPortInstance.
     */
    public void rotatedInstallation() {
        
        PortInstallation installation = copyInstallation(this.getJ2DportInstance().getInstallation());
        PortType portType = installation.getPortType();
        double rotationAngle = 0.00;
        PortInstallation copyInstalltion = new PortInstallation(portType, installation.getMountingPoint() , rotationAngle);

         PortInstance portInstance = this.getJ2DportInstance().getInstance();
        J2DDXFDocument symbol =  this.getJ2DportInstance().getJ2DDXFDocument();
        double scale = 0.01;
        
        J2DPortInstance copyPortInstance = new J2DPortInstance(portInstance, copyInstalltion, symbol, scale);
        this.j2DportInstance = copyPortInstance;
        
        
    }
    
    
    public Point2D getDummyPointForPathCalculation() {
        return dummyPointForPathCalculation;
    }

    public void setDummyPointForPathCalculation(Point2D dummyPointForPathCalculation) {
        this.dummyPointForPathCalculation = dummyPointForPathCalculation;
    }

    public Point2D getTargetPointForLineCalculation() {
        return dummyPointForPathCalculation;
    }

    @Override
    public Point2D.Double getLocation() {
        // Takes x and y of the translation and drops z; each call returns a new point, so changing
        // that point moves nothing.
        Point3d translation = j2DportInstance.getTranslation();
        return new Point2D.Double(translation.getX(), translation.getY());
    }

    @Override
    public void setLocation(Point2D.Double location) {
        // The current z is kept, so only the position in the plane changes.
        j2DportInstance.setTranslation(new Point3d(location.getX(), location.getY(), j2DportInstance.getTranslation().getZ()));
        j2DportInstance.invalidate();
    }

    @Override
    public Rectangle2D getBounds2D(boolean addTextBounds) {
        // The flag is ignored; text bounds are never added.
        return j2DportInstance.getBounds2D(false);
    }

}
