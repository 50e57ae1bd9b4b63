/*
 * Adds locality lookups to a scene model that is also a database compound. The locality is taken
 * from the scene root's user data, and the other two methods build on it, so each gives an empty
 * result when the root has no Locality.
 */
package de.daldavik.infocable.geom.app.model;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.Objects;
import java.util.Optional;

public interface IfcaSceneGraphModel<T extends SceneGraphNode>
        extends SceneModel<T>, IfcaDatabaseCompound {

  /**
   * Only Net scenes with a non-null tkn are looked up; the locality's cpf id selects the comp-file
   * location, and a missing locality gives an empty result.
   */
  default Optional<TknLocation> getCompFileTknLocation(Tkn tkn) {
    if (getSceneType() == SceneType.Net && Objects.nonNull(tkn)) {
      return Optional.ofNullable(getLocality())
              .map(Locality::getCpfId)
              .map(tkn::getCompFileLocation)
              .orElse(Optional.empty());
    } else {
      return Optional.empty();
    }
  }

  default Optional<TknLocationSupport> getTknLocationSupport() {
    return Optional.ofNullable(getLocality()).map(LocalityUtil::getTknLocationSupport);
  }

  /**
   * Returns null, not an empty Optional, when there is no scene root or its user data is not a
   * Locality.
   */
  default Locality getLocality() {
    return Optional.ofNullable(getSceneRoot())
            .map(userModelRoot -> ((SceneGraphNode) userModelRoot).getUserData())
            .filter(Locality.class::isInstance)
            .map(Locality.class::cast)
            .orElse(null);
  }

}
