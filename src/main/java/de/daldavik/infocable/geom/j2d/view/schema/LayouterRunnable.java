/*
 * Wraps one layout run so that it can be handed to an executor or thread. run calls
 * view.doLayoutImpl(layout, fit) on the executing thread. An interruption is logged at INFO under
 * AbstractLayoutView's logger and does not propagate, while other exceptions do.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.infocable.model.schema.Layout;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LayouterRunnable<L extends Layout> implements Runnable{

    L layout;
    boolean fit;
    SchemaLayoutView view;

    public LayouterRunnable(L layout, boolean fit, SchemaLayoutView view) {
        this.layout = layout;
        this.fit = fit;
        this.view = view;
    }

    @Override
    public void run() {
        // doLayoutImpl is declared to throw InterruptedException, which Runnable.run cannot
        // rethrow, so it is caught here.
        try {
            view.doLayoutImpl(layout, fit);
        } catch (InterruptedException e) {
            Logger.getLogger(AbstractLayoutView.class.getName()).log(
                    Level.INFO, e.getLocalizedMessage(), e);
        }
    }

}
