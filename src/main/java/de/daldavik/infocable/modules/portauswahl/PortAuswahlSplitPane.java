/*
 * Split pane that gives both of its sides a minimum size of 250 by 250 pixels and remembers its
 * divider position. The position is stored under a branch built from the class and the name passed
 * in, restored each time the pane is added to a displayed hierarchy, and written back on every
 * divider move.
 */
package de.daldavik.infocable.modules.portauswahl;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

class PortAuswahlSplitPane extends JSplitPane {

    private static final long serialVersionUID = 6757206201704915217L;

    private static final Dimension MINIMUM_SIZE = new Dimension(250, 250);

    private final String appDataName;

    PortAuswahlSplitPane(int newOrientation, String appDataName) {
        // The second argument turns on continuous layout while the divider is dragged.
        super(newOrientation, true);
        this.appDataName = Objects.requireNonNull(appDataName);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The JSplitPane constructor and every look-and-feel change run updateUI, so the border,
        // divider size and one-touch buttons are set again after a look-and-feel switch.
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setDividerSize(10);
        setOneTouchExpandable(true);
    }

    @Override
    public void addNotify() {
        String branch = AppDataFactory.getInstance().getBranch(PortAuswahlSplitPane.class) + "/" + appDataName;
        AppData appData = AppDataFactory.getInstance().createAppData(branch);
        // Without a stored value, the divider starts at 125 pixels, half the minimum width.
        setDividerLocation(appData.getInt("dividerLocation", MINIMUM_SIZE.width / 2));
        addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> {
            // Registered after the initial location is set, so restoring the value doesn't store
            // it again.
            appData.setInt("dividerLocation", getDividerLocation());
        });
        super.addNotify();
    }

    @Override
    public void setLeftComponent(Component leftComponent) {
        // The minimum size is set on the component passed in, so a null component throws here.
        leftComponent.setMinimumSize(MINIMUM_SIZE);
        super.setLeftComponent(leftComponent);
    }

    @Override
    public void setRightComponent(Component rightComponent) {
        rightComponent.setMinimumSize(MINIMUM_SIZE);
        super.setRightComponent(rightComponent);
    }
}
