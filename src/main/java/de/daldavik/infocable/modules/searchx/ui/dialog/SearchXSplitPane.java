/*
 * A horizontal split pane whose divider position is kept in AppData under "DividerLocation". On
 * construction it restores the saved location or falls back to the preferred width divided by 2.5.
 * After that, every divider move is stored.
 */
package de.daldavik.infocable.modules.searchx.ui.dialog;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;

import java.awt.Component;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

class SearchXSplitPane extends JSplitPane {

    private final AppData appData = AppDataFactory.getInstance().getAppData(this);

    SearchXSplitPane(Component newLeftComponent, Component newRightComponent) {
        super(JSplitPane.HORIZONTAL_SPLIT, true, newLeftComponent, newRightComponent);
        initObjectInfoSplitPane();
        initDividerLocation();
    }

    private void initObjectInfoSplitPane() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setDividerSize(10);
        setOneTouchExpandable(true);
        setAlignmentX(LEFT_ALIGNMENT);
        setAlignmentY(TOP_ALIGNMENT);
    }

    private void initDividerLocation() {
        // The value is truncated, so a preferred width of 1001 gives 400.4, which becomes 400.
        final int defaultLocation = new Double(getPreferredSize().width / 2.5).intValue();
        setDividerLocation(appData.getInt("DividerLocation", defaultLocation));
        // Added after the initial setDividerLocation, so restoring does not write back. A null new
        // value stores the default location instead.
        addPropertyChangeListener(DIVIDER_LOCATION_PROPERTY, evt -> appData.setInt("DividerLocation",
                Optional.ofNullable(evt.getNewValue()).map(Integer.class::cast).orElse(defaultLocation)));
    }

}
