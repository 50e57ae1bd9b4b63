/*
 * Highlights the elements of selected signal paths in the open net, rack and layout scene views.
 * There are two ways in. showSignalpathObjects loads blink edges from the database on an executor
 * thread and then passes them to showSignalpathElements on the Swing event thread;
 * showAllSignalpaths instead filters the outgoing edges of given nodes itself. Each view is
 * handled by scene type: a collector finds its scene objects, and the view's selection is cleared,
 * fitted and highlighted while its selection listeners are detached. A shared listener support
 * broadcasts submit, start, before-showing and stopped events. For OdaNetView, drawable WLAN
 * objects are also created under a write lock before the next display.
 */
package de.daldavik.infocable.modules.signalpath.blink;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.event.OdGsDeviceUpdateListener;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModelListener;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.ui.message.MessageType;
import de.daldavik.core.ui.message.TmpMessage;
import de.daldavik.core.ui.message.TmpMessageConfig;
import de.daldavik.core.ui.message.TmpMessageDuration;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.ppv.OdaWlanPpvFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWlanPpv;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.wlan.WlanPpv;
import de.daldavik.infocable.modules.signalpath.blink.db.SignalpathBlinkMethods;
import de.daldavik.infocable.modules.signalpath.blink.model.BlinkEdge;
import de.daldavik.infocable.modules.signalpath.blink.model.SignalpathElements;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.DefaultSwgOptions;
import de.daldavik.infocable.modules.signalpath.model.AbstractNode;
import de.daldavik.infocable.modules.signalpath.model.CableEdge;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;
import de.daldavik.infocable.modules.signalpath.util.SignalpathObjectCollector;
import de.daldavik.infocable.util.ExecutorServiceHandler;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

public class ShowSignalpathUtil {

	/**
	 * Bundle is looked up from this class's package path plus "/blink"; it supplies the text shown
	 * when a selection yields no edges.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(ShowSignalpathUtil.class
			.getName()) + "/blink");

	/**
	 * Stays null until read or set; getOptions then fills in a default.
	 */
	private CalculateSwgOptions options;
	private SignalpathBlinkMethods signalpathBlinkMethods;
	/**
	 * Created on the first submit, so stopShowing must cope with it still being null.
	 */
	private ExecutorServiceHandler executorHandler;

	/**
	 * Because the class is a singleton, the ShowSignalpathCleaner is registered with the shared
	 * listener support exactly once.
	 */
	private ShowSignalpathUtil() {
		addShowSignalpathListener(new ShowSignalpathCleaner());
	}

	public static ShowSignalpathUtil getInstance() {
		return SignalpathFitToModuleHolder.INSTANCE;
	}

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
	 * initialisation makes that single construction thread-safe.
	 */
	private static class SignalpathFitToModuleHolder {

		private static final ShowSignalpathUtil INSTANCE = new ShowSignalpathUtil();

	}

	/**
	 * After setOptions(null), the next call installs a fresh DefaultSwgOptions again.
	 */
	public CalculateSwgOptions getOptions() {
		if (options == null) {
			options = new DefaultSwgOptions();
		}
		return options;
	}

	public void setOptions(CalculateSwgOptions options) {
		this.options = options;
	}

	private SignalpathBlinkMethods getSignalpathBlinkMethods() {
		if (signalpathBlinkMethods == null) {
			signalpathBlinkMethods = new SignalpathBlinkMethods();
		}
		return signalpathBlinkMethods;
	}

	private ExecutorServiceHandler getExecutor() {
		if (executorHandler == null) {
			executorHandler = new ExecutorServiceHandler();
		}
		return executorHandler;
	}

	/**
	 * If nothing was ever submitted there is no executor to stop, but the stopped event still
	 * fires so listeners can reset.
	 */
	public void stopShowing() {
		Optional.ofNullable(executorHandler).ifPresent(ExecutorServiceHandler::stopExcecution);
		ShowSignalpathListenerSupport.getInstance().fireStopped();
	}

