/*
 * Chooses the layout strategy for a patch assistant component from the input's graphical component
 * type and gathers the resulting schemes in a list. Horizontal and vertical each add one scheme
 * built by the matching systematic creator, while unsystematic hands off to a creator that returns
 * its own list. The four collaborators are injected through setters and must be set before a
 * calculation of the matching type.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.systematic.PatchAssistentSchemeCreatorSystematic;
import de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic.PatchAssistentSchemeCreatorUnsystematic;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PatchassistentSchemeCreator {

	private IfcaDatabase database;
	private PatchAssistentSchemeCreatorUnsystematic unsystematicCreator;
	private PatchAssistentSchemeCreatorSystematic horizontal;
	private PatchAssistentSchemeCreatorSystematic vertical;


	/**
	 * For a type matched by no case, the default branch leaves the list empty, so callers can
	 * receive an empty list without an exception.
	 */
	protected List<J2DPatchAssistentComponent> calculateSchemes(J2DPatchAssistentComponent j2dComponent, HashMap<J2DServerPortNodePatchAssistent,J2DTextGroup> ruleTexts, PatchAssistentInput input) throws NoValidPatchAssistentSchemeFoundException{
		List<J2DPatchAssistentComponent> schemes = new LinkedList<>();
		switch (input.getGraphicalComponentType()) {
		case HORIZONTAL:
			J2DPatchAssistentComponent horizontalScheme = horizontal.calculateScheme(j2dComponent, ruleTexts);
			schemes.add(horizontalScheme);
			break;
		case VERTICAL:
			J2DPatchAssistentComponent verticalScheme =vertical.calculateScheme(j2dComponent, ruleTexts);
			schemes.add(verticalScheme);
			break;
		case UNSYSTEMATIC:
			// The database is pushed into the unsystematic creator on every call, so a database
			// replaced through setDatabase takes effect on the next calculation.
			unsystematicCreator.setDatabase(database);
			// The returned list replaces the local one entirely, so whatever that creator returns,
			// including its size, is passed back unchanged.
			schemes = unsystematicCreator.calculateScheme(j2dComponent, ruleTexts, input);
			break;
		default:
			break;
		}
		return schemes;
	}

	public IfcaDatabase getDatabase() {
		return database;
	}

	public void setDatabase(IfcaDatabase database) {
		this.database = database;
	}

	public PatchAssistentSchemeCreatorUnsystematic getUnsystematicCreator() {
		return unsystematicCreator;
	}

	public void setUnsystematicCreator(PatchAssistentSchemeCreatorUnsystematic unsystematicCreator) {
		this.unsystematicCreator = unsystematicCreator;
	}


	public void setHorizontalCreator(PatchAssistentSchemeCreatorSystematic horizontal) {
		this.horizontal = horizontal;
	}


	public void setVerticalCreator(PatchAssistentSchemeCreatorSystematic vertical) {
		this.vertical = vertical;
	}

}
