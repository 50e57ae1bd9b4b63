/*
 * Panel beside an OdaNetView that lists the locality's DxfReference drawings in a table and offers
 * ribbon actions to add, remove, edit, move, rotate and scale them, plus a layer dialog. Row
 * selection and the CompFile write-protect flag decide which actions are enabled. Changes are
 * stored through the IfcaDatabase and applied to the view's OdDb database, then the table model
 * and the lazily created layer dialog are refreshed. Transforms run on a SwingWorker under the
 * OdDb write lock while the ancestor window is disabled. Listeners are registered in the
 * constructor and addNotify, and removed in removeNotify and on a Disposed view event.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda;

import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelAdapter;
import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelListener;
import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelObserver;
import de.daldavik.cafm.geom.app.view.observer.ViewPanelEvent;
import de.daldavik.cafm.geom.app.view.observer.ViewPanelEventType;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.core.app.Application;
import de.daldavik.core.ui.desktop.DesktopPane;
import de.daldavik.core.ui.desktop.JInternalFrameListener;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.options.ui.net.reference.db.OdaRemoveReferenceDrawing;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.AfterModelLoadLoaderListenerWrapper;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.DXFReferenceActions;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table.DXFReferenceNodeTableModel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.bounds.OdaReferenceBoundCollector;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.editDialog.OdaEditDataDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.OdaLayerDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table.OdaReferenceTable;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table.OdaReferenceTableModel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference.OdaReferenceTransform;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaReferenceFactory;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.ReferenceLoader;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.oda.reference.add.OdaAddReference;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.vecmath.Point3d;

/**
 * Implements JOdaSceneViewPanelWrapper by returning the wrapped OdaNetView, and every locality,
 * database and table lookup here goes through that view.
 */
public class OdaReferenceChoicePanel extends JPanel implements JOdaSceneViewPanelWrapper{

	
	private static final long serialVersionUID = -5560397691405429517L;
	
	
	/**
	 * Required non-null; besides its scene role it is cast to IfcaDatabaseCompound in getDatabase,
	 * so the view must implement that too.
	 */
	private final OdaNetView odaNetView;
	/**
	 * Created eagerly because enableActions, isLogNameValid and the remove paths read its rows,
	 * possibly before the table itself exists.
	 */
	private final OdaReferenceTableModel odaReferenceTableModel = new OdaReferenceTableModel();
	private DXFReferenceActions dxfReferenceActions;
	private OdaReferenceTable odaReferenceTable;
	private OdaReferenceLoaderUtil odaReferenceLoaderUtil;
	
	
	/**
	 * The listener fields are built once by their getters, so the same instance passed to an add
	 * call can later be passed to the matching remove call.
	 */
	private JInternalFrameListener internalFrameListener;
	private JSceneViewPanelListener sceneViewPanelListener;
	private PropertyChangeListener propertyChangeListener;
	
	/**
	 * Built lazily; its callback rebuilds the table once a model load finishes.
	 */
	private AfterModelLoadLoaderListenerWrapper afterModelLoadLoaderListenerWrapper;
	
	/**
	 * Stays null until something calls getOdaLayerDialog; several methods test it for null so that
	 * they do not create the dialog as a side effect.
	 */
	private OdaLayerDialog odaLayerDialog;
	
	private final OdaReferenceBoundCollector odaReferenceBoundCollector = new OdaReferenceBoundCollector();
	

	public OdaReferenceChoicePanel(final OdaNetView odaNetView) {
		// The 5 pixel vertical gap separates the ribbon at NORTH from the table at CENTER.
		super(new BorderLayout(0, 5));
		this.odaNetView = Objects.requireNonNull(odaNetView);
		// initUI runs first so the actions and table exist before addListeners hooks events that
		// call enableActions on them.
		initUI();
		addListeners();
	}
	
	@Override
	public void addNotify() {
		// The window listener is attached here because the panel only has a window ancestor once
		// it has been added to a shown hierarchy.
		super.addNotify();
		addComponentListener();
		// Re-evaluates the actions for the current selection and write-protect state each time the
		// panel is attached.
		enableActions(getOdaReferenceTable().getSelectedRows().length > 0);
		// Deferred to a later EDT turn; registers this view with the loader wrapper so the table
		// is refilled after each model load.
		SwingUtilities.invokeLater(() -> {
				getAfterModelLoadLoaderListenerWrapper()
					.addUserModelLoaderListener(getJOdaSceneViewPanel());
			});
	}
	
