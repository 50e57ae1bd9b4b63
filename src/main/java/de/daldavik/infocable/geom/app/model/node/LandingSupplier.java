package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.verticalaccess.Landing;

/**
 * Interface definition for objects that contain a {@link Landing}. 
 * @see {@link Landing}, {@link InstanceSupplier}.
 */
public interface LandingSupplier extends InstanceSupplier<Landing> {


}
