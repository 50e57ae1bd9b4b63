package de.daldavik.cafm.geom.oda.view.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGsView;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Picks the symbols of an ODA view at a point of its canvas.
 */
public class OdaPicking {

    private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

    public OdaPicking(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        this.jOdaSceneViewPanel = Objects.requireNonNull(jOdaSceneViewPanel);
    }

    public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
        return jOdaSceneViewPanel;
    }

    public OdGsView getMainOdGsView() {
        return jOdaSceneViewPanel.getMainOdGsView();
    }

    public OdDbDatabase getOdDbDatabase() {
        return jOdaSceneViewPanel.getOdDbDatabase();
    }

    /**
     * Picks with the pick tolerance of the view.
     */
    public List<OdDbHandle> pickAtPoint(OdaPickMode odaPickMode, int mouseX, int mouseY) {
        // The same view tolerance is used in x and in y.
        return pickAtPointWithTolerancePx(odaPickMode, mouseX, mouseY,
                SceneViewConstants.getPixelPickTolerance(jOdaSceneViewPanel));
    }

    /**
     * @param tolerancePx the distance in pixels an entity may have from the point
     * @return the handles of the picked entities of the model space; empty if a weak pick finds
     *         the database locked by another thread
     */
    public List<OdDbHandle> pickAtPointWithTolerancePx(OdaPickMode odaPickMode, int mouseX, int mouseY,
            int tolerancePx) {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        if (Objects.isNull(odDbDatabase)) {
            // Every empty result is a new mutable list, so callers may add to it.
            return new ArrayList<>(0);
        }
        // A weak mode gets a weak lock and does not wait for another thread. Any other mode waits
        // for the write lock. The lock is declared first, so it is released after the memory
        // transaction closes.
        try (AutoCloseable lock = odaPickMode instanceof OdaWeakPickMode ? OdaLock.weakLock(odDbDatabase)
                : OdaLock.writeLock(odDbDatabase);
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            // The handles are copied into a new list before the transaction and lock are closed.
            return new ArrayList<>(createOdaPickModel(odaPickMode, mouseX, mouseY, tolerancePx, tolerancePx)
                    .selectOdDbHandles());
        } catch (OdaException ex) {
            return new ArrayList<>(0);
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
            return new ArrayList<>(0);
        }
    }

    /**
     * @return the model that picks around the point
     */
    protected OdaGeometryPickModel createOdaPickModel(OdaPickMode odaPickMode, int viewCenterX, int viewCenterY,
            int pxToleranceX, int pxToleranceY) {
        // Subclasses may return another model. The x and y tolerances are kept apart here,
        // although pickAtPoint passes equal values.
        return new OdaGeometryPickModel(jOdaSceneViewPanel, odaPickMode, viewCenterX, viewCenterY, pxToleranceX,
                pxToleranceY);
    }

    /**
     * @return the pickable symbols of the root of the view drawn by the picked entities
     */
    public List<SceneObject> getOdaSceneSymbols(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
            List<OdDbHandle> odDbHandles, int mouseX, int mouseY) {
        // The root comes from the panel passed in, which need not be the panel of this picking.
        OdaSceneRoot odaSceneRoot = jOdaSceneViewPanel.getOdaSceneRoot();
        if (Objects.isNull(odaSceneRoot)) {
            return Collections.emptyList();
        }
        List<SceneObject> sceneObjects = new ArrayList<>(odDbHandles.size());
        for (OdDbHandle odDbHandle : odDbHandles) {
            // Handles the root does not accept are dropped. The order of the rest is kept, so the
            // result can be shorter than the input.
            if (odaSceneRoot.isPickableOdDbHandle(odDbHandle)) {
                sceneObjects.add(odaSceneRoot.getOdaSceneSymbol(odDbHandle));
            }
        }
        return sceneObjects;
    }
}
