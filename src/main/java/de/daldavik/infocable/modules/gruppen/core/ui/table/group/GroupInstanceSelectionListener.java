/*
 * Turns table selection changes into one selected group instance for a consumer. Events are
 * ignored while the selection is still adjusting. Only the two ends of the changed range are
 * checked, the first index before the last.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.infocable.model.instance.group.GroupInstance;

import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GroupInstanceSelectionListener implements ListSelectionListener {

	private static final BiPredicate<ListSelectionEvent, Integer> SELECTED =
			(evt, index) -> ((ListSelectionModel)evt.getSource()).isSelectedIndex(index);
	/**
	 * Receives indices from the selection model. For a JTable these are view rows, so the function
	 * must map them to instances.
	 */
	private final Function<Integer, GroupInstance> getGroupInstanceAt;
	private final Consumer<GroupInstance> selectedGroupInstanceConsumer;

	public GroupInstanceSelectionListener(Function<Integer, GroupInstance> getGroupInstanceAt,
			Consumer<GroupInstance> selectedGroupInstanceConsumer) {
				this.getGroupInstanceAt = getGroupInstanceAt;
				this.selectedGroupInstanceConsumer = selectedGroupInstanceConsumer;
	}

	@Override
	public void valueChanged(ListSelectionEvent evt) {
		if (!evt.getValueIsAdjusting()) {
			selectedGroupInstanceConsumer.accept(getSelectedGroupInstance(evt));
		}
	}

	private GroupInstance getSelectedGroupInstance(ListSelectionEvent evt) {
		// Example: moving the selection from row 2 to row 5 gives a first index of 2 and a last
		// index of 5. Row 2 is no longer selected but row 5 is, so the instance at row 5 is passed
		// on. If neither end is selected, the consumer receives null.
		if (SELECTED.test(evt, evt.getFirstIndex())) {
			return getGroupInstanceAt.apply(evt.getFirstIndex());
		} else if (evt.getLastIndex() != evt.getFirstIndex() && SELECTED.test(evt, evt.getLastIndex())) {
			return getGroupInstanceAt.apply(evt.getLastIndex());
		}
		return null;
	}

}