	public void showAllSignalpaths(Stream<? extends AbstractNode<?, ? extends CableEdge<?>>> nodes,
			Collection<SignalPath> signalPaths) {

		// Keeps an outgoing edge if at least one of its paths is requested; for example, an edge
		// carrying {A, B} is kept for signalPaths {B}, and one carrying only {C} is dropped.
		Collection<CableEdge<?>> edges = nodes.flatMap(n -> n.streamEdgesOut())
				.filter(e -> e.streamSignalPaths().anyMatch(s -> signalPaths.contains(s))).collect(Collectors.toList());

		showSignalpathElements(new SignalpathElements(edges, signalPaths));

	}

	public void showSignalpathObjects(IfcaDatabase database, Component parent, Collection<NetObject> objects) {

		ShowRunnable runnable = new ShowRunnable(parent, objects, database);
		// The selection is computed off the caller's thread; the submit event fires right after
		// queueing, before the work has run.
		getExecutor().submit(runnable, true);

		// start observed in Method showSwgSelection
		ShowSignalpathListenerSupport.getInstance().fireSubmit();
	}

	public void showSignalpathInRackView(JSceneViewPanel<?, ?> jSceneViewPanel,
			Collection<? extends CableEdge<?>> edges) {
		showSignalpathObjectsInSceneView(jSceneViewPanel,
				SignalpathObjectCollector.streamSignalpathSceneObjectsRackView(jSceneViewPanel, edges), edges);

	}
	
	public void showSignalpathElements(SignalpathElements signalpathElements) {
		// Started fires before any view is touched, even if no matching view is showing.
		ShowSignalpathListenerSupport.getInstance().fireStarted(signalpathElements);

		// Only visible Net and Rack views are updated here; Layout views are reached only through
		// showSignalpathElementsInSceneView.
		SceneViewObserver.getInstance()
				.stream(JSceneViewPanel.class, new SceneType[] { SceneType.Net, SceneType.Rack })
				.filter(jSceneViewPanel -> jSceneViewPanel.isShowing()).forEach(jSceneViewPanel -> showSignalpathElementsInSceneView(jSceneViewPanel,
						signalpathElements));

	}

	public void showSignalpathElementsInSceneView(JSceneViewPanel<?, ?> jSceneViewPanel,
			SignalpathElements signalpathElements) {
		// Layout views match by signal path and the others by cable edge, each deduplicated into a
		// set; scene types other than Layout, Rack and Net are left unchanged.
		if (jSceneViewPanel.getSceneType() == SceneType.Layout) {
			Collection<SignalPath> signalpaths = signalpathElements.streamSignalpaths().collect(Collectors.toSet());
			showSignalpathInLayoutView(jSceneViewPanel, signalpaths);

		} else {
			
			Collection<CableEdge<?>> edges = signalpathElements.streamCableEdges().collect(Collectors.toSet());
			
			if (jSceneViewPanel.getSceneType() == SceneType.Rack) {
				showSignalpathInRackView(jSceneViewPanel, edges);

			} else if (jSceneViewPanel.getSceneType() == SceneType.Net) {
				showSignalpathInNetView(jSceneViewPanel, edges);

			}
		}
	}

	/**
	 * Blinks signalpath elements in layout view
	 * 
	 * @param jSceneViewPanel Scene
	 * @param swgs            Signalpaths
	 */
	private void showSignalpathInLayoutView(JSceneViewPanel<?, ?> jSceneViewPanel, Collection<SignalPath> swgs) {
		showSignalpathObjectsInSceneView(jSceneViewPanel,
				SignalpathObjectCollector.streamSignalpathNodesLayoutView(jSceneViewPanel, swgs), swgs);

	}

	private void showSignalpathInNetView(JSceneViewPanel<?, ?> jSceneViewPanel,
			Collection<? extends CableEdge<?>> cableEdges) {
		showSignalpathObjectsInSceneView(jSceneViewPanel,
				SignalpathObjectCollector.streamSignalpathObjectsNetView(jSceneViewPanel, cableEdges), cableEdges);
	}

