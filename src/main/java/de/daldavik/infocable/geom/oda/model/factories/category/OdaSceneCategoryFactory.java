/*
 * Looks up the scene category node under a scene root for database objects, and creates it on
 * request. A database object is first mapped to a SceneCategory through
 * IfcaDatabaseObjectCategory, using the root's scene type. That category is then looked up on the
 * root. A missing node is built and registered on the root only when createCategory is true.
 */
package de.daldavik.infocable.geom.oda.model.factories.category;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.front.category.OdaFrontCategoryObject;
import de.daldavik.infocable.geom.oda.model.factories.net.category.OdaNetCategoryObject;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OdaSceneCategoryFactory
{
    /**
     * Holds only static methods, so it is never instantiated.
     */
    private OdaSceneCategoryFactory()
    {
    }

    public static Collection<OdaSceneCategory> getIfcaDatabaseObjectCategories(OdaIfcaSceneRootObject<?> odaIfcaRoot, IfcaDatabaseObject... ifcaDatabaseObjects)
    {
        // Never creates categories. Objects without an existing node map to null, and distinct
        // keeps one null in the result. Three objects falling into two existing categories
        // therefore give a list of two.
        return Arrays.stream(ifcaDatabaseObjects).map(netObject -> getIfcaDatabaseObjectCategory(odaIfcaRoot, netObject, false)).distinct().collect(Collectors.toList());
    }

    public static OdaSceneCategory getIfcaDatabaseObjectCategory(OdaIfcaSceneRootObject<?> odaIfcaRoot, IfcaDatabaseObject ifcaDatabaseObject, boolean createCategory)
    {
        SceneCategory sceneCategory = IfcaDatabaseObjectCategory.getSceneCategory(odaIfcaRoot.getSceneType(), ifcaDatabaseObject);
        return getOdaSceneCategory(odaIfcaRoot, sceneCategory, createCategory);
    }

    public static OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaRoot, SceneCategory sceneCategory, boolean createCategory)
    {
        OdaSceneCategory odaSceneCategory = odaIfcaRoot.getOdaSceneCategory(sceneCategory);
        if (Objects.isNull(odaSceneCategory) && createCategory)
            odaSceneCategory = createOdaSceneCategory(odaIfcaRoot, sceneCategory);
        return odaSceneCategory;
    }

    private static OdaSceneCategory createOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaRoot, SceneCategory sceneCategory)
    {
        OdaSceneCategory odaSceneCategory = null;
        // The node type follows the root's scene type. Net roots get net category objects and
        // Schacht and Rack roots get front ones. Any other scene type gets no node at all, so null
        // is returned.
        if (odaIfcaRoot.getSceneType() == SceneType.Net)
        {
            odaSceneCategory = new OdaNetCategoryObject(odaIfcaRoot, sceneCategory);
        }
        else if (Stream.of(SceneType.Schacht, SceneType.Rack).anyMatch(sceneType -> sceneType == odaIfcaRoot.getSceneType()))
        {
            odaSceneCategory = new OdaFrontCategoryObject(odaIfcaRoot, sceneCategory);
        }
        // Only a node that was built is added to the root; when none was built, the root is left
        // unchanged.
        Optional.ofNullable(odaSceneCategory).ifPresent(odaIfcaRoot::addOdaSceneCategory);
        return odaSceneCategory;
    }
}
