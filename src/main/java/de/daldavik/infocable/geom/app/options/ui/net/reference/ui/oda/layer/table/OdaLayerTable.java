/*
 * Table listing the layers of the selected drawing reference, with one row per layer and columns
 * for the layer name and its visibility. Selecting a tree node calls accept, which builds a new
 * model from the node's layer wrappers; setModel then re-attaches the row sorter and the
 * visibility cell editor. Visibility changes go through one shared OdaLayerVisibilitySupport, used
 * by both the cell editor and the popup menu items.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.table;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.core.ui.popup.PopupSupporting;
import de.daldavik.core.ui.popup.support.PopupSupport;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaDrawingReferenceTreeNode;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

public class OdaLayerTable extends JTable implements PopupSupporting, Consumer<OdaDrawingReferenceTreeNode> {

	private static final long serialVersionUID = -6913574516409648387L;
	/**
	 * A cell edit starts only on a single left click; see editCellAt.
	 */
	private static final int CLICK_COUNT_TO_EDIT = 1;
	/**
	 * Shared by every table and handed directly to the model for hidden or null nodes.
	 */
	private static final List<DxfRefLayernameWrapper> EMPTY_LAYER_LIST = new ArrayList<>(2);

	private final OdaLayerVisibilitySupport odaLayerVisibilitySupport;

	private PopupSupport popupSupport;
	private TableRowSorter<TableModel> tableRowSorter;

	public OdaLayerTable(OdDbDatabase odaDatabase) {
		// The JTable constructor calls the overridden setModel before odaLayerVisibilitySupport is
		// assigned, so that first call skips the editor setup.
		super(new OdaLayerTableModel());
		this.odaLayerVisibilitySupport = new OdaLayerVisibilitySupport(this, odaDatabase);
		init();
	}

	@Override
	protected void initializeLocalVars() {
		super.initializeLocalVars();
		setFillsViewportHeight(true);
		setShowGrid(false);
	}

	private void init() {
		setDefaultRenderer(Object.class, new OdaLayerTableCellRenderer());
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getSelectionModel().addListSelectionListener(this);
		getPopupSupport().addPopupMenuFunction(new OdaLayerTablePopupMenuFunction(odaLayerVisibilitySupport));
	}

	@Override
	public void setModel(TableModel dataModel) {

		super.setModel(dataModel);
		// Each new model reuses the one sorter, pointed at the new model and sorted again, so the
		// sort keys survive a node change.
		setRowSorter(getTableRowSorter());

		// The visibility support is not yet set while the super constructor installs the model
		if (Objects.nonNull(odaLayerVisibilitySupport)) {
			// Every new model creates new columns, so the editor has to be installed again after
			// each setModel.
			getColumn(OdaLayerTableModel.COLUMN_VISIBLE).setCellEditor(new OdaLayerTableCellEditor(odaLayerVisibilitySupport));
		}
	}

	private TableRowSorter<TableModel> getTableRowSorter() {

		// The first call runs while the constructor installs the model, so the sorter is built
		// there.
		if (Objects.isNull(tableRowSorter)) {
			tableRowSorter = createTableRowSorter();

		} else {
			tableRowSorter.setModel(getModel());
			tableRowSorter.sort();
		}

		return tableRowSorter;
	}

	private TableRowSorter<TableModel> createTableRowSorter() {

		TableRowSorter<TableModel> sorter = new TableRowSorter<>(getModel());
		int columnIndex = getColumn(OdaLayerTableModel.COLUMN_LAYER_NAME).getModelIndex();
		List<? extends RowSorter.SortKey> sortKeys = Arrays.asList(new RowSorter.SortKey(columnIndex, SortOrder.ASCENDING));

		sorter.setStringConverter(createTableStringConverter());
		sorter.setSortsOnUpdates(true);
		sorter.setSortKeys(sortKeys);
		sorter.toggleSortOrder(columnIndex);

		return sorter;
	}

	private TableStringConverter createTableStringConverter() {
		return new TableStringConverter() {

			@Override
			public String toString(TableModel model, int row, int column) {

				Object value = model.getValueAt(row, column);

				// The sorter compares these strings, so the name column sorts by layer name and
				// the visible column by "true" or "false". Any other value becomes an empty
				// string.
				if (Objects.nonNull(value) && value instanceof DxfRefLayernameWrapper) {
					if (Objects.equals(getColumnName(column), OdaLayerTableModel.COLUMN_LAYER_NAME)) {
						return ((DxfRefLayernameWrapper) value).getDrnName();

					} else if (Objects.equals(getColumnName(column), OdaLayerTableModel.COLUMN_VISIBLE)) {
						return String.valueOf(((DxfRefLayernameWrapper) value).isVisible());
					}
				}

				return "";
			}
		};
	}

	/**
	 * Created lazily because init asks for it during construction.
	 */
	public PopupSupport getPopupSupport() {

		if (Objects.isNull(popupSupport)) {
			popupSupport = new OdaLayerTablePopupSupport(this);
		}
		return popupSupport;
	}

	@Override
	public boolean editCellAt(int row, int column, EventObject evt) {

		// A mouse starts editing only on a single left click; double clicks and other buttons
		// return false. Keyboard and programmatic edits go straight to JTable.
		if (evt instanceof MouseEvent) {
			if (SwingUtilities.isLeftMouseButton((MouseEvent) evt)
					&& ((MouseEvent) evt).getClickCount() == CLICK_COUNT_TO_EDIT) {
				return super.editCellAt(row, column, evt);
			} else {
				return false;
			}
		}

		return super.editCellAt(row, column, evt);
	}

	@Override
	public void accept(OdaDrawingReferenceTreeNode odaReferenceDataNode) {

		List<DxfRefLayernameWrapper> odaLayerDataList = getOdaLayerDataList(odaReferenceDataNode);
		OdaLayerTableModel odaLayerTableModel = new OdaLayerTableModel(odaLayerDataList);

		setModel(odaLayerTableModel);
	}

	private List<DxfRefLayernameWrapper> getOdaLayerDataList(OdaDrawingReferenceTreeNode odaReferenceDataNode) {

		if (Optional.ofNullable(odaReferenceDataNode).filter(OdaDrawingReferenceTreeNode::isVisible).isPresent()) {
			return odaReferenceDataNode.getDxfRefLayernameWrappers();
		} else {
			return EMPTY_LAYER_LIST;
		}
	}
}
