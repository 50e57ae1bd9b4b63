/*
 * Collects CraftObject instances without duplicates and forwards craft additions and removals to
 * all registered objects at once.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.craft.CraftObject;

import java.util.ArrayList;
import java.util.Collection;

public class CraftObjectFactory extends IfcaFactory {

    private final Collection<CraftObject> craftObjects;

    public CraftObjectFactory(IfcaDatabase database) {
        super(database);
        craftObjects = new ArrayList<>(2);
    }

    @Override
    protected void clear() {
        craftObjects.clear();
    }

    public void addCraftObject(CraftObject craftObject) {
        // Duplicates are detected with equals through a linear scan of the list.
        if (!craftObjects.contains(craftObject)) {
            craftObjects.add(craftObject);
        }
    }

    public void addCraft(Craft... craft) {
        // The varargs array is handed unchanged to each registered object.
        craftObjects.stream().forEach((so) -> {
            so.addCraft(craft);
        });
    }

    public void removeCraft(Craft... craft) {
        craftObjects.stream().forEach((so) -> {
            so.removeCraft(craft);
        });
    }

}
