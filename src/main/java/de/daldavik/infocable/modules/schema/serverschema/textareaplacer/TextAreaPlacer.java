/*
 * Declares the single operation for building the text area nodes of a schema component;
 * implementations return them in a J2DNodeHolder and may throw NoValidServerSchemeFoundException.
 */
package de.daldavik.infocable.modules.schema.serverschema.textareaplacer;

import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

public abstract class TextAreaPlacer {
	
	public abstract J2DNodeHolder<J2DTextAreaNode> createTextAreas(SchemaComponent component) throws NoValidServerSchemeFoundException;
	
	
}
