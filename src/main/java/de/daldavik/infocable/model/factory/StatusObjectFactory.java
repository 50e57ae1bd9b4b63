/*
 * Registers StatusObjects and sends status changes to all of them at once. addStatusObject skips
 * an object already present by equals, so each object is reached once per broadcast. addStatus and
 * removeStatus pass the same varargs array to every registered object, so objects registered later
 * do not receive statuses added earlier.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;

import java.util.ArrayList;
import java.util.Collection;

public class StatusObjectFactory extends IfcaFactory {

    public StatusObjectFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        this.statusObjects.clear();
    }

    private final Collection<StatusObject> statusObjects = new ArrayList<>(2);

    public void addStatusObject(final StatusObject statusObject) {
        if (!this.statusObjects.contains(statusObject)) {
            this.statusObjects.add(statusObject);
        }
    }

    public void addStatus(final Status... status) {
        this.statusObjects.stream()
                          .forEach(so -> so.addStatus(status));
    }

    public void removeStatus(final Status... status) {
        this.statusObjects.stream()
                          .forEach(so -> so.removeStatus(status));
    }

}
