package de.daldavik.infocable.modules.searchx.ui.table;

import javax.swing.table.DefaultTableModel;

/**
 * <p>
 * Title: SearchXTableModel
 * </p>
 * <p>
 * Description: The model defines the column identifiers.
 * </p>
 */
class SearchXTableModel extends DefaultTableModel {

    // PRIVATE MEMBERS
    private static final long serialVersionUID = 4145611314488607117L;

    // CONSTRUCTOR
    SearchXTableModel() {
        super();
        // The column names are the localized labels, which the table and renderer later use to
        // find columns.
        setColumnIdentifiers(SearchXTableColumn.getColumnIdentifiers());
    }

}
