package de.daldavik.infocable.model.core.scene;

import de.daldavik.cafm.geom.scene.properties.Pickable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Composite implementation for {@code PickableSupport}.
 *
 */
class PickableSupportImpl implements PickableSupport {

  /**
   * Created lazily on first use; transient, so it is not serialized.
   */
  private transient Collection<Pickable> pickables;
  private boolean isPickable = true;

  /**
   * Reports if this is an element of clicks in the scene.
   *
   * @return {@code true} if an element of clicks
   */
  @Override
  public boolean isPickable() {
    return isPickable;
  }

  /**
   * Sets if this is element can be used for pick.
   *
   * @param pickable value
   */
  @Override
  public void setPickable(boolean pickable) {
    // Children are only notified on a real change; setting the same value is a no-op.
    if (isPickable != pickable) {
      // Snapshot taken before notifying, so a child that adds or removes pickables in its callback
      // does not break the loop.
      Pickable[] pickableArray = getPickables().toArray(
          new Pickable[getPickables().size()]);
      // The new state is stored before children are told, so any child reading back through
      // isPickable sees the new value.
      isPickable = pickable;
      for (Pickable item : pickableArray) {
        item.setPickable(isPickable());
      }
    }
  }

  /**
   * Duplicates by equals are ignored, so a child is added and aligned only once.
   */
  @Override
  public synchronized void addPickable(Pickable pickable) {

    if (getPickables()
        .stream()
        .noneMatch(p -> Objects.equals(p, pickable))) {
      getPickables().add(pickable);
      // A newly added child is aligned at once with the current state instead of waiting for the
      // next change.
      pickable.setPickable(this.isPickable());
    }
  }

  @Override
  public synchronized void removePickable(Pickable pickable) {
    getPickables().remove(pickable);
  }

  private Collection<Pickable> getPickables() {
    if (Objects.isNull(pickables)) {
      pickables = new ArrayList<>(2);
    }
    return pickables;
  }

}
