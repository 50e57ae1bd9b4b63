/*
 * Shows hover tooltips in an ODA scene panel. A mouse move beyond the pixel pick tolerance hides
 * the current tooltip and re-arms picking at once, while drags and wheel turns hide it and re-arm
 * picking only after the 100 ms delay timer fires. showToolTipAtPoint then runs one geometry pick,
 * chooses the best symbol among the hit handles and passes the resulting OdaTooltip, or null, to a
 * lazily created tooltip manager. A symbol's text comes from the panel. In Net scenes, a handle
 * without a symbol that is a block reference with a marked block name gets its text from a
 * sub-entity pick. The picking flag and lastMousePosition are shared by the mouse callbacks and
 * showToolTipAtPoint.
 */
package de.daldavik.infocable.geom.oda.view.tooltip;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaPickable;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickType;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.cafm.geom.oda.view.picking.OdaWeakPickMode;
import de.daldavik.cafm.geom.oda.view.tooltip.OdaTooltip;
import de.daldavik.cafm.geom.oda.view.tooltip.OpenGLJPanelToolTipManager;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.tooltip.TooltipOption;
import de.daldavik.infocable.geom.oda.view.net.picking.OdaReferencePicking;
import de.daldavik.infocable.geom.oda.view.tooltip.reference.OdaReferenceTooltipTextBuilder;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.picking.OdGiPathNodeWrapper;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Der MouseEventListener zum Anzeigen der ToolTips an einem OdaSceneViewPanel.
 */
public class OdaTooltipMouseEventHandler extends OdaAwtEventListener {
    /**
     * Sortiert hervorgehobene Symbole zuerst, danach pickbare Symbole.
     */
    private static final Comparator<OdaSceneSymbol<?>> PICK_ORDER_COMPARATOR = (s1, s2) -> {
        if(s1.isHighlighted()) {
            return -1;
        } else if(s2.isHighlighted()) {
            return 1;
        } else if(s1.isPickable()) {
            return -1;
        } else if(s2.isPickable()) {
            return 1;
        } else {
            // Neither highlighted nor pickable keeps the incoming order, because Stream.sorted is
            // stable on ordered streams.
            return 0;
        }
    };

    /**
     * Re-arms picking after 100 ms when enablePicking is called.
     */
    private final OdaTooltipPickingDelay odaTooltipPickingDelay = new OdaTooltipPickingDelay(100);
    private OpenGLJPanelToolTipManager openGLJPanelToolTipManager;
    /**
     * Starts off-panel, so the first real mouse position is compared against (-1, -1).
     */
    private Point lastMousePosition = new Point(-1, -1);

    public OdaTooltipMouseEventHandler(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        super(jOdaSceneViewPanel, AwtEventControl.MouseControl);
    }

    public void showToolTipAtPoint(final Point mousePoint) {
        if(TooltipOption.getInstance().isShowTooltip()) {
            // Locking the delay object makes the check and clearing of the flag one step together
            // with the pick.
            synchronized(odaTooltipPickingDelay) {
                if(odaTooltipPickingDelay.isPickingEnabled()) {
                    // The flag is cleared before picking, so each arming allows one pick, and
                    // later calls do nothing until a move, drag or wheel re-arms it.
                    odaTooltipPickingDelay.setPickingEnabled(false);

                    final List<OdDbHandle> odDbHandles = getOdaPicking().pickAtPoint(createOdaPickMode(), mousePoint.x, mousePoint.y);
                    showToolTip(odDbHandles, mousePoint.x, mousePoint.y);
                } else if(lastMousePosition.distance(mousePoint) > SceneViewConstants.getPixelPickTolerance(getJOdaSceneViewPanel())) {
                    OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
                } //else Mausposition innerhalb der Toleranz zum letzten Hover
                // The position is recorded in every branch, including after a pick.
                lastMousePosition = mousePoint;
            }
        }
    }

    private OdaPickMode createOdaPickMode() {
        // A weak pick mode restricted to geometry.
        return (OdaWeakPickMode) () -> OdaPickType.GEOMETRY;
    }

    private void showToolTip(final List<OdDbHandle> odDbHandles, final int mouseX, final int mouseY) {
        final OdaTooltip odaTooltip = createOdaTooltip(odDbHandles, mouseX, mouseY);
        // A null tooltip is passed on as well when there are no hits or no text.
        getOpenGLJPanelToolTipManager().setOdaTooltip(odaTooltip);
    }

    private OdaTooltip createOdaTooltip(final List<OdDbHandle> odDbHandles, final int mouseX, final int mouseY) {
        if(! odDbHandles.isEmpty()) {
            try {
                final OdaSceneSymbol<?> odaSceneSymbol = getOdaSceneSymbol(odDbHandles);
                // When none of the handles maps to a scene symbol, the first picked handle is used
                // instead.
                final OdDbHandle odDbHandle = Optional.ofNullable(odaSceneSymbol).map(OdaPickable::getOdDbHandle).orElseGet(() -> odDbHandles.get(0));

                return Optional.ofNullable(getToolTipText(odaSceneSymbol, odDbHandle, mouseX, mouseY))
                    .map(tooltip -> new OdaTooltip(odDbHandle, tooltip, new Point(mouseX, mouseY)))
                    .orElse(null);
             } catch (final Throwable ex) {
                 // Any failure stops canvas animation and is logged, and the method then returns
                 // null.
                 getCanvas().stopAnimating();
                 OdErrorLogger.logThrowable(ex);
             }
        }

        return null;
    }