	private void addComponentListener() {
		final Window window = SwingUtilities.getWindowAncestor(this);
		window.addComponentListener(new ComponentAdapter() {
			// Showing the window hides the layer dialog; it only appears again on an explicit
			// layer action.
			@Override
			public void componentShown(ComponentEvent e) {
				showOdaLayerDialog(false);
			}
			
			@Override
			public void componentHidden(ComponentEvent e) {
				// Clearing the selection fires the table's selection listener, which turns the
				// selection-dependent actions off again.
				getOdaReferenceTable().getSelectionModel().clearSelection();
				showOdaLayerDialog(false);
			}
			
		});
	}

	@Override
	public void removeNotify() {
		// Reverses addNotify: unregister from the loader, disable the layer action, empty the
		// model and hide the dialog before detaching.
		getAfterModelLoadLoaderListenerWrapper()
			.removeUserModelLoaderListener(getJOdaSceneViewPanel());
		getDxfReferenceActions().getLayerAction().setEnabled(false);
		// The after-load callback refills the model, so clearing here leaves no stale rows after
		// reattaching.
		odaReferenceTableModel.clear();
		// Goes through getOdaLayerDialog, so it creates the dialog if none exists yet, with the
		// current window ancestor as owner.
		showOdaLayerDialog(false);
		super.removeNotify();
	}
	
	private void initUI() {
		add(BorderLayout.NORTH, createRibbonTask());
		add(BorderLayout.CENTER, createJScrollPane(getOdaReferenceTable()));
		// Starts with the actions off, since no row can be selected yet.
		enableActions(false);
		
	}
	
	private JScrollPane createJScrollPane(final JTable jTable) {
		JScrollPane jScrollPane = new JScrollPane(jTable);
		// The preferred height is four row heights, e.g. a row height of 16 gives 64 pixels; the
		// width of 50 is only a floor, as BorderLayout CENTER stretches it.
		jScrollPane.setPreferredSize(new Dimension(50, jTable.getRowHeight() * 
				3 + jTable.getRowHeight()));
		return jScrollPane;
	}
	
	private void addListeners() {
		// The observer is global and serves every view; handleViewPanelEvent filters by source
		// panel and removes this listener on Disposed.
		JSceneViewPanelObserver.getInstance().addJSceneViewPanelListener(getSceneViewPanelListener());
		addInternalFrameListener();
		// A change of the write-protect flag re-runs enableActions with the current selection.
		getCompFile().addPropertyChangeListener("WriteProtected", getPropertyChangeListener());
	}
	
	private RibbonTask createRibbonTask() {
		// The ribbon passes geometry to moveReference, rotateReference and scaleReference; the
		// four plain buttons are wired to panel methods below.
		final RibbonTask ribbonTask = getDxfReferenceActions()
				.createRibbonTask(this::moveReference, 
						this::rotateReference, this::scaleReference);
		getDxfReferenceActions().getAddAction().addActionListener(evt -> addReference());
		getDxfReferenceActions().getRemoveAction().addActionListener(evt -> removeReference());
		getDxfReferenceActions().getEditAction().addActionListener(evt -> editReference());
		getDxfReferenceActions().getLayerAction().addActionListener(evt -> showOdaLayerDialog(true));
		return ribbonTask;
	}
	
	private OdaReferenceTable getOdaReferenceTable() {
		if(Objects.isNull(odaReferenceTable)) {
			// The table gets a supplier rather than the dialog itself, so it reads whatever
			// odaLayerDialog holds at call time, which is null before the dialog is first created.
			odaReferenceTable = 
					new OdaReferenceTable(getJOdaSceneViewPanel(), odaReferenceTableModel, () -> odaLayerDialog);
			odaReferenceTable.getSelectionModel().addListSelectionListener(evt -> {
				// Events fired while the selection is still adjusting are skipped, so enablement
				// is recomputed once per finished change.
				if(!evt.getValueIsAdjusting()) {
					enableActions(odaReferenceTable.getSelectedRows().length > 0);
					showBounds();
				}
			});
		}
		return odaReferenceTable;
	}

