/*
 * Builds the scene-graph path for an instance: its catalog object's structure chain from the
 * topmost parent down, then the instance. getInstance looks up or registers one methods object per
 * database. The chain comes from the NetSceneGraphFactory cache; on a miss it is built, after the
 * structure is loaded from the database if needed.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.instance.Instance;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NetSceneGraphMethods extends IfcaDatabaseMethods {

	private NetSceneGraphMethods(Database database) {
		super(database);
	}
	
	public static NetSceneGraphMethods getInstance(IfcaDatabase db) {
		// Reuses the object registered on the database, and creates and registers one only when
		// none is found.
		NetSceneGraphMethods catalogObjectHierarchyMethods = db.getDatabaseMethods(NetSceneGraphMethods.class);
		if (Objects.isNull(catalogObjectHierarchyMethods)) {
			catalogObjectHierarchyMethods = new NetSceneGraphMethods(db);
			db.addDatabaseMethods(catalogObjectHierarchyMethods);
		}
		return catalogObjectHierarchyMethods;
	}
	
	public List<Object> getInstanceSceneGraphModel(Instance instance) throws SQLException {
		CatalogObject catalogObject = instance.getCatalogObject();
		// The list is copied before the instance is appended, so the list held in the factory
		// cache is not altered; for example, cached [R, P, S] gives [R, P, S, instance].
		List<Object> instanceHierarchy = new ArrayList<>(getStructureHierachy(catalogObject));
		instanceHierarchy.add(instance);
		return instanceHierarchy;
	}

	private List<Object> getStructureHierachy(CatalogObject catalogObject) throws SQLException {
		NetSceneGraphFactory netSceneGraphFactory = NetSceneGraphFactory.getFactory(getDatabase(), NetSceneGraphFactory.class);
		List<Object> structureHierarchy = netSceneGraphFactory.getStructureHierarchy(catalogObject);
		if (Objects.isNull(structureHierarchy)) {
			/*
			 * Es ist möglicherweise nur ein CatalogObject ohne Referenz auf die Structure vorhanden.
			 * Also muss erst ein Bezug zur Structure hergestellt werden, da diese für die
			 * Ermittlung der Hierarchie notwendig ist.
			 */
			setStructure(catalogObject);
			structureHierarchy = netSceneGraphFactory.createStructureHierarchy(catalogObject);
		}
		return structureHierarchy;
	}

	private void setStructure(CatalogObject catalogObject) throws SQLException {
		Structure structure = catalogObject.getStructure();
		// Queries only when the structure is unset; if the lookup yields null, the chain is empty
		// and the result holds only the instance.
		if (Objects.isNull(structure)) {
			structure = StructureMethods.getInstance(getDatabase()).getStructureFromCatalogObjectId(catalogObject.getId());
			catalogObject.setStructure(structure);
		}		
	}
}
