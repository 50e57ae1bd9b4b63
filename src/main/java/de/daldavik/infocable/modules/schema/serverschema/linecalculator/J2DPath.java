/*
 * Wraps a Path of points as a drawable scene node, and points are added or read through that Path.
 * Once COLOR and STROKE properties are set, createJ2DLineSymbol builds a line symbol from the
 * points scaled down by 100 and attaches it as a child. paint draws only that symbol. joinPathes
 * glues two half-paths into one and takes the new path's properties from the first half.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.j2d.view.symbol.j2d.model.J2DLineSymbol;
import de.daldavik.infocable.modules.patchassitent.PaintProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Properties;

//TODO add textAreas and edges. a reference to the servercomponents??
//put most of the code in the implementing class to build different types od j2dpaths
public class J2DPath extends J2DTransformGroup {
    
    private Path path;
    private J2DLineSymbol lineSymbol;

    public J2DPath(ArrayList<Point2D.Double> points) {
        this.path = new Path(points);
    }

    public J2DPath(Path path) {
        this.path = path;
    }
    
    public Point2D getSourcePoint(){
        return path.getPoints().get(0);
    }
    
    /**
     * An empty path makes the index -1, and the list access throws.
     */
    public Point2D getTargetPoint(){
        int sizeOfPath = path.size();
        return path.getPoints().get(sizeOfPath-1);
    }
    
    public void addPoint(int index, Point2D.Double point2D){
        path.addPoint(index, point2D);
    }
    
    /**
     * path2's point list is reversed before it is appended, so the result runs from path1's first
     * point to its last, then from path2's last point back to its first.
     */
    public static J2DPath joinPathes(J2DPath path1, J2DPath path2){
        // The capacity of 2 is only an initial size; the list grows as both point lists are added.
        ArrayList<Point2D.Double> joinedPoints = new ArrayList<>(2);
        joinedPoints.addAll(path1.getPathPoints());
        Collections.reverse(path2.getPathPoints());
        joinedPoints.addAll(path2.getPathPoints());
        J2DPath joinedPath = new J2DPath(joinedPoints);
        // Only path1's properties are carried over; path2's are dropped.
        copyProperties(path1, joinedPath);
        return joinedPath;
    }
    
    /**
     * Each key is cast to String, so a property with a non-String key throws ClassCastException.
     */
    private static void copyProperties(J2DPath path1, J2DPath joinedPath){
        for(Object key : path1.getProperties().keySet()){
            joinedPath.setProperty((String) key, path1.getProperty((String)key));
        }
    }

    public Path getPath() {
        return path;
    }
    public ArrayList<Point2D.Double> getPathPoints() {
        return path.getPoints();
    }

    public void setPath(Path path) {
        this.path = path;
    }
    
    public boolean intersects(Rectangle2D rect) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void paint(Graphics2D g) {
        
        // Draws nothing until createJ2DLineSymbol has set lineSymbol.
        if(!Objects.isNull(lineSymbol)){
            lineSymbol.paint(g);
        }

    }

    @Override
    public Properties getProperties() {
        return super.getProperties();
    }
    
    /**
     * Needs COLOR as an Integer RGB value and STROKE as a Float among this node's properties. A
     * missing one unboxes null and throws NullPointerException, and a wrong type throws
     * ClassCastException. The same colour and width are also set on the symbol's own properties.
     */
    public void createJ2DLineSymbol(){
        int rgbValueColor = (Integer) this.getProperty(PaintProperties.COLOR.name());
        Color color = new Color(rgbValueColor);
        float width = (Float) getProperty(PaintProperties.STROKE.name());
        LineStyle linestyle = new LineStyle(color,width , null);
        Point2D.Double[] points = new Point2D.Double[getPathPoints().size()];
        points = getPathPoints().toArray(points);
        //check scaling for points.
        
        Point2D.Double[] scaledPoints = scalePointsToResolution(points);
        
        lineSymbol = new J2DLineSymbol(linestyle , scaledPoints);
        lineSymbol.setProperty(PaintProperties.COLOR.name(), rgbValueColor);
        lineSymbol.setProperty(PaintProperties.STROKE.name(), width);
        this.addChild(lineSymbol);
    }
    
    
    /**
     * Returns a new array in which each point is divided by 100, e.g. (700, 1400) becomes (7.0,
     * 14.0); the input array's points are not modified.
     */
    private Point2D.Double[] scalePointsToResolution(Point2D.Double[] unscaledPoints){
        Point2D.Double[] points =  new Point2D.Double[unscaledPoints.length];
        for(int i = 0 ; i < unscaledPoints.length; i++){
             Point2D.Double current = J2DPointUtil.scalePointToPatchAssistentResolution(unscaledPoints[i]);
             points[i] = current;
        }
        return points;
    }
    
}
