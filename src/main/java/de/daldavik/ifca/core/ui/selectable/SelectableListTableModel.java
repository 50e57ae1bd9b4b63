package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.cafm.ui.table.AbstractListTableModel;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SelectableListTableModel<T> extends AbstractListTableModel<T> {

	private static final long serialVersionUID = 1L;

	public SelectableListTableModel(ListModel<T> listModel) {
		// A single unnamed column; the table header is removed anyway.
		this.setColumnIdentifiers(new String[] { "" });
		addListModelData(listModel);
		// The model stays subscribed to the list model for its lifetime.
		listModel.addListDataListener(new SelectableListTableModelListDataListener());
	}

	/**
	 * replaces the content of the table model with the elements of the list model
	 * @param listModel
	 */
	public void addListModelData(ListModel<T> listModel) {
		addListData(IntStream.range(0, listModel.getSize()).mapToObj(listModel::getElementAt).collect(Collectors.toList()));
	}

	/**
	 * replaces the content of the delegate with the given data
	 * @param listData
	 */
	public void addListData(Collection<T> listData) {
		// Clearing and refilling makes every call a full replacement, never an append, despite the
		// name.
		this.getDelegate().clear();
		listData.forEach(this.getDelegate()::add);
		fireTableDataChanged();
	}

	/**
	 * returns object in question
	 */
	@Override
	public Object getValue(T t, int columnIndex) {
		// The element itself is the cell value; the renderer derives text and icon from it.
		return t;
	}

	/**
	 * do nothing
	 */
	@Override
	public void setValue(T t, int columnIndex, Object aValue) {
		// Cells are read-only in effect; edits are discarded.
		;
	}

	/**
	 * reloads the table data on every change of the list model
	 */
	private final class SelectableListTableModelListDataListener implements ListDataListener {

		/**
		 * {@inheritDoc}
		 * 
		 * @see ListDataListener#intervalAdded(ListDataEvent)
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void intervalAdded(ListDataEvent e) {
			// Any change, however small, reloads the whole list, so the current selection may be
			// lost.
			SelectableListTableModel.this.addListModelData((ListModel<T>) e.getSource());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see ListDataListener#intervalRemoved(ListDataEvent)
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void intervalRemoved(ListDataEvent e) {
			SelectableListTableModel.this.addListModelData((ListModel<T>) e.getSource());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see ListDataListener#contentsChanged(ListDataEvent)
		 */
		@Override
		@SuppressWarnings("unchecked")
		public void contentsChanged(ListDataEvent e) {
			SelectableListTableModel.this.addListModelData((ListModel<T>) e.getSource());
		}

	}

}
