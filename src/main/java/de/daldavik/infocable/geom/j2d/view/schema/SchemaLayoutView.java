/*
 * Abstract J2D view that shows one layout per selection, leaving the layout lifecycle to
 * subclasses. Layouts, the current selection and timestamps live in a lazily created
 * LayoutHandler, which defaults to HistoryLayoutHandler. The fitting rectangle is shrunk by the
 * header height from the last paint plus a 25 px footer. The default model loader gets the
 * subclass's layout loader attached as a listener. doFirstLayoutingSteps marks the view busy, and
 * the volatile isLayouting flag is shared between layout threads and callers.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.cafm.geom.app.view.event.ViewControlUtil;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;
import de.daldavik.core.ui.popup.support.PopupSupport;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.schema.picking.SchemaLayoutViewPicking;
import de.daldavik.infocable.geom.j2d.view.schema.popup.SchemaLayoutViewPopupSupport;
import de.daldavik.infocable.model.schema.HistoryLayoutHandler;
import de.daldavik.infocable.model.schema.Layout;
import de.daldavik.infocable.model.schema.LayoutHandler;
import de.daldavik.infocable.model.schema.Selection;

import java.awt.Cursor;
import java.awt.geom.Rectangle2D;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

import javax.vecmath.Point3d;

public abstract class SchemaLayoutView<S extends Selection, L extends Layout>
        extends J2DIfcaView {

    private static final long serialVersionUID = -503570264954568806L;

    /**
     * disposeView shuts this executor down with shutdownNow only when it has been assigned.
     */
    public ExecutorService layoutExecuter;

    protected HeaderPaintListener headerPaintListener;

    protected UserModelLoaderListener2D layoutLoader;

    /**
     * A LinkedHashSet keeps registration order and ignores a listener added twice.
     */
    protected final Collection<LayoutViewListener> listeners = new LinkedHashSet<>(2);

    /**
     * Volatile so that a flag written by a layout thread is visible to other threads; it starts as
     * true.
     */
    private volatile boolean isLayouting = true;

    @Override
    protected void addAddDefaultAwtEventListeners() {
        super.addAddDefaultAwtEventListeners();

        initViewControls();
    }

    private void initViewControls() {
        ViewControlUtil.setOriginVisible(this, false);
        ViewControlUtil.setRulerVisible(this, false);
    }

    public abstract void updateHeaderText();

    public abstract void interruptLayouting();

    public abstract void layoutSelection(S shp);

    protected abstract void setNewLayout(L layout, boolean updateView);

    public abstract void startLayout(L layout, boolean updateView);

    public abstract void doLayoutImpl(L layout, boolean updateView) throws InterruptedException;

    public abstract void doLayout(L layout, boolean updateView) throws InterruptedException;

    public abstract void doFinalLayoutingSteps();

    protected abstract UserModelLoaderListener2D createLayoutLoader();

    /**
     * For example, a 500 px high rectangle with a 60 px header moves down by 60 px and becomes 415
     * px high. If the result would be zero or less, the rectangle is returned unchanged.
     */
    @Override
	protected Rectangle2D getFittingRectangle() {
		Rectangle2D rectangle = super.getFittingRectangle();

		// Kopf- und Fußzeile vom Rechteck abziehen

		if (Objects.nonNull(headerPaintListener)) {
			double headerHeight = headerPaintListener.getHeaderHeight();
			
			// Der Footer wird identisch zum Header behandelt
			double footerHeight = 25;

			double newHeight = rectangle.getHeight() - (headerHeight + footerHeight);

			if (newHeight > 0) {
				// Bounds auf dem originalen Rectangle erzeugen
				rectangle.setRect(
						rectangle.getX(),
						rectangle.getY() + headerHeight,
						rectangle.getWidth(),
						newHeight);
			}
		}

		return rectangle;
	}

	//================== LayoutHandler ====================

	private LayoutHandler<S, L> layoutHandler;

	public L getLayout(S s) {
		return getLayoutHandler().getLayout(s).orElse(null);
	}

	public L getCurrentLayout() {
		return getLayoutHandler().getCurrentLayout().orElse(null);
	}

	/**
	 * Created on first use without synchronization; subclasses choose the type by overriding
	 * createLayoutHandler.
	 */
	public LayoutHandler<S, L> getLayoutHandler() {
		if (layoutHandler == null) {
			layoutHandler = createLayoutHandler();
		}
		return layoutHandler;
	}

	protected LayoutHandler<S, L> createLayoutHandler() {
		return new HistoryLayoutHandler<>();
	}

	//===========================================================================


	protected UserModelLoader<J2DNode> getDefaultUserModelLoader() {
		UserModelLoader<J2DNode> userModelLoader = (UserModelLoader) new J2DUserModelLoader(
				getSceneModel().getSceneRoot());

		// Replaces layoutLoader on every call, so the field refers to the listener of the latest
		// loader.
		layoutLoader = createLayoutLoader();
		userModelLoader.addUserModelLoaderListener((UserModelLoaderListener) layoutLoader);

		return userModelLoader;
	}

	/**
	 * Stops model loading first, then interrupts running layout tasks, and finally clears the
	 * shown layout.
	 */
	public void disposeView() {
		getUserModelLoader().interrupt();

		if (layoutExecuter != null) {
			layoutExecuter.shutdownNow();
		}

		setNewLayout(null, false);
	}

	/** To do the first steps of the layouting procedure.
	 *
	 */
	public void doFirstLayoutingSteps() {
		isLayouting = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		updateHeaderText();
	}

	public void refreshLayouts() {
		// Clears the stored entry of every layout's selection, then lays out the current selection
		// again, or shows no layout if there is no current selection.
		getLayoutHandler().apply(layout -> getLayoutHandler().clear(layout.getSelection()));

		Optional<S> selection = getLayoutHandler().getCurrentSelection();
		if (selection.isPresent()) {
			layoutSelection(selection.get());
		} else {
			setNewLayout(null, false);
		}
	}

	public Map<S, LocalDateTime> getLastSelections() {

		// A HashMap, so the returned selections carry no order.
		Map<S, LocalDateTime> timeStamps = new HashMap<>(2);
		getLayoutHandler().getLastSelections().forEach(
				s -> timeStamps.put(s, getLayoutHandler().getTimeStamp(s)));

		return timeStamps;
	}

	public void removeListener(LayoutViewListener listener) {
		listeners.remove(listener);
	}


	public boolean isLayouting() {
		return isLayouting;
	}

	public void setLayouting(boolean isLayouting) {
		this.isLayouting = isLayouting;
	}

	protected PopupSupport createDefaultPopoupSupport() {
		return new SchemaLayoutViewPopupSupport(this);
	}

	public void addListener(LayoutViewListener listenerToAdd) {
		this.listeners.add(listenerToAdd);
	}

	public J2DNode pickJ2DNode(Point3d worldPnt) {
		return pickJ2DNodeAt(worldPnt, getSceneModel().getSceneRoot());
	}

	public J2DNode pickJ2DNodeAt(Point3d worldPnt, J2DNode root) {
		// The root is set on the shared picking object, so it stays in effect for later picks.
		getJ2DPicking().setPickRootNode(root);
		List<J2DNode> shps = getJ2DPicking().pickAtPoint(this, worldPnt);
		if (shps.isEmpty()) return null;

		// Returns the first hit, or null when nothing lies at the point.
		return shps.get(0);
	}

	private J2DPicking j2DPicking;

	public J2DPicking getJ2DPicking() {
		if (Objects.isNull(j2DPicking)) {
			j2DPicking = createDefaultJ2DPicking();
		}
		return j2DPicking;
	}

	protected J2DPicking createDefaultJ2DPicking() {
		return new SchemaLayoutViewPicking(this);
	}
}
