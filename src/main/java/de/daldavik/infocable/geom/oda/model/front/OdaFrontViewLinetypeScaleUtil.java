/*
 * Re-fits every open front view of the same scene type whose drawing has the same USERR1 value as
 * a given scene root. For each such view, a new instance queues work on the view's OpenGL handler.
 * That work stores the world corners of the visible screen in minPoint3d and maxPoint3d, zooms to
 * the origin adapter's extents and invalidates the graphics model. A one-shot display listener
 * then zooms back to the stored corners, repaints and later moves the origin to the top. The
 * stored corners link the two steps, so the first must run before the listener.
 */
package de.daldavik.infocable.geom.oda.model.front;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsModel;
import com.opendesign.core.OdGsViewImpl;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.event.OdGsDeviceUpdateListener;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaOriginAdapter;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Point2D;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

public class OdaFrontViewLinetypeScaleUtil implements OdaConverter, JOdaSceneViewPanelWrapper {
  
  private final AbstractOdaFrontView<?> odaFrontView;
  
  private final OdaOriginAdapter odaOriginAdapter;

  private Point3d minPoint3d;

  private Point3d maxPoint3d;

  public OdaFrontViewLinetypeScaleUtil(AbstractOdaFrontView<?> odaFrontView) {
    this.odaFrontView = odaFrontView;
    // The adapter is bound to the view's database once, so later calls work on that drawing.
    this.odaOriginAdapter = new OdaOriginAdapter(odaFrontView.getOdDbDatabase());
  }

  public static void updateLinetypeScaleMultiplier(OdaSceneRoot  odaSceneRoot) {
    OdDbDatabase odDbDatabase = odaSceneRoot.getOdDbDatabase();
    SceneViewObserver.getInstance()
      .stream(AbstractOdaFrontView.class, new SceneType[] {odaSceneRoot.getSceneType()})
      .filter(other -> Objects.equals(other.getOdDbDatabase().getUSERR1(), odDbDatabase.getUSERR1()))
      .map(OdaFrontViewLinetypeScaleUtil::new)
      .forEach(OdaFrontViewLinetypeScaleUtil::updateLinetypeScaleMultiplier);
  }
  
  private void updateLinetypeScaleMultiplier() {
    this.getCanvas().getOpenGLEventHandler().updateBeforeDisplay((jSceneViewPanel, openGLEventHandler) -> {
      try {
        setLinetypeScaleMultiplier();
        openGLEventHandler.addOdaDisplayListener(zoomExtentsInView());
      } catch (Exception e) {
        OdErrorLogger.logThrowable(e);
      }
    });
    
    // An animating canvas repaints by itself; otherwise an explicit display is needed for the
    // queued step to run.
    if(!this.getCanvas().isAnimating()) this.getCanvas().display();
  }

  private void setLinetypeScaleMultiplier() throws Exception {
    try( 
      @SuppressWarnings("unused")
      AutoCloseable autoCloseable = OdaLock.writeLock(this.getOdDbDatabase())) {
      OdGsViewImpl odGsViewImpl = this.getMainOdGsViewImpl();
      // Screen corners are converted to world points before zooming away, so the listener can
      // restore this exact view.
      this.minPoint3d = this.odaFrontView.cnvViewToWorld(this.cnvToPoint2D(odGsViewImpl.dcScreenMin()));
      this.maxPoint3d = this.odaFrontView.cnvViewToWorld(this.cnvToPoint2D(odGsViewImpl.dcScreenMax()));
      this.zoomOdaOrigin(odGsViewImpl);
      this.invalidateOdGsModelAll();
    }
  }

  protected void zoomOdaOrigin(OdGsViewImpl odGsViewImpl) {
    OdGeExtents3d odGeExtents3d = this.odaOriginAdapter.getGeomExtents();
    Point2D minPoint2d = this.odaFrontView.cnvWorldToView(OdaConverter.cnvTo(odGeExtents3d.minPoint()));
    Point2D maxPoint2d = this.odaFrontView.cnvWorldToView(OdaConverter.cnvTo(odGeExtents3d.maxPoint()));
    // The origin extents are turned into view coordinates because zoomWindow is given view-space
    // corners here.
    odGsViewImpl.zoomWindow(OdaConverter.cnvTo(minPoint2d), OdaConverter.cnvTo(maxPoint2d));
  }

  protected void invalidateOdGsModelAll() {
    // Nothing happens when the database has no graphics node or model; otherwise every cached
    // graphic is invalidated so it is regenerated.
    Optional
      .ofNullable(this.odaFrontView.getOdDbDatabase().gsNode())
      .map(OdGsCache::model)
      .filter(Objects::nonNull)
      .ifPresent(odGsModel -> odGsModel.invalidate(OdGsModel.InvalidationHint.kInvalidateAll)
    );
  }
  private OdGsDeviceUpdateListener zoomExtentsInView() {
    return new OdGsDeviceUpdateListener() {
      public void afterUpdateOdGsDevice(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OpenGLEventHandler openGLEventHandler) {
        // The listener removes itself on its first call, so the restore runs once per update.
        openGLEventHandler.removeOdaDisplayListener(this);
        openGLEventHandler.updateBeforeDisplay((view, handler) -> {   
          try (
            @SuppressWarnings("unused")
            AutoCloseable autoCloseable = OdaLock.writeLock(getOdDbDatabase())
          ) {
            getMainOdGsViewImpl().zoomExtents(
              OdaConverter.cnvTo(minPoint3d),
              OdaConverter.cnvTo(maxPoint3d)
            );
          } catch (Exception e) {
            OdErrorLogger.logThrowable(e);
          }
        });
        OpenGLPainted.display(getOdDbDatabase());
        // Moving the origin is deferred to the Swing event thread, after the events already queued
        // there.
        SwingUtilities.invokeLater(OdaFrontViewLinetypeScaleUtil.this::moveOdaOriginToTop);
      }
    };
    
  }

  private void moveOdaOriginToTop() {
    Exception exception = null;
    try( 
      @SuppressWarnings("unused")
      AutoCloseable autoCloseableLock = OdaLock.writeLock(this.getOdDbDatabase());
      @SuppressWarnings("unused")
      AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()
    ) {
      this.odaOriginAdapter.moveToTop();
    } catch (Exception e) {
      exception = e;
    }
    // The repaint runs only on success, and only after both the lock and the memory transaction
    // are closed.
    if(Objects.nonNull(exception)) {
      OdErrorLogger.logThrowable(exception);
    } else {
      OpenGLPainted.display(this.getOdDbDatabase());
    }
  }

  @Override
  public AbstractOdaFrontView<?> getJOdaSceneViewPanel() {
    return this.odaFrontView;
  }


}
