package de.daldavik.infocable.modules.connections.patch.util;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonChoiceButton;
import de.daldavik.core.ui.ribbon.RibbonPopupWindowPosition;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.patch.model.PortLageType;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * This utility class provides methods for creating buttons and actions for port location and type in a ribbon interface.
 */
public class PortLageUtil {

    private static final String PORT_LOCATION = "PORT_LOCATION";
    private static final String PORT_LAGE_TYPE = "PORT_LAGE_TYPE";

    /**
     * Create a button for selecting port location.
     *
     * @param listener    ActionListener to handle button clicks.
     * @param allLocations  Flag indicating whether to include all locations.
     * @return RibbonChoiceButton for port location selection.
     */
    public static RibbonChoiceButton createPortlageButtion(ActionListener listener, boolean allLocations) {
        // The listener is attached to each action before its button is built, so every choice in
        // the popup reports to the same listener; calling this twice with the same listener would
        // register it twice on the new actions only.
        RibbonChoiceButton btnSort = new RibbonChoiceButton(RibbonPopupWindowPosition.LEFT,
                createLocationActions(allLocations)
                .stream()
                .peek(a -> a.addActionListener(listener))
                .map( a -> {
                    RibbonButton button =  new RibbonButton(a) {
                        private static final long serialVersionUID = 279686367364426524L;

                        // Returning true makes a click on a choice close the popup window of the
                        // choice button.
                        @Override
                        public boolean closeChoiceButtonWindow() {
                            return true;
                        }
                    };
                    return button;
                } )
                .toArray(JComponent[]::new));
        // The choice button shows only the icon of the current choice, no text.
        btnSort.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        return btnSort;
    }

    /**
     * Get the icon for a given port location based on image size.
     *
     * @param portLageType The port location type.
     * @param imgSize      Image size (small or large).
     * @return Icon for the specified port location.
     */
    private static Icon getIcon(PortLageType portLageType, ImgSize imgSize){
        // Only FRONT and REAR have location-specific icons; every other type falls through to the
        // combined catalog icon.
        switch (portLageType){
            case FRONT:
                return ConnectionModule.getInstance().getConnectionSupport().getIcon(Location.FRONT, imgSize.getSize());
            case REAR:
                return ConnectionModule.getInstance().getConnectionSupport().getIcon( Location.BACK, imgSize.getSize());
            default:
                    // This branch always uses the small size, so the large icon of such a type
                    // matches its small one.
                    return ImgUtil.createIcon("catalog/port_v_h.svg", ImgSize.SMALL.getSize());
        }
    }

   

    /**
     * Create a list of RibbonActions for selecting port location types.
     *
     * @param allLocations Flag indicating whether to include all locations.
     * @return List of RibbonActions for port location types.
     */
    private static List<RibbonAction> createLocationActions(boolean allLocations){
        // The capacity of 2 is only an initial size; with allLocations set the list grows to hold
        // every type.
        List<RibbonAction> actions = new ArrayList<>(2);
        for(PortLageType plt : PortLageType.values()){
            // Types marked isAlways are always offered; the rest appear only when allLocations is
            // true.
            if(plt.isAlways() || allLocations){
                Icon smallIcon = getIcon(plt, ImgSize.SMALL);
                Icon largeIcon = getIcon(plt, ImgSize.LARGE);
                RibbonAction action = new RibbonAction(plt.getName(), smallIcon, largeIcon, plt.getTooltip());
                // Both the location and the type are stored on the action so the listener can read
                // them back through getLocation and getPortLageType.
                action.putValue( PORT_LOCATION, plt.getLocation() );
                action.putValue( PORT_LAGE_TYPE, plt);
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Get the port location from an action.
     *
     * @param action The action.
     * @return The port location.
     */
    public static Location getLocation(Action action){
        // Returns null for an action not built by createLocationActions, since only those carry
        // this key.
        Location lage = (Location) action.getValue(PORT_LOCATION);
        return lage;
    }

    /**
     * Get the port location type from an action.
     *
     * @param action The action.
     * @return The port location type.
     */
    public static PortLageType getPortLageType(Action action){
        return (PortLageType) action.getValue(PORT_LAGE_TYPE);
    }
}
