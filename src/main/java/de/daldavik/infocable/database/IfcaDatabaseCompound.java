/*
 * Supplies the database to parts of the running application: the default getDatabase returns the
 * application singleton's database when that singleton implements this interface, otherwise null.
 */
package de.daldavik.infocable.database;

import de.daldavik.core.app.Application;
import de.daldavik.core.database.DatabaseCompound;

import java.util.Optional;

public interface IfcaDatabaseCompound extends DatabaseCompound<IfcaDatabase> {

    @Override
    default IfcaDatabase getDatabase(){
        return Optional.ofNullable(Application.getInstance())
                .filter(IfcaDatabaseCompound.class::isInstance)
                .map(IfcaDatabaseCompound.class::cast)
                .map(IfcaDatabaseCompound::getDatabase)
                .orElse(null);
    }

}
