/*
 * Popup menu toggle for a rack view panel whose selected state is the inverse of the add-racks
 * flag in the shared RackViewOptions, so checking the entry turns adding racks off and unchecking
 * turns it back on.
 */
package de.daldavik.infocable.geom.app.view.rack;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.JSceneViewPanelAwtEventListener;
import de.daldavik.cafm.geom.app.view.event.PopupViewActionControl;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;

/**
 * Control to display only one rack view panel at once.
 */
public class ShowOnlyOneRackViewControl extends JSceneViewPanelAwtEventListener implements PopupViewActionControl {

    
    ///////////////
    // Construct //
    ///////////////
    
    public ShowOnlyOneRackViewControl(JSceneViewPanel<?, ?> rackViewPanel) {
        super(rackViewPanel, null);
    }
    
    
    ///////////
    // Show! //
    ///////////
    
    /**
     * Text for popup menu.
     */
    @Override
    public String getName() {
        // The menu text comes from the rack resource bundle; an unknown key makes ResourceBundle
        // throw MissingResourceException.
        return RackResourceUtil.getString("013f5cc7-2068-4156-b51c-bc9941f50775");
    }

    
    ////////////////
    // Selectable //
    ////////////////
    
    @Override
    public boolean isSelected() {
        // Checked when add-racks is off, so only one rack is shown at a time.
        return !RackViewOptions.getInstance().addRacks();
    }

    @Override
    public void setSelected(boolean selected) {
        // Stores the inverted value in the shared options instance, where every reader of
        // RackViewOptions sees it.
        RackViewOptions.getInstance().setAddRacks(!selected);
    }
    
}