	private void showBounds() {
	}
	
	/**
	 * Returns the logical-name column value of each selected row; those values are cast to
	 * DxfReference, and callers read element 0, so they expect at least one selected row.
	 */
	private Object[] getSelectedOdaReferences() {
		// JTable.getValueAt takes view coordinates, so the column index is looked up in view
		// order, which stays correct if columns are moved.
		final int columnViewIndex =
				getOdaReferenceTable().getColumnIndex(OdaReferenceTableModel.COLUMN_LOGICAL_NAME);
		return IntStream.of(getOdaReferenceTable().getSelectedRows())
				.mapToObj(selectedRow -> getOdaReferenceTable().getValueAt(selectedRow, columnViewIndex))
				.toArray();
	}
	
	private void addReference() {
		// OdaAddReference runs the add workflow; createRefererenceNode is its callback and
		// receives the new reference or null.
		OdaAddReference.addDXFDrawing(this, 
				getDatabase(), getLocality(), getOdaReferenceLoaderUtil(), this::createRefererenceNode, getOdDbDatabase());
	}
	
	private void createRefererenceNode(final DxfReference dxfReference) {
		// A null reference leaves the table and the layer dialog untouched.
		if(Objects.nonNull(dxfReference)) {
			validateOdaReferenceNode(dxfReference);
			refreshOdaLayerDialog();
		}
	}
	
	private IfcaDatabase getDatabase() {
		return ((IfcaDatabaseCompound)odaNetView).getDatabase();
	}
	
	private OdaReferenceLoaderUtil getOdaReferenceLoaderUtil() {
		// Built once with the locality current at first use and reused afterwards.
		if(Objects.isNull(odaReferenceLoaderUtil)) {
			odaReferenceLoaderUtil = 
					new OdaReferenceLoaderUtil(getLocality(), getDatabase(), odaNetView.getOdDbDatabase());
		}
		return odaReferenceLoaderUtil;
	}
	
	private void removeReference() {
		// Only the lead selected row is removed, even when several rows are selected.
		final int selectedRowIndex = getOdaReferenceTable().getSelectedRow();
		if(selectedRowIndex >= 0) {
			final int columnViewIndex = 
					getOdaReferenceTable().getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
			final Object value =getOdaReferenceTable().getValueAt(selectedRowIndex, columnViewIndex);
			// The instanceof test also rejects a null cell value.
			if(value instanceof DxfReference) {
				// Removal from the IfcaDatabase comes first, with confirmation on; the OdDb
				// entities, table row and loader entry are dropped only when it reports success.
				if(OdaRemoveReferenceDrawing.deleteOdaDrawingReference(
						this, getDatabase(), (DxfReference)value, true)) {
					final OdaReferenceFactory odaFactory = new OdaReferenceFactory();
					odaFactory.deleteDxfReference(getOdDbDatabase(), (DxfReference)value, true);
					OpenGLPainted
						.getOpenGLPainted(getOdDbDatabase())
						.forEach(openGLPainted -> {
							// Setting this flag makes the next display rebuild the cached viewport
							// geometry, so the deleted drawing disappears from each canvas.
							openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(true);
							openGLPainted.getCanvas().display();
						});
					invalidateOdaReferenceNode((DxfReference)value);
					// Once the last row is gone the dialog is hidden instead of refreshed.
					if(odaReferenceTableModel.getRowCount() > 0) {
						refreshOdaLayerDialog();
					} else {
						showOdaLayerDialog(false);
					}
					// The loader entry is addressed by the pair of log name and drawing name.
					ReferenceLoader.getInstance()
					.deleteReference(getOdDbDatabase(), ((DxfReference)value).getLogName(), ((DxfReference)value).getDrName());

				}

			}
		}
	}
	
