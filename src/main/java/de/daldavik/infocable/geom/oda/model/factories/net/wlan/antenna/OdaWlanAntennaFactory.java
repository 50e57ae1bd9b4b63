/*
 * Creates WLAN antenna scene symbols. A drawing handle is built and wrapped in an OdaWlanAntenna,
 * which is registered in the scene root's ANTENNA category. The two-argument creation path also
 * adds zone hatches from zone areas that are computed on first use and cached for the factory's
 * lifetime.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWlanAntenna;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Area;
import java.util.List;
import java.util.Objects;

public class OdaWlanAntennaFactory extends AbstractOdaSymolFactory<WlanAntenna, OdaWlanAntenna, Object>
    implements OdaWlanZoneIntersections  {

  /**
   * Null until the first getOdaZonesAreas call, then never reset. The areas computed for the first
   * scene root are returned for every later root passed to this factory.
   */
  private List<Area> zoneAreas;

  public OdaWlanAntennaFactory(OdaMemoryTransaction odaMemoryTransaction) {
    super(odaMemoryTransaction);
  }

  @Override
  protected OdaWlanAntennaHandleFactory createOdDbHandleFactory() {
    return new OdaWlanAntennaHandleFactory(getOdaMemoryTransaction());
  }

  @Override
  public OdaWlanAntenna createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, 
      WlanAntenna wlanAntenna) {
    OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, wlanAntenna);
    OdaWlanAntenna odaWlanAntenna = createOdaNetObject(odaIfcaRootObject, odDbHandle, wlanAntenna);
    // Only this creation path adds zone hatches; the three-argument variant does not.
    addZoneHatches(odaWlanAntenna, getOdaZonesAreas(odaIfcaRootObject));
    return odaWlanAntenna;
  }

  // zone areas are computed once and reused for all antennas of this factory
  @Override
  public List<Area> getOdaZonesAreas(OdaSceneRoot odaSceneRoot) {
    if (Objects.isNull(zoneAreas)) {
      zoneAreas = OdaWlanZoneIntersections.super.getOdaZonesAreas(odaSceneRoot);
    }
    return zoneAreas;
  }

  @Override
  public OdaWlanAntenna createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject
      , WlanAntenna wlanAntenna, Object object) {
    OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, wlanAntenna, object);
    // No zone hatches are added here, unlike the two-argument variant.
    return createOdaNetObject(odaIfcaRootObject, odDbHandle, wlanAntenna);
  }

  /**
   * Static so code that already holds a handle can wrap and register it without a factory
   * instance. The symbol is added to the ANTENNA category before it is returned.
   */
  public static OdaWlanAntenna createOdaNetObject(OdaIfcaSceneRootObject<?> rootObject, 
      OdDbHandle odDbHandle, WlanAntenna wlanAntenna) {
      OdaSceneCategory  odaSceneCategory = OdaSceneCategoryFactory
        .getOdaSceneCategory(rootObject, NetCategory.ANTENNA, true);
    OdaWlanAntenna odaWlanRadioCellSymbol = new OdaWlanAntenna(odaSceneCategory, odDbHandle, wlanAntenna);
    odaSceneCategory.addOdaSceneSymbol(odaWlanRadioCellSymbol);
    return odaWlanRadioCellSymbol;
  }
}
