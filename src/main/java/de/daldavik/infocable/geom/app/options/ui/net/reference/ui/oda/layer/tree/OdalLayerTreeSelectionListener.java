/*
 * Once a list selection change has settled, passes the lowest index within the event's changed
 * range that is still selected to a consumer, or -1 if none of those rows is still selected.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree;

import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A class that responds to row selection changes.
 */
class OdalLayerTreeSelectionListener implements ListSelectionListener {

	private final Consumer<Integer> selectedRowConsumer;

	/**
	 * Constructor.
	 *
	 * @param selectedRowConsumer A {@link Consumer} to consume the selected row index.
	 */
	OdalLayerTreeSelectionListener(final Consumer<Integer> selectedRowConsumer) {
		this.selectedRowConsumer = selectedRowConsumer;
	}

	@Override
	public void valueChanged(final ListSelectionEvent evt) {
		// Intermediate events, e.g. during a mouse drag, are skipped, so the consumer runs once
		// per finished change.
		if (!evt.getValueIsAdjusting()) {
			final int selectedRowIndex = getSelectedIndex(evt);
			selectedRowConsumer.accept(selectedRowIndex);
		}
	}

	private int getSelectedIndex(final ListSelectionEvent evt) {
		// The event range spans rows whose state may have changed; e.g. moving the selection from
		// row 2 to row 5 gives the range 2..5 and the result 5, because row 2 is no longer
		// selected.
		return IntStream.range(evt.getFirstIndex(), evt.getLastIndex() + 1) //
				.filter(((ListSelectionModel) evt.getSource())::isSelectedIndex) //
				.findFirst() //
				.orElse(-1);
	}

}