    private OdaSceneSymbol<?> getOdaSceneSymbol(final List<OdDbHandle> odDbHandles) {
        final OdaSceneRoot odaSceneRoot = getJOdaSceneViewPanel().getSceneRoot();
        // Handles without a symbol are dropped, and the comparator puts highlighted symbols, then
        // pickable ones, first.
        return odDbHandles.stream()
            .map(odaSceneRoot::getOdaSceneSymbol)
            .filter(Objects::nonNull)
            .sorted(PICK_ORDER_COMPARATOR)
            .findFirst()
            .orElse(null);
    }

    private String getToolTipText(final OdaSceneSymbol<?> odaSceneSymbol, final OdDbHandle odDbHandle, int mouseX, int mouseY) {
        if(Objects.nonNull(odaSceneSymbol)) {
            // A non-pickable symbol gets no tooltip and does not fall through to the
            // drawing-reference check.
            if (odaSceneSymbol.isPickable()) {
                return getJOdaSceneViewPanel().getOdaSceneSymbolTooltip(odaSceneSymbol);
            }
        } else if(getSceneType() == SceneType.Net) {
            return getDrawingReferenceToolTip(odDbHandle, mouseX, mouseY);
        }

        return null;
    }

    private String getDrawingReferenceToolTip(final OdDbHandle odDbHandle, final int mouseX, final int mouseY) {
    	String tooltip = null;

		if(isDxfReference(odDbHandle)) {
			final OdaPicking odaPicking = getOdaPicking();

			// Only a reference-capable picking can resolve the sub-entity under the mouse; with
			// any other picking no text is produced.
			if(odaPicking instanceof OdaReferencePicking) {
				final OdGiPathNodeWrapper odGiPathNodeWrapper = ((OdaReferencePicking) getOdaPicking()).pickAtPointSubEntityWrapper(getOdDbDatabase(), mouseX, mouseY);

				// Text is built only when the sub-entity pick yields a node that carries a handle.
				if (Objects.nonNull(odGiPathNodeWrapper) && Objects.nonNull(odGiPathNodeWrapper.getOdDbHandle())) {
					final OdaReferenceTooltipTextBuilder odaReferenceTooltipTextBuilder = new OdaReferenceTooltipTextBuilder(getOdDbDatabase(), odGiPathNodeWrapper);
					tooltip = odaReferenceTooltipTextBuilder.getTooltipText();
				}
			}
		}

    	return tooltip;
    }

    private boolean isDxfReference(final OdDbHandle odDbHandle) {
    	// The transaction scopes the native objects opened below and is closed by
    	// try-with-resources.
    	try(OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
    		OdDbObject odDbObject = getOdDbDatabase().getOdDbObjectId(odDbHandle).safeOpenObject(OpenMode.kForRead);

			if(odDbObject.isKindOf(OdDbBlockReference.desc())) {
				OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbObject);
				OdDbObjectId odDbObjectId = odDbBlockReference.blockTableRecord();
				OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForRead));
				String blockTableRecordName = odDbBlockTableRecord.getName();

				// A block reference counts as a drawing reference when its block table record name
				// starts with this prefix.
				return blockTableRecordName.startsWith("REFERENCE_ID_");
	        }
		}

    	// Objects that are not block references are never drawing references.
    	return false;
    }

    private OpenGLJPanelToolTipManager getOpenGLJPanelToolTipManager() {
        if(Objects.isNull(openGLJPanelToolTipManager)) {
            // Created on first use from the panel's canvas, then reused.
            openGLJPanelToolTipManager = new OpenGLJPanelToolTipManager(getJOdaSceneViewPanel().getCanvas());
        }

        return openGLJPanelToolTipManager;
    }

    @Override
    public void mouseDragged(final MouseEvent evt) {
        OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
        // Picking resumes only after the delay, not immediately.
        odaTooltipPickingDelay.enablePicking();
    }

    @Override
    public void mouseMoved(final MouseEvent evt) {
        // Moves within the tolerance leave the tooltip, the flag and lastMousePosition unchanged,
        // so drift is measured from the last large move.
        if(lastMousePosition.distance(evt.getPoint()) > SceneViewConstants.getPixelPickTolerance(getJOdaSceneViewPanel())) {
            OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
            // Unlike drags and wheel turns, a large move re-arms picking immediately.
            odaTooltipPickingDelay.setPickingEnabled(true);
            lastMousePosition =  evt.getPoint();
        }
    }

    @Override
    public void mouseWheelMoved(final MouseWheelEvent evt) {
        OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
        odaTooltipPickingDelay.enablePicking();
    }
}
