/*
 * Read-only table model whose rows pair a rack with its localities. Column titles are set once at
 * construction from the inherited column list. Each cell is resolved by comparing the column's
 * title with the title constants, not by position. A match yields the catalog object, its
 * structure, the locality text or the ID. Any other column yields the rack instance itself.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.infocable.model.core.NetObjectLocality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;

class SchrankAuswahlTableModel extends AbstractListTableModel<NetObjectLocality> implements SchrankAuswahlTableColumns {

    private static final long serialVersionUID = -5203287148107995189L;

    SchrankAuswahlTableModel() {
        schrankAuswahlTableModelInit();
    }

    private void schrankAuswahlTableModelInit() {
        setColumnIdentifiers(getTableColumnNames());
    }

    @Override
    public Object getValue(NetObjectLocality netObjectLocalities, int columnIndex) {
        // The row's net object is cast to Instance, so a row holding another kind of object throws
        // ClassCastException.
        Instance rackInstance = (Instance) netObjectLocalities.getNetObject();

        if (columnIndex >= 0) {
            // Matching by title keeps the mapping correct whether or not the debug-only ID column
            // is present.
            if (Objects.equals(getColumnName(columnIndex), COLUMN_CATALOG_NAME)) {
                return rackInstance.getCatalogObject();
            }
            else if (Objects.equals(getColumnName(columnIndex), COLUMN_ST_TYPE)) {
                return rackInstance.getCatalogObject().getStructure();
            }
            else if (Objects.equals(getColumnName(columnIndex), COLUMN_LOCATION)) {
                return IfcaStringConverter.getLocalitiesAsString(netObjectLocalities.getLocalities());
            }
            else if (Objects.equals(getColumnName(columnIndex), COLUMN_ID)) {
                return rackInstance.getId();
            }
        }

        // The instance column, a negative index, and any title not matched above all return the
        // rack instance itself.
        return rackInstance;
    }

    @Override
    public void setValue(NetObjectLocality netObjectLocality, int columnIndex, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
