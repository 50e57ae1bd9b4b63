/*
 * Turns one path way into scene symbols placed at its start and end TKN positions.
 * getVirtualPathWayLocations computes both positions in meters from the scene root's locality.
 * Each non-null position gets a block handle from OdaVirtualPathWayOdDbHandleFactory and an
 * OdaVirtualPathWay registered in the PATH_WAYS scene category. Array order matters: index 0 is
 * the start TKN and index 1 the end TKN.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.virtualpathway;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.virtualpathway.OdaVirtualPathWay;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class OdaVirtualPathWaySymbolFactory extends AbstractOdaSymolFactory< PathWay, OdaVirtualPathWay, Point3d >{

  public OdaVirtualPathWaySymbolFactory(OdaMemoryTransaction odaMemoryTransaction) {
    super(odaMemoryTransaction);
  }
  
  @Override
  protected OdaVirtualPathWayOdDbHandleFactory createOdDbHandleFactory() {
    return new OdaVirtualPathWayOdDbHandleFactory(getOdaMemoryTransaction());
  }
  
  @Override
  public OdaVirtualPathWay createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject
      , PathWay netObject) {
    throw new UnsupportedOperationException("Not supported yet."); 
  }
  
  /**
   * Returns zero, one or two symbols, because a null location is skipped. For example, locations
   * [null, p] yield a single symbol at p whose start flag is false, since its index is 1.
   */
  public OdaVirtualPathWay[] createOdaVirtualPathWays(OdaIfcaSceneRootObject<?> rootObject
      , PathWay pathWay) {
    // Capacity 2 matches the two possible locations.
    List<OdaVirtualPathWay> odaVirtualPathWays = new ArrayList<>(2);
    Point3d [] locationPoint3ds = getVirtualPathWayLocations(rootObject, pathWay);
    for (int i = 0; i < locationPoint3ds.length; ++i) {
      if (Objects.nonNull(locationPoint3ds[i])) {
        OdaVirtualPathWay odaVirtualPathWay = createOdaNetObject(rootObject, pathWay, locationPoint3ds[i]);
        // the first location belongs to the start TKN
        odaVirtualPathWay.setStartTkn(i == 0);
        odaVirtualPathWays.add(odaVirtualPathWay);
      }
    }
    return  odaVirtualPathWays.toArray(odaVirtualPathWays.toArray(new OdaVirtualPathWay[odaVirtualPathWays.size()]));
  }

  /**
   * Always returns an array of length 2 in the order start, end. createOdaVirtualPathWays skips
   * any null entry.
   */
  public static Point3d[] getVirtualPathWayLocations(OdaIfcaSceneRootObject<?> rootObject
      , PathWay virtualPathWay) {
    // The lambda implements TknLocationSupport by supplying the scene root's locality.
    // getLocationInMeter then resolves each TKN against that locality, with false as its second
    // argument.
    TknLocationSupport tknLocationSupport = () -> LocalityUtil.getSceneRootLocality(rootObject);
    return Stream.of(virtualPathWay.getStartTkn(), virtualPathWay.getEndTkn())
        .map((tkn) -> tknLocationSupport.getLocationInMeter(tkn, false))
        .toArray(Point3d []::new);
  }
  
  @Override
  public OdaVirtualPathWay createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject
      , PathWay pathWay, Point3d pathWayLocation) {
    // The handle is created before the category is fetched. The symbol is added to its category
    // before being returned, so callers receive an already registered symbol.
    OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, pathWay, pathWayLocation);
    OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory
        .getOdaSceneCategory(odaIfcaRootObject, NetCategory.PATH_WAYS, true);
    OdaVirtualPathWay odaVirtualPathWay = new OdaVirtualPathWay(odaSceneCategory, odDbHandle
        , pathWay);
    odaSceneCategory.addOdaSceneSymbol(odaVirtualPathWay);
    return odaVirtualPathWay;
  }  
}