	/**
	 * Deletes the OdDb layers of a reference and then, recursively, of its children. Its own "0"
	 * layer and every name containing Defpoints in either case shown are kept; e.g. drName "A" and
	 * logName "B" give the kept name "0AB".
	 */
	private void removeLayers(final DxfReference dxfReference) {
		final String zeroLayer = "0" + dxfReference.getDrName()+dxfReference.getLogName();
		final List<String> layers =
				dxfReference.getDxfRefLayernames().stream().map(layerEntry -> layerEntry.getUniqueOdDbLayerTableRecordName()).filter(name -> {return !name.equals(zeroLayer) && !name.contains("Defpoints") && !name.contains("DEFPOINTS");}).collect(Collectors.toList());
		
		OdaLayerUtil.deleteOdDbLayers(getOdDbDatabase(), layers);
		List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
		if(!childDrawingReferences.isEmpty()){
			// Skipping the reference itself stops it recursing directly into itself when it
			// appears in its own child list.
			childDrawingReferences.stream()
				.filter( child -> { return !child.equals(dxfReference);})
				.forEach(child -> removeLayers(child));
		}
		
		
	}
	
	/**
	 * Same sequence as removeReference, but the caller supplies the reference and decides whether
	 * to confirm; repainting uses the open panels of the reference's locality rather than the
	 * OpenGL canvases.
	 */
	public void removeOdaDrawingReference(final DxfReference odaReference, final boolean confirm) {
		if(OdaRemoveReferenceDrawing.deleteOdaDrawingReference(this, getDatabase(), odaReference, confirm)) {
			final OdaReferenceFactory odaReferenceFactory = new OdaReferenceFactory();
			odaReferenceFactory.deleteDxfReference(getOdDbDatabase(), odaReference, true);
			revalidateRepaint(odaReference.getLocality());
			invalidateOdaReferenceNode(odaReference);
			if(odaReferenceTableModel.getRowCount() > 0) {
				refreshOdaLayerDialog();
			} else {
				showOdaLayerDialog(false);
			}
			ReferenceLoader.getInstance().deleteReference(getOdDbDatabase(), odaReference.getLogName(), odaReference.getDrName());
		}
	}
	
	private void revalidateRepaint(final Locality locality) {
		// Only panels that are JOdaSceneViewPanel instances among the locality's open net views
		// are repainted.
		LocalityUtil.getOpenNetViewPanels(locality).stream()
			.filter(jPanel -> jPanel instanceof JOdaSceneViewPanel)
			.forEach(jPanel -> jPanel.revalidateRepaint());
	}
	
	private void editReference() {
		showEditDialog(getOdaReferenceTable());
		
	}
	
	/**
	 * Edits the first selected reference in a modal dialog; the table argument is only repainted
	 * after a rename.
	 */
	public void showEditDialog(final OdaReferenceTable table) {
		final DxfReference reference = (DxfReference)getSelectedOdaReferences()[0];
		if(Objects.nonNull(reference)) {
			// Visibility and log name are captured before the dialog can change the reference, so
			// they can be compared afterwards.
			final boolean visible = reference.isVisible();
			final String logName = reference.getLogName();
			final OdaEditDataDialog dialog = new OdaEditDataDialog(
					this,
					DxfReferencesResourceUtil.getString("484884b2-22bd-415c-ba84-8f9baad893bd"));
			// Only a result of 0 from the dialog applies the edit; any other result leaves the
			// reference as it was.
			if(dialog.openModalChoicePanel(reference, getOdDbDatabase(), visible) == 0) {
				// updateReference reports whether nothing changed, so the database write happens
				// only for a real change.
				final boolean isEqual = dialog.updateReference(reference);
				if(!isEqual) {
					updateIfcaDatabase(reference);
				}
				// A changed log name changes the table text, so the table is repainted on a later
				// EDT turn.
				if(!Objects.equals(logName, reference.getLogName())) {
					SwingUtilities.invokeLater(() -> {
						table.revalidate();
						table.repaint();
					});
				}
			}
		}
	}

	private void showOdaLayerDialog(final boolean show) {
		// getOdaLayerDialog creates the dialog on first use even when asked to hide it, and
		// otherwise refreshes its locality first.
		getOdaLayerDialog().setVisible(show);
	}
	
	private void refreshOdaLayerDialog() {
		// Refreshes only an existing dialog, so no dialog is created just to be refreshed.
		if(Objects.nonNull(odaLayerDialog)) {
			odaLayerDialog.setLocality(getOdDbDatabase(), getLocality());
		}
	}
	
	private void moveReference(final Point3d distancePoint3d){
		final DxfReference dxfReference = (DxfReference)getSelectedOdaReferences()[0];
		// A zero-length distance such as (0,0,0) leaves the reference unchanged and starts no
		// background work.
		if(Objects.nonNull(dxfReference) && Math3D.length(distancePoint3d) > 0) {
			updateDxfReference(dxfRef -> OdaReferenceTransform.translate(
					dxfRef, getOdDbDatabase(), distancePoint3d), dxfReference);
		}
	}
	
