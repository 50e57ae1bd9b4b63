package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.table.Table;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * Panel with a filter text field above a one-column table of list elements, shown in a modal
 * selection dialog; getValue and getValues block until the dialog closes.
 */
public class JSelectableList<T> extends JPanel {

	private static final long									serialVersionUID						= 1L;

	private final MouseListener									selectableTableMouseListener			= new MouseAdapter() {

		/**
		 * A double click with the left mouse button on a selected row confirms the dialog.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			// Requiring a selected row stops a double click on empty viewport space from
			// confirming with nothing chosen.
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1 && ((JTable) e.getSource()).getSelectedRow() >= 0) {
				selectableDialog.setActionType(ActionType.OK);
			}
		}

	};

	private final SelectableListTable							selectableTable;

	private final JSelectableDialog								selectableDialog;

	public JSelectableList(Component ownerComponent, ListModel<T> listModel, ActionType selectableDialogCloseAction) {
		this(ownerComponent, listModel, new DefaultSelectableRenderer<T>(), selectableDialogCloseAction);
	}

	public JSelectableList(Component ownerComponent, Collection<T> data, AbstractSelectableRenderer<T> selectableRenderer,
					ActionType selectableDialogCloseAction) {
		// A null collection yields an empty model, so the table is always built on a non-null list
		// model.
		this(ownerComponent, Optional.ofNullable(data).map(c -> {
			DefaultListModel<T> listModel = new DefaultListModel<>();
			c.forEach(listModel::addElement);
			return listModel;
		}).orElse(new DefaultListModel<>()), selectableRenderer, selectableDialogCloseAction);
	}

	public JSelectableList(Component ownerComponent, Collection<T> data, AbstractSelectableRenderer<T> selectableRenderer,
					ActionType selectableDialogCloseAction, int selectableListTableSelectionMode) {
		this(ownerComponent, data, selectableRenderer, selectableDialogCloseAction);
		// Runs after the delegated constructor, so the table already exists; the mode overrides
		// the table's default selection mode.
		this.selectableTable.setSelectionMode(selectableListTableSelectionMode);
	}

	public JSelectableList(Component ownerComponent, ListModel<T> listModel, AbstractSelectableRenderer<T> selectableRenderer,
					ActionType selectableDialogCloseAction) {
		super(new RiverLayout(5, 5));
		// The table must exist before the dialog is created and initUi runs, since both use this
		// panel and its table.
		this.selectableTable = createSelectableTable(listModel, selectableRenderer);
		this.selectableDialog = JSelectableDialog.createSelectableDialog(ownerComponent, this, selectableDialogCloseAction);
		initUi();
	}

	private void initUi() {
		add("hfill", createSelectableFilterTextPanel());
		this.selectableTable.addMouseListener(selectableTableMouseListener);
		add("br hfill vfill", new JScrollPane(this.selectableTable));
	}

	private BasicWildcardTextPanel createSelectableFilterTextPanel() {
		// Every new pattern from the text panel replaces the table's row filter; the 25 is passed
		// through unchanged.
		return new BasicWildcardTextPanel(25, regexPattern -> {
			selectableTable.filterRegexPattern(regexPattern);
		});
	}

	private SelectableListTable createSelectableTable(ListModel<T> listModel, AbstractSelectableRenderer<T> selectableRenderer) {
		final SelectableListTableModel<T> tableModel = new SelectableListTableModel<>(listModel);
		final SelectableListTable table = new SelectableListTable(tableModel);
		table.getColumnModel().getColumn(0).setCellRenderer(selectableRenderer);
		return table;
	}

	public Table getTable() {
		return this.selectableTable;
	}

	/**
	 * Selects the first row whose value compares equal to {@code t}, or the first row if there is none.
	 */
	@SuppressWarnings("unchecked")
	public void preSelect(T t, Comparator<T> cmp) {
		if (Objects.nonNull(t) && selectableTable.getRowCount() > 0) {
			// Row indices here are view indices, so only rows passing the current filter are
			// searched. With no match, or a cmp mismatch, row 0 is selected; an empty table
			// is skipped. A null t leaves the selection untouched.
			final int rowToSelect = IntStream.range(0, selectableTable.getRowCount()).filter(row -> cmp.compare(t, (T) selectableTable.getValueAt(row, 0)) == 0).findFirst().orElse(0);
			selectableTable.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
			selectableTable.scrollRectToVisible(selectableTable.getCellRect(rowToSelect, 0, true));
		}
	}

	/**
	 * Shows the selection dialog containing the table.
	 * @param titel Titel der Dialogbox
	 * @param icon ein Bild als Titelsymbol für die Dialogbox
	 * @param locationOnScreen the location so that the dialog will be pops up
	 * @return das selektierte Element oder {@code null} bei Abbruch
	 */
	@SuppressWarnings("unchecked")
	public T getValue(String titel, Icon icon, Point locationOnScreen) {
		initSelectableDialog(titel, icon, locationOnScreen);
		// Blocks until the dialog is closed, assuming the dialog is modal; the action type is read
		// afterwards.
		selectableDialog.setVisible(true);
		if (Objects.equals(selectableDialog.getActionType(), ActionType.OK)) {
			final int row = selectableTable.getSelectedRow();
			if (row >= 0) {
				// The row is a view index, so getValueAt returns the element shown at that
				// position after sorting and filtering.
				return (T) selectableTable.getValueAt(row, 0);
			}
		}
		return null;
	}

	/**
	 * Shows the selection dialog containing the table.
	 * @param titel Titel der Dialogbox
	 * @param icon ein Bild als Titelsymbol für die Dialogbox
	 * @param locationOnScreen the location so that the dialog will be pops up
	 * @return Liste der selektierten Element oder {@code null} bei Abbruch bzw. keine Selektion
	 */
	@SuppressWarnings("unchecked")
	public List<T> getValues(String titel, Icon icon, Point locationOnScreen) {
		initSelectableDialog(titel, icon, locationOnScreen);
		selectableDialog.setVisible(true);
		if (Objects.equals(selectableDialog.getActionType(), ActionType.OK)) {
			if (selectableTable.getSelectedRowCount() > 0) {
				// Values come in view order; an OK with no selection returns null, never an empty
				// list.
				final List<T> values = new ArrayList<>(2);
				final int[] rows = selectableTable.getSelectedRows();
				IntStream.of(rows).filter(row -> row >= 0).forEach(row -> values.add((T) selectableTable.getValueAt(row, 0)));
				return values;
			}
		}
		return null;
	}

	private void initSelectableDialog(String titel, Icon icon, Point locationOnScreen) {
		selectableDialog.setTitle(titel);
		selectableDialog.setIconImage(ImgUtil.getImage(icon));
		selectableDialog.setLocation(locationOnScreen);
	}

	private static final class DefaultSelectableRenderer<T> extends AbstractSelectableRenderer<T> {

		@Override
		public String getText(Object value) {
			if (Objects.nonNull(value)) {
				return value.toString();
			}
			return null;
		}

		@Override
		public String getToolTipText(Object value) {
			return getText(value);
		}

		@Override
		public Icon getIcon(Object value) {
			return null;
		}

	}

}
