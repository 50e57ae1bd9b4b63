/*
 * Base dialog that shows a drawing database as a filterable tree table on the left and, on the
 * right, text info for the selected database object. A subclass supplies the plugin support
 * through createOdaInformationPluginSupport, and that single instance feeds the tree model, the
 * renderers, the title and the info text. The tree, the filter panel and the text area are wired
 * together lazily. Selecting a row unwraps the row's node and asks the plugin support for info. A
 * refresh key swaps in a new tree model, and the split-pane divider position is restored from and
 * saved to AppData.
 */
package de.daldavik.infocable.geom.oda.view.event.info.ui;

import com.opendesign.td.OdDbObject;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.AppDataFactory;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;
import de.daldavik.infocable.geom.oda.view.event.info.plugins.AbstractOdaInformationPluginSupport;
import de.daldavik.oda.core.OdDbDatabaseCompound;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.Serial;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractOdDbDatabaseInfoDialog extends JDialog {
	@Serial
	private static final long serialVersionUID = 5285139171026522686L;

	private final OdDbDatabaseCompound odDbDatabaseCompound;
	
	private AbstractOdaInformationPluginSupport odaInformationPluginSupport;
	
	private OdDbObjectInfoTree odDbObjectInfoTree;
	
	private BasicWildcardTextPanel basicWildcardTextPanel;
	private final JTextArea infoTextArea = new JTextArea();

	public <T extends JComponent & OdDbDatabaseCompound> AbstractOdDbDatabaseInfoDialog(T odDbdatabaseViewComponent) {
		super(SwingUtilities.getWindowAncestor(odDbdatabaseViewComponent));
		// The component serves both as the window-ancestor source for the owner and as the
		// database holder for the title.
		odDbDatabaseCompound = Objects.requireNonNull(odDbdatabaseViewComponent);
		// createOdaInformationPluginSupport runs from this constructor, before any subclass field
		// initializers, so implementations must not rely on subclass instance fields.
		odaInformationPluginSupport = getOdaInformationPluginSupport(odDbdatabaseViewComponent);
		// initUI must follow the support assignment, because the tree, the renderers and the title
		// all read odaInformationPluginSupport.
		initUI();
	}

	private <T extends JComponent & OdDbDatabaseCompound> AbstractOdaInformationPluginSupport getOdaInformationPluginSupport(T odDbdatabaseViewComponent) {
		// The field is still null when the constructor calls this, so the factory runs once per
		// dialog.
		if (Objects.isNull(odaInformationPluginSupport)) {
			odaInformationPluginSupport = createOdaInformationPluginSupport(odDbdatabaseViewComponent);
		}
		return odaInformationPluginSupport;
	}

	protected abstract <T extends JComponent & OdDbDatabaseCompound> AbstractOdaInformationPluginSupport createOdaInformationPluginSupport(T odDbdatabaseViewComponent);

	@Override
	protected void dialogInit() {
		// The JDialog constructor calls this before this class's own fields are assigned, so it
		// may only touch inherited window state.
		super.dialogInit();
		setAlwaysOnTop(true);
		setType(Window.Type.UTILITY);
		setLayout(new BorderLayout());
		// Closing hides the dialog instead of disposing it, so it can be shown again with its tree
		// and selection state intact.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		WindowUtil.closeJDialogWithEscape(this);
		/*
		 * оновлюємо iнформацiю при F5
		 */
		WindowUtil.installKeyStrokeOnRootPaneContainer(this, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), createRefreshAction());
	}

	private Action createRefreshAction() {
		return new AbstractAction() {
			@Serial
			private static final long serialVersionUID = -5644390861803492172L;
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selection and filter toggle are reset first. A second invokeLater queues the
				// model swap behind any events those two steps posted.
				SwingUtilities.invokeLater(()->{
					getOdDbObjectInfoTree().clearSelection();
					getBasicWildcardTextPanel().setSelected(false);
					SwingUtilities.invokeLater(()->getOdDbObjectInfoTree().setModel(new OdDbObjectInfoTreeModelAdapter(odaInformationPluginSupport)));
				});
			};
		};
	}

	private void initUI() {
		// Building the split pane creates the tree. The ribbon's filter panel later binds to that
		// same lazily created instance.
		final var jSplitPane = createCenterSplitPane();
		setTitle(odaInformationPluginSupport.getShortName(odDbDatabaseCompound.getOdDbDatabase()));
		final var contenPane = getContentPane(); 
		contenPane.setLayout(new BorderLayout());
		contenPane.add(BorderLayout.NORTH, createRibbonTask());
		contenPane.add(BorderLayout.CENTER, jSplitPane);
		WindowUtil.pack(this);
		// Deferred until after pack, because a proportional divider location has no effect before
		// the split pane has its size.
		SwingUtilities.invokeLater(()->setDividerLocation(jSplitPane));
	}

	private void setDividerLocation(final JSplitPane jSplitPane) {
		var appData = AppDataFactory.getInstance().getAppData(this);
		// A default of 0 means nothing is stored yet, which selects the half split below.
		final var dividerLocation = appData.getInt("DividerLocation", 0);
		// The listener is added before the restore, so the restore writes itself back. A stored
		// 300 is saved as 300 again, and with nothing stored the pixel position of the half split
		// gets saved.
		jSplitPane.addPropertyChangeListener(
				JSplitPane.DIVIDER_LOCATION_PROPERTY, evt -> {
					if (Objects.nonNull(evt.getNewValue()) && evt.getNewValue() instanceof final Integer size) {
						appData.setInt("DividerLocation", size);
					}
				});
		if (dividerLocation > 0) {
			jSplitPane.setDividerLocation(dividerLocation);
		}
		else {
			jSplitPane.setDividerLocation(0.5);
		}
	}

	private RibbonTask createRibbonTask() {
		var ribbonTask = new RibbonTask(" ");
		createFilterRibbonBand(ribbonTask);
		return ribbonTask;
	}

	private RibbonBand createFilterRibbonBand(RibbonTask ribbonTask) {
		var ribbonBand = ribbonTask.getBand("Filter", true);
		ribbonBand.add(getBasicWildcardTextPanel());
		return ribbonBand;
	}

	private BasicWildcardTextPanel getBasicWildcardTextPanel() {
		if (Objects.isNull(basicWildcardTextPanel)) {
			// Each pattern the panel produces goes straight to the tree's filterWithPattern.
			basicWildcardTextPanel = new BasicWildcardTextPanel(25, getOdDbObjectInfoTree()::filterWithPattern);			
		}
		return basicWildcardTextPanel;
	}

	private JSplitPane createCenterSplitPane() {
		final var jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(getOdDbObjectInfoTree()), new JScrollPane(infoTextArea));
		jSplitPane.setOneTouchExpandable(false);
		// Byte.SIZE is 8, so the divider is 8 pixels wide. Resize weight 1.0 gives all extra width
		// to the tree side.
		jSplitPane.setDividerSize(1 * Byte.SIZE);
		jSplitPane.setResizeWeight(1.0);
		return jSplitPane;
	}

	public OdDbObjectInfoTree getOdDbObjectInfoTree() {
		if (Objects.isNull(odDbObjectInfoTree)) {
			odDbObjectInfoTree = new OdDbObjectInfoTree(odaInformationPluginSupport);
			// Attached once, when the tree is first created, so replacing the model on refresh
			// keeps this listener.
			odDbObjectInfoTree.getSelectionModel().addListSelectionListener(createListSelectionListener());
		}
		return odDbObjectInfoTree;
	}

	private ListSelectionListener createListSelectionListener() {
		return evt->{
			// Intermediate adjusting events are skipped, so info is computed once per settled
			// selection.
			if (!evt.getValueIsAdjusting()) {
				var selectedObject = getSelectedObject();
				if (Objects.nonNull(selectedObject)) {
					// Rows hold tree nodes whose user object is the database object.
					// Non-OdDbObject selections leave the previous text in place.
					if (selectedObject instanceof DefaultMutableTreeNode) {
						selectedObject = ((DefaultMutableTreeNode) selectedObject).getUserObject();
					}
					if (selectedObject instanceof OdDbObject) {
						final var info = odaInformationPluginSupport.getInfo((OdDbObject) selectedObject);
						infoTextArea.setText(info);
					}
				}
			}
		};
	}

	private Object getSelectedObject() {
		var row = getOdDbObjectInfoTree().getSelectedRow();
		if (row >= 0) {
			// The view row is mapped to a model row because the row filter hides rows. With two
			// rows hidden above it, view row 2 can be model row 4. Column 0 holds the node.
			row = getOdDbObjectInfoTree().convertRowIndexToModel(row);
			return getOdDbObjectInfoTree().getModel().getValueAt(row, 0);
		}
		// No selection gives row -1, so null is returned.
		return null;
	}
}
