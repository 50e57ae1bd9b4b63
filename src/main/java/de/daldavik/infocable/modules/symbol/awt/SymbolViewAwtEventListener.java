package de.daldavik.infocable.modules.symbol.awt;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;

import java.util.Objects;
import java.util.Optional;

/**
 * Base class for symbol view input handlers: it holds the view and the event kind, and installs or
 * removes itself according to the enabled flag.
 */
public class SymbolViewAwtEventListener implements AwtEventListener {

    private final JOdaSymbolView jOdaSceneView;
    private final SymbolViewAwtEvent symbolViewAwtEvent;

    private boolean enabled = true;

    public SymbolViewAwtEventListener(final JOdaSymbolView jOdaSceneView, final SymbolViewAwtEvent symbolViewAwtEvent) {
        this.jOdaSceneView = Objects.requireNonNull(jOdaSceneView);
        // The event kind may be null; install and deinstall then do nothing.
        this.symbolViewAwtEvent = symbolViewAwtEvent;
    }

    @Override
    public JOdaSymbolView getJComponent() {
        return jOdaSceneView;
    }

    /**
     * 
     * installs listeners if {@link #isEnabled()} is true.
     * 
     * 
     * @see #deInstallListeners()
     * 
     */
    public void addNotify() {
        // A disabled listener stays off when the view is added, until setEnabled(true) is called.
        if (isEnabled()) {
            installListeners();
        }
    }

    /**
     * Deinstalls all listeners of this implementation.
     * 
     * @see #deInstallListeners()
     */
    public void removeNotify() {
        // Runs whatever the enabled state, so listeners removed here are installed again only by
        // addNotify or by a change of the enabled state.
        deInstallListeners();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Actuates ({@code true} or deactuates ({@code false}) listeners of this implementation.
     * 
     * @param b if{@code false} all awtListeners of this implementations are removed from the 
     *        graphical view. if {@code true} all awtListeners of this implementations are added to 
     *        the graphical view. Nothing happens if {@link #isEnabled()} already equals b.
     * 
     * @post {@link #isEnabled()} result = b is true.
     * 
     */
    public void setEnabled(boolean b) {
        // The guard keeps repeated calls from registering the same listener twice on a component.
        if (isEnabled() != b) {
            this.enabled = b;
            if (b) {
                installListeners();
            } else {
                deInstallListeners();
            }
        }
    }

    /**
     * Installs all listeners of this implementation.
     * 
     * @pre none
     * 
     * @post all awtListeners of this implementations are added to the {@link JOdaSymbolView}.
     * 
     */
    public void installListeners() {
        Optional.ofNullable(symbolViewAwtEvent).ifPresent(awtEventListener -> awtEventListener.addAwtEventListener(this));
    }

    /**
     * Deinstalls all listeners of this implementation.
     * 
     * @pre none
     * 
     * @post all awtListeners of this implementations aren't added to the {@link JOdaSymbolView}.
     * 
     */
    public void deInstallListeners() {
        Optional.ofNullable(symbolViewAwtEvent).ifPresent(awtEventListener -> awtEventListener.removeAwtListener(this));
    }
}
