/*
 * Keeps an ordered set of history listeners, created lazily, and passes each the new history
 * length when notified.
 */
package de.daldavik.infocable.model.schema;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;

class HistoryLayoutListenerSupport {
	private Collection<HistoryLayoutListener> layoutHistoryListeners;

	void addHistoryLayoutListener(HistoryLayoutListener historyListener) {
		// The set keeps registration order, and a listener already present is not added twice.
		if (!getLayoutHistoryListeners().contains(historyListener)) {
			getLayoutHistoryListeners().add(historyListener);
		}
	}

	void removeHistoryLayoutListener(HistoryLayoutListener historyListener) {
		getLayoutHistoryListeners().remove(historyListener);
	}

	void fireHistoryChanged(int newHistoryLength) {
		// Iterating over an array copy lets a listener add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (HistoryLayoutListener historyListener : getListeners()) {
			historyListener.layoutHistoryChanged(newHistoryLength);
		}
	}

	private HistoryLayoutListener[] getListeners() {
		return getLayoutHistoryListeners().toArray(new HistoryLayoutListener[getLayoutHistoryListeners().size()]);
	}

	private Collection<HistoryLayoutListener> getLayoutHistoryListeners() {
		if (Objects.isNull(layoutHistoryListeners)) {
			layoutHistoryListeners = new LinkedHashSet<HistoryLayoutListener>(2);
		}
		return layoutHistoryListeners;
	}
}
