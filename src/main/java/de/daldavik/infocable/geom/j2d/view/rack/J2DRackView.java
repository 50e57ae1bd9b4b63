/*
 * An abstract scene view panel that shows racks next to each other, together with their
 * patch-panel views (PPVs) and bracket documents. addRack wraps each rack instance in a transform
 * group keyed by that instance as user data, then hands loading to the user model loader.
 * arrangeRacks runs the layout through a timer wrapper, then fits the view if allowed and fires
 * PROPERTY_RACKS_ARRANGED. The shared RackViewOptions singleton decides whether patches are shown
 * always, only on hover, or not at all. Its listener is attached in addNotify and detached in
 * removeNotify. Racks are found and compared by equality of their user-data instance.
 */
package de.daldavik.infocable.geom.j2d.view.rack;

import de.daldavik.cafm.geom.app.view.event.JSceneViewPanelAwtEventListener;
import de.daldavik.cafm.geom.app.view.event.MouseViewControlSelect;
import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.cafm.geom.app.view.export.ExportHeader;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.view.event.MouseKeyViewZoomGoToControl;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.options.ui.rack.RackViewOptionsPanel;
import de.daldavik.infocable.geom.app.view.rack.ShowOnlyOneRackViewControl;
import de.daldavik.infocable.geom.app.view.rack.ShowPatchesKeyViewControl;
import de.daldavik.infocable.geom.app.view.rack.res.RackResourceUtil;
import de.daldavik.infocable.geom.j2d.model.node.J2DPPV;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackTransformGroup;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackViewModel;
import de.daldavik.infocable.geom.j2d.model.rack.loader.J2DRackUserModelLoader;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.documents.RackBracketBuilder;
import de.daldavik.infocable.geom.j2d.view.rack.popup.CloseRackPopupMenuFunction2D;
import de.daldavik.infocable.geom.j2d.view.rack.ppv.PpvLoader;
import de.daldavik.infocable.geom.j2d.view.rack.ppv.PpvMouseOverListener;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class J2DRackView extends J2DIfcaView implements ExportHeader {

	/** Generated SerialUID. */
	private static final long serialVersionUID = 5814998877763089001L;

	/**
	 * Fired with old value false and new value true after every arrangement run.
	 */
	public static final String PROPERTY_RACKS_ARRANGED = J2DRackView.class + "#PROPERTY_RACKS_ARRANGE";

	private final PpvMouseOverListener ppvMouseOverListener = new PpvMouseOverListener();

	private final PropertyChangeListener rackViewOptionListener = this::handleRackViewOptions;

	/**
	 * arrangeRacks hands its work to this wrapper instead of running it directly.
	 */
	private final TimerWrapper timerWrapper = new TimerWrapper(J2DRackView.class + "#arrangeRacks", 100);

	public J2DRackView() {
		initRackView();
	}

	/**
	 * Options must receive the database before showPatches is read from them.
	 */
	private void initRackView() {
		initRackViewOptions();
		// Sichtbarkeit der PPVs gemäß Optionen setzen
		getSceneModel().getPatchGroup().setVisible(RackViewOptions.getInstance().showPatches());
		getPopupSupport().addPopupMenuFunction(new CloseRackPopupMenuFunction2D());
	}

	private void initRackViewOptions() {
		RackViewOptions.getInstance().setDatabase(getDatabase());
		// Sichtbarkeit der PPVs gemäß Optionen setzen
		getSceneModel().getPatchGroup().setVisible(RackViewOptions.getInstance().showPatches());
	}

	@Override
	protected void addAddDefaultAwtEventListeners() {
		super.addAddDefaultAwtEventListeners();
		addRackViewControls();
	}

	/**
	 * The controls are registered in the listed order.
	 */
	private void addRackViewControls() {
		Stream.<JSceneViewPanelAwtEventListener>of(
			createViewControlVisualize(),
			new ShowOnlyOneRackViewControl(this), new ShowPatchesKeyViewControl(this, this::showPatches),
			createMouseKeyViewZoomGoToControl(), new MouseViewControlSelect(this)
		).forEach(this::addAwtEventListener);
	}

	private ViewOptionsDialogControlListener<RackViewOptions> createViewControlVisualize() {
		return new ViewOptionsDialogControlListener<RackViewOptions>(this) {

			private RackViewOptionsPanel rackViewOptionsPanel = null;

			@Override
			protected RackViewOptions createDefaultOptions() {
				return RackViewOptions.getInstance();
			}

			// The options panel is built on first request and reused afterwards.
			@Override
			public Container getOptionPanel() {
				if (Objects.isNull(rackViewOptionsPanel)) {
					rackViewOptionsPanel = new RackViewOptionsPanel(J2DRackView.this);
				}
				return rackViewOptionsPanel;
			}
		};
	}
	
	/**
	 * One millimetre maps to 100 units; for example, 2.5 mm gives 250. Math.rint rounds halves to
	 * the even neighbour.
	 */
	@Override
	public int cnvMillimeterToPixel(double millimeter) {
		return (int) Math.rint(millimeter * 100.0);
	}
	
	/**
	 * The zoom scale of 0.01 is the inverse of the factor 100 used in cnvMillimeterToPixel.
	 */
	private MouseKeyViewZoomGoToControl createMouseKeyViewZoomGoToControl() {
		return new MouseKeyViewZoomGoToControl(this) {
			
			@Override
			protected double getScale() {
				return 0.01;
			}
		};
	}

	/**
	 * Only the two patch-related option changes react here. Passing false keeps the hover setting
	 * in effect.
	 */
	private void handleRackViewOptions(PropertyChangeEvent evt) {
		if (Objects.equals(evt.getPropertyName(), RackViewOptions.PROPERTY_SHOWPATCHES) 
				|| Objects.equals(evt.getPropertyName(), RackViewOptions.PROPERTY_SHOWPATCHES_HOVER)) {
			showPatches(false);
		}
	}

	/**
	 * The hover listener is attached only when patches are shown and hover mode is on.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		RackViewOptions.getInstance().addPropertyChangeListener(rackViewOptionListener);
		if (RackViewOptions.getInstance().showPatches() && RackViewOptions.getInstance().showPatchesHover()) {
			addPpvMouseOverListener();
		}
	}

	/**
	 * Listeners are detached before super.removeNotify so none stay registered after the panel
	 * leaves its container.
	 */
	@Override
	public void removeNotify() {
		removePpvMouseOverListener();
		RackViewOptions.getInstance().removePropertyChangeListener(rackViewOptionListener);
		super.removeNotify();
	}

	/**
	 * PatchVisibility abhängig von "showPatches" oder "showPatchesHover" steuern
	 *
	 * @param ignoreHover {@code true}, um den Hovermodus zu ignorieren
	 */
	public void showPatches(boolean ignoreHover) {
		boolean bHover = RackViewOptions.getInstance().showPatchesHover();
		boolean bShow = RackViewOptions.getInstance().showPatches();
		// With hover ignored, patches follow only the plain show setting.
		if (ignoreHover) {
			bHover = false;
		}
		// The mouse-over listener is needed only when both show and hover are active. In every
		// other case it is detached.
		if (bShow && bHover) {
			addPpvMouseOverListener();
		} else {
			removePpvMouseOverListener();
		}
		// Hover overrides show: with show=true and hover=true, only highlighted PPVs become
		// visible, not all of them.
		if (bHover) {
			bShow = false;
		}
		// The group stays visible in hover mode even with show=false, so highlighted PPVs can
		// appear; it is hidden only when both flags are false.
		getSceneModel().getPatchGroup().setVisible(bShow || bHover);
		for (J2DNode j2DNode : getSceneModel().getPatchGroup()) {
			if (j2DNode instanceof J2DPPV) {
				j2DNode.setVisible(bShow || isHighlightedPPV((J2DPPV) j2DNode));
			}
		}
	}

	/** 
	 * Wenn der Hovermode für die Anzeige der Patches aktiv ist, so darf bei der Highlight auch der PPV angezeigt werden.
	 * 
	 * @param  j2DPPV Von diesem PPV (nicht der Pointer) wird das Model genommen um zu schauen, ob andere PPVs, die aktuell
	 *                hervorgehoben sind, dasselbe Model haben
	 * 
	 * @return {@code true} wenn einer der hervorgehobenen PPVs dasselbe Model hat (nicht Pointer!)
	 */
	private boolean isHighlightedPPV(J2DPPV j2DPPV) {
		return getSceneSelectionModel().getHighlightedObjects().stream()
			.filter(J2DPPV.class::isInstance).map(J2DPPV.class::cast)
			.anyMatch(highlightPpvNode -> Objects.equals(highlightPpvNode.getInstance(), j2DPPV.getInstance()));
	}

	/**
	 * The duplicate check looks at the mouse listeners only; if the listener is already there, the
	 * mouse, motion and key registrations are all skipped together.
	 */
	private void addPpvMouseOverListener() {
		if (Arrays.stream(getMouseListeners()).noneMatch(l -> l.equals(ppvMouseOverListener))) {
			addMouseListener(ppvMouseOverListener);
			addMouseMotionListener(ppvMouseOverListener);
			Toolkit.getDefaultToolkit().addAWTEventListener(ppvMouseOverListener, AWTEvent.KEY_EVENT_MASK);
		}
	}

	/**
	 * Removing a listener that was never added has no effect in AWT, so this can be called
	 * unconditionally.
	 */
	private void removePpvMouseOverListener() {
		removeMouseListener(ppvMouseOverListener);
		removeMouseMotionListener(ppvMouseOverListener);
		Toolkit.getDefaultToolkit().removeAWTEventListener(ppvMouseOverListener);
	}

	/**
	 * Any property change on the scene root triggers a revalidate and repaint of the panel.
	 */
	@Override
	protected J2DModel createDefaultModel() {
		final J2DRackViewModel j2DRackViewModel = new J2DRackViewModel();
		j2DRackViewModel.getSceneRoot().addPropertyChangeListener(evt -> {
			revalidate();
			repaint();
		});
		return j2DRackViewModel;
	}

	/**
	 * The document model listener is cast to UserModelLoaderListener so it is told about load
	 * progress.
	 */
	@Override
	protected UserModelLoader<J2DNode> getDefaultUserModelLoader() {
		final UserModelLoader<J2DNode> modelLoader = new J2DRackUserModelLoader(this, getSceneModel().getSceneRoot());
		modelLoader.addUserModelLoaderListener((UserModelLoaderListener) getDocumentModelListener());
		return modelLoader;
	}

	@Override
	protected DatabaseListener createDatabaseListener() {
		return new J2DIfcaViewDatabaseListener() {

			@Override
			public void databaseDisconnect(Database database) {
				super.databaseDisconnect(database);
				J2DRackView.this.clear();
			}

		};
	}

	@Override
	public J2DRackViewModel getSceneModel() {
		return (J2DRackViewModel) super.getSceneModel();
	}

	/**
	 * Only Instance roots are handled, and a rack that is already shown is not loaded again.
	 */
	@Override
	public void setRootObject(Object rootObject) {
		if (rootObject instanceof Instance) {
			final J2DNode node = getRackNode((Instance) rootObject);
			if (node == null) {
				addRack((Instance) rootObject);
			}
		}
	}

	public String getHeaderTitle() {
		return RackResourceUtil.getString("e6ca9a9d-4675-441e-9a65-940d630f4c2c");
	}

	/**
	 * Packs the names of all NetObject instances under non-empty rack groups into rows. A name
	 * joins the current row while stringWidth(text + name) + 10 stays below width - 2 * colStart.
	 * For example, with width 200 and colStart 10, the limit is 180. An overflowing name starts a
	 * new row, and the finished row keeps a trailing ", ". The ", " separator itself is not
	 * included in the width test.
	 */
	public List<String> getHeaderRows(FontMetrics fm, double width, int colStart) {
		final List<String> rows = new ArrayList<>(2);
		int count = 0;
		String text = "";
		for (final J2DNode node : getSceneModel().getRackGroup()) {
			if (node instanceof J2DTransformGroup && ((J2DGroup) node).countChildren() > 0) {
				final J2DTransformGroup group = (J2DTransformGroup) node;

				for (final J2DNode child : group.getSceneGraphChildren()) {
					// Wenn es ein Kind ist und einen NetObject hat, ...
					if (child instanceof InstanceSupplier
						&& ((InstanceSupplier) child).getInstance() instanceof NetObject) {
						final NetObject no = (NetObject) ((InstanceSupplier) child).getInstance();
						final String name = no.getName();
						if (fm.stringWidth(text + name) + 10 < width - 2 * colStart) {
							if (count > 0) {
								text += ", ";
							}
							text += name;
						} else {
							if (text.length() > 0) {
								if (count > 0) {
									text += ", ";
								}
								rows.add(text);
							}
							text = name;
						}
						count++;
					}
				}
			}
		}
		if (text.length() > 0) {
			rows.add(text);
		}
		return rows;
	}

	/**
	 * If the addRacks option is off, existing racks are cleared first, so only the new ones are
	 * shown. Each new rack's text rules are reset, all PPVs are dropped, one transform group is
	 * added per rack, and the loader is started.
	 */
	public void addRack(Instance... rackInstances) {
		if (!RackViewOptions.getInstance().addRacks()) {
			clear();
		}
		final Collection<Instance> racksToLoad = getRacksToLoad(rackInstances);
		if (racksToLoad.size() > 0) {
			for (Instance rack : racksToLoad) { // wenn eine neue Instance hinzugefügt wird, so übernehme die entsprechenden Textregeln
				prepareRedisplayTexts(rack);
			}
			final J2DGroup rackGroup = getSceneModel().getRackGroup();
			// Anzeige der PPVs zurücksetzen
			getSceneModel().getPatchGroup().clear();
			racksToLoad.stream().map(rackInstance -> {
				final J2DRackTransformGroup j2DTransformGroup = new J2DRackTransformGroup();
				j2DTransformGroup.setUserData(rackInstance);
				return j2DTransformGroup;
			}).forEach(rackGroup::addChild);
			getUserModelLoader().loadUserModel(false, null);
		}
	}

	/**
	 * Null entries are dropped, and instances without a Tkn are replaced by their root instance.
	 * Racks already in the rack group are filtered out.
	 */
	private Collection<Instance> getRacksToLoad(Instance... rackInstances) {
		return Arrays.stream(rackInstances)
			.filter(Objects::nonNull)
			// Root-Instance lesen, falls rackInstance keinen Tkn hat
			.map(rackInstance -> {
				if (Objects.isNull(rackInstance.getTkn())) {
					return getRootRackInstance(rackInstance);
				}
				return rackInstance;
			})
			// Prüfen ob Rack vielleicht schon geladen wurde
			.filter(rackInstance -> !isRackInJ2DGroup(rackInstance)).collect(Collectors.toList());
	}

	/**
	 * On an SQLException the failure is logged and the given instance is returned unchanged.
	 */
	private Instance getRootRackInstance(Instance rackInstance) {
		try {
			final IfcaDatabase db = getDatabase();
			final InstanceHierarchyMethods instanceHierarchyMethods = InstanceHierarchyMethods.getInstance(db);
			return instanceHierarchyMethods.getRootInstance(rackInstance);
		} catch (final SQLException ex) {
			Logger.getLogger(J2DRackView.class.getName()).log(Level.SEVERE, null, ex);
		}
		return rackInstance;
	}

	/**
	 * Compares each child's user data with the instance using equals, not identity.
	 */
	public boolean isRackInJ2DGroup(Instance rackInstance) {
		final J2DGroup rackGroup = getSceneModel().getRackGroup();
		if (rackGroup.isEmpty()) {
			return Boolean.FALSE;
		}
		return Arrays.stream(rackGroup.getSceneGraphChildren()).map(J2DNode::getUserData)
			.anyMatch(userData -> Objects.equals(userData, rackInstance));
	}

	/**
	 * Patches and brackets are removed before the rack node itself. Removing the last rack closes
	 * the panel; otherwise the remaining racks are rearranged.
	 */
	public void removeRack(Instance rackInstance) {
		Optional.ofNullable(getRackNode(rackInstance)).ifPresent(j2DNode -> {
			// zugehörige PPV-Trees entfernen
			final PpvLoader patches = new PpvLoader(this);
			patches.removeRackPatches(rackInstance);
			// Brackets des Racks entfernen
			removeAllBracketsFromRack(rackInstance); 
			j2DNode.removeFromSceneGraphParent();
			if (getSceneModel().getRackGroup().isEmpty()) {
				SceneViewUtil.closeJSceneViewPanel(this);
			} else {
				arrangeRacks();
			}
		});
	}

	/**
	 * Only the first document node whose user data matches the rack is removed.
	 */
	private void removeAllBracketsFromRack(Instance rackInstance) {
		final J2DGroup j2DDocumentGroup = getSceneModel().getDocumentGroup();
		Arrays.stream(j2DDocumentGroup.getSceneGraphChildren())
			.filter(j2DNode -> Objects.equals(j2DNode.getUserData(), rackInstance))
			.findFirst().ifPresent(j2DNode -> j2DNode.removeFromSceneGraphParent());
	}

	/**
	 * A running load is interrupted before clearing, so it cannot keep filling groups that are
	 * being emptied.
	 */
	public void clear() {
		if (getUserModelLoader().isLoading()) {
			getUserModelLoader().interrupt();
		}
		getSceneModel().getRackGroup().clear();
		getSceneModel().getPatchGroup().clear();
		getSceneModel().getDocumentGroup().clear();
	}

	/**
	 * The DONT_FIT client property, when it is Boolean true, suppresses fitting. Fitting also
	 * requires the fitView option.
	 */
	public void arrangeRacks() {
		timerWrapper.startTimer(params -> {
			final Object dontFit_ = getClientProperty("DONT_FIT");
			final boolean dontFit = dontFit_ instanceof Boolean && dontFit_.equals(true);
			J2DArrangeRacksUtil.arrangeRacks(getSceneModel().getRackGroup(), RackBracketBuilder.getInstance().getRackNodes(this));
			if (!dontFit && RackViewOptions.getInstance().fitView()) {
				fitView();
			}
			firePropertyChange(PROPERTY_RACKS_ARRANGED, false, true);
		});
	}

	/** 
	 * Suche den J2DNode, dessen zugehöriger Instance-Pointer auf das gleiche Model zeigt wie {@code rackInstance}.
	 * 
	 * @param  rackInstance Vom J2DNode wird in der Rack-View nicht der Pointer verglichen sondern das Model,
	 *                      auf das der Pointer zeigt
	 * 
	 * @return Der {@code J2DNode}, dessen Pointer auf das gleiche Model zeigt wie {@code rackInstance}.
	 */
	public J2DNode getRackNode(Instance rackInstance) {
		return getRackNodes().stream()
			.filter(rackNode -> Objects.equals(rackNode.getUserData(), rackInstance))
			.findFirst().orElse(null);
	}

	/**
	 * Returns a new list with the rack group's direct children.
	 */
	public Collection<J2DNode> getRackNodes() {
		final Collection<J2DNode> rackNodes = new ArrayList<>(2);
		getSceneModel().getRackGroup().forEach(rackNodes::add);
		return rackNodes;
	}

	public Collection<Instance> getInstances() {
		final Collection<Instance> instances = new ArrayList<>(2);
		final J2DGroup root = getSceneModel().getRackGroup();
		for (final J2DNode n : root) {
			final Object userData = n.getUserData();
			if (userData instanceof Instance) {
				instances.add((Instance) userData);
			}
		}
		return instances;
	}

	/**
	 * Scans the child's path for the rack group, then returns the first J2DInstance that follows
	 * it. If the rack group is not on the path, the first loop runs to the end and null is
	 * returned.
	 */
	public J2DNode getNode(J2DNode child) {
		J2DNode rackNode = null;
		final J2DGroup root = getSceneModel().getRackGroup();
		J2DNode[] path = child.getPathToUserModelRoot();

		int i = 0;
		while (i < path.length && path[i] != root) {
			i++;
		}
		while (rackNode == null && i + 1 < path.length) {
			if (path[i + 1] instanceof J2DInstance) {
				rackNode = path[i + 1];
			}
			i++;
		}
		return rackNode;
	}
	
	/**
	 * Clears rule texts of the instance and its ports, then repeats this recursively for every
	 * installed child instance.
	 */
	private void prepareRedisplayTexts(Instance instance) {
		if (!TextDbObjectSupportFactory.getTextDbObjectSupport(instance).getRuleTextDbObjects().isEmpty()) {
			TextDbObjectSupportFactory.getTextDbObjectSupport(instance).removeAllRuleTextDbObjects();
		}
		for (PortInstance port : instance.getPortInstances()) { // auch mögliche Textregeln der Ports mit erneuern
			if (!TextDbObjectSupportFactory.getTextDbObjectSupport(port).getRuleTextDbObjects().isEmpty()) {
				TextDbObjectSupportFactory.getTextDbObjectSupport(port).removeAllRuleTextDbObjects();
			}
		}
		for (InstanceChildInstance child : instance.getAllChildren()) {
			final Instance installation = child.getInstallation();
			if (Objects.nonNull(installation)) {
				prepareRedisplayTexts(installation);
			}
		}
	}

}
