/*
 * Shows drawing references of a net view in a table and lets the user toggle a reference's
 * visibility by double-clicking its logical-name cell or through a popup entry. A toggle disables
 * the table and its window, marks the reference busy, and then either hands the reference to a
 * supplied loader listener or loads or deletes it in a SwingWorker under the database write lock.
 * In every path, a shared final update re-enables the table, clears the busy flag and refreshes
 * the model. Loads register their progress through OdaProgress.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.ui.popup.support.AbstractPopupSupport;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.ReferencesIcon;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table.DXFReferenceNodeTableModel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.OdaDrawingReferenceLoaderListener;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.ReferenceLoader;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class OdaReferenceTable extends JTable implements JOdaSceneViewPanelWrapper {

	private static final long serialVersionUID = 1274933835423461498L;

	private final OdaNetView odaNetView;

	/**
	 * Queried on each toggle and therefore expected to be non-null. If it returns null, the table
	 * toggles the reference itself.
	 */
	private final Supplier<OdaDrawingReferenceLoaderListener> layerTreeTableDialogSupplier;

	public OdaReferenceTable(OdaNetView odaNetView, OdaReferenceTableModel odaReferenceTableModel,
			Supplier<OdaDrawingReferenceLoaderListener> layerTreeTableDialog) {
		super(odaReferenceTableModel);
		this.odaNetView = Objects.requireNonNull(odaNetView);
		this.layerTreeTableDialogSupplier = layerTreeTableDialog;
		init();
	}

	private void init() {
		setRowHeight(20);
		getTableHeader().setReorderingAllowed(false);
		
		// Column 0 holds the logical-name column, whose model value is the DxfReference itself, so
		// this renderer can show its busy and visibility state.
		getColumnModel().getColumn(0).setCellRenderer(new OdaReferenceTableCellRenderer());
		addMouseListener(new ReferenceTableMouseListener());
		setFillsViewportHeight(true);
		// Reordering is disabled above, so view and model column indices stay equal, which
		// isCellEditable relies on.
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		
		// The popup support is not kept in a field; the menu function is attached to it straight
		// away.
		new OdaReferenceTableTablePopupSupport().addPopupMenuFunction(new DXFReferenceNodeTablePopupMenuFunction());
	}

	@Override
	public OdaNetView getJOdaSceneViewPanel() {
		return this.odaNetView;
	}

	/**
	 * Disabling locks the window ancestor before the table. Enabling re-enables the table at once
	 * but the window only 1000 ms later, from a java.util.Timer thread rather than the event
	 * thread.
	 */
	public void setEnabled(boolean enabled) {
		if(!enabled) {
			WindowUtil.disableWindowAncestor(this);
		}
		super.setEnabled(enabled);
		if(enabled) {
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					WindowUtil.enableWindowAncestor(OdaReferenceTable.this);
				}

			}, 1000);
		}
	}

	/**
	 * Toggles the visibility of the corresponding odaReference object.
	 *
	 */
	private void toggleVisibility(Object odaReference) {
		// The cast holds because the logical-name column returns the reference object itself.
		DxfReference dxfReference = (DxfReference) odaReference;
		OdaDrawingReferenceLoaderListener layerTreeTableLoader = layerTreeTableDialogSupplier.get();

		// The table is disabled first because both the double-click path and the popup check
		// isEnabled, which blocks a second toggle while this one runs.
		setEnabled(false);
		// The busy flag makes the renderer show the wait text and icon until finalUpdate clears
		// it.
		dxfReference.setBusy(true);

		// finally update the table
		Update finalUpdate = () -> {
			setEnabled(true);
			dxfReference.setBusy(false);
			((OdaReferenceTableModel) getModel()).fireTableDataChanged();
		};
		// With a listener, the reference and finalUpdate are handed over, and the table stays
		// disabled until finalUpdate runs.
		if (Objects.nonNull(layerTreeTableLoader)) {
			layerTreeTableLoader.loadOdaDrawingReference(dxfReference, finalUpdate);
		}
		else {
			// just toggle
			setOdaDrawingReferenceVisible(dxfReference, !isOdaReferenceObjectVisible(dxfReference), finalUpdate);
		}
	}

	/**
	 * Returns whether the given reference is visible.
	 */
	private boolean isOdaReferenceObjectVisible(DxfReference odaReference) {
		return odaReference.isVisible();
    }
	
	/**
	 * The flag is flipped before the background work starts. If IllegalThreadStateException is
	 * thrown, the flag is flipped back, the database visibility is set to match the reverted
	 * state, and the current progress is cancelled by setting null.
	 */
	private void setOdaDrawingReferenceVisible(DxfReference dxfReference, boolean visible, Update finalUpdate) {
		dxfReference.setVisible(visible);			
		try {
			if(visible) {
				// A new progress is registered before the load starts; OdaProgress cancels any
				// earlier one.
				OdaProgress.setProgress(
						ProgressObserver.getInstance()
						.createProgress(DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669"), true));
				loadReferenceThread(dxfReference, finalUpdate);
			} else {					
				deleteReferenceThread(dxfReference, finalUpdate);
			}
		} catch (IllegalThreadStateException ex) {
			OdaProgress.setProgress(null);
			dxfReference.setVisible(!visible);
			OdaReferenceLoaderUtil.updateIfcaDatabaseReferenceVisiblity(dxfReference, !visible);
			
			OdErrorLogger.logThrowable(ex);
		}
	}

	/**
	 * doInBackground runs the load off the event thread and done runs on it. Because
	 * loadReferenceTask logs every Throwable itself, done still repaints and calls finalUpdate
	 * after a failed load.
	 */
	private void loadReferenceThread(DxfReference odaReference, Update finalUpdate) {
        SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {

			@Override
            protected Void doInBackground() throws Exception {
                loadReferenceTask(odaReference);
				return null;
            }

            @Override
            protected void done() {
                OpenGLPainted.display(getOdDbDatabase());
				// finally update the table
				finalUpdate.update();
            }
        };
        swingWorker.execute();
	}
	
	private void loadReferenceTask(DxfReference odaReference) {
		// The write lock is held for the whole load and released by try-with-resources even on
		// failure; failures while acquiring the lock are also caught and logged.
		try(AutoCloseable l = OdaLock.writeLock(getOdDbDatabase())) {
			OdaReferenceLoaderUtil.loadReferenceWhenClicked(odaReference.getDrName(), odaReference.getLogName(), getOdDbDatabase());
		} catch (Throwable e1) {
			OdErrorLogger.logThrowable(e1);
		}		
	}

	/**
	 * Works like loadReferenceThread but removes the reference under the same write lock. Errors
	 * are logged inside doInBackground, so done always repaints and calls finalUpdate.
	 */
	private void deleteReferenceThread(DxfReference odaReference, Update finalUpdate) {
		SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {

			@Override
            protected Void doInBackground() throws Exception {
				try(AutoCloseable l = OdaLock.writeLock(getOdDbDatabase())) {
					ReferenceLoader.getInstance().deleteReference(getOdDbDatabase(), odaReference.getLogName(), odaReference.getDrName());
				} catch (Throwable e) {
					OdErrorLogger.logThrowable(e);
				}
				return null;
			}

			@Override
			protected void done() {
				OpenGLPainted.display(getOdDbDatabase());
				// finally update the table
				finalUpdate.update();
			}
		};
		swingWorker.execute();
    }
	
	private class ReferenceTableMouseListener extends MouseAdapter {

		public void mouseClicked(MouseEvent evt) {
			// Indices are converted to model indices for the checks and back to view indices for
			// getValueAt, which expects view coordinates.
			int row = convertRowIndexToModel(rowAtPoint(evt.getPoint()));
			int col = convertColumnIndexToModel(columnAtPoint(evt.getPoint()));
			// rowAtPoint and columnAtPoint return -1 for a click outside any cell, so such clicks
			// are ignored.
			if (row >= 0 && col >= 0) {
				// Only the logical-name column reacts, and only while the table is enabled, so
				// clicks during a running toggle do nothing.
				if (isCellEditable(col)) {
					if (SwingUtilities.isLeftMouseButton(evt)) {
						// A click count above 1 means a double click; single clicks only select.
						if (evt.getClickCount() > 1) {
							Optional.ofNullable(getValueAt(convertRowIndexToView(row), convertColumnIndexToView(col)))
							        .ifPresent(value -> toggleVisibility(value));
						}
					}
				}
			}
		}

		private boolean isCellEditable(int columnIndex) {
			// Compares a model index with the view index from the column model; the two agree only
			// because column reordering is off.
			return columnIndex == getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME) && OdaReferenceTable.this.isEnabled();
		}

	}

	/**
	 * The column model throws IllegalArgumentException when no column has this identifier.
	 */
	public int getColumnIndex(String columnIdentifier) {
		return getColumnModel().getColumnIndex(columnIdentifier);
	}

	private class OdaReferenceTableTablePopupSupport extends AbstractPopupSupport {

		private OdaReferenceTableTablePopupSupport() {
			super(OdaReferenceTable.this);
		}

		@Override
		public boolean canShowPopup(Point mouseEventPoint) {
			// The popup opens only over an existing cell.
			return rowAtPoint(mouseEventPoint) >= 0 && columnAtPoint(mouseEventPoint) >= 0;
		}

		@Override
		public Object[] getPopupData(Point mouseEventPoint) {
			int row = rowAtPoint(mouseEventPoint);
			// The logical-name column is used whatever column was clicked, so the popup always
			// acts on the reference in the clicked row.
			int column = getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
			// The clicked row is selected so the user can see which reference the menu applies to.
			selectRow(row);
			return new Object[] { getValueAt(row, column) };
		}

		protected void selectRow(int row) {
			if (row != getSelectedRow())
				getSelectionModel().addSelectionInterval(row, row);
		}

	}

	private class DXFReferenceNodeTablePopupMenuFunction implements PopupMenuFunction {

		@Override
		public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, Object[] pickedPopupData) {			
			// Object.class::isInstance drops null entries. The items are built from the first
			// remaining entry; if there is none, an empty list is returned.
			return Arrays.stream(pickedPopupData).filter(Object.class::isInstance).map(popupData -> {
				return createMenuItems(popupData);
			}).findFirst().orElseGet(() -> new ArrayList<>(2));
		}

		private List<Component> createMenuItems(Object odaReference) {
			List<Component> components = new ArrayList<>(2);
			// No items are offered while the table is disabled during a toggle.
			if (OdaReferenceTable.this.isEnabled()) {
				JMenuItem jMenuItem = new JMenuItem(getText(odaReference), getIcon(odaReference));
				jMenuItem.addActionListener(evt -> toggleVisibility(odaReference));
				components.add(jMenuItem);
				
				if(isOdaReferenceValid(odaReference)) {
					jMenuItem = new JMenuItem(getExportText(odaReference), getExportIcon());
					jMenuItem.addActionListener(evt -> exportReference(odaReference));
					components.add(jMenuItem);
				}
			}
			return components;
		}

		private boolean isOdaReferenceValid(Object odaReference) {
			return false;
		}

		/**
		 * The label depends on the reference's current visibility, so it names the action the
		 * toggle would perform.
		 */
		private String getText(Object odaReference) {
			if (isOdaReferenceObjectVisible((DxfReference) odaReference)) {
				return DxfReferencesResourceUtil.getString("c45f7cd0-d691-4229-8ff8-faa1a5c17da5");
			}
			else {
				return DxfReferencesResourceUtil.getString("8b951bd8-1a65-4289-b87c-f31b5a379ae3");
			}
		}

		/**
		 * The icon shows the state after the toggle: a visible reference gets the Off icon, a
		 * hidden one the On icon.
		 */
		private Icon getIcon(Object odaReference) {
			if (isOdaReferenceObjectVisible((DxfReference) odaReference)) {
				return ReferencesIcon.getIcon(ReferencesIcon.Off, ImgSize.SMALL.getSize());
			}
			else {
				return ReferencesIcon.getIcon(ReferencesIcon.On, ImgSize.SMALL.getSize());
			}
		}
		
		private String getExportText(Object odaReference) {
			 return String.format(DxfReferencesResourceUtil.getString("74b31f5a-c97b-4077-a425-35a347f6c84c"), getOdaRefefrenceName(odaReference)); //$NON-NLS-1$
		}
		
		private String getOdaRefefrenceName(Object odaReference) {
			return "Hallo Jona";
		}

		private Icon getExportIcon() {
			return ImgUtil.createIcon("document-export.svg", ImgSize.SMALL.getSize());
		}

		private void exportReference(Object odaReference) {
		}	
	}

}
