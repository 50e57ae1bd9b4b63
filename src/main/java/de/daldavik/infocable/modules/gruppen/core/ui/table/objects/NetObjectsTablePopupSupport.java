package de.daldavik.infocable.modules.gruppen.core.ui.table.objects;

import de.daldavik.core.ui.popup.support.AbstractPopupSupport;

import java.awt.Point;
import java.util.Optional;

/**Klasse NetObjectsTablePopupSupport ist die Konkretisierung der allgemeinen Klasse {@link AbstractPopupSupport} für
 * die Tabelle der Netzobjekte.
 * @see AbstractPopupSupport
 *
 */
class NetObjectsTablePopupSupport extends AbstractPopupSupport {

    /**
     * @param netObjectsTable Tabellenelement der Netzobjekte
     */
    NetObjectsTablePopupSupport(NetObjectsTable netObjectsTable) {
        super(netObjectsTable);
    }


    @Override
    public boolean canShowPopup(Point mouseEventPoint) {
        //Popup darf in allen Feldern gezeigt werden - falls etwas unter dem MausEventpoint gefunden wurde
        return rowAtPoint(mouseEventPoint) >= 0 && columnAtPoint(mouseEventPoint) >= 0;
    }


    @Override
    public Object[] getPopupData(Point mouseEventPoint) {
        //0. Rückgabewert vorbereiten
        Object popupData = null;
        
        //1. Die aktuell angeklickte Zeile weiterverwenden
        int rowAtPoint = rowAtPoint(mouseEventPoint);
        // rowAtPoint is -1 outside any row; in that case an empty array is returned and the
        // selection is left unchanged.
        if (rowAtPoint >= 0) {
            //1.1 ACHTUNG: es handelt sich hier um einen ViewRow-Index! Wichtig ist es, den Index des Modells
            //zurückzugeben, nicht der View!
            int rfolge = getNetObjectsTable().convertRowIndexToModel(rowAtPoint);
            popupData = getNetObjectsTable().getNetObject(rfolge);
            //2. Selektion jetzt auf die relevante Zeile setzen
            getNetObjectsTable().getSelectionModel().addSelectionInterval(rowAtPoint, rowAtPoint);
        }
        
        return Optional.ofNullable(popupData).map(object -> new Object[]{object}).orElse(new Object[0]);
    }
    
    
    /**
     * @param mouseEventPoint                   MausEventpoint aus der PopupMouseListener-Implementierung
     * @return                                  Zeile der Tabelle unter dem angegebenen MausEventpoint
     */
    private int rowAtPoint(Point mouseEventPoint) {
        return getNetObjectsTable().rowAtPoint(mouseEventPoint);
    }
    
    
    /**
     * @param mouseEventPoint                   MausEventpoint aus der PopupMouseListener-Implementierung
     * @return                                  Spalte der Tabelle unter dem angegebenen MausEventpoint
     */
    private int columnAtPoint(Point mouseEventPoint) {
        return getNetObjectsTable().columnAtPoint(mouseEventPoint);
    }


    /**Liefert die Komponente, für die dieses Support zugeschaltet werden darf.
     * 
     * @return                         NetObjects-Tabelle
     */
    private NetObjectsTable getNetObjectsTable() {
        // The cast holds because the only constructor takes a NetObjectsTable.
        return (NetObjectsTable)getMouseEventComponent();
    }

}
