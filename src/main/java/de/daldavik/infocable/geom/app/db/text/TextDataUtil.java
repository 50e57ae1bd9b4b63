/*
 * Default helpers for implementers that work with text placement in scenes. They map a cpfId to a
 * scene type and back, read a scene object's cpfId through the locality of its scene model, and
 * collect text net objects from text symbol parents. They also choose a scaling factor per scene
 * type and sum up the translation along a node's path to the user model root.
 */
package de.daldavik.infocable.geom.app.db.text;

import de.daldavik.cafm.geom.j2d.model.properties.Transformable2D;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.model.node.TextNetObjectSupplier;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public interface TextDataUtil extends MdlDrawingConstants {

  /**
   * A cpfId of 0 maps to Rack and every other value to Net, which mirrors getCpfId: it returns 0
   * for Rack objects.
   */
  default SceneType getSceneGeomType(long cpfId) {
    if (cpfId == 0) {
      return SceneType.Rack;
    }
    return SceneType.Net;
  }

  default long getCpfId(SceneObject sceneObject) {
    if (sceneObject.getSceneType() == SceneType.Rack) {
      return 0;
    }
    // When the scene model is null or no locality is found for it, the chain yields 0L, the same
    // value used for Rack.
    return Optional.ofNullable(sceneObject.getSceneModel())
            .map(LocalityUtil::getSceneModelLocality)
            .map(Locality::getCpfId)
            .orElse(0L);
  }

  default Collection<TextNetObject> getTextNetObjects(Collection<TextSymbolParent<?>> textSceneParents) {
    return textSceneParents.stream()
            .map(TextNetObjectSupplier::getTextNetObject)
            .collect(Collectors.toList());
  }

  /**
   * Net scales by the file's UOR times the component scale (UOR 1000 and scale 0.5 give 500), Rack
   * always uses 100, and any other scene type uses 1.
   */
  default double getScalingFactor(SceneObject sceneObject, CompFile compFile) {
    if (sceneObject.getSceneType() == SceneType.Net) {
      return compFile.getUor() * LocalityUtil.getComponentScale(sceneObject);
    } else if (sceneObject.getSceneType() == SceneType.Rack) {
      return 100d;
    }
    return 1d;
  }

  /* *************************************************************************
   *
   * translation of the parent object relative to the user model root
   *
   */
  default Point3d getTranslationFromRoot(SceneObject parentObject) {
    // The transforms are concatenated in path order, so a node's rotation or scale also affects
    // the offsets of the nodes after it. For example, translate (10,0) followed by translate (5,0)
    // gives (15,0), but a 90° rotation before (5,0) turns it into (0,5). A parent that is not a
    // SceneGraphNode keeps the identity and yields (0,0,0).
    AffineTransform tx = new AffineTransform();
    if (parentObject instanceof SceneGraphNode) {
      SceneGraphNode[] pathToRoot = ((SceneGraphNode) parentObject).getPathToUserModelRoot();
      for (SceneGraphNode sceneGraphNode : pathToRoot) {
        // Nodes that are not Transformable2D are skipped, so they act as identity.
        if (sceneGraphNode instanceof Transformable2D) {
          Transformable2D transformable2D = (Transformable2D) sceneGraphNode;
          tx.concatenate(transformable2D.getTransform());
        }
      }
    }
    // Only the translation part of the combined transform is kept, and z is always 0.
    return new Point3d(tx.getTranslateX(), tx.getTranslateY(), 0);
  }
}
