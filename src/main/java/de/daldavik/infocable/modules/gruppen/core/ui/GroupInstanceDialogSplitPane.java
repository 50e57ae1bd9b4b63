/*
 * Lays out two components side by side, each with a minimum size of 200 by 250, and stores the
 * divider position in AppData under "dividerLocation". The stored position is restored each time
 * the pane is added to a displayable parent.
 */
package de.daldavik.infocable.modules.gruppen.core.ui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 *
 * Der {@code GroupInstanceDialogSplitPane} trennt die {@code GroupInstanceTable} von der {@code NetObjectsTable}.
 *
 */
class GroupInstanceDialogSplitPane extends JSplitPane {

    /**
     * Die Standard-Versions-UID.
     */
    private static final long serialVersionUID = 6757206201704915217L;

    /**
     * Its width also serves as the divider location when AppData holds no saved value.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 250);

    /**
     * Konstruktor.
     */
    GroupInstanceDialogSplitPane() {
        // The second argument turns on continuous layout while the divider is dragged.
        super(JSplitPane.HORIZONTAL_SPLIT, true);
    }

    @Override
    public void updateUI() {
        // Settings go in updateUI, which the JSplitPane constructor also calls, so they hold from
        // creation and after look-and-feel changes.
        super.updateUI();

        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setDividerSize(10);
        setOneTouchExpandable(true);
    }

    @Override
    public void addNotify() {
        AppData appData = AppDataFactory.getInstance().getAppData(this);

        // The saved location is applied before super.addNotify makes the pane displayable.
        setDividerLocation(appData.getInt("dividerLocation", MINIMUM_SIZE.width));
        // Every divider move writes the new location back under the same key.
        addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> appData.setInt("dividerLocation", getDividerLocation()));

        super.addNotify();
    }

    @Override
    public void setLeftComponent(Component leftComponent) {
        // The divider cannot be dragged so far that this side drops below its minimum size.
        leftComponent.setMinimumSize(MINIMUM_SIZE);

        super.setLeftComponent(leftComponent);
    }

    @Override
    public void setRightComponent(Component rightComponent) {
        rightComponent.setMinimumSize(MINIMUM_SIZE);

        super.setRightComponent(rightComponent);
    }

}
