package de.daldavik.infocable.geom.j2d.model.verticalaccess;

/**
 * <code>J2DLandings</code> implement this interface to indicate that they 
 * represent a point the can be used for routing, including the possibility that 
 * the connection with other points is hidden because joinable parts of them are 
 * not used at the same time.
 */
public interface J2DRoutingNode {}
