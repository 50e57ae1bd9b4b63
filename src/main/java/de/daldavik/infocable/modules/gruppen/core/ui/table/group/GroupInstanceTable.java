/*
 * Table of group instances backed by GroupInstanceTableModel; the GroupInstances data methods
 * forward to that model. Rows start sorted by group name and pass through a GroupInstanceFilter,
 * whose updates trigger a new sort. A renderer draws the rows and reads change state and
 * editability back from this table. Editing a name starts only after a delayed single press on the
 * already selected row in the group column. When editing stops, a duplicate name within the same
 * group type is reported in a dialog before the value is committed.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.core.model.GroupInstances;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjectDataStateListener;
import de.daldavik.infocable.modules.gruppen.core.model.NetObjects;
import de.daldavik.infocable.modules.gruppen.core.res.GroupResourceUtil;
import de.daldavik.infocable.ui.util.IfcaTableStringConverter;
import de.daldavik.lang.ctrl.table.VetoableListSelectionModel;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

public class GroupInstanceTable extends JTable implements GroupInstanceTableColumns, GroupInstances {

	private static final long serialVersionUID = -2190412058656975862L;
	/**
	 * The system double-click interval in milliseconds, read from the AWT desktop property. It is
	 * the delay before a press may start editing.
	 */
	private static final int MULTI_CLICK_INTERVAL = (Integer) Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");

	/**
	 * Timer that delays the edit start; each mouse event handled below cancels a pending start.
	 */
	private final TimerWrapper timerWrapper = new TimerWrapper(GroupInstanceTable.class + "#editCellAt", 1 * MULTI_CLICK_INTERVAL);

	public GroupInstanceTable(IfcaDatabase database, GroupInstanceFilter groupInstanceFilter, NetObjects netObjects) {
		super(new GroupInstanceTableModel(database, netObjects));
		groupInstanceTableInit(groupInstanceFilter);
	}

	@Override
	protected ListSelectionModel createDefaultSelectionModel() {
		// JTable calls this from its constructor when no selection model is given. The
		// getSelectionModel cast below relies on the result being a VetoableListSelectionModel.
		return new VetoableListSelectionModel();
	}

	@Override
	protected void initializeLocalVars() {
		super.initializeLocalVars();
		// The model is already set when JTable calls this method, so turning this on creates a
		// TableRowSorter at once. The getRowSorter cast and rowSorterInit depend on that sorter.
		setAutoCreateRowSorter(true);
		setFillsViewportHeight(true);
		// Keeps keystrokes in a focused cell from starting an edit on their own.
		putClientProperty("JTable.autoStartsEdit", false);
	}

	private void groupInstanceTableInit(GroupInstanceFilter groupInstanceFilter) {
		// The renderer receives this table as its GroupIfcaData, so change states and editability
		// come from the model through the forwarding methods below.
		setDefaultRenderer(Object.class, new GroupInstanceTableCellRenderer(this));
		setDefaultEditor(Object.class, new GroupInstanceCellEditor());
		rowSorterInit(groupInstanceFilter);
	}

	private void rowSorterInit(GroupInstanceFilter groupInstanceFilter) {
		int columnIndex = getColumnModel().getColumnIndex(COLUMN_COUNT);
		getRowSorter().setStringConverter(new IfcaTableStringConverter());
		// Count cells are compared as numbers, with null treated as 0. For example, "9" sorts
		// before "10", whereas string order would put "10" first.
		getRowSorter().setComparator(columnIndex, (o1, o2) -> {
			long l1 = Long.valueOf(Objects.toString(o1, "0"));
			long l2 = Long.valueOf(Objects.toString(o2, "0"));
			return Long.compare(l1, l2);
		});

		columnIndex = getColumnModel().getColumnIndex(COLUMN_GROUP_INSTANCE);
		// A single toggle on the unsorted group column sorts it in ascending order.
		getRowSorter().toggleSortOrder(columnIndex);
		getRowSorter().setRowFilter(groupInstanceFilter);
		// Sorting again makes the sorter re-run the filter after the filter's pattern or types
		// change.
		groupInstanceFilter.addUpdate(() -> getRowSorter().sort());
	}

	@Override
	public TableRowSorter<?> getRowSorter() {
		return (TableRowSorter<?>)super.getRowSorter();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		Object value = getValueAt(row, column);
		// Only group cells are editable, and only while the instance is not marked deleted and the
		// model data reports it as editable.
		return value instanceof GroupInstance &&
				getDataState((GroupInstance)value) != DataState.Deleted && isEditable((GroupInstance)value);
	}

    @Override
    protected void processMouseEvent(MouseEvent evt) {
        // Every mouse event first cancels a pending edit start, so the delayed start fires only if
        // no further event reaches this method before it.
        timerWrapper.cancelTimer();
        if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
        	// A press that is part of a double click returns before super. JTable therefore never
        	// sees that press, and no edit timer is started.
        	if (evt.getClickCount() > 1) {
        		return;
        	}
            // The press event is handed to the timer and arrives as params[0] in startEditCellAt
            // after MULTI_CLICK_INTERVAL.
            timerWrapper.startTimer(this::startEditCellAt, evt);
        }
        super.processMouseEvent(evt);
    }

    private void startEditCellAt(Object... params) {
    	MouseEvent evt = (MouseEvent)params[0];
    	int row = rowAtPoint(evt.getPoint());
    	int column = columnAtPoint(evt.getPoint());
    	// Bearbeiten nur bei Klick auf die bereits ausgewählte Zeile in der Gruppenspalte:
        if (row == this.getSelectedRow() && Objects.equals(getColumnName(column), COLUMN_GROUP_INSTANCE)) {
        	editCellAt(row, column);
        }
    }

	public void stopCellEditing() {
		if (isEditing()) {
			// Stops the default editor registered for Object in groupInstanceTableInit, which is
			// the editor used for these cells. That call leads JTable to editingStopped.
			getDefaultEditor(Object.class).stopCellEditing();
		}
	}

	@Override
	public void editingStopped(ChangeEvent evt) {
		// A null editor means no edit is active, and the call does nothing. Otherwise the name
		// check runs before super commits the value. The dialog is informational only, and the
		// value is still written.
		TableCellEditor tableCellEditor = getCellEditor();
		if (Objects.nonNull(tableCellEditor)) {
			checkForUniqueName(tableCellEditor.getCellEditorValue());
			super.editingStopped(evt);
		}
	}

	private void checkForUniqueName(Object tableCellEditorValue) {
		GroupInstance groupInstance = getSelectedGroupInstance();
		// Example: renaming a group to "Main" shows the dialog if another group of the same type,
		// with a different id, is already named "Main". A group of another type with that name
		// does not trigger it.
		if (Objects.nonNull(groupInstance) && getModel().unmodifiableList().stream()
				.anyMatch(other -> other.getId() != groupInstance.getId() &&
						other.getGroupType() == groupInstance.getGroupType() &&
						Objects.equals(other.getName(), tableCellEditorValue))) {
			showUniqueNameInformation(Objects.toString(tableCellEditorValue), groupInstance.getGroupType());
		}
	}

	private void showUniqueNameInformation(String name, GroupType groupType) {
		String title = COLUMN_GROUP_INSTANCE;
		String message = String.format(GroupResourceUtil.getString("f731c33e-5e4c-463f-bab9-443f966248a5"), name, groupType.getLabel()); //$NON-NLS-1$
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public void cancelCellEditing() {
		if (isEditing()) {
			getDefaultEditor(Object.class).cancelCellEditing();
		}
	}

	public GroupInstance getSelectedGroupInstance() {
		return getGroupInstanceAt(getSelectedRow());
	}

	public GroupInstance getGroupInstanceAt(int rowIndex) {
		// A negative row, which getSelectedRow returns when nothing is selected, yields null. Any
		// other row is a view index and is converted to a model index before the lookup.
		if (rowIndex >= 0) {
			return getModel().unmodifiableList().get(convertRowIndexToModel(rowIndex));
		}
		return null;
	}

	@Override
	public int addGroupInstance(GroupInstance groupInstance) {
		int modelRowIndex = getModel().addGroupInstance(groupInstance);
		// The model returns its own index. Converting it to a view index accounts for sorting and
		// filtering before the new row is scrolled into view.
		int viewRowIndex = convertRowIndexToView(modelRowIndex);
    	Optional.ofNullable(getCellRect(viewRowIndex, 0, true)).ifPresent(this::scrollRectToVisible);
		return viewRowIndex;
	}

	/**
	 * Like the methods below, this forwards to the model, which holds the instances, their change
	 * states and the data state listeners.
	 */
	@Override
	public GroupInstance deleteGroupInstance(GroupInstance groupInstance) {
		return getModel().deleteGroupInstance(groupInstance);
	}

	@Override
	public void removeGroupInstance(GroupInstance groupInstance) {
		getModel().removeGroupInstance(groupInstance);
	}

	@Override
	public NetObjects getNetObjects() {
		return getModel().getNetObjects();
	}

	@Override
	public void addNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
		getModel().addNetObjectDataStateListener(netObjectDataStateListener);
	}

	@Override
	public void removeNetObjectDataStateListener(NetObjectDataStateListener netObjectDataStateListener) {
		getModel().removeNetObjectDataStateListener(netObjectDataStateListener);
	}

	@Override
	public void clearChangedData() {
		getModel().clearChangedData();
	}

	@Override
	public DataState getDataState(NetObject netObject) {
		return getModel().getDataState(netObject);
	}

	@Override
	public GroupInstance[] getChangedNetObjects(DataState dataState) {
		return getModel().getChangedNetObjects(dataState);
	}

	@Override
	public IfcaDatabase getDatabase() {
		return getModel().getDatabase();
	}

	@Override
	public VetoableListSelectionModel getSelectionModel() {
		return (VetoableListSelectionModel)super.getSelectionModel();
	}

	@Override
	public GroupInstanceTableModel getModel() {
		return (GroupInstanceTableModel)super.getModel();
	}
}
