/*
 * Maps each text owner to one TextDbObjectSupport in a static HashMap, keyed by the owner's equals
 * and hashCode. Every access locks the map, and a global reset clears it.
 */
package de.daldavik.infocable.geom.app.model.text;

import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TextDbObjectSupportFactory {
	private static final Map<TextNetObject, TextDbObjectSupport> MAP = new HashMap<>(2);
	
	static {
		// Registered when the class loads, so any global reset empties the map.
		GlobalResetHandler.getInstance().addGlobalResetListener(TextDbObjectSupportFactory::clear);
	}
	
	private TextDbObjectSupportFactory() {
		
	}

	public static TextDbObjectSupport getTextDbObjectSupport(TextNetObject textNetObject) {
		// The lookup and the put run under the same lock, so only one support is created per
		// key.
		TextDbObjectSupport textDbObjectSupport;
		synchronized (MAP) {
			textDbObjectSupport = MAP.get(textNetObject);
			if (Objects.isNull(textDbObjectSupport)) {
				textDbObjectSupport = new TextDbObjectSupport();
				MAP.put(textNetObject, textDbObjectSupport);
			}
		}
		return textDbObjectSupport;
	}
	
	public static void removeTextNetObject(TextNetObject textNetObject) {
		synchronized (MAP) {
			MAP.remove(textNetObject);
			// For an instance, each port instance's entry is dropped too; the recursive call takes
			// the same lock again, which Java monitors allow.
			if (textNetObject instanceof Instance) ((Instance) textNetObject).getPortInstances().forEach(TextDbObjectSupportFactory::removeTextNetObject);
		}
	}
	
	public static void clear() {
		synchronized (MAP) {
			MAP.clear();
		}
	}
}
