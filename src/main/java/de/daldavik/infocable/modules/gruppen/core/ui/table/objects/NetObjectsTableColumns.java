package de.daldavik.infocable.modules.gruppen.core.ui.table.objects;

import de.daldavik.infocable.modules.gruppen.core.res.GroupResourceUtil;

/**Interface mit den Spaltennamen der Tabelle der Netzobjekte.
 */
public interface NetObjectsTableColumns {

    /** Spaltenname der Spalte mit dem Netzobjekt                                                                       */
    public final static String COLUMN_NET_OBJECT = GroupResourceUtil.getString("46dfecc7-4a36-4d13-b8c1-ec588f70d4cb");
    /** Spaltenname der Spalte mit den Lagen des Netzobjekts                                                            */
    public final static String COLUMN_LOCATION = GroupResourceUtil.getString("b6908549-b2ea-4bf9-92ed-fdd8e3536b5c");
    /** Spaltenname der Spalte mit der Position in der Gruppe                                                           */
    public final static String COLUMN_ORDER = GroupResourceUtil.getString("ceb21182-a61a-49f0-8891-8c97e1ef0aa7");
    
    /** Liefert die Spaltennamen.
     * 
     * @return	Spaltennamen
     */
    default String[] getTableColumnNames() {
        // The order of this array sets the column order; getColumnName and getColumnCount in the
        // model depend on it.
        return new String[]{COLUMN_NET_OBJECT, COLUMN_LOCATION, COLUMN_ORDER};
    }
    
}
