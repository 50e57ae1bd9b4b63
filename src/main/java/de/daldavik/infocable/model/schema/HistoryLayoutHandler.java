/*
 * Extends the single-current-layout handler with a history of at most five earlier layouts, keyed
 * by selection in insertion order. Each setNewLayout moves the replaced layout into the history
 * and removes the new layout's selection from it, so a selection is not kept both as current and
 * as history. getLayout and getTimeStamp check the current layout first and fall back to the
 * history, and apply visits both. Every history change notifies the registered listeners with the
 * new history size.
 */
package de.daldavik.infocable.model.schema;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class HistoryLayoutHandler<S extends Selection, L extends Layout> extends TimedLayoutHandler<S, L> {
	private static final int CAPACITY = 5; // nur die letzten CAPACITY Layouts werden "aufgehoben"

	private LinkedHashMap<S, TimedLayout<S, L>> layoutMap;
	private HistoryLayoutListenerSupport historyListenerSupport;

	public HistoryLayoutHandler() {
		layoutMap = new LinkedHashMap<S, TimedLayout<S, L>>(2);
	}

	@Override
	public void setNewLayout(L newLayout, LocalDateTime timeStamp) {
		// The old layout and its timestamp must be read before super replaces them.
		Optional<L> oldLayout = getCurrentLayout();
		LocalDateTime oldTimeStamp = getCurrentTimeStamp();
		super.setNewLayout(newLayout, timeStamp);
		Optional<L> currentLayout = getCurrentLayout();
		// Removing the new layout's selection keeps it out of the history while it is current.
		if (currentLayout.isPresent()) {
			removeLayout(currentLayout.get());
		}
		addLayout(oldLayout.orElse(null), oldTimeStamp);
	}

	private boolean addLayout(L layout, LocalDateTime timeStamp) {
		boolean added = false;
		L currentLayout = getCurrentLayout().orElse(null);
		// Skips null, the layout that is already current (same instance) and layouts still
		// loading; capacity is checked only on this path.
		if (layout != null && currentLayout != layout && !layout.isLoading()) {
			S selection = layout.getSelection();
			if (selection != null) {
				selection.close();
				boolean add = true;
				if (currentLayout != null) {
					// Example: if the current layout B has a selection equal to A's, A is dropped
					// instead of being stored as history.
					add = !selection.equals(currentLayout.getSelection());
				}
				// Removing before re-adding moves a selection to the end, because a plain put on a
				// LinkedHashMap keeps an existing key's first position.
				removeFromMap(selection);
				// A layout without content still loses its old entry but is not stored again.
				if (add && layout.hasLayout()) {
					addToMap(layout, timeStamp);
					added = true;
				}
			}
			checkCapacity();
		}
		return added;
	}

	private void removeLayout(L layout) {
		removeFromMap(layout.getSelection());
	}

	private void checkCapacity() {
		// Evicts the oldest entries first; with six entries A to F, A is removed and listeners
		// receive 5.
		while (layoutMap.size() > CAPACITY) {
			removeFromMap(layoutMap.keySet().iterator().next());
		}
	}

	private void removeFromMap(S selection) {
		layoutMap.remove(selection);
		// Fires even when the selection was not in the map.
		getHistoryListenerSupport().fireHistoryChanged(layoutMap.size());
	}

	private void addToMap(L l, LocalDateTime timeStamp) {
		layoutMap.put(l.getSelection(), new TimedLayout<S, L>(l, timeStamp));
		getHistoryListenerSupport().fireHistoryChanged(layoutMap.size());
	}

	@Override
	public Optional<L> getLayout(S selection) {
		Optional<L> layout = super.getLayout(selection);
		if (!layout.isPresent()) {
			// A history entry whose layout was cleared yields empty here.
			layout = getTimedLayout(selection).map(tl -> tl.getLayout()).orElse(Optional.empty());
		}
		return layout;
	}

	@Override
	public LocalDateTime getTimeStamp(S s) {
		LocalDateTime time = super.getTimeStamp(s);
		if (time == null) {
			// The history timestamp survives clear, which drops only the layout.
			time = getTimedLayout(s).map(tl -> tl.getTimeStamp()).orElse(null);
		}
		return time;
	}

	@Override
	public Collection<S> getLastSelections() {
		// Returns a copy in insertion order, oldest first, without the current selection.
		Collection<S> selections = new ArrayList<S>(2);
		selections.addAll(layoutMap.keySet());
		return selections;
	}

	@Override
	public void clear(S selection) {
		super.clear(selection);
		// Keeps the history entry and its timestamp; only the stored layout is dropped.
		getTimedLayout(selection).ifPresent(TimedLayout::resetLayout);
	}

	@Override
	public void reset() {
		super.reset();
		layoutMap = new LinkedHashMap<S, TimedLayout<S, L>>(2);
		// Listeners receive 0.
		getHistoryListenerSupport().fireHistoryChanged(layoutMap.size());
	}

	@Override
	public void apply(Consumer<? super L> consumer) {
		// Visits the current layout first, then the history layouts oldest first, skipping cleared
		// ones.
		super.apply(consumer);
		layoutMap //
			.values() //
			.stream() //
			.filter(l -> l.getLayout().isPresent()) //
			.map(l -> l.getLayout().get()) //
			.forEach(consumer);
	}

	private Optional<TimedLayout<S, L>> getTimedLayout(S selection) {
		return Optional.ofNullable(layoutMap.get(selection));
	}

	public void addLayoutHistoryListener(HistoryLayoutListener historyListener) {
		getHistoryListenerSupport().addHistoryLayoutListener(historyListener);
	}

	public void removeLayoutHistoryListener(HistoryLayoutListener historyListener) {
		getHistoryListenerSupport().removeHistoryLayoutListener(historyListener);
	}

	private HistoryLayoutListenerSupport getHistoryListenerSupport() {
		// Created lazily on first use.
		if (Objects.isNull(historyListenerSupport)) {
			historyListenerSupport = new HistoryLayoutListenerSupport();
		}
		return historyListenerSupport;
	}

}
