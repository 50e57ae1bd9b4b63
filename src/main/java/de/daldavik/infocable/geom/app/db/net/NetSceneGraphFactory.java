/*
 * Caches, per catalog object, its structure and all ancestor structures, ordered from the topmost
 * parent down, in a map that is created lazily and emptied by clear. getStructureHierarchy returns
 * null for an uncached object; createStructureHierarchy builds the list and stores it.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.IfcaFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class NetSceneGraphFactory extends IfcaFactory {
	private Map<CatalogObject, List<Object>> catalogObjectHierarchyMap;
	
	public NetSceneGraphFactory(IfcaDatabase database) {
		super(database);
	}

	@Override
	protected void clear() {
		// Keeps the map, emptying it only if it was already created.
		Optional.ofNullable(catalogObjectHierarchyMap).ifPresent(Map::clear);
	}
	
	List<Object> getStructureHierarchy(CatalogObject catalogObject) {
		return getModelHierarchyMap().get(catalogObject);
	}
	
	List<Object> createStructureHierarchy(CatalogObject catalogObject) {
		final List<Object> structures = new ArrayList<>(2);
		// Richtung: CatalogObject --> ... --> Finish
		for (Structure structure = catalogObject.getStructure(); Objects.nonNull(structure); structure = structure.getParent()) {
			structures.add(structure);
		}
		// Richtung: Finish --> ... --> CatalogObject
		Collections.reverse(structures);
		getModelHierarchyMap().put(catalogObject, structures);
		return structures;
	}
	
	private Map<CatalogObject, List<Object>> getModelHierarchyMap() {
		if (Objects.isNull(catalogObjectHierarchyMap)) {
			catalogObjectHierarchyMap = new HashMap<>(2);
		}
		return catalogObjectHierarchyMap;
	}
}
