/*
 * Bridges database connection events to the update and reset callbacks. One lazily created
 * planning-property listener calls update on each non-null new value. The constructor and
 * databaseConnect register it, and the constructor also updates at once if already connected.
 * databaseDisconnect runs reset, then unregisters it. Every registration casts the database to
 * IfcaDatabase.
 */
package de.daldavik.infocable.modules.gruppen.core.database;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.util.function.Reset;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;

import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

/**
 * Ruft bei Planungsänderungen in der Datenbank {@code update} und beim Trennen
 * der Datenbank {@code reset} auf.
 * 
 */
public class GroupInstanceDatabaseListener implements DatabaseListener {

	private final Update update;
	private final Reset reset;

	private PropertyChangeListener planningPropertyChangeListener;

	/**
	 * Konstruktor.
	 * 
	 * @param db
	 * @param update
	 * @param reset
	 */
	public GroupInstanceDatabaseListener(Database db, Update update, Reset reset) {
		// A null callback becomes a no-op, so later calls need no null check.
		this.update = Optional.ofNullable(update).orElse(() -> {
		});
		this.reset = Optional.ofNullable(reset).orElse(() -> {
		});
		if (db.isConnected()) {
			((IfcaDatabase) db).addPropertyChangeListener("OprDatabase.Planning", getPlanningPropertyChangeListener());
			this.update.update();
		}
	}

	private PropertyChangeListener getPlanningPropertyChangeListener() {
		// Reusing one cached instance lets removal at disconnect match the listener that was
		// added.
		if (Objects.isNull(planningPropertyChangeListener)) {
			planningPropertyChangeListener = evt -> {
				// Events with a null new value or another property name are ignored.
				if (Objects.nonNull(evt.getNewValue()) && Objects.equals("OprDatabase.Planning", evt.getPropertyName())) {
					update.update();
				}
			};
		}
		return planningPropertyChangeListener;
	}

	@Override
	public void databaseConnect(Database db) {
		((IfcaDatabase) db).addPropertyChangeListener("OprDatabase.Planning", getPlanningPropertyChangeListener());
	}

	@Override
	public void databaseDisconnect(Database db) {
		reset.reset();
		((IfcaDatabase) db).removePropertyChangeListener("OprDatabase.Planning", getPlanningPropertyChangeListener());
	}
}
