/*
 * Shows a locality's net scene on an ODA drawing database. It extends the generic view with
 * interior picking, mouse rotation, a key refresh, visualisation controls, a header title, floor
 * height and layer on/off switches. setSceneModel passes the model's database to the shared net
 * view options. Key refresh and global reset both reload through ReloadOdaNetViewUtil, which uses
 * the loader returned here. The mouse translation handler gets a predicate that matches the zone
 * layer (or else the layer found in model space) and the OpenStreetMap layer. Layer writes and
 * matrix reads run inside ODA memory transactions.
 */
package de.daldavik.infocable.geom.oda.view.net;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsViewImpl;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.export.ExportHeader;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.view.event.transform.OdaRotateByMouse;
import de.daldavik.cafm.geom.oda.view.event.transform.OdaViewMouseTranslation;
import de.daldavik.cafm.geom.oda.view.picking.OdaGeometryPickModel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.options.ui.net.NetViewControlVisualize;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewModel;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoader;
import de.daldavik.infocable.geom.oda.view.OdaIfcaView;
import de.daldavik.infocable.geom.oda.view.event.key.OdaKeyViewControlRefresh;
import de.daldavik.infocable.geom.oda.view.net.picking.OdaReferencePicking;
import de.daldavik.infocable.geom.oda.view.picking.OdaInteriorPickModel;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdDbEntityIterable;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

