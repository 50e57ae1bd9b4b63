package de.daldavik.infocable.geom.oda.view.front;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.infocable.geom.app.options.database.manhole.ManholeViewOptions;
import de.daldavik.infocable.geom.app.options.ui.manhole.ManholeControlVisualizeOptions;

/**
 * Frontalansicht der Schächte (Szenentyp Schacht) mit den Einbauten und Ports der Schächte und
 * den Optionen der Schachtansicht.
 */
public class OdaSchachtView extends AbstractOdaFrontView<ManholeViewOptions> {

    private static final long serialVersionUID = -6893218104437812395L;

    public OdaSchachtView() {
        super();
    }

    @Override
    protected ViewOptionsDialogControlListener<ManholeViewOptions> createViewControlVisualize() {
        // The manhole options control is bound to this view; apart from this control the view
        // keeps the inherited behaviour and adds no listeners of its own.
        return new ManholeControlVisualizeOptions(this);
    }
}