	private void showSignalpathObjectsInSceneView(JSceneViewPanel<?, ?> jSceneViewPanel,
			Stream<SceneObject> sceneObjects, Collection<?> wlanPathWays) {
		// The stream is turned into an array because it is used twice inside the later lambda; an
		// empty result does nothing and fires no before-showing event.
		SceneObject[] objects = sceneObjects.toArray(SceneObject[]::new);
		if (objects.length > 0) {
			ShowSignalpathListenerSupport.getInstance().fireBeforeShowing(jSceneViewPanel);

			// Listeners are detached so that clearing and highlighting don't notify them. The same
			// array is used at the end to reattach exactly these listeners.
			SceneSelectionModelListener[] selectionModelListeners = jSceneViewPanel.getSceneSelectionModel()
					.getSelectionModelListeners();
			Arrays.stream(selectionModelListeners)
					.forEach(l -> jSceneViewPanel.getSceneSelectionModel().removeSelectionModelListener(l));
			jSceneViewPanel.getSceneSelectionModel().clearHighlightedObjects();
			jSceneViewPanel.getSceneSelectionModel().clearSelectedObjects();
			jSceneViewPanel.revalidateRepaint();

			// WRITE TRANSACTION NEEDED HERE!
			if (jSceneViewPanel instanceof OdaNetView) {
				// In a layout view this collection holds signal paths rather than cable edges, and
				// addOdaWlanPpvs skips them.
				addOdaWlanPpvs((OdaNetView) jSceneViewPanel, wlanPathWays);
			}

			// Fit scene to objects in swing event queue so all listeners could be added
			// before fit starts. So we can display all cables and are sure the ShowCleaner
			// is fired
			SwingUtilities.invokeLater(() -> {
				jSceneViewPanel.fitSceneObjects(objects, true);

				jSceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(objects, false);
				jSceneViewPanel.revalidateRepaint();

				// Reattached only after the fit and highlight, so those changes stay silent.
				Arrays.stream(selectionModelListeners)
						.forEach(l -> jSceneViewPanel.getSceneSelectionModel().addSelectionModelListener(l));
			});
		}
	}

	/**
	 * Only CableEdge elements whose PPV is a WlanPpv produce an object; everything else is
	 * ignored.
	 */
	private void addOdaWlanPpvs(OdaNetView odaNetView, Collection<?> collection) {
		collection.forEach(object -> {
			if (object instanceof CableEdge) {
				CableEdge<?> currentCableEdge = (CableEdge<?>) object;
				Ppv ppv = currentCableEdge.getCablePPV().getPpv();
				if (ppv instanceof WlanPpv) {
					addOdaWlanPpv(odaNetView, (WlanPpv) ppv);
				}
			}
		});
	}

	private void addOdaWlanPpv(OdaNetView odaNetView, WlanPpv wlanPpv) {
		// Creation is deferred until just before the next display. The write lock and the memory
		// transaction are closed in reverse order once creation ends, and failures are logged, not
		// rethrown.
		odaNetView.getCanvas().getOpenGLEventHandler().updateBeforeDisplay((jOdaSceneViewPanel, openGLEventHandler) -> {
			try (AutoCloseable autoCloseable = OdaLock.writeLock(odaNetView.getOdDbDatabase());
					OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction();) {
				OdaWlanPpvFactory odaWlanPpvFactory = new OdaWlanPpvFactory(odaMemoryTransaction);
				OdaWlanPpv odaWlanPpv = odaWlanPpvFactory
						.createOdaNetObject((OdaIfcaSceneRootObject) odaNetView.getSceneRoot(), wlanPpv);
				odaWlanPpv.setHighlighted(true);
				// The new object is only added to the highlighted set after the device has
				// updated, by way of this one-shot listener.
				openGLEventHandler.addOdaDisplayListener(addOdaWlanPpvToHighlightedObjects(odaWlanPpv));

			} catch (Exception e) {
				OdErrorLogger.logThrowable(e);
			}
		});

		// Requests a display so the queued creation actually runs.
		OpenGLPainted.display(odaNetView.getOdDbDatabase());
	}

