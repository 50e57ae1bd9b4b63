/*
 * Zooms a net view onto a square window around the average token position of the view's locality,
 * then recomputes the view's linetype scale multiplier. The static entry point builds a
 * short-lived instance that holds the view and database and runs the two steps in that order, so
 * the multiplier is taken from the view after the zoom. Each step holds the write lock on the
 * view's drawing database while it works. Each step logs failures instead of rethrowing them and
 * redisplays the canvas in its finally block, even after an error. The window's half-width is a
 * fiftieth of the smaller locality extent, but never less than ZOOM_INSETS_M metres.
 */
package de.daldavik.infocable.geom.oda.model.net.loader;

import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsModel;
import com.opendesign.core.OdGsViewImpl;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaLinetypeScalerUtil;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

class OdaNetViewLinetypeScaleUtil
{
    /**
     * Lower bound, in metres, for the half-width of the zoom window; getZoomInsets never returns a
     * smaller value.
     */
    static public final double ZOOM_INSETS_M = 5.0;

    private final OdaNetView odaNetView;
    private final IfcaDatabase ifcaDatabase;

    private OdaNetViewLinetypeScaleUtil(final OdaNetView odaNetView,
                                        final IfcaDatabase ifcaDatabase)
    {
        this.odaNetView = odaNetView;
        this.ifcaDatabase = ifcaDatabase;
    }

    static void setLinetypeScaleMultiplier(final OdaNetView odaNetView,
                                           final IfcaDatabase ifcaDatabase)
    {
        OdaNetViewLinetypeScaleUtil netViewLinetypeScaleUtil = new OdaNetViewLinetypeScaleUtil(odaNetView, ifcaDatabase);
        // If no window corners can be computed, the zoom is skipped, but the multiplier is still
        // set for the unchanged view.
        netViewLinetypeScaleUtil.zoomWindow();
        netViewLinetypeScaleUtil.setLinetypeScaleMultiplier();
    }

    private void zoomWindow()
    {
        try (AutoCloseable lock = OdaLock.writeLock(odaNetView.getOdDbDatabase()))
        {
            // A null result means a database query or coordinate conversion failed and was already
            // logged; the view then stays as it was.
            OdGePoint2d[] viewOdGePoint2ds = getViewOdGePoint2ds();
            if (Objects.nonNull(viewOdGePoint2ds))
            {
                zoomWindow(odaNetView, viewOdGePoint2ds);
            }
        } catch (Exception e)
        {
            OdErrorLogger.logThrowable(e);
        } finally
        {
            // Repaints whether the zoom succeeded, was skipped or threw.
            odaNetView.getCanvas().display();
        }
    }

    private void setLinetypeScaleMultiplier()
    {
        try (AutoCloseable lock = OdaLock.writeLock(odaNetView.getOdDbDatabase()))
        {
            // The multiplier is computed from the view in its current state, which is the zoomed
            // state when called through the static entry point.
            odaNetView.setLinetypeScaleMultiplier(OdaLinetypeScalerUtil.getLinetypeScaleMultiplier(odaNetView));

            // Invalidates the whole graphics model so cached geometry picks up the new multiplier;
            // if the database has no gs node or the node has no model, nothing is invalidated.
            Optional.ofNullable(odaNetView.getOdDbDatabase().gsNode())
                    .map(OdGsCache::model)
                    .filter(Objects::nonNull)
                    .ifPresent(model -> model.invalidate(OdGsModel.InvalidationHint.kInvalidateAll));

        } catch (Exception e)
        {
            OdErrorLogger.logThrowable(e);
        } finally
        {
            odaNetView.getCanvas().display();
        }
    }

    private void zoomWindow(OdaNetView odaNetView,
                            OdGePoint2d[] viewOdGePoint2ds)
    {
        // Any Throwable, including errors, is only logged here, so the caller's finally block
        // still redisplays the canvas.
        try (OdaMemoryTransaction memTrans = new OdaMemoryTransaction())
        {
            OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odaNetView.getMainOdGsView());
            // Index 0 comes from the world point at avg minus the insets and index 1 from avg plus
            // the insets, both converted to view coordinates.
            odGsViewImpl.zoomWindow(viewOdGePoint2ds[0], viewOdGePoint2ds[1]);

        } catch (Throwable e)
        {
            OdErrorLogger.logThrowable(e);
        }
    }

    /**
     * Example: avg (100, 200) m with insets 5 gives world corners (95, 195) and (105, 205) at
     * avg's Z, which are converted to view points; on SQLException or RuntimeException the error
     * is logged and null is returned.
     */
    private OdGePoint2d[] getViewOdGePoint2ds()
    { // .. plus/minus zoom insets based on AvgPoint3d
        try
        {
            Point3d avg = getAVGPoint3d();
            double zoomInsets = getZoomInsets();

            Point2D min_ = odaNetView.cnvWorldToView(new Point3d(
                    avg.getX() - zoomInsets, avg.getY() - zoomInsets, avg.getZ()));
            Point2D max_ = odaNetView.cnvWorldToView(new Point3d(
                    avg.getX() + zoomInsets, avg.getY() + zoomInsets, avg.getZ()));

            return new OdGePoint2d[]{OdaConverter.cnvTo(min_), OdaConverter.cnvTo(max_)};
        } catch (SQLException | RuntimeException ex)
        {
            OdErrorLogger.logThrowable(ex);
            return null;
        }
    }

    /**
     * Z is replaced before scaling, so the view's Z height is scaled by the same factor as X and
     * Y. The point is then shifted by the locality's virtual origin. The point returned by avgMM
     * is modified in place.
     */
    protected Point3d getAVGPoint3d() throws SQLException
    {
        TknMethods tknMethods = TknMethods.getInstance(ifcaDatabase);
        Locality locality = LocalityUtil.getViewLocality(odaNetView);
        Point3d avg = tknMethods.avgMM(locality);
        avg.setZ(odaNetView.getZHeight());
        avg.scale(SceneViewConstants.SCALE_MILLI_TO_METER);
        locality.subOdaVirtualNull(avg);
        return avg;
    }

    /**
     * Example: locality bounds of 1000 m by 600 m give 600 / 50 = 12 m. Bounds of 100 m by 200 m
     * give 2 m, which is raised to 5 m.
     */
    protected double getZoomInsets() throws SQLException
    {
        TknMethods tknMethods = TknMethods.getInstance(ifcaDatabase);
        Point2D min = new Point2D.Double();
        Point2D max = new Point2D.Double();
        tknMethods.getBoundsMM(LocalityUtil.getViewLocality(odaNetView), min, max);
        double distanceX = (max.getX() - min.getX()) * SceneViewConstants.SCALE_MILLI_TO_METER;
        double distanceY = (max.getY() - min.getY()) * SceneViewConstants.SCALE_MILLI_TO_METER;
        return Math.max(ZOOM_INSETS_M, Math.min(distanceX, distanceY) / 50D);
    }
}
