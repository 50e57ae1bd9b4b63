/*
 * Dialog control for a rack view. It supplies the RackViewOptions singleton as the default options
 * and builds the options panel for its rack view once, on first request.
 */
package de.daldavik.infocable.geom.app.options.ui.rack;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.oda.view.front.OdaRackView;

import java.awt.Container;
import java.util.Objects;

public class OdaRackViewControlVisualizeOptions extends ViewOptionsDialogControlListener<RackViewOptions> {

	private RackViewOptionsPanel rackViewOptionsPanel;

	public OdaRackViewControlVisualizeOptions(OdaRackView odaRackView) {
		super(odaRackView);
	}

	@Override
	protected RackViewOptions createDefaultOptions() {
		return RackViewOptions.getInstance();
	}

	public Container getOptionPanel() {
		if (Objects.isNull(rackViewOptionsPanel)) {
			// Built on the first call and reused afterwards, so the panel and its option listeners
			// are created once per control.
			rackViewOptionsPanel = new RackViewOptionsPanel(getJComponent());
		}
		return rackViewOptionsPanel;
	}

	@Override
	public OdaRackView getJComponent() {
		// The constructor passes an OdaRackView to the superclass, and this cast relies on that.
		return (OdaRackView) super.getJComponent();
	}
}
