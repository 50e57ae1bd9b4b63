package de.daldavik.infocable.geom.j2d.model.core;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DSVGNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.infocable.model.verticalaccess.Landing;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * An abstract elevator stop landing that is supported by a J2DView / "Scene".
 */
public abstract class J2DElevatorStopLanding extends J2DLanding {

	/**
	 * Constructor for J2DElevatorStopLanding.
	 *
	 * @param landing a {@link Landing}
	 */
	public J2DElevatorStopLanding(Landing landing) {
		super(landing);
	}
	
	/**
	 * True, if the stop goes up.
	 *
	 * @return true, if the stop goes up.
	 */
	protected abstract boolean goesUp();

	/**
	 * True, if the stop goes down.
	 *
	 * @return true, if the stop goes down.
	 */
	protected abstract boolean goesDown();

	/**
	 * Is barred.
	 *
	 * @return true, if the stop is barred.
	 */
	protected abstract boolean isBarred();

	/**
	 * The elevator symbol plus arrows for the directions and a warning sign if barred.
	 *
	 * @return the child nodes of this landing
	 */
	@Override
	protected List<J2DNode> getNodes() {
		// Holds the symbol plus up to three overlays; the list grows as needed.
		List<J2DNode> nodes = new ArrayList<>(2);
		nodes.add(createSVGNode());
		if (goesDown()) {
			J2DNode arrowDown = createArrowNode();
			J2DTransformGroup trfGroup = new J2DTransformGroup();
			// Turned by PI, so the same up-arrow image points down.
			trfGroup.setAngle(Math.PI);
			// The down arrow sits left of centre and the up arrow right of it, so both can be
			// shown together.
			trfGroup.setTranslation(new Point3d(-150, 250, 0));
			trfGroup.addChild(arrowDown);
			arrowDown = trfGroup;
			nodes.add(arrowDown);
		}
		if (goesUp()) {
			J2DNode arrowUp = createArrowNode();
			J2DTransformGroup trfGroup = new J2DTransformGroup();
			trfGroup.setTranslation(new Point3d(150, 270, 0));
			trfGroup.addChild(arrowUp);
			arrowUp = trfGroup;
			nodes.add(arrowUp);
		}
		if (isBarred()) {
			J2DNode barredNode = createBarredNode();
			J2DTransformGroup trfGroup = new J2DTransformGroup();
			// The warning sign is shifted to the lower left of the symbol.
			trfGroup.setTranslation(new Point3d(-200, -300, 0));
			trfGroup.addChild(barredNode);
			nodes.add(trfGroup);
		}
		return nodes;
	}
	
	protected J2DSVGNode createSVGNode() {
		// All images are loaded from the classpath and centred by createNode.
		return this.createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/"+IconName.ELEVATOR.getIconName()+".svg"), new Dimension(900, 900));
	}

	protected J2DSVGNode createArrowNode() {
		return this.createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/modules/routing/arrow-u.svg"), new Dimension(300, 300));
	}
	
	protected J2DSVGNode createBarredNode() {
		return this.createNode(IfcaImg.class.getResource("/de/daldavik/infocable/ressources/modules/routing/warning-red.svg"), new Dimension(700, 700));
	}
	
	/** {@inheritDoc} */
	@Override
	public J2DNode clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
