/*
 * A Pickable whose picking state is meant to be shared with the Pickables registered through it.
 */
package de.daldavik.infocable.model.core.scene;

import de.daldavik.cafm.geom.scene.properties.Pickable;

public interface PickableSupport extends Pickable{

    public void addPickable(Pickable pickable);

    public void removePickable(Pickable pickable);

}
