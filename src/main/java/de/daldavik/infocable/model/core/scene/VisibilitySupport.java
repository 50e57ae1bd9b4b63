/*
 * A Visibility whose visible state is meant to be shared with the Visibility objects registered
 * through it.
 */
package de.daldavik.infocable.model.core.scene;

import de.daldavik.cafm.geom.scene.properties.Visibility;

public interface VisibilitySupport extends Visibility {

  public void addVisibility(Visibility visibility);

  public void removeVisibility(Visibility visibility);

}
