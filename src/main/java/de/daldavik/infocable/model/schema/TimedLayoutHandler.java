/*
 * Holds at most one current layout with its timestamp, wrapped in an Optional. Queries about a
 * selection answer only when it equals the current one. clear empties the layout but keeps its
 * selection and timestamp, so getCurrentSelection stays present while getCurrentLayout is empty.
 */
package de.daldavik.infocable.model.schema;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

public class TimedLayoutHandler<S extends Selection, L extends Layout> implements LayoutHandler<S, L> {
	private Optional<TimedLayout<S, L>> optionalTimedLayout = Optional.empty();

	@Override
	public Optional<L> getCurrentLayout() {
		return optionalTimedLayout.map(TimedLayout::getLayout).orElse(Optional.empty());
	}

	@Override
	public Optional<S> getCurrentSelection() {
		return optionalTimedLayout.map(TimedLayout::getSelection);
	}

	@Override
	public void setNewLayout(L layout, LocalDateTime timeStamp) {
		// A null layout leaves no current entry.
		optionalTimedLayout = Optional //
			.ofNullable(layout) //
			.map(l -> new TimedLayout<S, L>(l, timeStamp));
	}

	@Override
	public void reset() {
		optionalTimedLayout = Optional.empty();
	}

	@Override
	public void clear(S selection) {
		if (isCurrentSelection(selection)) {
			optionalTimedLayout.get().resetLayout();
		}
	}

	@Override
	public void apply(Consumer<? super L> consumer) {
		optionalTimedLayout.ifPresent(timedLayout -> timedLayout.getLayout().ifPresent(consumer));
	}

	@Override
	public Collection<S> getLastSelections() {
		// This level keeps no history, so the list is always empty.
		return new ArrayList<S>(2);
	}

	@Override
	public LocalDateTime getTimeStamp(S selection) {
		if (isCurrentSelection(selection)) {
			return optionalTimedLayout.get().getTimeStamp();
		}
		// Returns null, not an empty value, for any other selection.
		return null;
	}

	@Override
	public Optional<L> getLayout(S selection) {
		if (isCurrentSelection(selection)) {
			return optionalTimedLayout.get().getLayout();
		}
		return Optional.empty();
	}

	protected LocalDateTime getCurrentTimeStamp() {
		return optionalTimedLayout.map(TimedLayout::getTimeStamp).orElse(null);
	}

	private boolean isCurrentSelection(S selection) {
		// Uses equals against the selection captured when the layout was set.
		return optionalTimedLayout.isPresent() && optionalTimedLayout.get().getSelection().equals(selection);
	}

}
