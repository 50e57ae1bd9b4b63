/*
 * Builds ODA block references for net instances. The symbol name comes from the DXF cell table for
 * the instance's catalog object and view direction. Its block table record is loaded once per name
 * and reopened from a cached handle afterwards. The record's sub-entities are moved to the
 * instance's layer, and a scaled, rotated reference is inserted at the instance's location.
 * createTknLocationOdDbHandle resolves the layer and a location source, createNetOdDbHandle
 * derives scale and position from the scene locality, and createOdDbHandle does the insertion.
 * DoWi bulkheads with a known state get a state-coloured copy of the symbol.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.instance;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaMissingSymbol;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaSymbolBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.factories.layer.OdaInstanceLayers;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.logging.OdaLogging;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaNetInstanceOdDbHandleFactory
    extends AbstractOdDbHandleFactory<Instance, PointOfView> implements OdaSymbolBlockTableRecords<Instance>, OdaInstanceLayers {
  static {
    // Runs once at class load and routes the inherited LOG's records to the ODA logging handler as
    // well.
    LOG.addHandler(OdaLogging.getInstance());
  }

  // caches the block table record handle per symbol name
  private final Map<String, OdDbHandle> symbolNameOdDbHandleMap;

  public OdaNetInstanceOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
    super(odaMemoryTransaction);
    // The cache belongs to this factory instance, so handles are reused only within it; the small
    // initial capacity simply grows as names are added.
    this.symbolNameOdDbHandleMap = new HashMap<>(2);
  }

  @Override
  public OdDbHandle createLocalityOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Instance instance) {
    return this.createTknLocationOdDbHandle(odaIfcaRootObject, instance, getPointOfView(odaIfcaRootObject));
  }

  public PointOfView getPointOfView(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
    // Rack scenes are drawn from the front and every other scene type from above; the view also
    // selects which symbol name the cell table returns.
    if (odaIfcaRootObject.getSceneType() == SceneType.Rack) {
      return PointOfView.FRONT;
    } else {
      return PointOfView.TOP;
    }
  }

  @Override
  public  OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
                                                 Instance instance, PointOfView pointOfView) {
    try {
      OdDbObjectId layerOdDbObjectId = this.getObjectLayerId(odaIfcaRootObject.getOdDbDatabase(), instance);
      // The location support is built from the scene root's locality, which createNetOdDbHandle
      // uses for both the symbol scale and the instance position.
      TknLocationSupport tknLocationSupport = () -> LocalityUtil.getSceneRootLocality(odaIfcaRootObject);
      return this.createNetOdDbHandle(odaIfcaRootObject, layerOdDbObjectId, pointOfView, instance, tknLocationSupport);
    } catch (SQLException | IOException | RuntimeException ex) {
      OdErrorLogger.logThrowable(ex);
      throw new RuntimeException(ex);
    }
  }

  @Override
  public String getDXFSymbolName(PointOfView pointOfView, Instance instance) throws SQLException {
    DXFCellsDatabaseMethods dxfCellsDatabaseMethods = DXFCellsDatabaseMethods.getInstance(this.getDatabase());
    String symbolName = dxfCellsDatabaseMethods.getSymbolName(instance.getCatalogObject(), pointOfView);
    // If the cell table has no symbol for this catalog object and view, the net-view
    // missing-symbol name is used so a block is still drawn; the fallback is only computed when
    // needed.
    return Optional.ofNullable(symbolName).orElseGet(() -> OdaMissingSymbol.getMissingSymbolName(MissingSymbolSize.NetViewSize));
  }

  @Override
  public OdaLayer getOdaLayer(Instance instance) {
    // The layer comes unchanged from the ordered code lookup in OdaInstanceLayers.
    return OdaInstanceLayers.super.getOdaLayer(instance);
  }

  public OdDbHandle createNetOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbObjectId layerOdDbObjectId, PointOfView pointOfView, Instance instance, TknLocationSupport tknLocationSupport) throws SQLException, IOException {
    Point3d scale = this.getScale(tknLocationSupport);
    // If the instance has no known location, the reference is placed at the origin (0,0,0) instead
    // of failing.
    Point3d locationPoint3d =
        Optional.ofNullable(tknLocationSupport.getLocationInMeter(instance.getTkn(), false))
        .orElseGet(() -> new Point3d());
    return this.createOdDbHandle(odaIfcaRootObject, layerOdDbObjectId, pointOfView, instance, scale, locationPoint3d);
  }

  public OdDbHandle createOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbObjectId layerOdDbObjectId, PointOfView pointOfView, Instance instance, Point3d scale, Point3d locationPoint3d) throws SQLException, IOException {
    String symbolName = this.getDXFSymbolName(pointOfView, instance);
    // Instance angles are in degrees; for example 90 becomes about 1.5708 radians for the
    // reference rotation.
    double anrad = Math.toRadians(instance.getAngle());
    OdDbBlockTableRecord odDbBlockTableRecord = this.getDXFSymbolBlockTableRecord(
                 odaIfcaRootObject.getOdDbDatabase(), pointOfView,
                 symbolName, MissingSymbolSize.NetViewSize);
    // Without a layer id the symbol's sub-entities stay on the layers they were loaded with.
    if (Objects.nonNull(layerOdDbObjectId)) {
      this.setSubEntityLayer(odDbBlockTableRecord, layerOdDbObjectId);
    }

    // This runs after the layer assignment, so the record handed to the state copy already has its
    // sub-entities on the instance layer.
    if (instance instanceof DoWi) {
      odDbBlockTableRecord = this.getZustandBlockTableRecord(odDbBlockTableRecord, layerOdDbObjectId, (DoWi) instance);
    }

    // The instance's visibility carries into the new reference, and scale, location and rotation
    // are applied together.
    return OdDbBlockReferenceUtil.addBlockTableRecordAndTransform(
        odaIfcaRootObject.getOdDbDatabase(), odDbBlockTableRecord, layerOdDbObjectId,
        instance.isVisible(),
        scale, locationPoint3d, anrad);
  }

  @Override
  public OdDbBlockTableRecord getDXFSymbolBlockTableRecord(OdDbDatabase destOdaDatabase, PointOfView pointOfView, String symbolName, MissingSymbolSize missingSymbolSize) throws SQLException, IOException {
    // On the first request for a name the interface default loads the record and its handle is
    // cached; later requests reopen that handle for reading. Cached handles are resolved in
    // whichever database is passed in, so one factory should stay with the database its handles
    // came from.
    OdDbHandle odDbHandle = this.symbolNameOdDbHandleMap.get(symbolName);
    OdDbBlockTableRecord dXFSymbolBlockTableRecord;
    if (Objects.isNull(odDbHandle)) {
      dXFSymbolBlockTableRecord = OdaSymbolBlockTableRecords.super.getDXFSymbolBlockTableRecord(destOdaDatabase, pointOfView, symbolName, missingSymbolSize);
      this.symbolNameOdDbHandleMap.put(symbolName, dXFSymbolBlockTableRecord.getDbHandle());
    } else {
      OdDbObjectId odDbObjectId = destOdaDatabase.getOdDbObjectId(odDbHandle);
      dXFSymbolBlockTableRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForRead));
    }
    return dXFSymbolBlockTableRecord;
  }


  // bulkheads with a known state get a copy of the symbol colored by that state
  private OdDbBlockTableRecord getZustandBlockTableRecord(OdDbBlockTableRecord symbolOdDbBlockTableRecord, OdDbObjectId layerOdDbObjectId, DoWi doWi) {
    Zustand zustand = doWi.getZustand();
    // A copy is made only when the state is not UNBEKANNT and the instance tests as SCHOTT; any
    // other DoWi keeps the shared symbol record.
    if (zustand != Zustand.UNBEKANNT && StructureConstants.testInstance(doWi, "SCHOTT")) {
      // The copy's name is the symbol name, a '#' and the state name, giving one block per symbol
      // and state.
      String symbolName = symbolOdDbBlockTableRecord.getName() + "#" + zustand.name();
      return OdDbBlockTableRecordUtil.copyOdDbBlockTableRecord(symbolOdDbBlockTableRecord, symbolName,
          layerOdDbObjectId,
          zustand.getOdCmColor(), null);
    } else {
      return symbolOdDbBlockTableRecord;
    }
  }


  private Point3d getScale(TknLocationSupport tknLocationSupport) {

    Locality locality = tknLocationSupport.getLocality();
    double scale = this.getComponentSymbolScale(locality);
    // Only x and y are scaled while z stays 1.0; for example a scale of 0.5 gives (0.5, 0.5, 1.0).
    return new Point3d(scale, scale, 1.0);
  }


  private double getComponentSymbolScale(Locality locality) {
    // Area is tested before Floor, and any other locality, including null, gets a scale of 1.0.
    if (locality instanceof Area) {
      return AreaComponentSymbolScale.getInstance().getScale();
    }
    if (locality instanceof Floor) {
      return FloorComponentSymbolScale.getInstance().getScale();
    }
    return 1.0;
  }
}
