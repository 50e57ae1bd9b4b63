package de.daldavik.infocable.model.schema;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Holds the current layout and, in implementations that support it, earlier layouts for each
 * selection.
 */
public interface LayoutHandler<S extends Selection, L extends Layout> {

	Optional<S> getCurrentSelection();

	Optional<L> getCurrentLayout();

	void setNewLayout(L newLayout, LocalDateTime timeStamp);

	/**
	 * entfernt alle gespeicherten L
	 */
	void reset();

	/**
	 * wenn selection aktuell ist - setzt L auf null.
	 */
	void clear(S selection);

	/**
	 * führt die consumer für alle L aus, die gespeichert sind.
	 */
	void apply(Consumer<? super L> consumer);

	/**
	 * liefert die im Speicher befindlichen Selection in der Reihenfolge ihrer Nutzung - zuletzt benutzte zuletzt.
	 */
	Collection<S> getLastSelections();

	/**
	 * liefert den letzten Zeitstempel, mit dem das L zu der Selection gesetzt wurde.
	 */
	LocalDateTime getTimeStamp(S selection);

	/**
	 * liefert das L zur Selection (das zuletzt mit dieser Selection verwendet wurde), wenn es gespeichert ist.
	 */
	Optional<L> getLayout(S selection);

}