	private void rotateReference(final Point3d rotationCenter, final double andeg) {
		final DxfReference dxfReference = (DxfReference)getSelectedOdaReferences()[0];
		// A rotation angle of exactly 0.0 is skipped the same way.
		if(Objects.nonNull(dxfReference) && andeg != 0.0) {
			updateDxfReference(dxfRef -> OdaReferenceTransform.rotate(
					dxfRef, getOdDbDatabase(), rotationCenter, andeg), dxfReference);
		}
	}
	
	private void scaleReference(final Point3d point3d, final double scale) {
		final DxfReference dxfReference = (DxfReference)getSelectedOdaReferences()[0];
		// A factor of 0 shows an information message instead; any other factor, negative ones
		// included, is applied, e.g. 2 doubles the size around point3d.
		if(Objects.nonNull(dxfReference) && scale != 0) {
			updateDxfReference(dxfRef -> OdaReferenceTransform.
					scale(dxfRef, getOdDbDatabase(), point3d, scale), dxfReference);
		} else if(scale == 0) {
			showScalingErrorMessage();
		}
	}
	
	private void updateDxfReference(final Consumer<DxfReference> dxfReferenceConsumer, 
			final DxfReference dxfReference) {
		// The ancestor window stays disabled until done runs, which blocks further input while the
		// transform is in progress.
		WindowUtil.disableWindowAncestor(this);
		new SwingWorker<Void, Void>() {
			
			@Override
			protected Void doInBackground() throws Exception {
				// The lock is the outer resource and the transaction the inner one, so the
				// transaction closes before the write lock is released.
				try(final AutoCloseable autoCloseable = OdaLock.writeLock(getOdDbDatabase())) {
					try(final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
						dxfReferenceConsumer.accept(dxfReference);
					}
				} 
				return null;
			}
			
			@Override
			protected void done() {
				try {
					get();
					OdaReferenceChoicePanel.this.update(dxfReference);
				} catch (InterruptedException | ExecutionException | RuntimeException ex) {
					OdErrorLogger.logThrowable(ex);
				} finally {
					// In finally, so the window is enabled again after success and after failure
					// alike.
					WindowUtil.enableWindowAncestor(OdaReferenceChoicePanel.this);
				}
			}
		}.execute();
	}
	
	private void update(final DxfReference dxfReference) {
		// The OdDb views are redrawn first, and then the changed transform is written to the
		// IfcaDatabase.
		OpenGLPainted.display(getOdDbDatabase());
		updateIfcaDatabase(dxfReference);
	}
	
	private void showScalingErrorMessage() {
		final String title = 
				DxfReferencesResourceUtil.getString("970910b6-4654-40b3-a24b-e3e69c1ab3ab");
		final String message = String.format(
				DxfReferencesResourceUtil.getString("8135f6c6-6ed5-455e-9cd7-1ccb8606eb0c"));
		final JOptionPane jOptionPane = new JOptionPane(
				message,
				JOptionPane.INFORMATION_MESSAGE, 
				JOptionPane.DEFAULT_OPTION);
		final JDialog dialog = jOptionPane.createDialog(getMainWindow(), title);
		// Modeless, so the message does not block the ribbon; it is shown on a later EDT turn.
		dialog.setModalityType(Dialog.ModalityType.MODELESS);
		dialog.setLocationRelativeTo(getMainWindow());
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
	}
	
	private Window getMainWindow() {
		// Falls back to the active window when there is no Application, no main frame, or a frame
		// that is not a Window.
		return Optional.ofNullable(Application.getInstance())
				.map(application -> application.getMainFrame())
				.filter(optinalJFrame -> optinalJFrame.isPresent())
				.map(optinalJFrame -> optinalJFrame.get())
				.filter(Window.class::isInstance)
				.map(Window.class::cast)
				.orElseGet(() -> SwingUtil.getActiveWindow());
	}
	
