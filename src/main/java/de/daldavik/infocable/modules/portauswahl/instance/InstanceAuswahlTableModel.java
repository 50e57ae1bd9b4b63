/*
 * Supplies the instance selection table cells from a list of Instance rows, with columns from
 * InstanceAuswahlTableColumns; cells are read-only.
 */
package de.daldavik.infocable.modules.portauswahl.instance;

import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.infocable.model.instance.Instance;

import java.util.Objects;

public class InstanceAuswahlTableModel
        extends AbstractListTableModel<Instance>
        implements InstanceAuswahlTableColumns {

    private static final long serialVersionUID = 6393552355185924702L;

    public InstanceAuswahlTableModel() {
        super();
        instanceAuswahlTableModelInit();
    }

    private void instanceAuswahlTableModelInit() {
        setColumnIdentifiers(getTableColumnNames());
    }

    /**
     * Chooses the cell by comparing the column name, not the index, so the debug-only KTI_ID
     * column does not shift the others; the component column and any unknown name return the
     * Instance itself.
     */
    @Override
    public Object getValue(Instance rowObject, int columnIndex) {
        String columnName = getColumnName(columnIndex);
        if (Objects.equals(columnName, COLUMN_TYPE)) {
            return rowObject.getCatalogObject().getStructure();
        } else if (Objects.equals(columnName, COLUMN_CATALOG_NAME)) {
            return rowObject.getCatalogObject();
        } else if (Objects.equals(columnName, COLUMN_KTI_ID)) {
            return rowObject.getId();
        } else {
            return rowObject;
        }
    }

    @Override
    public void setValue(Instance rowObject, int columnIndex, Object aValue) {
        // Editing is refused by throwing UnsupportedOperationException for every cell.
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
