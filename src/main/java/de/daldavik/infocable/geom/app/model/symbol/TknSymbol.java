package de.daldavik.infocable.geom.app.model.symbol;

import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.Color;

/**
 * Predefined cross symbol for TKN objects.
 *
 */
public interface TknSymbol<T> {
	
	Color COLOR_ENDTKN = Color.CYAN;
	
	Color COLOR_BETWEENTKN = Color.LIGHT_GRAY;

    /**
     * Value for TKN cross symbols.
     * @see #getCrossSize()
     */
    double TKN_CROSS_SIZE_2D = 9_000;
    /**
     * Value for TKN cross symbols.
     * @see #getCrossSize()
     */
    double TKN_CROSS_SIZE_3D = 0.09;
	
	/**
	 * Returns the marking CROSS symbol.
	 * @return the CROSS symbol.
	 */
    default T getCrossSymbol() {
        return createCrossSymbol(getCrossPathXYCoordinates());
    }
    
    default Double[][] getCrossPathXYCoordinates() {
    	// Half the size at 45 degrees, so each diagonal has the full cross size as its length.
    	// Example: size 9000 gives dX = dY of about 3182.
    	double dY = 0.5 * getCrossSize() * Math.sin(Math.PI / 4);
	    double dX = 0.5 * getCrossSize() * Math.cos(Math.PI / 4);
	    // Points come in pairs: the first two form one diagonal and the last two the other.
	    return new Double[][]{
	        new Double[]{-dX, -dY},
	        new Double[]{dX, dY},
	        new Double[]{dX, -dY},
	        new Double[]{-dX, dY}
	    };
    }

	/**
	 * Creates the marking CROSS symbol from the given path coordinates.
	 * @param pathXYCoordinates - the x and y coordinates of the cross path.
	 * @return the CROSS symbol.
	 */
    T createCrossSymbol(Double[][] pathXYCoordinates);
    
    double getCrossSize();
    
    static Color getTknColor(Tkn tkn) {
    	if (tkn.isEndNode()) {
			return TknSymbol.COLOR_ENDTKN;
		}
		return TknSymbol.COLOR_BETWEENTKN;
    }

}