public class OdaNetView extends OdaIfcaView<OdaNetViewRoot, OdaNetViewModel>
    implements IfcaDatabaseCompound, InstanceSupplier<Locality>,
    ExportHeader {

  private static final long serialVersionUID = -1523418627916389733L;

  @Override
  public void setSceneModel(OdaNetViewModel odaNetViewModel) {
    // Calling super first means getDatabase is read after the new model is in place. A null
    // database leaves the options untouched.
    super.setSceneModel(odaNetViewModel);

    Optional.ofNullable(this.getDatabase()).ifPresent(
        NetViewOptions.getInstance()::setDatabase);
  }

  @Override
  protected OdaReferencePicking createOdaPicking() {
    return new OdaReferencePicking(this) {
      @Override
      protected OdaGeometryPickModel createOdaPickModel(
          OdaPickMode odaPickMode, int viewCenterX, int viewCenterY,
          int pxToleranceX, int pxToleranceY) {

        // A null mode and any other pick type fall through to the superclass model. Only
        // GEOMETRY_INTERIOR gets the interior model, which is built with the enclosing view rather
        // than the picking object.
        if (Objects.nonNull(odaPickMode) && odaPickMode
            .getOdaPickType() == OdaPickType.GEOMETRY_INTERIOR) {
          return new OdaInteriorPickModel(OdaNetView.this, odaPickMode,
              viewCenterX, viewCenterY, pxToleranceX, pxToleranceY);
        }

        return super.createOdaPickModel(odaPickMode, viewCenterX, viewCenterY,
            pxToleranceX, pxToleranceY);
      }
    };
  }

  @Override
  protected void addAddDefaultAwtEventListeners() {
    super.addAddDefaultAwtEventListeners();

    // Called only for its side effect: the first access loads the holder class, whose static block
    // registers the singleton with the global reset handler. Later calls do nothing more.
    OdaNetViewGlobalResetListener.getInstance();
    // The key refresh reloads only this view and passes a null resume callback.
    addAwtEventListener(new OdaKeyViewControlRefresh(this, () -> ReloadOdaNetViewUtil.reload(this, null)));

    addAwtEventListener(new NetViewControlVisualize(this));
  }

  @Override
  protected void addTransformHandler() {
    super.addTransformHandler();
    this.addAwtEventListener(new OdaRotateByMouse(this));
  }

  @Override
  protected OdaViewMouseTranslation createOdaViewMouseTranslation() {
    return new OdaViewMouseTranslation(this) {
      @Override
      protected Predicate<OdDbLayerTableRecord> predicateOdDbLayerTableRecordToToggle() {
        // A layer record passes if it is either the zone or fallback layer or the OpenStreetMap
        // layer.
        return predicateZoneLayer().or(predicateOpenStreetMapLayer());
      }

      /** Is the {@code odDbLayerTableRecord} the zone layer or, without zones, the visible layer? */
      private Predicate<OdDbLayerTableRecord> predicateZoneLayer() {
        // Resolved once each time the predicate is built, not once per tested record. The fallback
        // may walk all of model space.
        OdaLayer odaLayer = Optional.ofNullable(OdaNetView.this.getZoneOdaLayer())
            .orElseGet(() -> OdaNetView.this.getVisibleOdaLayer());
        return (odDbLayerTableRecord) -> {
          // If both lookups return null, this part matches nothing, so only the OpenStreetMap
          // layer can pass.
          return Objects.nonNull(odaLayer) && Objects.equals(odDbLayerTableRecord.getName(), odaLayer.name());
        };
      }

      private Predicate<OdDbLayerTableRecord> predicateOpenStreetMapLayer() {
        return odDbLayerTableRecord -> Objects
            .equals(odDbLayerTableRecord.getName(),
                OdaLayer.OpenStreetMapLayer.name());
      }
    };
  }

  /** The (x, y) translation of the main view's world to device matrix; z is always 0. */
  @Override
  public Point3d getTranslation() {
    // The transaction closes on return, after the coordinates have already been copied into the
    // new Point3d.
    try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
      OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(this.getMainOdGsView());
      OdGeMatrix3d devMatrix = odGsViewImpl.worldToDeviceMatrix();
      OdGeVector3d devTrans = devMatrix.translation();
      return new Point3d(devTrans.getX(), devTrans.getY(), 0.0);
    }
  }

  /** {@code null} or else {@link OdaLayer#ZoneLayer} if the zones category is not empty. */
  private OdaLayer getZoneOdaLayer() {

    // A missing category and an empty one both give null, which makes predicateZoneLayer fall back
    // to getVisibleOdaLayer.
    return Optional
        .ofNullable(this.getSceneRoot().getOdaSceneCategory(NetCategory.ZONES)).filter((odaSceneCategory) -> {
      return odaSceneCategory.size() > 0;
    }).isPresent() ? OdaLayer.ZoneLayer : null;
  }

  /** {@code null} or else the default, path way or WLAN path way layer of the first model space entity on one of them. */
  private OdaLayer getVisibleOdaLayer() {
    try {
      // The labelled block lets "break search" leave the loop when the entities run out and reach
      // the final return null.
      search: {
        // Try-with-resources closes the transaction on every exit, including the returns inside
        // the loop.
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
          OdDbBlockTableRecord model
              = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(this.getOdDbDatabase(), OpenMode.kForRead);
          Iterator iterator = OdDbEntityIterable.getIterable(model, OpenMode.kForRead).iterator();

          OdDbEntity entity;
          // Entities are scanned in iteration order and the scan stops at the first one on any of
          // the three layers. For example, with entities on layers A, PathWayLayer and
          // DefaultLayer, the result is PathWayLayer because it is met first. The WLAN check in
          // the loop condition runs after the other two checks on the same entity.
          do {
            if (!iterator.hasNext()) {
              break search;
            }

            entity = (OdDbEntity) iterator.next();
            if (Objects.equals(entity.layer(), OdaLayer.DefaultLayer.name())) {
              return OdaLayer.DefaultLayer;
            }

            if (Objects.equals(entity.layer(), OdaLayer.PathWayLayer.name())) {
              return OdaLayer.PathWayLayer;
            }
          } while (!Objects.equals(entity.layer(), OdaLayer.WlanPathWayLayer.name()));

          return OdaLayer.WlanPathWayLayer;
        }
      }
    } catch (Exception ex) {
      OdErrorLogger.logThrowable(ex);
    }

    return null;
  }

  @Override
  public String getHeaderTitle() {
    return this.getTitle();
  }

  @Override
  public List<String> getHeaderRows(FontMetrics fontMetrics,
      double availablePixelWidth, int firstRow) {
    return new ArrayList<>(2);
  }

  public String getTitle() {
    // A missing locality and a locality without text both yield "", so the title is never null.
    return Optional.ofNullable(getInstance()).map(locality -> IfcaStringConverter.getText(locality).orElse("")).orElse("");
  }

  public double getZHeight() {
    return LocalityUtil.getViewFloorZHeightInMeter(getInstance());
  }

  @Override
  public Locality getInstance() {
    // The result is null until a scene model is set, which is why getTitle and hideWhileMoving
    // guard against it.
    return Optional.ofNullable(this.getSceneModel()).map(OdaNetViewModel::getInstance).orElse(null);
  }

  @Override
  public OdaNetModelLoader getUserModelLoader() {
    // The cast throws ClassCastException if the inherited loader is not an OdaNetModelLoader.
    // ReloadOdaNetViewUtil.reload depends on this type for isLoading and loadUserModel.
    return (OdaNetModelLoader) super.getUserModelLoader();
  }

  @Override
  protected OdaNetModelLoader getDefaultUserModelLoader() {
    // The result is null without a scene model; otherwise each call builds a new loader for the
    // current model.
    return Optional.ofNullable(this.getSceneModel()).map(OdaNetModelLoader::new).orElse(null);
  }

  /** Switches the layer off or on; returns whether its state changed. */
  public boolean setIsOff(OdaLayer odaLayer, boolean isOff) {
    // The current state is read first, so the database is written only on a real change. For
    // example, if the layer is already off and isOff is true, the method returns false without
    // opening a transaction.
    if (isOff(odaLayer) != isOff) {
      try (OdaMemoryTransaction memoryTransaction = new OdaMemoryTransaction()) {
        OdaLayerUtil.setIsOff(getOdDbDatabase(), odaLayer.name(), isOff);
        return true;
      }
    }
    return false;
  }

  public boolean isOff(OdaLayer odaLayer) {
    return OdaLayerUtil.getIsOff(getOdDbDatabase(), odaLayer.name());
  }

  @Override
  public boolean hideWhileMoving() {
    // The locality's own setting wins. The superclass default applies only when there is no
    // locality.
    return Optional.ofNullable(this.getInstance())
      .map(Locality::hideWhileMoving)
      .orElseGet(() -> super.hideWhileMoving());
  }
}
