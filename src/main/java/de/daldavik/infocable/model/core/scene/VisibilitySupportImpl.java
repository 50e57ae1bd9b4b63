/*
 * Holds one visible flag and mirrors it into a lazily created list of Visibility members. A new
 * member gets the current flag at once, and a change is pushed to every member present at that
 * time. The flag starts as true.
 */
package de.daldavik.infocable.model.core.scene;

import de.daldavik.cafm.geom.scene.properties.Visibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

/**
 * Composite implementation for {@code VisibilitySupport}.
 *
 */
class VisibilitySupportImpl implements VisibilitySupport {

  private transient Collection<Visibility> visibilities;
  private boolean visible = true;

  /**
   * Reports if this is visible on scene.
   *
   * @return {@code true} if visible on scene
   */
  @Override
  public boolean isVisible() {
    return visible;
  }

  /**
   * Sets this visible/invisible in the scene.
   *
   * @param visible value
   */
  @Override
  public void setVisible(boolean visible) {
    // Only an actual change is propagated, so calling setVisible(false) twice notifies members
    // once.
    if (this.visible != visible) {
      this.visible = visible;
      // Loops over an array copy, so a member that adds or removes members in its callback does
      // not cause a ConcurrentModificationException.
      for (Visibility visibility : getVisibilityArray()) {
        visibility.setVisible(isVisible());
      }
    }
  }

  @Override
  public void addVisibility(Visibility visibility) {
    if (getVisibilities()
        .stream()
        .noneMatch(v -> Objects.equals(v, visibility))) {
      getVisibilities().add(visibility);
      visibility.setVisible(isVisible());
    }
  }

  @Override
  public void removeVisibility(Visibility visibility) {
    getVisibilities().remove(visibility);
  }

  private Visibility[] getVisibilityArray() {
    return getVisibilities().toArray(new Visibility[getVisibilities().size()]);
  }

  private Collection<Visibility> getVisibilities() {
    if (Objects.isNull(visibilities)) {
      visibilities = new ArrayList<>(2);
    }
    return visibilities;
  }
}
