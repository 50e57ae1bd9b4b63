/*
 * Builds the drawing block reference that shows a virtual path way at a given point. It fetches
 * the path way's top-view DXF symbol block through a net-instance handle factory that is created
 * on first use. It scales the symbol by the kind of locality held by the scene root and inserts
 * the block into the root's database. createTknLocationOdDbHandle looks up the virtual path way
 * layer and hands off to createOdDbHandle. SQL or IO failures during the symbol lookup are logged
 * and rethrown unchecked.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.virtualpathway;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class OdaVirtualPathWayOdDbHandleFactory extends AbstractOdDbHandleFactory<PathWay, Point3d> {

  /**
   * Filled in by getOdaInstanceOdDbHandleFactory on first use and reused by every later symbol
   * lookup; it is built on this factory's memory transaction.
   */
  private OdaNetInstanceOdDbHandleFactory odaInstanceOdDbHandleFactory;

  public OdaVirtualPathWayOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
    super(odaMemoryTransaction);
  }

  @Override
  public OdDbHandle createLocalityOdDbHandle(OdaIfcaSceneRootObject <?> odaIfcaRootObject
      , PathWay netObject) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject
      , PathWay virtualPathWay, Point3d pathWayLocation) {
    // The layer is looked up by the enum constant name VirtualPathWayLayer in the database of the
    // given scene root.
    OdDbObjectId layerOdDbObjectId = OdaLayerUtil
        .getLayerObjectId(odaIfcaRootObject.getOdDbDatabase()
            , OdaLayer.VirtualPathWayLayer.name());
    return createOdDbHandle(odaIfcaRootObject, layerOdDbObjectId, virtualPathWay, pathWayLocation);
  }

  /**
   * Public so a caller can place the reference on a layer of its choice;
   * createTknLocationOdDbHandle passes the virtual path way layer.
   */
  public OdDbHandle createOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject
      , OdDbObjectId layerOdDbObjectId, PathWay virtualPathWay, Point3d pathWayLocation) {
    try {
      OdDbBlockTableRecord odDbBlockTableRecord
          = getBlockTableRecord(odaIfcaRootObject.getOdDbDatabase(), virtualPathWay);
      // The scale depends only on the scene root's locality, not on the path way itself.
      OdGeScale3d odGeScale3d = getComponentSymbolScale(odaIfcaRootObject);
      // addBlockTableRecordAndTransform takes the scale as a Point3d, so sx, sy and sz become x, y
      // and z.
      Point3d scale = new Point3d(odGeScale3d.getSx(), odGeScale3d.getSy(), odGeScale3d.getSz());
      // The block reference is shown or hidden according to the path way's own isVisible flag.
      return OdDbBlockReferenceUtil.addBlockTableRecordAndTransform(
          odaIfcaRootObject.getOdDbDatabase(), odDbBlockTableRecord
          , layerOdDbObjectId
          , virtualPathWay.isVisible(), scale, pathWayLocation, 0);
    } catch (SQLException | IOException ex) {
      Logger.getLogger(OdaVirtualPathWayOdDbHandleFactory.class.getName())
          .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      // Wrapping in RuntimeException lets callers skip the checked exceptions; the cause is logged
      // at SEVERE level first, so it stays visible even if a caller swallows the wrapper.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Area is tested before Floor. Any other locality, or a null locality, falls through to the unit
   * scale (1, 1, 1).
   */
  private OdGeScale3d getComponentSymbolScale(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
    Locality locality = getLocality(odaIfcaRootObject);
    if (locality instanceof Area) {
      return AreaComponentSymbolScale.getInstance().getOdGeScale3d();
    }
    if (locality instanceof Floor) {
      return FloorComponentSymbolScale.getInstance().getOdGeScale3d();
    }
    return new OdGeScale3d(1f, 1f, 1f);
  }

  private Locality getLocality(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
    // Requires the root's instance to be a Locality; any other type makes this cast throw
    // ClassCastException.
    return (Locality) odaIfcaRootObject.getInstance();
  }

  /**
   * The symbol name is taken from the path way for the TOP view, and the block is then fetched for
   * the same view with MissingSymbolSize.NetViewSize. Both calls go through the same cached
   * net-instance factory.
   */
  public OdDbBlockTableRecord getBlockTableRecord(OdDbDatabase odDbDatabase
      , PathWay virtualPathWay) throws SQLException, IOException {
    String symbolName = getOdaInstanceOdDbHandleFactory()
        .getDXFSymbolName(PointOfView.TOP, virtualPathWay);
    return getOdaInstanceOdDbHandleFactory().getDXFSymbolBlockTableRecord(odDbDatabase
        , PointOfView.TOP, symbolName, MissingSymbolSize.NetViewSize);
  }

  private OdaNetInstanceOdDbHandleFactory getOdaInstanceOdDbHandleFactory() {
    if (Objects.isNull(odaInstanceOdDbHandleFactory)) {
      odaInstanceOdDbHandleFactory = new OdaNetInstanceOdDbHandleFactory(getOdaMemoryTransaction());
    }
    return odaInstanceOdDbHandleFactory;
  }

}
