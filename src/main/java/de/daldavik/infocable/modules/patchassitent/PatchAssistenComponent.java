/*
 * Schema component for the patch assistant. It stores the scheme bounds as BoundsForPatchAssistent
 * and reads from them the port area and the middle point of the view. setBoundsForScheme must come
 * before getBoundOfPortArea or getMiddlePointOfView, since both read the stored bounds.
 */
package de.daldavik.infocable.modules.patchassitent;

import de.daldavik.infocable.modules.patchassitent.boundscalculator.BoundsForPatchAssistent;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForScheme;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * @param <E> Typ der Port-Nodes
 */
public final class PatchAssistenComponent<E extends J2DServerPortNode> extends SchemaComponent<E> {
	private BoundsForPatchAssistent boundsForPatchAssistent;
	private SchemeGroupConstants constants;

	@Override
	public BoundsForScheme getBoundsForScheme() {
		return boundsForPatchAssistent;
	}

	@Override
	public void setBoundsForScheme(BoundsForScheme boundsForScheme) {
		// The cast throws ClassCastException for any other BoundsForScheme type, so only patch
		// assistant bounds can be set.
		boundsForPatchAssistent = (BoundsForPatchAssistent) boundsForScheme;
	}

	@Override
	public SchemeGroupConstants getConstants() {
		return constants;
	}

	@Override
	public void setConstants(SchemeGroupConstants constants) {
		this.constants = constants;
	}

	@Override
	public void setBoundsAroundPortArea(Rectangle2D.Double bounds) {
	}

	@Override
	public Rectangle2D.Double getBoundsAroundPortArea() {
		return null;
	}

	@Override
	public Rectangle2D.Double getBoundOfPortArea(){
		// Goes through getBoundsForScheme, which returns the bounds from setBoundsForScheme.
		return getBoundsForScheme().getBoundsOfPortArea();
	}

	@Override
	public Point2D.Double getMiddlePointOfView() {
		double xMiddle;
		double yMiddle;

		// x-Mittelpunkt
		xMiddle = boundsForPatchAssistent.getBoundsOfView().getCenterX();
		// y-Mittelpunkt: halbe Höhe der Ansicht
		yMiddle = 0.0;
		// y counts half the height from 0, not from the view's top: a view from y 200 to 600 gives
		// 200, while its center is 400. x is the true center.
		yMiddle = yMiddle + 0.5 * boundsForPatchAssistent.getBoundsOfView().getHeight();
		return new Point2D.Double(xMiddle,yMiddle);
	}
}
