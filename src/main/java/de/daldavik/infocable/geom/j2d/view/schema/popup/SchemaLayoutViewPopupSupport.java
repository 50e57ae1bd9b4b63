/*
 * Supplies popup handling for a schema layout view, which is the mouse event component and is cast
 * back to the view on each use. Interaction is blocked while the view is laying out. The popup
 * data are the nodes picked at the clicked point after it is converted to world coordinates.
 */
package de.daldavik.infocable.geom.j2d.view.schema.popup;

import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitor;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.core.ui.popup.support.AbstractPopupSupport;
import de.daldavik.infocable.geom.j2d.view.schema.SchemaLayoutView;

import java.awt.Component;
import java.awt.Point;
import java.util.Objects;

import javax.vecmath.Point3d;

public class SchemaLayoutViewPopupSupport extends AbstractPopupSupport {

	public SchemaLayoutViewPopupSupport(final SchemaLayoutView<?, ?> layoutView) {
		// The cast requires the layout view to be an AWT Component; the later casts back to
		// SchemaLayoutView rely on this same object.
		super((Component) layoutView);
	}

	@Override
	public boolean canShowPopup(final Point mouseEventPoint) {
		// A view that is laying out refuses the popup before the event monitor is consulted.
		if (this.allowInteraction()) {
			final AWTEventMonitor mouseMonitor = AWTEventMonitorFactory.getInstance().getAWTEventMonitor();
			// Ohne aktive Ansicht ist das Popup erlaubt, sonst nur, wenn sie nicht diese Ansicht ist
			return mouseMonitor.getActiveSceneGraphViewPanel()
					.map(activeView -> !Objects.equals(activeView, this.getMouseEventComponent()))
					.orElse(Boolean.TRUE);
		} else {
			return false;
		}
	}

	@Override
	public boolean allowInteraction() {
		return !((SchemaLayoutView<?, ?>) this.getMouseEventComponent()).isLayouting();
	}

	@Override
	public Object[] getPopupData(final Point mouseEventPoint) {
		// Position in Weltkoordinaten
		final Point3d xyz = ((SchemaLayoutView<?, ?>) this.getMouseEventComponent()).cnvViewToWorld(mouseEventPoint);
		// Picking
		final J2DPicking j2DPicking = ((SchemaLayoutView<?, ?>) this.getMouseEventComponent()).getJ2DPicking();
		// The picked nodes become the popup data in the order the pick returns them.
		return j2DPicking.pickAtPoint((SchemaLayoutView<?, ?>) this.getMouseEventComponent(), xyz).toArray();
	}
}
