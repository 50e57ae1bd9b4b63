/*
 * Connects the generic ODA scene view panel to a network database and to the objects in that
 * database. When the panel becomes displayable, it installs the tooltip. It also adds mouse
 * listeners for tooltips, database info and selection after the inherited defaults. Requests to
 * select or highlight net objects map those objects to scene symbols through OdaCollectorUtil,
 * hand the symbols to the selection model and then repaint. Fit requests go to the fit behavior
 * and cast it to OdaIfcaFitBehavior, the type that createOdaFitBehavior returns. Tooltip text
 * lookups cast getTooltip() to OdaIfcaToolTip, so they depend on addNotify having already run.
 */
package de.daldavik.infocable.geom.oda.view;

import de.daldavik.cafm.geom.app.view.event.MouseViewControlSelect;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaRootObject;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.behavior.OdaFitBehavior;
import de.daldavik.cafm.geom.oda.view.tooltip.OpenGLJPanelToolTipManager;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.OdaIfcaViewModel;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.view.behavior.OdaIfcaFitBehavior;
import de.daldavik.infocable.geom.oda.view.event.info.OdDbDatabaseInfo;
import de.daldavik.infocable.geom.oda.view.tooltip.OdaIfcaToolTip;
import de.daldavik.infocable.geom.oda.view.tooltip.OdaTooltipMouseEventHandler;
import de.daldavik.infocable.geom.util.OdaCollectorUtil;
import de.daldavik.infocable.model.core.NetObject;

import java.util.Collection;
import java.util.Optional;

public abstract class OdaIfcaView<T extends AbstractOdaRootObject<?>, U extends OdaIfcaViewModel<T>>
		extends JOdaSceneViewPanel<T, U> implements IfcaDatabaseCompound {

	private static final long serialVersionUID = 8518012147360905374L;

	protected OdaIfcaView() {
		super();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// The tooltip is created only after super.addNotify(), once the panel is displayable.
		// Tooltip lookups below cast it to OdaIfcaToolTip, so calling them before this point would
		// cast whatever tooltip was set earlier.
		setTooltip(new OdaIfcaToolTip(this));
	}

	@Override
	public String getOdaSceneSymbolTooltip(OdaSceneSymbol<?> odaSceneSymbol) {
		// Only symbols whose handle the scene root reports as pickable get any text. A
		// non-pickable symbol returns null, meaning no tooltip. So does a pickable symbol that is
		// none of the three types below.
		if (getSceneRoot().isPickableOdDbHandle(odaSceneSymbol.getOdDbHandle())) {
			// The type checks run in this order, and the first match decides which tooltip method
			// builds the text.
			if (odaSceneSymbol instanceof AbstractOdaNetObject)
				return ((OdaIfcaToolTip) getTooltip()).getOdaNetObjectTooltip((AbstractOdaNetObject) odaSceneSymbol);
			else if (odaSceneSymbol instanceof OdaAttachments)
				return ((OdaIfcaToolTip) getTooltip()).getOdaAttachmentsTooltip((OdaAttachments) odaSceneSymbol);
			else if (odaSceneSymbol instanceof OdaTextSymbol)
				return ((OdaIfcaToolTip) getTooltip()).getOdaTextSymbolTooltip((OdaTextSymbol) odaSceneSymbol);
		}
		return null;
	}

	@Override
	protected void addAddDefaultAwtEventListeners() {
		super.addAddDefaultAwtEventListeners();
		// These listeners are added after the inherited defaults. OpenGLEventAdapter later finds
		// the tooltip handler by searching this listener list.
		addAwtEventListener(new OdaTooltipMouseEventHandler(this));
		addAwtEventListener(new OdDbDatabaseInfo(this));
		addAwtEventListener(new MouseViewControlSelect(this));
	}

	@Override
	public void removeAwtEventListener(AwtEventListener eventHandler) {
		// Removing the tooltip handler also hides any tooltip window it is currently showing, so
		// no window is left open with nothing to update it.
		if (eventHandler instanceof OdaTooltipMouseEventHandler)
			OpenGLJPanelToolTipManager.hideOdaToolTipWindow();
		super.removeAwtEventListener(eventHandler);
	}

	protected OpenGLEventHandler createOpenGLEventHandler() {
		// The returned adapter skips drawing while the database is write-locked. After each frame
		// it re-shows the tooltip under the mouse.
		return new OpenGLEventAdapter(this);
	}

	/**
	 * Liefert die mit dieser View verbundene Datenbank.
	 * 
	 * @return die mit dieser View verbundene Datenbank.
	 */
	@Override
	public IfcaDatabase getDatabase() {
		// Returns null when no scene model is attached, rather than throwing.
		return Optional.ofNullable(getSceneModel()).map(OdaIfcaViewModel::getDatabase).orElse(null);
	}

	@Override
	public void fitSceneObjects(SceneObject[] sceneObjects, boolean inflateBounds) {
		((OdaIfcaFitBehavior<?>) getOdaFitBehavior()).fitSceneObjects(sceneObjects);
	}

	/**
	 * Zeigt die übergebenen Netzobjekten.
	 * 
	 * @param netObjects
	 *            Die zu zeigenden Netzobjekte.
	 */
	public void fitNetObjects(NetObject... netObjects) {
		((OdaIfcaFitBehavior<?>) getOdaFitBehavior()).fitNetObjects(netObjects);

	}

	/**
	 * Selektiert die übergebenen Netzobjekte.
	 * 
	 * @param netObjects
	 *            Die zu selektierenden Netzobjekte.
	 */
	public void selectNetObjects(NetObject... netObjects) {
		// The net objects are first turned into their scene symbols. The panel is then revalidated
		// and repainted so the new selection shows at once.
		getSceneSelectionModel().addToSelectedObjects(getOdaSceneSymbols(netObjects), false);
		revalidateRepaint();
	}

	/**
	 * Highligtet die übergebenen Netzobjekte.
	 * 
	 * @param netObjects
	 *            Die zu highlitenden Netzobjekte.
	 */
	public void highlightNetObjects(NetObject... netObjects) {
		// This works the same way as selectNetObjects, but adds the symbols to the highlighted set
		// instead of the selected set.
		getSceneSelectionModel().addToHighlightedObjects(getOdaSceneSymbols(netObjects), false);
		revalidateRepaint();
	}

	/**
	 * Liefert die zu den übergebenen Netzobjekten gehörigen graphischen ODA - Objekten.
	 * 
	 * @param netObjects
	 *            Die Netzobjekte.
	 * @return Die zu den übergebenen Netzobjekten gehörigen graphischen ODA - Objekten.
	 */
	public OdaSceneSymbol<?>[] getOdaSceneSymbols(NetObject... netObjects) {
		// The scene root must be an OdaIfcaSceneRootObject; any other root type throws
		// ClassCastException here.
		OdaIfcaSceneRootObject<?> sceneRoot = (OdaIfcaSceneRootObject<?>) getSceneRoot();
		Collection<OdaSceneSymbol<?>> symbols = OdaCollectorUtil.collectOdaSceneSymbols(sceneRoot, netObjects);
		// If no symbols match, this returns an empty array, never null.
		return symbols.toArray(new OdaSceneSymbol<?>[symbols.size()]);
	}

	protected OdaFitBehavior<JOdaSceneViewPanel<?, ?>> createOdaFitBehavior() {
		// This is the behavior that the fit methods above cast getOdaFitBehavior() to.
		return new OdaIfcaFitBehavior<>(this);
	}
}
