/*
 * Both methods divide x and y by 100 and so compute the same thing, e.g. (350, 700) becomes (3.5,
 * 7.0).
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import java.awt.geom.Point2D;

public class J2DPointUtil {
    
    public static Point2D.Double scalePointToServerSchemeResolution(Point2D point2D){
        return new Point2D.Double(point2D.getX()/100.0D, point2D.getY()/100.0D);
    }
    
    public static Point2D.Double scalePointToPatchAssistentResolution(Point2D point2D){
        return new Point2D.Double(point2D.getX()/100.0D, point2D.getY()/100.0D);
    }
    
}
