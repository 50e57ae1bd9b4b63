/*
 * Shows a network plan in Swing whose root object is either a Floor or an Area, and derives the
 * component file, floor id, z height and symbol scale hint from that root. Installing the default
 * AWT listeners binds the shared NetViewOptions to this view's database and subscribes to two
 * scale properties. From then on removeNotify unsubscribes and addNotify subscribes again, so only
 * a view in the component hierarchy receives scale changes. In area views, a scale change is
 * applied on the event thread to the matching nodes under the scene root, followed by a repaint.
 * The model is created once, and its listener moves a repaint trigger onto each new scene root.
 */
package de.daldavik.infocable.geom.j2d.view.net;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.event.MouseViewControlSelect;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.cafm.geom.app.view.export.ExportHeader;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.event.MouseKeyViewZoomGoToControl;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.model.SceneModelListener;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.ui.net.NetViewControlVisualize;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.net.J2DNetViewModel;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DAbstractPathWay;
import de.daldavik.infocable.geom.j2d.model.node.tkn.J2DTkn;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;
import de.daldavik.infocable.geom.j2d.view.net.event.J2DNetViewKeyControlRefresh;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * J2DNetView.java
 *
 *
 *
 */
public abstract class J2DNetView extends J2DIfcaImageView
		implements ExportHeader {

	private static final long serialVersionUID = -2617408942676213026L;

	/**
	 * Returned as the scale of the zoom control built in createMouseZoomViewControl, so every net
	 * view uses this fixed value.
	 */
	private static final double ZOOM = 0.001;

	/**
	 * Created by the first createDefaultModel call and reused afterwards, so the model carries a
	 * single NetViewModelListener however often a default model is requested.
	 */
	private J2DNetViewModel j2DNetViewModel;

	/**
	 * Kept in fields so that removal passes the very instance that was added; a fresh lambda would
	 * never match. The new value is unboxed to double, so it must be a Double.
	 */
	private final transient PropertyChangeListener areaComponentScaleListener =
		evt -> setAreaComponentScale((double) evt.getNewValue());

	private final transient PropertyChangeListener areaTknScaleListener =
		evt -> setAreaTknScale((double) evt.getNewValue());

	/**
	 * Becomes true in initNetViewOptions; until then addNotify subscribes nothing, so a view whose
	 * default listeners were never installed never hears scale changes.
	 */
	private boolean netViewOptionsListening;

	@Override
	public void removeNotify() {
		// Unsubscribes before detaching: the singleton options would otherwise keep the listeners,
		// and through them this view, reachable and would keep calling into it.
		removeNetViewOptionsListeners();
		super.removeNotify();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (netViewOptionsListening) {
			addNetViewOptionsListeners();
		}
		// Stores true for an Area root and false for a Floor or any other root.
		putClientProperty("ClientPropertyArea", Objects.nonNull(getArea()));
	}

	@Override
	protected void addAddDefaultAwtEventListeners() {
		super.addAddDefaultAwtEventListeners();
		addAwtEventListener(new NetViewControlVisualize(this));
		addAwtEventListener(createMouseZoomViewControl());
		addAwtEventListener(new MouseViewControlSelect(this));
		// Runs after the superclass listeners are added; the scale listeners replace any this view
		// registered before, so they are registered once however often the defaults are installed.
		initNetViewOptions();
	}

	@Override
	protected KeyViewControlRefresh createKeyViewControlRefresh() {
		return new J2DNetViewKeyControlRefresh(this);
	}

	private AwtEventListener createMouseZoomViewControl() {
		return new MouseKeyViewZoomGoToControl(this) {
			@Override
			protected double getScale() {
				return ZOOM;
			}
		};
	}

	private void initNetViewOptions() {
		NetViewOptions netViewOptions = NetViewOptions.getInstance();
		netViewOptions.setDatabase(getDatabase());
		netViewOptionsListening = true;
		addNetViewOptionsListeners();
	}

	/**
	 * Removing first means repeated calls from addNotify and initNetViewOptions do not stack
	 * duplicate registrations of the same listener.
	 */
	private void addNetViewOptionsListeners() {
		removeNetViewOptionsListeners();
		NetViewOptions netViewOptions = NetViewOptions.getInstance();
		netViewOptions.addPropertyChangeListener(
			NetViewOptions.PROPERTY_AREA_COMPONENT_SCALE, areaComponentScaleListener);
		netViewOptions.addPropertyChangeListener(
			NetViewOptions.PROPERTY_AREA_TKN_SCALE, areaTknScaleListener);
	}

	private void removeNetViewOptionsListeners() {
		NetViewOptions netViewOptions = NetViewOptions.getInstance();
		netViewOptions.removePropertyChangeListener(
			NetViewOptions.PROPERTY_AREA_COMPONENT_SCALE, areaComponentScaleListener);
		netViewOptions.removePropertyChangeListener(
			NetViewOptions.PROPERTY_AREA_TKN_SCALE, areaTknScaleListener);
	}

	/**
	 * Only area views react; in a floor view the call does nothing. The root is read when the
	 * event arrives. Collecting, rescaling and repainting are deferred with invokeLater so they
	 * run on the event dispatch thread, whichever thread fired the change. Every J2DInstance under
	 * the root is treated as a J2DIfca and gets the same scale.
	 */
	private void setAreaComponentScale(final double areaComponentScale) {
		if (Objects.nonNull(getArea())) {
			getOptionalSceneGraphRoot().ifPresent(root ->
				SwingUtilities.invokeLater(() -> {
					SceneGraphNodeCollector.collect(sceneGraphNode -> sceneGraphNode instanceof J2DInstance,
									new SceneGraphNode[]{root})
								.forEach(sceneGraphNode ->
									((J2DIfca) sceneGraphNode)
										.setScale(areaComponentScale));
						repaint();
				})
			);
		}
	}

	/**
	 * Same sequence as setAreaComponentScale, but it targets J2DTkn nodes, so token and component
	 * symbols are scaled independently.
	 */
	private void setAreaTknScale(final double areaTknScale) {
		if (Objects.nonNull(getArea())) {
			getOptionalSceneGraphRoot().ifPresent(root ->
				SwingUtilities.invokeLater(() -> {
					SceneGraphNodeCollector.collect(sceneGraphNode -> sceneGraphNode instanceof J2DTkn,
									new SceneGraphNode[]{root})
								.forEach(sceneGraphNode ->
									((J2DIfca) sceneGraphNode)
										.setScale(areaTknScale));
						repaint();
				})
			);
		}
	}

	/**
	 * Empty when there is no model, no root, or a root that is not a J2DGroup; the scale setters
	 * then do nothing.
	 */
	public Optional<J2DGroup> getOptionalSceneGraphRoot() {
		return Optional.ofNullable(getSceneModel())
						.map(J2DModel::getSceneRoot)
						.filter(J2DGroup.class::isInstance)
						.map(J2DGroup.class::cast);
	}

	@Override
	protected J2DModel createDefaultModel() {
		if (j2DNetViewModel == null) {
			j2DNetViewModel = new J2DNetViewModel();
			j2DNetViewModel.addModelListener(new NetViewModelListener());
		}
		return j2DNetViewModel;
	}

	/**
	 * The loader comes from the factory of this view's database and loads below the current scene
	 * root.
	 */
	protected UserModelLoader<J2DNode> getDefaultUserModelLoader() {
		SceneUserModelDataFactory sceneGraphUserModelFactory =
			SceneUserModelDataFactory.getFactory(
				getDatabase(), SceneUserModelDataFactory.class);
		UserModelLoader<J2DNode> userModelLoader = sceneGraphUserModelFactory.getDefaultUserModelLoader2D(
			getSceneRoot());
		// A load fits the view to its content, except a reload, which marks the view "DONT_FIT".
		userModelLoader.addUserModelLoaderListener(new UserModelLoaderListener2D() {
			@Override
			public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> support) {
				// The flag is read when the load finishes, and the fit is queued on the event
				// thread so it runs after this callback returns.
				if (NetViewOptions.getInstance().fitView() && !Boolean.TRUE.equals(getClientProperty("DONT_FIT"))) {
					SwingUtilities.invokeLater(J2DNetView.this::fitView);
				}
			}
		});
		return userModelLoader;
	}

	@Override
	public J2DNetViewModel getSceneModel() {
		return (J2DNetViewModel) super.getSceneModel();
	}

	/**
	 * Falls back to an empty string when the root object has no export text.
	 */
	public String getHeaderTitle() {
		return IfcaStringConverter.getExportText(getRootObject()).orElse("");
	}

	@SuppressWarnings("unused")
	public List<String>
	getHeaderRows(final FontMetrics fm, final double width, final int colStart) {
		return new ArrayList<>(2);
	}

	@Override
	public Point3d cnvViewToWorld(Point2D viewPoint) {
		// The z value from the superclass is replaced by the active depth, so every converted
		// point lies on the view's active plane.
		Point3d modelPoint3d = super.cnvViewToWorld(viewPoint);
		modelPoint3d.setZ(getActiveDepth());
		return modelPoint3d;
	}

	/**
	 * The floor's millimetre height times 100, or 0.0 when the root is not a Floor; for example, a
	 * value of 2.5 gives 250.0.
	 */
	public double getZHeight() {
		return Optional.ofNullable(getFloor())
			.map(floor -> floor.getZHeightMM() * 100.0).orElse(0.0);
	}

	public Floor getFloor() {
		Object root = getRootObject();
		if (root instanceof Floor) {
			return (Floor) root;
		} else {
			return null;
		}
	}

	public void setFloor(Floor floor) {
		setRootObject(floor);
	}

	public Area getArea() {
		Object root = getRootObject();
		if (root instanceof Area) {
			return (Area) root;
		} else {
			return null;
		}
	}

	public void setArea(Area area) {
		setRootObject(area);
	}

	/**
	 * 0 when getCompFile yields null, that is when the root is neither a Floor nor an Area.
	 */
	public long getCpfId() {
		return Optional.ofNullable(getCompFile())
				.map(cpf -> cpf.getId()).orElse(0L);
	}

	/**
	 * A Floor reaches its component file through its building, while an Area holds it directly.
	 */
	public CompFile getCompFile() {
		Object root = getRootObject();
		if (root instanceof Floor) {
			return ((Floor) root).getBuilding().getCompFile();
		} else if (root instanceof Area) {
			return ((Area) root).getCompFile();
		} else {
			return null;
		}
	}

	/**
	 * 0 when the root is not a Floor; paintComponent then picks the area symbol scale.
	 */
	public long getEtgId() {
		return Optional.ofNullable(getFloor())
				.map(f -> f.getId()).orElse(0L);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// Both hints are set before the superclass paints so that its rendering sees them. An id
		// of 0 (no floor root) selects the area scale, and any other id selects the floor scale.
		if (getEtgId() == 0) {
			g2d.setRenderingHint(KEY_J2DVIEW_LOCALITY_COMPONENT_SCALE,
				AreaComponentSymbolScale.getInstance().getScale());
		} else {
			g2d.setRenderingHint(KEY_J2DVIEW_LOCALITY_COMPONENT_SCALE,
				FloorComponentSymbolScale.getInstance().getScale());
		}
		g2d.setRenderingHint(KEY_J2DVIEW_FILLING,
			VisualizeNetOptions.Filling.isSelected());
		super.paintComponent(g);
	}

	@Override
	protected Rectangle2D getNodeBoundsToFit(J2DNode j2DNode) {
		// A pathway contributes the bounds it reports for the argument false; every other node
		// uses the inherited bounds.
		if (j2DNode instanceof J2DAbstractPathWay) {
			return getPathWayBounds((J2DAbstractPathWay) j2DNode);
		} else {
			return super.getNodeBoundsToFit(j2DNode);
		}
	}

	private Rectangle2D getPathWayBounds(final J2DAbstractPathWay j2DPathWay) {
		return j2DPathWay.getBounds2D(false);
	}

	/**
	 * Moves one shared revalidate-and-repaint listener from the old root to the new one, so only
	 * property changes on the current root refresh the view. Both roots must be J2DNode or null.
	 */
	private class NetViewModelListener implements SceneModelListener {

		private final PropertyChangeListener propertyChangeListener =
			evt -> revalidateRepaint();

		@Override
		public void sceneRootChanged(SceneModel<?> sceneGraphModel,
		                             SceneObject oldRoot,
		                             SceneObject newRoot) {
			Optional.ofNullable((J2DNode) oldRoot)
				.ifPresent(root ->
					root.removePropertyChangeListener(propertyChangeListener));
			Optional.ofNullable((J2DNode) newRoot)
				.ifPresent(root ->
					root.addPropertyChangeListener(propertyChangeListener));
		}

	}

}
