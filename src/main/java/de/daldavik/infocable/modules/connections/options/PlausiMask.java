/*
 * Defines eight single-bit plausibility checks with values 1 to 128, so any combination fits in
 * one int from 0 to 255. Each constant tests itself against a mask and, through the shared
 * PlausiMaskUtil, reports whether it is currently on. Each also acts as an ItemSelectable that
 * turns property changes for its own name into item events.
 */
package de.daldavik.infocable.modules.connections.options;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.event.EventListenerList;

/**
 * Diese Aufzählung enthält die Optionen zum Plausibilisieren.
 *
 *
 */
public enum PlausiMask implements Predicate<Integer>, ItemSelectable {

    LAENGE(1),
    SEX(2),
    PT(4),
    TYPWAHL(8),
    LTINURH(16),
    KTINURV(32),
    // Die Angabe eines Protokolls
    PR(64),
    PORTABGRIFF(128);

    private final int value;
    /**
     * Each constant is a single shared instance, so this list and its one property listener serve
     * the whole application.
     */
    private EventListenerList eventListenerList;

    PlausiMask(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Reads the shared mask, which has every bit set while PlausiMaskUtil is invalid, so every
     * constant then counts as on.
     */
    public boolean isOn() {
        return PlausiMask.this.test(PlausiMaskUtil.getInstance().getPlausi());
    }

    @Override
    public boolean test(Integer plausi) {
        // True only if all of this constant's bits are set, e.g. 205 & 2 = 0 makes SEX false.
        return (plausi & value) == value;
    }

    /**
     * True if any of the given masks is set; with no masks, or(...) is 0 and the result is false.
     */
    public static boolean test(Integer plausi, PlausiMask... plausiMasks) {
        return (plausi & or(plausiMasks)) != 0;
    }

    /**
     * Intersection of the values; since each constant is a different bit, two or more distinct
     * masks give 0 (e.g. 1 & 2), and no masks also gives 0.
     */
    public static int and(PlausiMask... plausiMasks) {
        return Stream.of(plausiMasks).map(PlausiMask::getValue)
                .reduce((left, right) -> left & right)
                .orElse(0);
    }

    public static int or(PlausiMask... plausiMasks) {
        return Stream.of(plausiMasks).map(PlausiMask::getValue)
                .reduce((left, right) -> left | right)
                .orElse(0);
    }

    /**
     * A listener equal to one already registered is not added twice.
     */
    public void addItemListener(ItemListener itemListener) {
        if (Arrays.stream(getEventListenerList().getListeners(ItemListener.class))
                .noneMatch(listener -> Objects.equals(listener, itemListener))) {
            getEventListenerList().add(ItemListener.class, itemListener);
        }
    }

    public void removeItemListener(ItemListener itemListener) {
        getEventListenerList().remove(ItemListener.class, itemListener);
    }

    /**
     * The first call creates the list and registers one property listener under this mask's name.
     * That listener sends an ItemEvent with this mask as source and item, SELECTED or DESELECTED by
     * isOn().
     */
    public EventListenerList getEventListenerList() {
        if (Objects.isNull(eventListenerList)) {
            eventListenerList = new EventListenerList();
            PlausiMaskUtil.getInstance().addPropertyChangeListener(name(), evt -> {
                ItemListener[] itemListeners = eventListenerList.getListeners(ItemListener.class);
                if (itemListeners.length > 0) {
                    ItemEvent itemEvent = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                            (isOn() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
                    for (ItemListener itemListener : itemListeners) {
                        itemListener.itemStateChanged(itemEvent);
                    }
                }
            });
        }
        return eventListenerList;
    }

    @Override
    public Object[] getSelectedObjects() {
        // Returns null rather than an empty array when the mask is off.
        return isOn() ? new Object[] {this} : null;
    }
}
