package de.daldavik.infocable.model.craft;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.factory.CraftObjectFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;

import java.util.Objects;

/**
 * Craft (Gewerk, table GEWERKE). Objects bound to a craft are registered with the
 * {@link CraftObjectFactory} of the craft's database. Identity and hash rest on the id alone.
 */
public class Craft {

    private final long id;
    private final String shortName;
    private final String name;
    private final String description;
    private final IfcaDatabase database;

    public Craft(long id, String shortName, String name, String description, IfcaDatabase database) {
        this.id = id;
        this.shortName = shortName;
        this.name = name;
        this.description = description;
        this.database = database;
    }

    public long getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public String getName() {
        return name;
    }

    /**
     * Registers an object that has been bound to this craft; a craft without database keeps no
     * objects.
     */
    public void addCraftObject(CraftObject craftObject) {
        // Without a database there is no factory to ask, so the object is dropped rather than
        // registered, and no error is raised.
        if (Objects.nonNull(database)) {
            // The factory is fetched on every call for this craft's own database, so crafts of
            // different databases register with different factories.
            IfcaFactory.getFactory(database, CraftObjectFactory.class).addCraftObject(craftObject);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal by id alone; names, description and database are not compared.
        return obj instanceof Craft && ((Craft) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [id=" + id + ", shortName=" + shortName + ", name=" + name + "]";
    }
}
