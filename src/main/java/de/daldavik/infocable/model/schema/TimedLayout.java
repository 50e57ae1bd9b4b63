/*
 * Pairs a layout with the time it was set and keeps the layout's selection from construction, so
 * the selection survives resetLayout.
 */
package de.daldavik.infocable.model.schema;

import java.time.LocalDateTime;
import java.util.Optional;

public class TimedLayout<S extends Selection, L extends Layout> {

	private L layout;
	private final S selection;
	private final LocalDateTime timeStamp;

	public TimedLayout(L layout, LocalDateTime timeStamp) {
		this.layout = layout;
		// A null layout throws a NullPointerException here.
		selection = layout.getSelection();
		this.timeStamp = timeStamp;
	}

	public void resetLayout() {
		layout = null;
	}

	public LocalDateTime getTimeStamp() {
		return timeStamp;
	}

	public Optional<L> getLayout() {
		return Optional.ofNullable(layout);
	}

	public S getSelection() {
		return selection;
	}
}
