/*
 * Shows DXFReferenceNode rows and lets the user switch a reference's visibility or export it. A
 * left click on the logical-name cell, or the first popup item, calls toggleVisibility, which
 * passes the inverted flag to setDrawingReferenceNodeVisible. That method starts a
 * VisibleDXFDrawingReferenceTask on its own thread. The popup support selects the row under the
 * point and hands its node to the menu function, which builds the items from the node's current
 * state. The loader util and view panel given to the constructor are shared by every task and
 * export started here.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.ui.popup.support.AbstractPopupSupport;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.ReferencesIcon;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.VisibleDXFDrawingReferenceTask;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.DXFReferenceExport;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class DXFReferenceNodeTable extends JTable {

	private static final long serialVersionUID = 1274933835423461498L;

	private final DXFReferenceLoaderUtil dxfReferenceLoaderUtil;
	private final JSceneViewPanel<?,?> jSceneGraphViewPanel;
    
    public DXFReferenceNodeTable(DXFReferenceLoaderUtil referenceLoaderUtil, AbstractListTableModel<DXFReferenceNode> listTableModel, JSceneViewPanel<?,?> viewPanel) {
	    super(listTableModel);
	    // Both collaborators are checked here, so a null fails at construction rather than later
	    // on a worker thread.
	    this.dxfReferenceLoaderUtil = Objects.requireNonNull(referenceLoaderUtil);
	    this.jSceneGraphViewPanel = Objects.requireNonNull(viewPanel);
	    initReferenceTable();
    }
	
	private void initReferenceTable() {
	    setRowHeight(20);
	    // Keeping columns in place ensures view column 0, which gets the node renderer next,
	    // remains the logical-name column holding the node itself.
	    getTableHeader().setReorderingAllowed(false);
	    getColumnModel().getColumn(0).setCellRenderer(new DXFReferenceNodeTableCellRenderer());
	    addMouseListener(new ReferenceTableMouseListener());
	    setFillsViewportHeight(true);
	    // Restricts selection to one contiguous range of rows.
	    getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	    final DXFReferenceNodeTablePopupSupport popupSupport = new DXFReferenceNodeTablePopupSupport();
	    // Registers the function that builds the menu items each time a popup opens.
	    popupSupport.addPopupMenuFunction(new DXFReferenceNodeTablePopupMenuFunction());
    }
	
	/**
	 * Returns at once; the work runs on a new thread. A Progress is created only when the node's
	 * instance has no document; otherwise the task receives null.
	 */
	public void setDrawingReferenceNodeVisible(DXFReferenceNode dxfReferenceNode, boolean visible) {
	    Progress progress = null;
	    if (Objects.isNull(dxfReferenceNode.getInstance().getDocument())) {
	        progress = ProgressObserver.getInstance().createProgress(DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669"), true);
	    }
	    createVisibleDXFDrawingReferenceTask(progress, dxfReferenceNode, visible).start();
    }
	
	/**
	 * The task is built on the calling thread with fixed arguments and run on a named thread. The
	 * finally block restores both the window and table cursors even when the task throws.
	 */
	private Thread createVisibleDXFDrawingReferenceTask(Progress progress, DXFReferenceNode dxfReferenceNode, boolean visible) {
	    final VisibleDXFDrawingReferenceTask task = new VisibleDXFDrawingReferenceTask(dxfReferenceLoaderUtil, jSceneGraphViewPanel, progress, dxfReferenceNode, visible);
	    return new Thread(() -> {
	        try {
	            WindowUtil.setWaitCursor();
	            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            task.run();
	        } finally {
	            WindowUtil.setDefaultCursor();
	            setCursor(Cursor.getDefaultCursor());
	        }
	    }, DXFReferenceNodeTable.class.getName() + "#VisibleReferenceTask");
	}
	
	private void toggleVisibility(DXFReferenceNode dxfReferenceNode) {
	    // Reads the flag at call time, so the requested state is always the opposite of what the
	    // node reports now.
	    setDrawingReferenceNodeVisible(dxfReferenceNode, !dxfReferenceNode.isVisible());
	}
	
	private class ReferenceTableMouseListener extends MouseAdapter {
		@Override
        public void mouseClicked(MouseEvent evt) {
			// Turns the clicked view position into model indices, so the column test below is made
			// against the model column.
			final int row = convertRowIndexToModel(rowAtPoint(evt.getPoint()));
			final int col = convertColumnIndexToModel(columnAtPoint(evt.getPoint()));
			if (row >= 0 && col >= 0 && isCellEditable(col) && SwingUtilities.isLeftMouseButton(evt)) {
				// getValueAt takes view indices, so the model indices are converted back before
				// reading the cell.
				final Object value = getValueAt(
						convertRowIndexToView(row),
						convertColumnIndexToView(col));
				// Only a DXFReferenceNode value triggers a toggle; null or any other cell value
				// leaves the click without effect.
				Optional.ofNullable(value).filter(v -> v instanceof DXFReferenceNode).ifPresent(v -> toggleVisibility((DXFReferenceNode) v));
			}
        }
        
		private boolean isCellEditable(int columnIndex) {
			// Compares against the column model's position of the logical-name identifier, so only
			// clicks in that column count.
			return columnIndex == getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
		}
	}
	
	public int getColumnIndex(String columnIdentifier) {
	    // Resolves an identifier to its view position; the default Swing column model throws
	    // IllegalArgumentException when the identifier is absent.
	    return getColumnModel().getColumnIndex(columnIdentifier);
	}
	
	private class DXFReferenceNodeTablePopupSupport extends AbstractPopupSupport {

	    private DXFReferenceNodeTablePopupSupport() {
	        super(DXFReferenceNodeTable.this);
        }

		@Override
        public boolean canShowPopup(Point mouseEventPoint) {
	        // Allows a popup only over an existing cell; rowAtPoint and columnAtPoint return -1
	        // outside the rows and columns.
	        return DXFReferenceNodeTable.this.rowAtPoint(mouseEventPoint) >= 0 && DXFReferenceNodeTable.this.columnAtPoint(mouseEventPoint) >= 0;
        }

		@Override
        public Object[] getPopupData(Point mouseEventPoint) {
			final int row = DXFReferenceNodeTable.this.rowAtPoint(mouseEventPoint);
			// The popup data always comes from the logical-name column, whichever column was
			// clicked, so the menu gets that row's node.
			final int column = DXFReferenceNodeTable.this.getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
			selectRow(row);
			return new Object[] { DXFReferenceNodeTable.this.getValueAt(row, column) };
        }

		protected void selectRow(int row) {
	        // getSelectedRow gives the lowest selected row or -1, so a row that is already first
	        // in the selection is not added again.
	        if (row != DXFReferenceNodeTable.this.getSelectedRow()) {
	            DXFReferenceNodeTable.this.getSelectionModel().addSelectionInterval(row, row);
	        }
        }
	}
	
	private class DXFReferenceNodeTablePopupMenuFunction implements PopupMenuFunction {
		
		@Override
        public List<Component> getPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, Object[] pickedPopupData) {
			// Uses only the first DXFReferenceNode in the picked data; when there is none, the
			// popup receives an empty list.
			return Arrays.stream(pickedPopupData).filter(d -> d instanceof DXFReferenceNode).map(d -> createMenuItems((DXFReferenceNode) d)).findFirst().orElseGet(Collections::emptyList);
        }
        
		private List<Component> createMenuItems(DXFReferenceNode dxfReferenceNode) {
			// Capacity two matches the most items built: the toggle and the optional export.
			final List<Component> components = new ArrayList<>(2);
			JMenuItem jMenuItem = new JMenuItem(getText(dxfReferenceNode), getIcon(dxfReferenceNode));
			jMenuItem.addActionListener(evt -> toggleVisibility(dxfReferenceNode));
	        components.add(jMenuItem);
	        // The export item is offered only when the node's instance already holds a document;
	        // the toggle item is always present.
	        if (Objects.nonNull(dxfReferenceNode.getInstance().getDocument())) {
	        	jMenuItem = new JMenuItem(getExportText(dxfReferenceNode), getExportIcon());
	        	jMenuItem.addActionListener(evt -> exportReference(dxfReferenceNode));
	        	components.add(jMenuItem);
	        }
	        return components;
        }

		private String getText(DXFReferenceNode dxfReferenceNode) {
		    // Chosen from the visibility at the moment the menu is built, so the text matches the
		    // action the item will perform.
		    if (dxfReferenceNode.isVisible()) {
		        return DxfReferencesResourceUtil.getString("c45f7cd0-d691-4229-8ff8-faa1a5c17da5");
		    } else {
		        return DxfReferencesResourceUtil.getString("8b951bd8-1a65-4289-b87c-f31b5a379ae3");
		    }
		}
		
		private Icon getIcon(DXFReferenceNode dxfReferenceNode) {
		    // Shows the state the toggle will produce: Off for a visible node and On for a hidden
		    // one, the reverse of the cell renderer's icon.
		    if (dxfReferenceNode.isVisible()) {
		        return ReferencesIcon.getIcon(ReferencesIcon.Off, ImgSize.SMALL.getSize());
		    } else {
		        return ReferencesIcon.getIcon(ReferencesIcon.On, ImgSize.SMALL.getSize());
		    }
		}
		
		private String getExportText(DXFReferenceNode dxfReferenceNode) {
		    // The resource text serves as a format pattern with the instance name as its single
		    // argument.
		    return String.format(DxfReferencesResourceUtil.getString("74b31f5a-c97b-4077-a425-35a347f6c84c"), dxfReferenceNode.getInstance().getName());
		}
		
		private Icon getExportIcon() {
			return ImgUtil.createIcon("document-export.svg", ImgSize.SMALL.getSize());
		}
		
		private void exportReference(DXFReferenceNode dxfReferenceNode) {
		    // Passes this table as the parent component and the database taken from the shared
		    // loader.
		    DXFReferenceExport.exportReference(DXFReferenceNodeTable.this, dxfReferenceLoaderUtil.getDXFReferenceLoader().getDatabase(), dxfReferenceNode);
		}
	}
}
