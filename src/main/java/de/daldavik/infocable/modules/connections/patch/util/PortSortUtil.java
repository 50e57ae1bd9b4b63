package de.daldavik.infocable.modules.connections.patch.util;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonChoiceButton;
import de.daldavik.core.ui.ribbon.RibbonPopupWindowPosition;
import de.daldavik.core.ui.ribbon.RibbonSeparator;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;

import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * This utility class provides methods for creating buttons and actions for port sorting in a ribbon interface.
 */
public class PortSortUtil {
    public static final String SORT_TYPE = "POI_SORT_TYPE";

    /**
     * Get the icon for a given port sort type.
     *
     * @param poisortType The port sort type.
     * @return Icon for the specified port sort type.
     */
    public static Icon getIcon(PoiSortType poisortType){
       return ConnectionModule.getInstance().getConnectionSupport().getIcon(poisortType, ImgSize.SMALL.getSize());
    }

    /**
     * Get the large icon for a given port sort type.
     *
     * @param poisortType The port sort type.
     * @return Large icon for the specified port sort type.
     */
    public static Icon getLargeIcon(PoiSortType poisortType){
        return ConnectionModule.getInstance().getConnectionSupport().getIcon(poisortType, ImgSize.LARGE.getSize());
     }

    /**
     * Create a button for selecting port sorting options.
     *
     * @param listener    ActionListener to handle button clicks.
     * @param poiSortType The selected port sort type.
     * @return RibbonChoiceButton for port sorting.
     */
    public static RibbonChoiceButton createPortsorterButtion(ActionListener listener, PoiSortType poiSortType){
        return createPortsorterButtion(createSortActions(), listener, poiSortType);
    }

    /**
     * Create a button for selecting port sorting options. This variation takes an existing array of RibbonActions;
     * null entries are shown as separators.
     *
     * @param cmdSort    An array of RibbonActions representing sorting options.
     * @param listener    ActionListener to handle button clicks.
     * @param poiSortType The selected port sort type.
     * @return RibbonChoiceButton for port sorting.
     */
    public static RibbonChoiceButton createPortsorterButtion(RibbonAction[] cmdSort,ActionListener listener, PoiSortType poiSortType){

        // A null entry gets no listener and becomes a horizontal separator, so the component array
        // keeps the same indices as cmdSort.
        RibbonChoiceButton btnSort = new RibbonChoiceButton(RibbonPopupWindowPosition.LEFT,  Arrays.stream(cmdSort).peek(a -> {
                    if(a !=null ) {
                        a.addActionListener(listener);
                    }

                }).map( a -> {
            JComponent component;
            if(a !=null ){
                component = new RibbonButton(a){
                    private static final long serialVersionUID = 279686367364426524L;

                    // Returning true makes a click on a choice close the popup window.
                    @Override
                    public boolean closeChoiceButtonWindow() {
                        return true;
                    }
                };
            }else{
                component = new RibbonSeparator(RibbonSeparator.Align.HORIZONTAL);
            }
            return component;
        }).toArray(JComponent[]::new));

        
        btnSort.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        // setCurrent relies on component indices matching action indices, which holds because
        // separators take the slots of null entries.
        btnSort.setCurrent(getActionIndexBySortType(cmdSort, poiSortType));
        return btnSort;
    }

    /**
     * Create an array of RibbonActions for selecting port sorting options.
     *
     * @return Array of RibbonActions for port sorting.
     */
    private static RibbonAction[] createSortActions(){
        // The array has one slot per sort type in enum order; non-regular types leave a null slot,
        // which later shows as a separator.
        RibbonAction[] cmdSort = new RibbonAction[PoiSortType.values().length];
        for(int i=0; i<PoiSortType.values().length ; i++){
            PoiSortType pst = PoiSortType.values()[i];
            // Only regular types get an action; for example, if the second of three types is not
            // regular, the array is action, null, action.
            if(pst.isRegular()){
                Icon smallIcon = getIcon(pst);   
                Icon largeIcon = getLargeIcon(pst);
                cmdSort[i] = new RibbonAction(pst.getName(), smallIcon, largeIcon, pst.getTooltip());
                // The sort type is stored on the action so getSortType and
                // getActionIndexBySortType can map the action back to it.
                cmdSort[i].putValue(SORT_TYPE,pst);
            }
        }

        return  cmdSort;
    }

    /**
     * Get the index of a RibbonAction based on the port sort type.
     *
     * @param cmdSort    An array of RibbonActions.
     * @param type       The port sort type.
     * @return The index of the RibbonAction with the specified port sort type, or 0 if none matches.
     */
    private static int getActionIndexBySortType(RibbonAction[] cmdSort, PoiSortType type){
        // Falls back to 0 when no action carries the type, so the first slot becomes current even
        // if it is a separator.
        int index = 0;
        for(int i=0; i<cmdSort.length; i++ ){
            if(cmdSort[i]!=null) {
                PoiSortType pst = (PoiSortType) cmdSort[i].getValue(SORT_TYPE);
                // type must not be null here; the first matching slot wins.
                if(type.equals(pst)){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Get the port sort type from an action.
     *
     * @param cmdSort The action.
     * @return The port sort type.
     */
    public static PoiSortType getSortType(Action cmdSort){
        // Returns null for an action that carries no SORT_TYPE value.
        PoiSortType order =(PoiSortType)  cmdSort.getValue(SORT_TYPE);
        return order;
    }
}
