package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.infocable.model.instance.text.TextNetObject;

/**
 * Interface definition for objects that contain a {@link TextNetObject}. 
 */
public interface TextNetObjectSupplier {
	
	/**
	 * Returns the {@link TextNetObject}.
	 * @return The {@link TextNetObject}.
	 */
    TextNetObject getTextNetObject();

}
