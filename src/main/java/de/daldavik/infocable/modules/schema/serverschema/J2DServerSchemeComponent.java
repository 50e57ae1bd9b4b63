/*
 * Paints a server scheme held in a ServerSchemeComponent and forwards most getters and setters to
 * that component, so this wrapper keeps little state of its own. The forwarded values cover
 * bounds, port nodes, constants, labels and the instance translation point. paint draws the
 * component's text areas, labels, port lines and grid layouts first and the J2DInstance last. On
 * each call it scales that instance and places it at the component's translation point.
 * setJ2dInstance must be called before paint.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.modules.schema.J2DSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.vecmath.Point3d;

public class J2DServerSchemeComponent<E extends J2DServerPortNode> extends J2DSchemeComponent<E> {

	/**
	 * Holds the scheme data that paint draws and that the delegating accessors read and write;
	 * setServerSchemeComponent replaces it as a whole.
	 */
	private ServerSchemeComponent serverSchemeComponent;
	/**
	 * Null until setJ2dInstance is called; paint uses it without a check, so painting before that
	 * throws NullPointerException.
	 */
	private J2DInstance j2dInstance;

	public J2DServerSchemeComponent(ServerSchemeComponent serverSchemeComponent) {
		this.serverSchemeComponent = serverSchemeComponent;
	}

	@Override
	public void paint(Graphics2D g) {
		// Later calls draw over earlier ones on the same Graphics2D, so the instance painted last
		// ends up on top of the text areas, lines and grids.
		paintTextAreas(g);
		paintTextAreaLabels(g);
		paintPortLines(g);
		paintGridLayoutLineAreas(g);
		paintGridLayoutTextAreas(g);
		getSchemeComponent().getGridLayoutsLineArea().paint(g);
		// Scale and translation are set again on every paint, so a translation point stored
		// through setJ2dInstanceTranslationPoint takes effect on the next repaint.
		j2dInstance.setScale(0.01);
		j2dInstance.setTranslation(serverSchemeComponent.getJ2dInstanceTranslationPoint());
		j2dInstance.paint(g);
	}

	private void paintGridLayoutLineAreas(Graphics2D g) {
		serverSchemeComponent.getGridLayoutsLineArea().paint(g);
	}

	private void paintGridLayoutTextAreas(Graphics2D g) {
		serverSchemeComponent.getGridLayoutForTextAreas().paint(g);
	}

	private void paintTextAreas(Graphics2D g) {
		serverSchemeComponent.getTextAreas().paint(g);
	}

	private void paintTextAreaLabels(Graphics2D g) {
		List<J2DTextGroup> textAreaLabels = serverSchemeComponent.getTextAreaLabels();
		textAreaLabels.forEach(labels -> labels.paint(g));
	}

	private void paintPortLines(Graphics2D g) {
		serverSchemeComponent.getPortLines().paint(g);
	}
	@Override
	public ServerSchemeComponent getSchemeComponent() {
		return serverSchemeComponent;
	}

	public void setServerSchemeComponent(ServerSchemeComponent serverSchemeComponent) {
		this.serverSchemeComponent = serverSchemeComponent;
	}

	public BoundsForServerScheme getBoundsForServerScheme() {
		return serverSchemeComponent.getBoundsForServerScheme();
	}

	/**
	 * Stores what the argument's copy() returns, not the argument itself.
	 */
	public void setCopyOfBoundsForServerScheme(BoundsForServerScheme boundsForServerScheme) {
		getSchemeComponent().setBoundsForServerScheme(boundsForServerScheme.copy());
	}

	public void setTextAreaLabels(List<J2DTextGroup> textAreaLabels) {
		serverSchemeComponent.setTextAreaLabels(textAreaLabels);
	}

	public SchemeGroupConstants getConstants() {
		return serverSchemeComponent.getConstants();
	}


	public void setConstants(SchemeGroupConstants constants) {
		serverSchemeComponent.setConstants(constants);
	}

	@Override
	public J2DInstance getJ2dInstance() {
		return j2dInstance;
	}

	public void setJ2dInstance(J2DInstance j2dInstance) {
		this.j2dInstance = j2dInstance;
	}

	@Override
	public Rectangle2D.Double getBoundsAroundPortArea() {
		return serverSchemeComponent.getBoundsAroundPortArea();
	}

	@Override
	public Point2D.Double getMiddlePointOfView() {
		return serverSchemeComponent.getMiddlePointOfView();
	}

	@Override
	public void setBoundsAroundPortArea(Rectangle2D.Double movedBoundAroundPortArea) {
		serverSchemeComponent.setBoundsAroundPortArea(movedBoundAroundPortArea);
		
	}

	@Override
	public Rectangle2D.Double getBoundOfPortArea() {
		return serverSchemeComponent.getBoundOfPortArea();
	}

	@Override
	public void setBoundOfPortArea(Rectangle2D.Double movedBoundOfPortArea) {
		serverSchemeComponent.setBoundOfPortArea(movedBoundOfPortArea);
		
	}

	@Override
	public List<E> getPortNodes() {
		return serverSchemeComponent.getPortNodes();
	}

	@Override
	public void setJ2dInstanceTranslationPoint(Point3d translationPoint) {
		serverSchemeComponent.setJ2dInstanceTranslationPoint(translationPoint);
		
	}

}
