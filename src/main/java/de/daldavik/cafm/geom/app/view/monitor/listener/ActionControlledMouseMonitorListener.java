package de.daldavik.cafm.geom.app.view.monitor.listener;

import de.daldavik.core.ui.ribbon.RibbonAction;

import javax.swing.Action;

/**
 * Switches the actions that start and stop mouse monitors.
 */
public final class ActionControlledMouseMonitorListener {

    private ActionControlledMouseMonitorListener() {
    }

    /**
     * @return true if the action is switched on
     */
    public static boolean isSelected(Action action) {
        // Only Boolean.TRUE counts. A missing value, another value or a null action means off.
        return action != null && Boolean.TRUE.equals(action.getValue(Action.SELECTED_KEY));
    }

    /**
     * Switches the action; its mouse monitor starts or stops with it.
     */
    public static void setSelected(Action action, boolean selected) {
        // A RibbonAction is switched through its own setter, and other actions through the
        // selected key. A null action is ignored.
        if (action instanceof RibbonAction) {
            ((RibbonAction) action).setSelected(selected);
        } else if (action != null) {
            action.putValue(Action.SELECTED_KEY, selected);
        }
    }
}
