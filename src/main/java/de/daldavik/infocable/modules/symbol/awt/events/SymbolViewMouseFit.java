package de.daldavik.infocable.modules.symbol.awt.events;

import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 
 * Implements a double click middle listener that fits the view.
 * 
 * 
 */
public class SymbolViewMouseFit extends SymbolViewAwtEventListener {

    /**
     * 
     * Implements a double click middle listener to trigger a fit of the drawing.
     * 
     * @param jOdaSymbolView
     *            the {@link JOdaSymbolView} that calls the installation of this implementation.
     * 
     * @pre jOdaSymbolView must not be null.
     * 
     */
    public SymbolViewMouseFit(JOdaSymbolView jOdaSymbolView) {
        super(jOdaSymbolView, SymbolViewAwtEvent.MouseControl);
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only a middle-button double click fits the view; the event is consumed so no other
        // handler acts on it.
        if ((evt.getClickCount() == 2) && SwingUtilities.isMiddleMouseButton(evt)) {
            getJComponent().fitView();
            evt.consume();
        }
    }
}
