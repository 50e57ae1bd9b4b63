/*
 * Filters panel events before passing them on: the predicate is tested on each event and only
 * accepted ones reach the consumer, so one listener class serves any subset of event types.
 * PREDICATE_VISIBILITY accepts Shown, Hidden and Disposed and rejects null.
 */
package de.daldavik.cafm.geom.app.view.observer;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Passes the events a predicate accepts on to a consumer.
 */
public class JSceneViewPanelAdapter implements JSceneViewPanelListener {

    /** Accepts the events that change whether a panel can be seen. */
    public static final Predicate<ViewPanelEvent> PREDICATE_VISIBILITY = evt -> evt != null
            && (evt.getViewPanelEventType() == ViewPanelEventType.Shown
            || evt.getViewPanelEventType() == ViewPanelEventType.Hidden
            || evt.getViewPanelEventType() == ViewPanelEventType.Disposed);

    private final Predicate<ViewPanelEvent> predicate;
    private final Consumer<ViewPanelEvent> consumer;

    public JSceneViewPanelAdapter(Predicate<ViewPanelEvent> predicate, Consumer<ViewPanelEvent> consumer) {
        // Both are required, so a null argument throws NullPointerException here rather than at
        // the first event.
        this.predicate = Objects.requireNonNull(predicate);
        this.consumer = Objects.requireNonNull(consumer);
    }

    @Override
    public void viewPanelChanged(ViewPanelEvent viewPanelEvent) {
        if (predicate.test(viewPanelEvent)) {
            consumer.accept(viewPanelEvent);
        }
    }
}
