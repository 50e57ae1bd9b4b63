package de.daldavik.infocable.oracle.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implementation for Port of Interest (PoI) in cable import. This is realized through a specific interface.
 * Neccessary methods are implemented as dummies.
 */
public class PoiImport implements PoiConnect{
  private PortInstance portInstance = null;
  private List<SignalPath> swgList = null;
  private List<EndPort> epList = null;

  /**
   * the single constructor based on the port instance.
   */
  public PoiImport(PortInstance pInstance){
    super();
    portInstance = pInstance;
  }

  /**
   * returns the null point.
   */
  @Override
  public Point2D getOrigin(){
    // Returns a new point at (0,0) each time, so callers cannot change a shared origin.
    return new Point2D.Double();
  }

  /**
   * ignores the origin point.
   */
  @Override
  public void setOrigin(Point2D p){
  }

  /**
   * returns the port of interest.
   */
  @Override
  public PortInstance getPoi(){
    return portInstance;
  }

  /**
   * ignored, this port is always valid.
   */
  @Override
  public void setValid(boolean b){
  }

  /**
   * always valid within this environment.
   */
  @Override
  public boolean isValid(){
    return true;
  }

  /**
   * always free.
   */
  @Override
  public PoiConnect.PoiOccupancy getBelegt(){
    return PoiConnect.PoiOccupancy.FREE;
  }

  /**
   * no implementation.
   */
  @Override
  public void setBelegt(PoiConnect.PoiOccupancy belegung){
  }

  /**
   * returns the swg list, created on first use.
   */
  @Override
  public List<SignalPath> getSwgList(){
    if (null == swgList){
      // The list is created lazily and the same instance is returned afterwards. Callers add to it
      // directly.
      swgList = new ArrayList<SignalPath>();
    }
    return swgList;
  }

  /**
   * returns the end-point list, created on first use.
   */
  @Override
  public List<EndPort> getEndPortList(){
    if (null == epList){
      // An initial capacity of two matches the two ends of a connection, but the list can grow
      // beyond that.
      epList = new ArrayList<EndPort>(2);
    }
    return epList;
  }

  /**
   * returns the end points belonging to the given swg.
   */
  @Override
  public List<EndPort> getEndPortList(final SignalPath swg){
    // Returns a new list, so changes to the result do not affect the end-port list. The given
    // signal path must not be null.
    return getEndPortList().stream().
            filter(ep -> (swg.equals(ep.getSignalPath()))).
            collect(Collectors.toCollection(ArrayList::new));
  }
}
