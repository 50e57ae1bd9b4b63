package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.NoValidAssignmentFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator.LabelGroupsBoundsCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.NoValidPathFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.PathesCalculator;

/**
 * Weist Portgruppe Bereiche zu und erstellt Wege für Portleitungen
 */
public class UnsystematicSchemeCreator {

	private LabelGroupsBoundsCalculator labelBoundsCalculator;
	private PathesCalculator pathesCalculator;

	/**
	 * Weist die Portgruppen in Parameter input Bereichen zu, in den Bereichen erhalten Labels zugeordneten Port
	 * Koordinaten für sich, die Ports und Labels werden verbunden.
	 * 
	 * @param input:
	 *            Bauelementbild
	 * @throws NoValidSchemeFoundException
	 *             wenn keine Zuordnung zu Bereichen oder keine Wege gefunden wurden
	 */
	public void createScheme(ComponentInput input) throws NoValidSchemeFoundException{
		// Areas must be calculated before paths, since paths connect ports to labels placed in
		// those areas.
		try {
			labelBoundsCalculator.calculateAreas(input);
			pathesCalculator.createPathes(input);
		} catch (NoValidAssignmentFoundException | NoValidPathFoundException ex) {
			throw new NoValidSchemeFoundException();
		}
	}

	public void setLabelBoundsCalculator(LabelGroupsBoundsCalculator labelBoundsCalculator) {
		this.labelBoundsCalculator = labelBoundsCalculator;
	}

	public void setPathesCalculator(PathesCalculator pathesCalculator) {
		this.pathesCalculator = pathesCalculator;
	}
}
