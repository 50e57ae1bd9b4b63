/*
 * Runs a given Update whenever the database reports a non-null new value for the
 * "OprDatabase.Planning" property. The planning listener is added on each connect and removed on
 * each disconnect. If the database is already connected when this object is built, the listener is
 * added at once and the update runs one time.
 */
package de.daldavik.infocable.modules.searchx.ui;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

public class SearchXDatabaseListener implements DatabaseListener {


    private final Update update;
    private PropertyChangeListener planningPropertyChangeListener;

    public SearchXDatabaseListener(final Database db, final Update u) {
        super();
        update = u;
        // An already connected database gets the listener and one immediate update here, because
        // this object only adds it itself through databaseConnect.
        if (db.isConnected()) {
            ((IfcaDatabase) db).addPropertyChangeListener("OprDatabase.Planning", getPlanningPropertyChangeListener());
            u.update();
        }
    }

    private PropertyChangeListener getPlanningPropertyChangeListener() {
        // Created once and then reused, so the exact instance added on connect is the one passed
        // to removePropertyChangeListener on disconnect.
        if (Objects.isNull(planningPropertyChangeListener)) {
            planningPropertyChangeListener = (final PropertyChangeEvent evt) -> {
                // Events whose new value is null are ignored and do not trigger the update.
                if (Objects.nonNull(evt.getNewValue()) && Objects.equals("OprDatabase.Planning", evt.getPropertyName())) {
                    update.update();
                }
            };
        }
        return planningPropertyChangeListener;
    }

    @Override
    public void databaseConnect(final Database db) {
        ((IfcaDatabase) db).addPropertyChangeListener("OprDatabase.Planning", getPlanningPropertyChangeListener());
    }

    @Override
    public void databaseDisconnect(final Database db) {
        ((IfcaDatabase) db).removePropertyChangeListener("OprDatabase.Planning", getPlanningPropertyChangeListener());
    }

}
