package de.daldavik.infocable.modules.searchx.ui.dialog;

import de.daldavik.core.ui.popup.support.AbstractPopupSupport;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.infrastructure.LocalityMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.searchx.database.XResult;
import de.daldavik.infocable.modules.searchx.ui.table.SearchXTable;

import java.awt.Point;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

/**
 * The search X table popup support.
 *
 */
class SearchXTablePopupSupport extends AbstractPopupSupport implements IfcaDatabaseCompound {

    private static final Logger LOG = Logger.getLogger(SearchXTablePopupSupport.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }
    private final IfcaDatabase ifcaDatabase;

    /**
     * Creates a search X table popup support.
     *
     * @param searchXTable the table the popup belongs to
     */
    SearchXTablePopupSupport(final SearchXTable searchXTable, final IfcaDatabase ifcaDatabase) {
        super(searchXTable);
        this.ifcaDatabase = ifcaDatabase;
    }

    @Override
    public boolean canShowPopup(Point mouseEventPoint) {
        // Only clicks on a real cell show a popup; a point outside the rows or columns gives -1.
        return rowAtPoint(mouseEventPoint) >= 0
                && columnAtPoint(mouseEventPoint) >= 0;
    }

    /**
     * Returns the popup data as an object array. This array contains the
     * instance of the clicked row followed by its localities. The array will be
     * empty if there is no instance for the row.
     *
     * @param mouseEventPoint the mouse event point
     * @return the object array
     */
    @Override
    public Object[] getPopupData(final Point mouseEventPoint) {
        int row = rowAtPoint(mouseEventPoint);
        selectRow(row);
        return getDataAtRow(row);
    }

    private void selectRow(int row) {
        // Adds the clicked row to the current selection instead of replacing it, unless it is
        // already the lead selected row.
        if (row != getSearchXTable().getSelectedRow()) {
            getSearchXTable().getSelectionModel().addSelectionInterval(row, row);
        }
    }

    /**
     * Returns the data array int the given row.
     *
     * @param clickedRow the clicked view row
     * @return the object array
     */
    private Object[] getDataAtRow(int clickedRow) {
        DefaultTableModel defaultTableModel = (DefaultTableModel) getSearchXTable().getModel();
        // The view row is converted to a model row and model column 0 is read directly, so sorting
        // or moved columns still read the first model column of the clicked row.
        Object value = defaultTableModel.getValueAt(getSearchXTable().convertRowIndexToModel(clickedRow),
                0);
        // Any cell value that is not an XResult, or null, gives empty popup data.
        if (Objects.nonNull(value) && value instanceof XResult) {
            return createRowPopupData((XResult) value);
        }
        return new Object[0];
    }

    /**
     * Creates the popup data for the given x result: the instance followed by
     * its localities.
     *
     * @param xResult the x result
     * @return the popup data, empty if there is no instance
     */
    private Object[] createRowPopupData(final XResult xResult) {
        // Sized for the instance plus usually one locality; it grows when there are more.
        final List<Object> searchData = new ArrayList<>(2);
        final Instance instance = getInstance(xResult);
        // A failed lookup returns null here, so the popup data stays empty rather than holding
        // only localities.
        if (Objects.nonNull(instance)) {
            searchData.add(instance);
            // sets the instances localities
            searchData.addAll(localize(instance));
        }
        return searchData.toArray();
    }

    /**
     * Returns the instance from the database by the given X result. Returns
     * {@code null} if a database error occurs.
     *
     * @param xResult the x result
     * @return the instance or {@code null}
     */
    private Instance getInstance(final XResult xResult) {
        try {
            final InstanceMethods instanceMethods = InstanceMethods.getInstance(getDatabase());
            return instanceMethods.getInstanceById(xResult.getKtiId());
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    /**
     * Returns the localities of the given instance.
     *
     * @param instance the instance
     * @return the localities or an empty collection
     */
    private Collection<Locality> localize(final Instance instance) {
        try {
            final LocalityMethods localityMethods = LocalityMethods.getInstance(getDatabase());
            return localityMethods.getInstanceLocations(instance);
        } catch (SQLException ex) {
            // Logged with no message; the popup then holds the instance alone.
            LOG.log(Level.SEVERE, null, ex);
            return Collections.emptyList();
        }
    }

    private int columnAtPoint(final Point mouseEventPoint) {
        return getSearchXTable().columnAtPoint(mouseEventPoint);
    }

    private int rowAtPoint(final Point mouseEventPoint) {
        return getSearchXTable().rowAtPoint(mouseEventPoint);
    }

    private SearchXTable getSearchXTable() {
        // The mouse event component is the table passed to the constructor, so the cast holds.
        return (SearchXTable) getMouseEventComponent();
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

}
