package de.daldavik.infocable.geom.app.model.symbol;

/**
 * Predefined symbol of virtual path ways.
 *
 */
public interface VirtualPathWaySymbol {
	
	 /**
     * Value for virtual path way symbols.
     */
    double VIRTUAL_PATH_WAY_SIZE2D = 75_000;
    /**
     * Value for virtual path way symbols.
     */
    double VIRTUAL_PATH_WAY_SIZE3D = 0.75;
    
    /**
     * Scale factor for x.
     */
    double DX_SCALE = 0.05;
    /**
     * Scale factor for y.
     */
    double DY_SCALE = 0.15;

}