	private void updateIfcaDatabase(final DxfReference dxfReference) {
		final IfcaDatabase ifcaDatabase = getDatabase();
		final OdaReferenceDatabaseMethods referenceMethods = OdaReferenceDatabaseMethods.getInstance(ifcaDatabase);
		try {
			ifcaDatabase.startTransaction();
			referenceMethods.updateReference(dxfReference);
			ifcaDatabase.commitTransaction();
		} catch (SQLException ex) {
			ifcaDatabase.rollbackTransaction();
			OdErrorLogger.logThrowable(ex);
		}
	}
	
	private void enableActions(boolean enable) {
		final boolean writeProtected = isWriteProtected();
		// Write protection overrides selection, e.g. a selected row in a write-protected file
		// still gives false; the other arguments are the writable flag and whether the table has
		// rows.
		enable &= !writeProtected;
		getDxfReferenceActions().enableActions(enable, !writeProtected, odaReferenceTableModel.getRowCount() > 0);
	}
	
	private boolean isWriteProtected() {
		// A locality without a CompFile is treated as write-protected.
		return (boolean)
				Optional.ofNullable(getCompFile())
				.map(compFile -> compFile.isWriteProtected())
				.orElse(true);
	}
	
	private CompFile getCompFile() {
		return LocalityUtil.getCompFile(getLocality());
	}
	
	private Locality getLocality() {
		// Read from the view on each call rather than cached.
		return LocalityUtil.getViewLocality(getJOdaSceneViewPanel());
	}

	@Override
	public OdaNetView getJOdaSceneViewPanel() {
		return odaNetView;
	}

	private DXFReferenceActions getDxfReferenceActions() {
		if(Objects.isNull(dxfReferenceActions)) {
			dxfReferenceActions = new DXFReferenceActions();
		}
		return dxfReferenceActions;
	}
	
	public AfterModelLoadLoaderListenerWrapper getAfterModelLoadLoaderListenerWrapper() {
		if(Objects.isNull(afterModelLoadLoaderListenerWrapper)) {
			afterModelLoadLoaderListenerWrapper = 
					new AfterModelLoadLoaderListenerWrapper(() -> {
						getOdaReferenceNodes().forEach(this::validateOdaReferenceNode);
						getDxfReferenceActions().getLayerAction().setEnabled(odaReferenceTableModel.getRowCount() > 0);
						if(odaReferenceTableModel.getRowCount() > 0) {
							refreshOdaLayerDialog();
						} else {
							showOdaLayerDialog(false);
						}
						});
		}
		return afterModelLoadLoaderListenerWrapper;
	}
	
	private List<DxfReference> getOdaReferenceNodes() {
		// Keeps only the factory's references whose locality equals this view's locality.
		return OdaDxfReferenceFactory
				.getInstance()
				.getDxfReferences()
				.stream()
				.filter(reference -> reference.getLocality().equals(getLocality()))
				.collect(Collectors.toList());
	}
	
	/**
	 * Removing before adding keeps a single row per reference when it is already listed, e.g. when
	 * a model load runs again; Optional.of throws on a null reference.
	 */
	private void validateOdaReferenceNode(final DxfReference dxfReference) {
		final Optional<DxfReference> odaRefNodeOptional = Optional.of(dxfReference);
		odaRefNodeOptional.ifPresent(dxfreferenceNode -> {
			odaReferenceTableModel.removeValue(dxfreferenceNode);
		});
		odaReferenceTableModel.add(dxfReference);
		getOdaReferenceTable().revalidate();
		getOdaReferenceTable().repaint();

		
	}
	
	private void invalidateOdaReferenceNode(final DxfReference dxfReference) {
		final Optional<DxfReference> odaRefNodeOptional = Optional.of(dxfReference);
		odaRefNodeOptional.ifPresent(dxfreferenceNode -> {
			odaReferenceTableModel.removeValue(dxfreferenceNode);
		});
		getOdaReferenceTable().revalidate();
		getOdaReferenceTable().repaint();
	}
	
	/**
	 * Scans every row and returns false if any row has exactly the same log name under
	 * case-sensitive equals; an empty table gives true.
	 */
	public boolean isLogNameValid(final String logName) {
		boolean valid = true;
		List<DxfReference> list  = odaReferenceTableModel.unmodifiableList();
		final Iterator<DxfReference> iter = list.iterator();
		while(iter.hasNext()) {
			final DxfReference current = iter.next() ;
			if(current.getLogName().equals(logName)) {
				valid = false;
			}
		}
		return valid;
	}
	
