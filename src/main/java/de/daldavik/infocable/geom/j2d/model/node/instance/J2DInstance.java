/*
 * Places an instance's symbol in the scene by setting the node's rotation from the instance angle
 * and its translation from a location, times 100. The location is the tkn location known to the
 * model, else the instance's mounting point, else the origin with no rotation. validateInstance
 * does this once and records success in a flag. invalidate clears the flag and recomputes at once.
 * paint recomputes before drawing, taking the model from the scene or from the view held in a
 * rendering hint. After a successful validation of a rack instance with a positive id, all
 * Invalidatable children are invalidated as well.
 */
package de.daldavik.infocable.geom.j2d.model.node.instance;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DTextSceneParent;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * An instance contained in a node with a symbol.
 */
public class J2DInstance extends J2DTextSceneParent<Instance> {

  /**
   * Becomes true only when validateInstance ran with a non-null model; without a model it stays
   * false, so every paint tries again.
   */
  private boolean valid = false;

  public J2DInstance(final Instance instance, final J2DDXFDocument symbol) {
    super(instance, symbol);
    Objects.requireNonNull(instance);
  }

  @Override
  public String getName() {
    // Falls back to the superclass name when there is no instance or the instance has no name.
    return Optional.ofNullable(getInstance())
            .map(AbstractNetObject::getName)
            .filter(Objects::nonNull)
            .orElse(super.getName());
  }

  @Override
  public Shape[] getShapes() {
    // The document shape is in symbol coordinates; the node's affine transform moves it into
    // place, and no document gives an empty array.
    return Optional.ofNullable(getJ2DDXFDocument())
            .map(J2DDXFDocument::getShape)
            .map(getAffineTransform()::createTransformedShape)
            .map(shape -> new Shape[]{shape})
            .orElseGet(() -> new Shape[0]);
  }

  @Override
  public void invalidate() {
    // The superclass is invalidated first, then validation is forced with the scene model; if that
    // model is null the flag stays false and paint retries with the view's model.
    super.invalidate();
    valid = false;
    this.validateInstance(this.getSceneModel());
  }

  /**
   * Returns {@link TknLocation} of a contained hook.
   * @return {@link TknLocation} of a hook.
   */
  public Optional<TknLocation> getTknLocation() {
    return getTknLoation(this.getSceneModel());
  }

  /**
   * Empty when the instance has no tkn or no model is given.
   */
  protected Optional<TknLocation> getTknLoation(J2DIfcaModel j2DIfcaModel) {
    if (this.getInstance().getTkn() != null && j2DIfcaModel != null) {
      return j2DIfcaModel.getCompFileTknLocation(this.getInstance().getTkn());
    } else {
      return Optional.empty();
    }
  }

  /**
   * Validates the geometric data (angle and translation) of the instance, if it
   * is not valid yet. The instance only counts as valid when a model is given.
   * @param j2DIfcaModel {@link J2DIfcaModel} instance
   */
  protected void validateInstance(J2DIfcaModel j2DIfcaModel) {
    if (!valid) {
      // Instance angles are in degrees, e.g. 90 becomes about 1.5708 radians.
      double anrad = Math.toRadians(getInstance().getAngle());
      Point3d originPoint3d = getNetViewOrigin(j2DIfcaModel);
      if (Objects.nonNull(originPoint3d)) {
        // Copied so that the scaling below does not change the location held by the model.
        originPoint3d = new Point3d(originPoint3d);
      } else if (getInstance().getMountingPoint() != null) {
        originPoint3d = new Point3d(getInstance().getMountingPoint());
      } else {
        originPoint3d = new Point3d();
        // Without any location the symbol sits at the origin unrotated.
        anrad = 0.0;
      }
      // Model units are scaled by 100, e.g. a location (1.5, 2, 0) gives the translation (150,
      // 200, 0).
      originPoint3d.scale(100.0);
      // Setters are called only when the value differs, so repeated validations leave an unchanged
      // node untouched.
      if (getAngle() != anrad) {
        setAngle(anrad);
      }
      if (!originPoint3d.equals(getTranslation())) {
        setTranslation(originPoint3d);
      }
      valid = Objects.nonNull(j2DIfcaModel);
      invalidateAllChildren();
    }
  }

  private void invalidateAllChildren() {
    // Children are invalidated only after a validation with a model, only in a Rack scene and only
    // for instances with a positive id.
    if (valid
            && getSceneType() == SceneType.Rack
            && getInstance().getId() > 0) {
      childNodeIterator().forEach(n -> {
        if (n instanceof Invalidatable) {
          ((Invalidatable) n).invalidate();
        }
      });
    }
  }

  private Point3d getNetViewOrigin(J2DIfcaModel j2DIfcaModel) {
    return getTknLoation(j2DIfcaModel).map(TknLocation::getLocation).orElse(null);
  }

  @Override
  protected Color getSymbolColor() {
    if (getInstance() instanceof DoWi
            && StructureConstants.testInstance(getInstance(), "SCHOTT")) {
      return ((DoWi) getInstance()).getZustand().getColor();
    } else {
      return null;
    }
  }

  @Override
  public void paint(final Graphics2D g) {
    J2DIfcaModel j2DIfcaModel = getSceneModel();
    if (j2DIfcaModel == null) {
      // A node without a scene model can still be placed by the model of the view that is painting
      // it.
      J2DView j2DView = (J2DView) g.getRenderingHint(J2DView.KEY_J2DVIEW);
      if (j2DView != null
              && j2DView.getSceneModel() instanceof J2DIfcaModel) {
        j2DIfcaModel = (J2DIfcaModel) j2DView.getSceneModel();
      }
    }
    // Validation runs before painting so the symbol is drawn with the current angle and
    // translation.
    validateInstance(j2DIfcaModel);
    super.paint(g);
  }

  @Override
  protected void paintChildren(final Graphics2D g) {
    if (isVisible()) {
      // Children paint on a copy, so their changes to the graphics state do not reach the caller.
      final Graphics2D graphics = (Graphics2D) g.create();
      super.paintChildren(graphics);
    }
  }

  @Override
  public J2DNode clone() throws CloneNotSupportedException {
    return super.clone();
  }

}
