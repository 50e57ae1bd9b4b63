package de.daldavik.infocable.geom.oda.view.front;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.options.ui.rack.OdaRackViewControlVisualizeOptions;
import de.daldavik.infocable.geom.app.view.rack.ShowOnlyOneRackViewControl;
import de.daldavik.infocable.geom.app.view.rack.ShowPatchesKeyViewControl;

/**
 * Frontalansicht der Gestelle und Schränke (Szenentyp Rack). Sie lässt sich auf ein einzelnes
 * Gestell beschränken und die Patches mit ALT+P ein- und ausblenden.
 */
public class OdaRackView extends AbstractOdaFrontView<RackViewOptions> {

    private static final long serialVersionUID = 2212390683914407593L;

    public OdaRackView() {
        super();
    }

    @Override
    protected ViewOptionsDialogControlListener<RackViewOptions> createViewControlVisualize() {
        // The options control is bound to this view, so the rack options dialog works on this
        // view's options.
        return new OdaRackViewControlVisualizeOptions(this);
    }

    @Override
    protected void addAddDefaultAwtEventListeners() {
        // Keeps the listeners of the front view; without this call the rack view would have only
        // the two controls added below.
        super.addAddDefaultAwtEventListeners();
        // Lets the user limit the view to a single rack.
        addAwtEventListener(new ShowOnlyOneRackViewControl(this));
        // The patch layer itself follows the option change; the view only has to be drawn anew.
        addAwtEventListener(new ShowPatchesKeyViewControl(this, update -> revalidateRepaint()));
    }
}