	private void updateOdaReferenceTable() {
		getOdaReferenceTable().revalidate();
		getOdaReferenceTable().repaint();
	}
	
	private PropertyChangeListener getPropertyChangeListener(){
		if(Objects.isNull(propertyChangeListener)) {
			propertyChangeListener = 
					evt -> enableActions(getOdaReferenceTable().getSelectedRows().length > 0);
		}
		return propertyChangeListener;
	}
	
	private JSceneViewPanelListener getSceneViewPanelListener() {
		if(Objects.isNull(sceneViewPanelListener)) {
			// The adapter filters with the visibility predicate, and handleViewPanelEvent checks
			// the source panel itself.
			Predicate<ViewPanelEvent> predicate = JSceneViewPanelAdapter.PREDICATE_VISIBILITY;
			predicate.and(evt -> evt.getSourcePanel() instanceof OdaNetView);
		    sceneViewPanelListener = 
					new JSceneViewPanelAdapter(predicate, evt -> handleViewPanelEvent(evt));
		}
		return sceneViewPanelListener;
	}
	
	private void handleViewPanelEvent(final ViewPanelEvent evt) {
		// The observer reports every view, so events from other panels are ignored here.
		if(Objects.equals(evt.getSourcePanel(), getJOdaSceneViewPanel())) {
			if(evt.getViewPanelEventType() == ViewPanelEventType.Hidden) {
				// Both steps for Hidden run only for objects that already exist, so neither the
				// table nor the dialog is created just to be cleared or hidden.
				if(Objects.nonNull(odaReferenceTable)) {
					SwingUtilities.invokeLater(() -> getOdaReferenceTable().getSelectionModel().clearSelection());
				}
				if(Objects.nonNull(odaLayerDialog)) {
					showOdaLayerDialog(false);
				}
			} else if(evt.getViewPanelEventType() == ViewPanelEventType.Disposed) {
				// Undoes addListeners; the getters return the cached instances, so each remove
				// call matches the earlier add call.
				JSceneViewPanelObserver.getInstance().removeJSceneViewPanelListener(getSceneViewPanelListener());
				removeInternalFrameListener();
				Optional.ofNullable(getCompFile())
					.ifPresent(compFile -> compFile.removePropertyChangeListener(
							"WriteProtected", getPropertyChangeListener()));
				if(Objects.nonNull(odaLayerDialog)) {
					showOdaLayerDialog(false);
				}
			}
		}
	}
	
	private void addInternalFrameListener() {
		// Without a desktop pane no frame listener is added, and the removal below is skipped the
		// same way.
		Optional.ofNullable(DesktopPane.getDesktopPane(getJOdaSceneViewPanel()))
			.ifPresent(desktopPane -> desktopPane.addInternalFrameListener(getInternalFrameListener()));
	}
	
	private void removeInternalFrameListener() {
		Optional.ofNullable(DesktopPane.getDesktopPane(getJOdaSceneViewPanel()))
			.ifPresent(desktopPane -> desktopPane.removeInternalFrameListener(getInternalFrameListener()));
	}
	
	private JInternalFrameListener getInternalFrameListener() {
		if(Objects.isNull(internalFrameListener)) {
			internalFrameListener = new JInternalFrameListener() {				
				public void internalFrameClosed(JInternalFrame internalFrame) {
						// Closing any internal frame on the desktop clears this table's selection
						// on a later EDT turn.
						SwingUtilities.invokeLater(() -> getOdaReferenceTable().getSelectionModel().clearSelection());
				}
			};
		}
		return internalFrameListener;
	}
	
	private OdaLayerDialog getOdaLayerDialog() {
		if(Objects.isNull(odaLayerDialog)) {
			// The dialog is owned by the panel's window, and its callback repaints the table after
			// layer changes; later calls reuse it and only refresh its locality.
			odaLayerDialog = new OdaLayerDialog(SwingUtilities.getWindowAncestor(this), 
					getJOdaSceneViewPanel().getOdDbDatabase(), getLocality(), () -> updateOdaReferenceTable());
		} else {
			odaLayerDialog.setLocality(getOdDbDatabase(), getLocality());
		}
		return odaLayerDialog;
	}
	
}
