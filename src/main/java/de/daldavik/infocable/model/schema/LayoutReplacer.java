/*
 * Rebuilds a layout handler after net objects are deleted or a full clear is requested. It
 * snapshots the stored selections, their timestamps and layouts, resets the handler, and replays
 * the surviving layouts. Dummy layouts replace those whose selection lost objects or is being
 * cleared. Finally the current selection is laid out again. Subclasses decide which selections can
 * have a layout, how objects are removed, how dummies are built and how layout runs.
 */
package de.daldavik.infocable.model.schema;

import de.daldavik.infocable.model.core.NetObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class LayoutReplacer<S extends Selection, L extends Layout> {

	public Map<S, LocalDateTime> getLastSelections(LayoutHandler<S, L> handler) {
		Map<S, LocalDateTime> timeStamps = new HashMap<S, LocalDateTime>(2);
		handler.getLastSelections().forEach(s -> {
			timeStamps.put(s, handler.getTimeStamp(s));
		});
		return timeStamps;
	}

	public void clear(LayoutHandler<S, L> handler, boolean clear, List<NetObject> deletedNetObjects) {
		Optional<L> current = handler.getCurrentLayout();
		// The current selection is compared by identity in the loop below.
		S currentSel = current.<S> map(l -> l.getSelection()).orElse(null);
		Map<S, LocalDateTime> lastSelections = getLastSelections(handler);
		Map<L, LocalDateTime> newLayouts = new HashMap<L, LocalDateTime>(2);
		List<S> clearList = new ArrayList<S>(2);
		Map<S, L> layoutMap = new HashMap<S, L>(2);
		// Layouts must be read before reset discards them.
		for (S sel : lastSelections.keySet()) {
			layoutMap.put(sel, handler.getLayout(sel).orElse(null));
		}
		handler.reset();
		// Replay order follows HashMap iteration, not the earlier history order; the timestamps
		// are kept.
		for (Map.Entry<S, LocalDateTime> selEntry : lastSelections.entrySet()) {
			S sel = selEntry.getKey();
			LocalDateTime timeStamp = selEntry.getValue();
			// The current selection is skipped here and handled after the replay.
			if (sel != currentSel) {
				L layout = layoutMap.get(sel);
				// removeNetObjects is left of the ||, so objects are removed even when clear is
				// true.
				boolean selClear = removeNetObjects(sel, deletedNetObjects) || clear;
				if (canHaveLayout(sel)) {
					// nicht current-selection
					if (layout == null || selClear) {
						// Dummies go into clearList so that their layouts are reset after the
						// replay.
						layout = createDummyLayout(sel);
						clearList.add(sel);
					}
					newLayouts.put(layout, timeStamp);
				}
			}
		}
		replace(handler, newLayouts, clearList);
		if (currentSel != null) {
			boolean selClear = removeNetObjects(currentSel, deletedNetObjects) || clear;
			if (!canHaveLayout(currentSel)) {
				// A current selection that cannot have a layout is passed to doLayout as null.
				currentSel = null;
			} else if (selClear) {
				// current layout deleted
				current = Optional.empty();
			}
		}
		// jetzt doLayout auf der currentSelection
		doLayout(currentSel, current.orElse(null));
	}

	protected boolean removeNetObjects(S selection, List<? extends Object> deletedObjects) {
		boolean clear = false;
		for (Object del : deletedObjects) {
			// The call is on the left, so every deleted object is passed on; an empty list returns
			// false.
			clear = removeNetObject(selection, del) || clear;
		}
		return clear;
	}

	protected abstract L createDummyLayout(S selection);

	protected abstract boolean canHaveLayout(S selection);

	protected abstract boolean removeNetObject(S selection, Object deletedObject);

	protected abstract void doLayout(S next, L current);

	protected void replace(LayoutHandler<S, L> handler, Map<L, LocalDateTime> newLayouts, List<S> toClear) {
		reset(handler, newLayouts);
		// With the history handler, this pushes the last replayed layout into the history and
		// leaves no current layout.
		handler.setNewLayout(null, null);
		toClear.forEach(s -> handler.clear(s));
	}

	protected void reset(LayoutHandler<S, L> handler, Map<L, LocalDateTime> newLayouts) {
		handler.reset();
		for (Map.Entry<L, LocalDateTime> e : newLayouts.entrySet()) {
			handler.setNewLayout(e.getKey(), e.getValue());
		}
	}

}
