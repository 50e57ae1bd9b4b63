package de.daldavik.infocable.modules.patchassitent;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.patchassitent.boundscalculator.BoundsForPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class PatchAssistentGroup extends J2DGroup {
	private BoundsForPatchAssistent boundsForPatchAssistent;
	private J2DInstance j2dinstance;
	
	// Eingabedaten für den Patch Assistenten die verwendet werden
	private PatchAssistentInput patchAssistentInput;
	
	@Override
	public void paint(Graphics2D g) {
		// Draws only the device instance and throws a NullPointerException if no instance is set.
		getJ2dinstance().paint(g);
	}

	/**
	 * Returns the model instance behind the J2D instance; requires that setJ2dinstance has been
	 * called.
	 */
	public Instance getInstance_2() {
		return j2dinstance.getInstance();
	}

	/**
	 * Getter für das Bounds Objekt des Patchassistenten
	 * 
	 * @return Bound des Patchassistenten
	 */
	public BoundsForPatchAssistent getBoundsForPatchAssistent() {
		return boundsForPatchAssistent;
	}

	/**
	 * Setter für das Bound des Patchassistent
	 * 
	 * @param boundsForPatchAssistent Bound des Patchassistenten
	 */
	public void setBoundsForPatchAssistent(BoundsForPatchAssistent boundsForPatchAssistent) {
		this.boundsForPatchAssistent = boundsForPatchAssistent;
	}

	/**
	 * Getter für die J2D Instanz des PatchAssistenten, also den J2DNodes des
	 * Hauptgerätes
	 * 
	 * @return J2D Instanz des Patchassistenten
	 */
	public J2DInstance getJ2dinstance() {
		return j2dinstance;
	}

	/**
	 * Setter für die J2D Instanz des PatchAssistenten, also den J2DNodes des
	 * Hauptgerätes
	 * 
	 * @param j2dinstance J2D Instanz des Patchassistenten
	 */
	public void setJ2dinstance(J2DInstance j2dinstance) {
		this.j2dinstance = j2dinstance;
	}

	/**
	 * Getter für die Bounds der Ansicht
	 * 
	 * @return Ansicht Bounds
	 */
	public Rectangle2D.Double getBoundsOfView() {
		// Requires that the bounds have been set.
		return boundsForPatchAssistent.getBoundsOfView();
	}

	public PatchAssistentInput getPatchAssistentInput() {
		return patchAssistentInput;
	}

	public void setPatchAssistentInput(PatchAssistentInput patchAssistentInput) {
		this.patchAssistentInput = patchAssistentInput;
	}

}