	/**
	 * One-shot listener: it unregisters itself on the first device update, queues the highlight
	 * for the following display, and triggers that display on the event thread.
	 */
	private OdGsDeviceUpdateListener addOdaWlanPpvToHighlightedObjects(OdaWlanPpv odaWlanPpv) {
		return new OdGsDeviceUpdateListener() {

			@Override
			public void afterUpdateOdGsDevice(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel,
					OpenGLEventHandler openGLEventHandler) {
				openGLEventHandler.removeOdaDisplayListener(this);
				openGLEventHandler.updateBeforeDisplay(
						(v, h) -> jOdaSceneViewPanel.getSceneSelectionModel().getHighlightedObjects().add(odaWlanPpv));
				SwingUtilities.invokeLater(() -> OpenGLPainted.display(jOdaSceneViewPanel.getOdDbDatabase()));

			}
		};
	}

	/**
	 * Runs on the executor thread. An empty Optional ends the run without firing stopped or
	 * showing a message.
	 */
	private void showSwgSelection(IfcaDatabase database, Component parent, SwgSelection swgSelection)
			throws InterruptedException, SQLException {
		CalculateSwgOptions calculateSwgOptions = getOptions();

		Optional<Collection<BlinkEdge>> edges = getSignalpathBlinkMethods().getEdges(database,
				SwingUtilities.getWindowAncestor(parent), swgSelection, calculateSwgOptions);

		// The interruption check comes after the database call, so a run stopped meanwhile doesn't
		// go on to update the views.
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		if (edges.isPresent()) {
			if (!edges.get().isEmpty()) {
				// Signal paths are collected from every edge into a set, so a path shared by
				// several edges appears once.
				SignalpathElements signalpathElements = new SignalpathElements(edges.get(), edges.get().stream()
						.flatMap(blinkEdge -> blinkEdge.streamSignalPaths()).collect(Collectors.toSet()));
				// The scene views are Swing components, so they are updated on the event thread.
				SwingUtilities.invokeLater(() -> showSignalpathElements(signalpathElements));
			} else {
				// With no edges, listeners get stopped here, and the info message is shown later
				// on the event thread.
				ShowSignalpathListenerSupport.getInstance().fireStopped();

				SwingUtilities.invokeLater(() -> showTmpMessage(parent));
			}
		}

	}

	/**
	 * The owner is the parent itself if it is a Window, otherwise its window ancestor.
	 */
	private void showTmpMessage(Component parent) {
		Window owner = (parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		TmpMessage tmpMessage = new TmpMessage(owner, RESOURCE.getString("94d68e15-aeac-4fd5-8983-c83b1440f709"),
				new TmpMessageConfig(MessageType.INFOMATION, TmpMessageDuration.QUICK, null, true));
		Dimension size = tmpMessage.getSize();
		Rectangle rect = parent.getBounds();
		// Centres the message on the parent; for example, bounds 0,0,400x300 and a 200x50 message
		// give the point (100,125).
		Point point = new Point((int) (rect.getCenterX() - size.width * 0.5),
				(int) (rect.getCenterY() - size.height * 0.5));
		// A Window's bounds are already screen coordinates; for a child component the point is
		// converted to the screen.
		if (!owner.equals(parent))
			SwingUtilities.convertPointToScreen(point, parent);
		tmpMessage.setLocation(point);
		tmpMessage.setVisible(true);
	}

	/**
	 * Listeners are stored in the shared support singleton, so they receive events from every show
	 * request.
	 */
	public void addShowSignalpathListener(ShowSignalpathListener l) {
		ShowSignalpathListenerSupport.getInstance().addShowSignalpathListener(l);
	}

	public void removeShowSignalpathListener(ShowSignalpathListener l) {
		ShowSignalpathListenerSupport.getInstance().removeShowSignalpathListener(l);
	}

	/**
	 * Builds the SwgSelection on the caller's thread at construction; only the database work runs
	 * in run.
	 */
	private class ShowRunnable implements Runnable {

		private final Component parent;
		private final SwgSelection selection;
		private final IfcaDatabase database;

		private ShowRunnable(Component parent, Collection<NetObject> objects, IfcaDatabase database) {
			this.parent = parent;
			this.database = database;
			this.selection = new SwgSelection(objects, true);
		}

		@Override
		public void run() {
			try {
				showSwgSelection(database, parent, selection);
			} catch (InterruptedException | SQLException | RuntimeException ex) {
				ShowSignalpathListenerSupport.getInstance().fireStopped();
				OdErrorLogger.logThrowable(ex);
			}

		}

	}

}
