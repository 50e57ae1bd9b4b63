/*
 * Holds one program-wide flag for whether lines are drawn with their line types, and reports each
 * real change to registered item listeners as an ItemEvent whose item is the matching
 * StrokeRendering constant. Reads go through isStrokeRendering or getStrokeRendering, and writes
 * go through setStrokeRendering, which calls the listeners on the calling thread.
 */
package de.daldavik.cafm.geom.j2d.view.rendering;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application wide choice whether lines are drawn with their line types; item listeners hear
 * every change.
 */
public final class StrokeRenderingOption implements ItemSelectable {

    private static final StrokeRenderingOption INSTANCE = new StrokeRenderingOption();

    /**
     * Copy-on-write list, so a listener may add or remove listeners inside itemStateChanged
     * without disturbing the forEach in setStrokeRendering.
     */
    private final List<ItemListener> itemListeners = new CopyOnWriteArrayList<>();
    private volatile boolean strokeRendering = true;

    private StrokeRenderingOption() {
    }

    public static StrokeRenderingOption getInstance() {
        return INSTANCE;
    }

    public boolean isStrokeRendering() {
        return strokeRendering;
    }

    public StrokeRendering getStrokeRendering() {
        return strokeRendering ? StrokeRendering.RENDER_STROKE_ON : StrokeRendering.RENDER_STROKE_OFF;
    }

    public void setStrokeRendering(boolean strokeRendering) {
        // Setting the current value again fires no event.
        if (this.strokeRendering != strokeRendering) {
            this.strokeRendering = strokeRendering;
            ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getStrokeRendering(),
                    strokeRendering ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            itemListeners.forEach(l -> l.itemStateChanged(event));
        }
    }

    @Override
    public Object[] getSelectedObjects() {
        // Follows the ItemSelectable rule of returning null when nothing is selected, so callers
        // must check for null rather than an empty array.
        return strokeRendering ? new Object[]{StrokeRendering.RENDER_STROKE_ON} : null;
    }

    @Override
    public void addItemListener(ItemListener listener) {
        if (listener != null) {
            itemListeners.add(listener);
        }
    }

    @Override
    public void removeItemListener(ItemListener listener) {
        itemListeners.remove(listener);
    }
}
