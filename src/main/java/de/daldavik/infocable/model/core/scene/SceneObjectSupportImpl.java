/*
 * Implements the combined scene support by forwarding every call to three separate helpers, one
 * per concern, each built on first use by its private getter. Invalidation uses the public
 * InvalidatableSupportImpl, while visibility and picking use the package-private composite
 * classes, which push their current state into members as they are added. The inherited invalidate
 * and getInvalidatable reach the invalidation helper through getInvalidatables. The three states
 * are independent, so hiding does not change pickability.
 */
package de.daldavik.infocable.model.core.scene;

import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.core.util.function.Invalidatable;

import java.util.Objects;

/**
 * Default implementation fulfilling the interface contract of {@code
 * SceneObjectSupport}.
 *
 */
public class SceneObjectSupportImpl implements SceneObjectSupport {

  /**
   * These fields are null until first needed, so only the matching private getter should read
   * them.
   */
  private InvalidatableSupport invalidatableSupport;
  private VisibilitySupport visibilitySupport;
  private PickableSupport pickableSupport;

  public SceneObjectSupportImpl() {

  }

  /*---------------- InvalidatableSupport --------------------------------------
   include interface delegation methods here
   ----------------------------------------------------------------------------*/
  @Override
  public Invalidatable[] getInvalidatables() {
    return getInvalidatableSupport().getInvalidatables();
  }

  @Override
  public void addInvalidatable(Invalidatable invalidatable) {
    getInvalidatableSupport().addInvalidatable(invalidatable);
  }

  @Override
  public void removeInvalidatable(Invalidatable invalidatable) {
    getInvalidatableSupport().removeInvalidatable(invalidatable);
  }

  private InvalidatableSupport getInvalidatableSupport() {
    if (Objects.isNull(invalidatableSupport)) {
      invalidatableSupport = new InvalidatableSupportImpl();
    }
    return invalidatableSupport;
  }

  /*--------------- Visibility ------------------------------------------------
   include interface delegation methods here
   ----------------------------------------------------------------------------*/
  @Override
  public void addVisibility(Visibility visibility) {
    getVisibilitySupport().addVisibility(visibility);
  }

  @Override
  public void removeVisibility(Visibility visibility) {
    getVisibilitySupport().removeVisibility(visibility);
  }

  @Override
  public void setVisible(boolean visible) {
    // On first use this creates a helper that starts visible, and members added later receive the
    // value set here.
    getVisibilitySupport().setVisible(visible);
  }

  @Override
  public boolean isVisible() {
    return getVisibilitySupport().isVisible();
  }

  private VisibilitySupport getVisibilitySupport() {
    if (Objects.isNull(visibilitySupport)) {
      visibilitySupport = new VisibilitySupportImpl();
    }

    return visibilitySupport;
  }

  /*--------------- Pickable --------------------------------------------------
   include interface delegation methods here
   ----------------------------------------------------------------------------*/
  @Override
  public void addPickable(Pickable pickable) {
    getPickableSupport().addPickable(pickable);
  }

  @Override
  public void removePickable(Pickable pickable) {
    getPickableSupport().removePickable(pickable);
  }

  @Override
  public boolean isPickable() {
    // Reports true until setPickable(false) is called, because the pickable helper starts out
    // pickable.
    return getPickableSupport().isPickable();
  }

  @Override
  public void setPickable(boolean pickable) {
    getPickableSupport().setPickable(pickable);
  }

  private PickableSupport getPickableSupport() {
    if (Objects.isNull(pickableSupport)) {
      pickableSupport = new PickableSupportImpl();
    }
    return pickableSupport;
  }

}
