package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.ViewControlUtil;
import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.cafm.geom.app.view.export.ExportHeader;
import de.daldavik.cafm.geom.app.view.selection.config.GraphicOptions;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DGraphEdge;
import de.daldavik.cafm.geom.j2d.view.J2DAttributableStream;
import de.daldavik.cafm.geom.j2d.view.J2DModelForegroundPainter;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.event.MouseKeyViewGoToControl;
import de.daldavik.cafm.geom.j2d.view.event.MouseKeyViewZoomGoToControl;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.model.schema.Layout;
import de.daldavik.infocable.model.schema.LayoutModel;
import de.daldavik.infocable.model.schema.Layouter;
import de.daldavik.infocable.model.schema.Selection;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * The abstract layout view lays out a {@link Layout} with a {@link Layouter}
 * and shows it using a {@link LayoutModel}.
 *
 * <p>Layouts are computed in the background by {@link #startLayout(Layout, boolean)}
 * and set by {@link #setNewLayout(Layout, boolean)}, which notifies the
 * listeners via {@link #newLayout(Layout, Layout)} and reloads the user model.
 */
public abstract class AbstractLayoutView<S extends Selection, L extends Layout> 
extends SchemaLayoutView<S, L>
implements ExportHeader
{
	private static final long serialVersionUID = -5939645639228254987L;

	/** Flag if the view should be fit to the entire model after the
	 * next layout:
	 * */
	private boolean fit = true;

	/** Nodes currently highlighted in this view. */
	private final Collection<J2DNode> markedNodes = new HashSet<>(2);

	/**
	 * Flag, which indicates that the layout was invalidated and has to be updated
	 * after the current layout process is finished...
	 */
	public volatile boolean invalid = false;

	/**
	 * Return the layouter used in this view.
	 */
	protected abstract Layouter getLayouter();

	public AbstractLayoutView() {
		super();

		// Marked nodes are cleared whenever focus is gained, so highlights from a previous
		// interaction never survive a refocus.
		addFocusListener( new FocusHandler() );

		init();
	}

	/**
	 * Returns the title of the output, or an empty string if there is no
	 * header paint listener.
	 */
	public String getHeaderTitle() {
		String title = "";
		if (null != headerPaintListener) {
			title = headerPaintListener.getHeaderTitle();
		}
		return (title);
	}

	/**
	 * Mark the specified node (visually highlighted in the view) and repaint.
	 *
	 * @param label
	 *          Node to mark.
	 */
	public void markNode(J2DNode label) {
		markedNodes.add(label);
		repaint();
	}

	/**
	 * Returns true if the view should be fit to the entire model after the
	 * next layout.
	 */
	public boolean isFit() {
		return fit;
	}

	public List<String> getHeaderRows(FontMetrics fm, double width, int rowStart) {
		if (headerPaintListener != null) {
			return headerPaintListener.getHeaderRows(fm, width, rowStart);
		} else {
			return new ArrayList<>(2);
		}
	}

	private void init() {
		// register key actions
		InputMap im = getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap am = getActionMap();
		// "Stop Layouting" on escape:
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "LayoutView.StopLayouting");
		am.put("LayoutView.StopLayouting",
				new AbstractAction() {
			private static final long serialVersionUID = -6175687762256810479L;

			@Override
			public void actionPerformed(ActionEvent e) {
				interruptLayouting();
			}
		});

		// Mouse position, origin and ruler overlays are removed; a schema layout view shows none
		// of them.
		ViewControlUtil.removeMousePosition(this);
		ViewControlUtil.removeOrigin(this);
		ViewControlUtil.removeRuler(this);

		addPaintListener( new MarkedNodesPaintListener() );

		// The header text depends on the current layout, so it is rebuilt on every layout change.
		addListener(
				(s, newL, oldL) -> updateHeaderText()
				);

		// Reset the layout handler on a global reset.
		GlobalResetHandler.getInstance()
		.addGlobalResetListener(
				() -> SwingUtilities.invokeLater(
						getLayoutHandler()::reset
						)
				);
	}

	/**
	 * Add mouse controls for zooming and centering.
	 */
	@Override
	protected void addAddDefaultAwtEventListeners()
	{
		super.addAddDefaultAwtEventListeners();

		addAwtEventListener(
				new MouseZoomControl(
						this
						)
				);
		addAwtEventListener(
				new MouseCenterControl(
						this
						)
				);
	}

	/**
	 * @return {@link KeyRefresher}
	 */
	@Override
	protected KeyViewControlRefresh createKeyViewControlRefresh() {
		return new KeyRefresher(this);
	}

	/**
	 * Create a {@link LayoutDatabaseHandler}.
	 * @return New {@link LayoutDatabaseHandler}.
	 */
	@Override
	protected DatabaseListener createDatabaseListener() {
		return new LayoutDatabaseHandler();
	}

	/**
	 * Allow interaction while the current layout is not being  {@link #isLayouting() layouted}.
	 */
	public boolean allowInteraction() {
		return (! isLayouting());
	}

	@Override
	public void doFinalLayoutingSteps() {
		// This branch also runs when there is no current layout at all, because the empty Optional
		// maps to true.
		if (getLayoutHandler().getCurrentLayout().map(l -> l.isLoading() )
				.orElse(true) )
		{
			// load the last selection
			S lastSel = getLayoutHandler().getLastSelections()
					.stream()
					// Select the selection with the latest time stamp:
					.max((e1, e2) -> getLayoutHandler().getTimeStamp(e1)
							.compareTo(getLayoutHandler().getTimeStamp(e2)) )
					.orElse(null);
			if (lastSel != null) {
				Optional<L> l = getLayoutHandler().getLayout(lastSel);
				if (l.isPresent()) {
					// The view is fit only if a current layout existed before the restart.
					startLayout(l.get(), getLayoutHandler().getCurrentLayout().isPresent());
				} else {
					setNewLayout(null, false);
				}
			} else {
				setNewLayout(null, false);
			}
		}

		// The layouting flag must be cleared before the invalid check below, because
		// invalidateLayouts only restarts when not layouting.
		setLayouting(false);

		SwingUtilities.invokeLater(() -> repaint());

		// An invalidation requested during the layout run is applied now that the run has
		// finished.
		if (invalid) {
			invalidateLayouts();
		}

		// Passing the default cursor lets setCursor choose it now that layouting is off.
		setCursor(Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );

		updateHeaderText();
	}

	/**
	 * Clear the view by laying out a {@code null} layout.
	 */
	public void clear() {
		// Clearing runs synchronously with a null layout, which skips the layouter and only sets
		// an empty layout.
		try {
			doLayout(null, true);
		} catch (InterruptedException e) {
			// Do nothing
		}
	}

	@Override
	public void setCursor(Cursor cursor) {
		// While layouting, any request for the default cursor is turned into a wait cursor, so
		// callers cannot drop the busy indicator early.
		if ( (cursor.getType() == Cursor.DEFAULT_CURSOR) && isLayouting() ) {
			cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		}
		super.setCursor(cursor);
	}

	protected J2DModel createDefaultModel() {
		return new LayoutModel();
	}

	@Override
	public LayoutModel getSceneModel() {
		return (LayoutModel) super.getSceneModel();
	}

	@Override
	public void fitBounds(Rectangle2D rect)
	{
		// The fit is deferred to the event thread and skipped once if a layout was set without
		// fit; the flag always returns to true, so only the next fit call is affected.
		if (fit) {
			SwingUtilities.invokeLater(
					() -> super.fitBounds(rect)
					);			
		}
		fit = true;
	}

	/**
	 * Reset the layout handler and lay out the current selection again,
	 * or set an empty layout if there is no current selection.
	 */
	public void resetLayouts() {
		// The current selection must be read before reset, which clears it.
		Optional<S> selection = getLayoutHandler().getCurrentSelection();
		getLayoutHandler().reset();

		if (selection.isPresent()) {
			layoutSelection(selection.get());
		} else {
			setNewLayout(null, false);
		}
	}

	/**
	 * Refresh the view by laying out the current layout again.
	 */
	public void refresh(boolean fit) {
		startLayout(
				getLayoutHandler().getCurrentLayout().orElse(null),
				fit
				);
	}

	/**
	 * Interrupt the user model loader and lay out the specified layout
	 * using {@link #doLayoutImpl(Layout, boolean)}.
	 */
	@Override
	public void doLayout(L layout, boolean fit) throws InterruptedException {
		getUserModelLoader().interrupt();
		doLayoutImpl(layout, fit);
	}

	/**
	 * Start laying out the specified layout in a background task.
	 * A running layout task is shut down first.
	 */
	@Override
	public void startLayout(L layout, boolean fit) {
		getUserModelLoader().interrupt();

		// Shutting the executer down interrupts a running layout task; getSwgPathExecutorService
		// then waits for it and creates a fresh single thread executer.
		if (layoutExecuter != null) {
			layoutExecuter.shutdownNow();
		}

		if (layout != null) {
			// A null layout needs no background work and is set immediately.
			LayouterRunnable l = new LayouterRunnable<>(layout, fit, this);
			getSwgPathExecutorService().submit(l);
		} else {
			setNewLayout(null, fit);
		}
	}

	/**
	 * Lay out the specified layout with the {@link #getLayouter() layouter}
	 * and set it as new layout via {@link #setNewLayout(Layout, boolean)}.
	 */
	@Override
	public void doLayoutImpl(L newLayout, boolean newFrames) throws InterruptedException {
		if (newLayout != null) {
			getLayouter().doLayout(newLayout);
		}
		setNewLayout(newLayout, newFrames);
	}

	/**
	 * Store the new {@link Layout} in the layout handler, call
	 * {@link #newLayout(Layout, Layout)}, clear the selection and
	 * reload the user model.
	 *
	 * @param newLayout Layout to set.
	 * @param fit       Whether the view should be fit after the layout.
	 */
	@Override
	protected void setNewLayout(L newLayout, boolean fit) {

		// The old layout must be read before the handler stores the new one, otherwise listeners
		// would get the new layout twice.
		L oldLayout = getLayoutHandler().getCurrentLayout().orElse(null);
		this.fit = fit;

		// The time stamp recorded here is what doFinalLayoutingSteps uses to pick the latest
		// selection.
		getLayoutHandler().setNewLayout(newLayout, LocalDateTime.now());

		newLayout(
				oldLayout,
				newLayout
				);

		// Selected and highlighted objects belong to the old layout, so both are cleared before
		// the user model is reloaded.
		getSceneSelectionModel().clearSelectedObjects();
		getSceneSelectionModel().clearHighlightedObjects();

		getUserModelLoader().loadUserModel(true, null);
	}

	/**
	 * Removes all marked nodes and fires the new layout to the listeners.
	 *
	 * @param oldLayout     Old Layout.
	 * @param newLayout     (new) current Layout.
	 */
	protected void newLayout(L oldLayout, L newLayout) {
		clearMarkedNodes();
		fireNewSwgLayout(oldLayout, newLayout);
	}

	/**
	 * Invalidate all layouts in the layout handler and restart the
	 * current layout; while layouting, only the {@link #invalid} flag is set.
	 */
	public void invalidateLayouts() {
		// While layouting, only the flag is set; doFinalLayoutingSteps calls this method again
		// once the run has finished.
		invalid = isLayouting();

		if (! invalid) {
			getLayoutHandler().apply(l -> l.invalidateLayouts());
			startLayout(
					getLayoutHandler().getCurrentLayout().orElse(null),
					false
					);
		}
	}

	/**
	 * Remove all marked nodes.
	 */
	public void clearMarkedNodes() {
		markedNodes.clear();
	}

	/**
	 * Stream over all nodes {@link #markNode(J2DNode) marked} in this view.
	 * @return
	 *      {@link Stream} of the marked nodes.
	 */
	public Stream<J2DNode> streamMarkedNodes() {
		return markedNodes.stream();
	}

	protected void goTo(Point3d modelPoint3d) {
		// Pick the node at the point, ignoring edges
		J2DNode goToJ2DNode = null;
		clearMarkedNodes();

		J2DNode node = pickJ2DNode( modelPoint3d );

		// Edges are ignored so that clicking a line centers on the point instead of marking the
		// edge.
		if ( (node instanceof J2DNode) && ! (node instanceof J2DGraphEdge) ) {
			goToJ2DNode = node;
		}

		goTo(modelPoint3d, goToJ2DNode);
	}

	protected void goTo(Point3d modelPoint, J2DNode node) {
		if (node == null) {
			center(modelPoint);
		} else {
			markNode(node);
			center(node.getBounds2D(false));
		}
	}

	/** Foreground painter that renders marked nodes in this view.
	 * */
	private class MarkedNodesPaintListener
	extends J2DModelForegroundPainter 
	{

		public J2DAttributableStream[] getNodes(J2DView view) {
			return new J2DAttributableStream[] {
					new J2DAttributableStream(
							GraphicOptions.getHighlightAttributes2D(),
							streamMarkedNodes()
							.filter( n -> n instanceof J2DNode )
							)
			};
		}

	}

	/**
	 * Mouse controls for this view: center by contained model point by clicking.
	 */
	@SuppressWarnings("resource")
	protected static class MouseCenterControl 
	extends MouseKeyViewGoToControl
	{

		/**
		 * @see MouseKeyViewGoToControl#MouseKeyViewGoToControl(J2DView)
		 *
		 * @param view {@link AbstractLayoutView} to control by mouse.
		 */
		public MouseCenterControl(AbstractLayoutView<?, ?> view) {
			super((J2DView) view);
		}

		protected void goTo(Point3d modelCenterPoint3d) {
			((AbstractLayoutView<?, ?>)getJComponent()).goTo(modelCenterPoint3d);
		}

	}

	/**
	 * Mouse controls for this view: zoom into and out of the view by mouse.
	 */
	@SuppressWarnings("resource")
	protected static class MouseZoomControl
	extends MouseKeyViewZoomGoToControl
	{

		/**
		 * Default zoom scale factor, relative to 1 as 100 percent.
		 */
		private double scale = 0.0024;

		/**
		 * @param view {@link AbstractLayoutView} to control by mouse.
		 */
		public MouseZoomControl(AbstractLayoutView<?, ?> view) {
			super((J2DView) view);
		}

		/**
		 * Create a mouse control for the specified<em>layout view</em> using the specified zoom <em>scale factor</em>.
		 * @param view {@link AbstractLayoutView} to control by mouse.
		 * @param scale related to 1 as 100%
		 */
		public MouseZoomControl(AbstractLayoutView<?, ?> view, double scale) {
			super((J2DView) view);
			this.scale = scale;
		}

	}

	protected static class KeyRefresher extends KeyViewControlRefresh {

		public KeyRefresher(AbstractLayoutView<?, ?> view) {
			super((JSceneViewPanel) view);
		}

		@Override
		protected void refreshView() {
			AbstractLayoutView<?, ?> layoutView = (AbstractLayoutView<?, ?>) getJComponent();
			// The refresh key lays out again instead of only repainting.
			layoutView.refreshLayouts();
		}

	}

	/**
	 * Basic DB support: reset the layout handler on DB disconnect.
	 */
	protected class LayoutDatabaseHandler implements DatabaseListener {

		public LayoutDatabaseHandler() {}

		public void databaseDisconnect(Database database) {
			getLayoutHandler().reset();
		}

	}

	/**
	 * Return the current layout executer.
	 * Create a new one, if there is none or the previous one was shut down.
	 *
	 * @return
	 *      Current layout executer.
	 */
	private ExecutorService getSwgPathExecutorService() {
		// Wait for a shut-down executer to terminate:
		if ( (layoutExecuter != null) && layoutExecuter.isShutdown() ) {
			// Waits at most 10 seconds for the old task; if it is still running after that, a new
			// executer is created anyway, so two layout tasks may overlap.
			try {
				layoutExecuter.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				Logger.getLogger(AbstractLayoutView.class.getName())
				.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
			layoutExecuter = null;
		}

		if (layoutExecuter == null) {
			layoutExecuter = Executors.newSingleThreadExecutor();
		}

		return layoutExecuter;
	}

	/**
	 * Focus handler for this view: controls if marked nodes
	 * have to be cleared while losing focus.
	 */
	private class FocusHandler implements FocusListener {

		@Override
		public void focusGained(FocusEvent e) {
			clearMarkedNodes();
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Focus moving to the root pane, for example while a menu or dialog opens, keeps the
			// marks.
			if (! (e.getOppositeComponent() instanceof JRootPane)) {
				clearMarkedNodes();
			}
		}

	}

	/**
	 * Notify all listeners that the current layout was changed.
	 *
	 * @param oldLayout  Old layout or {@code null}.
	 * @param newLayout  New layout or {@code null}.
	 */
	protected void fireNewSwgLayout(Layout oldLayout, Layout newLayout) {
		listeners.forEach(
				l -> l.newLayout(
						this, 
						oldLayout,
						newLayout
						)
				);
	}

}
