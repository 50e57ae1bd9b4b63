/*
 * Catalog entry contract: a database id, scene-object support and a name, plus a shared
 * unmodifiable empty list and an empty array.
 */
package de.daldavik.infocable.model.core;

import de.daldavik.infocable.model.core.scene.SceneObjectSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface CatalogEntity extends IfcaDatabaseObject, SceneObjectSupport {

    List<CatalogEntity> EMPTY_CATALOG_ENTITY_LIST = Collections.unmodifiableList(new ArrayList<>(2));
    CatalogEntity[] EMPTY_CATALOG_ENTITY_ARRAY = new CatalogEntity[0];

    String getName();
}
