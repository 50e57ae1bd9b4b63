package de.daldavik.infocable.geom.app.model.symbol;

import de.daldavik.cafm.geom.scene.properties.LineStyle;

import java.awt.Color;

import javax.vecmath.Point3d;

/**
 * Predefined symbol for missing objects.
 *
 */
public interface MissingSymbol<T> {
	
	/**
	 * Returns the missing symbol in rack view size.
	 * 
	 * @param scaling - the scaling factor.
	 */
    default T createMissingRackSymbol(double scaling) {
        // All size variants use getLineStyle(), so overriding it changes the style of every
        // missing symbol.
        return createMissingSymbol(MissingSymbolSize.RackViewSize, scaling, this.getLineStyle());
    }

	/**
	 * Returns the missing symbol in net view size.
	 * 
	 * @param scaling - the scaling factor.
	 */
    default T createMissingNetSymbol(double scaling) {
        return createMissingSymbol(MissingSymbolSize.NetViewSize, scaling, this.getLineStyle());
    }
    
	/**
	 * Returns the missing symbol in port size.
	 * 
	 * @param scaling - the scaling factor.
	 */
    default T createMissingPortSymbol(double scaling) {
        return createMissingSymbol(MissingSymbolSize.PortSize, scaling, this.getLineStyle());
    }
    
	/**
	 * Returns the missing symbol in pin size.
	 * 
	 * @param scaling - the scaling factor.
	 */
    default T createMissingPinSymbol(double scaling) {
        return createMissingSymbol(MissingSymbolSize.PinSize, scaling, this.getLineStyle());
    }

	/**
	 * Returns the marking CROSS symbol with the given size and line style.
	 * @param missingSymbolSize - the symbol size.
	 * @param scale - the scaling factor.
	 * @param lineStyle - the line style.
	 * @return the CROSS symbol.
	 */
    T createMissingSymbol(MissingSymbolSize missingSymbolSize, double scale, LineStyle lineStyle);
    
    /**
     * A new instance is built on every call.
     */
    public default LineStyle getLineStyle() {
        return new LineStyle(0L, MissingSymbol.class.getSimpleName(), 0,
        		5, 0, Color.RED, 5f, new float[0]);
    }
    
    /**
     * Returns the path point list of an X symbol with a size of the m value of {@link MissingSymbolSize#getSymbolSizeInMeter}.
     * @see {@link #createMissingSymbol(MissingSymbolSize, double, LineStyle)}
     */
    public default Point3d[][] getSymbolPathPointsInMeter(MissingSymbolSize missingSymbolSize) {
    	// Two strokes through the origin, each twice the size long, one along x and one along y
    	// with z at 0. The result is a plus shape. Example: PortSize (0.01 m) gives strokes from
    	// -0.01 to 0.01 on both axes.
    	double meter = missingSymbolSize.getSymbolSizeInMeter();
    	return new Point3d[][] {
    		new Point3d[] {
    			new Point3d(-meter, 0, 0),
    			new Point3d(meter, 0, 0)
    		},
    		new Point3d[] {
    			new Point3d(0, -meter, 0),
    			new Point3d(0, meter, 0)
    		},
    	};
    }


}
