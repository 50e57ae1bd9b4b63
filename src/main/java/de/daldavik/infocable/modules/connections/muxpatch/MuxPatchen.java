/*
 * Dialog for patching multiplexer ports. It builds a host signal path view, a building selection
 * and the mux port tables, all sharing one MuxPatchData that carries events between them. The
 * building selection is either a plain variant in a collapsible pane or the AS variant without
 * one. setPatchOptions must supply options before openDialog relies on them. Tree selection,
 * planning changes and window activation from the connection module are forwarded to the views,
 * and window closing, the close button and a hide request all route a window-closing event through
 * MuxPatchData and deselect the ribbon action.
 */
package de.daldavik.infocable.modules.connections.muxpatch;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.core.filter.ObservableFilterListener;
import de.daldavik.core.ui.dialog.FrameSizeDialog;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.pane.CollapsibleState;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.event.PatchenImpl;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.connections.event.TreeSelectionImpl;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.modules.connections.muxpatch.model.MuxPatchData;
import de.daldavik.infocable.modules.connections.muxpatch.view.HostSignalweg;
import de.daldavik.infocable.modules.connections.muxpatch.view.MuxPortTables;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.view.AbstractIsSelection;
import de.daldavik.infocable.modules.connections.patch.view.SelectByBuilding;
import de.daldavik.infocable.modules.connections.patch_as.view.SelectByBuildingAs;
import de.daldavik.infocable.modules.connections.state.ActiveState;
import de.daldavik.infocable.modules.connections.state.StateCheckAction;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class MuxPatchen extends FrameSizeDialog implements PlanningListener, PatchenImpl, TreeSelectionImpl,
		WindowActivationListener {

	private static final long serialVersionUID = 4082682809306446703L;

	protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(MuxPatchen.class.getName()) + "/muxpatch");

	public final static String KEY_MUX_ICON = "MuxPatchen.MuxIcon";
	
	public final static String KEY_MUXPATCHEN_ICON = "MuxPatchen.MuxPatchenIcon";
	
	private final static String DIALOGBRANCH = "muxpatchen/muxpatchen";
	
	private final static String KEY_SELECTBYPORT = "SelectByPortExpanded";
	
	/**
	 * The ribbon toggle action that goes with this dialog; it is deselected whenever the dialog
	 * closes or is hidden.
	 */
	private RibbonAction action;

	private MuxPatchData muxpatchData;
	
	private ConnectOptions connectOptions;

	private HostSignalweg hostSwg;

	private AbstractIsSelection gebaeudeauswahl;

	private MuxPortTables muxPortTables;
	
	/**
	 * Cleared after the first pack in openDialog, so later openings keep the current size.
	 */
	private boolean firstTime = true;

	/**
	 * Selects the AS building selection, and is passed to the patch data as the alpha connection
	 * flag and to the host view.
	 */
	private boolean asVersion;

	private ExecuteClosePanel executeClosePanel;

	
	public MuxPatchen(Frame owner, Optional<RibbonStatusbar> statusBar, RibbonAction action) {
		this(owner, statusBar, action, false);
	}
	
	public MuxPatchen(Frame owner, Optional<RibbonStatusbar> statusBar, RibbonAction action, boolean asVersion) {
		super(owner);
		this.action = action;
		this.asVersion = asVersion;
		initUi(statusBar);
	}

	@Override
	protected AppData initAppData() {
		return new DefaultAppData(DIALOGBRANCH);
	}

	@Override
	protected void dialogInit() {
		super.dialogInit();
		setType(Type.UTILITY);
	}

	private void initUi(Optional<RibbonStatusbar> statusBar) {
		ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		
		setIconImage(ImgUtil.getImage(connSupp.getIcon(KEY_MUX_ICON, ImgSize.SMALL.getSize())));
		setTitle(RESOURCE.getString("2dc97a16-d571-4ad2-9cbd-bcc6fb906701"));
		
		// This listener uses muxpatchData, which is assigned below; it only runs on a later window
		// event, by which time the field is set.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				muxpatchData.fireWindowClosing(e);
				action.setSelected(false);
			}
		});
		
		// The patch data must exist before createContent, because each view receives it in its
		// constructor.
		muxpatchData = new MuxPatchData(this);
		
		muxpatchData.setAlphaConnection(asVersion);
		
		muxpatchData.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				action.setSelected(false);
				hostSwg.clearData();
			}
		});
		// createContent assigns hostSwg, gebaeudeauswahl and muxPortTables; every following step
		// uses them.
		createContent(statusBar);
		
		gebaeudeauswahl.getSelectByBuildingListener().planningChanged();

		if (connSupp.getTreeSelectionSupport().canHandle()) {
			connSupp.getTreeSelectionSupport().addTreeSelectionListener(this);
		}

		connSupp.getWindowActivationSupport().addWindowActivationListener(this);

		muxpatchData.addMuxPatchDataListener(muxPortTables.getMuxPatchDataListener());
		muxpatchData.addPatchDataListener(muxPortTables.getPatchDataListener());

		// Sends the initial host ports state, based on whether the host view's large panel is
		// visible.
		muxpatchData.fireHostPortsChanged(hostSwg.isBigPanelVisable());

		// A rack chosen through the patch data is passed to the building selection with the same
		// true flag that treeSelectionChanged uses when tree selection is active.
		muxpatchData.addPatchDataListener(new PatchDataAdapter() {
			@Override
			public void rackSelectionChanged(NetObject obj) {
				gebaeudeauswahl.getSelectByBuildingListener().selectionChanged(obj, true);
			}
		});
	}

	private void createContent(Optional<RibbonStatusbar> statusBar) {

		JPanel content = new JPanel(new BorderLayout());

		VerticalFlowLayout vfl = new VerticalFlowLayout(true, false);
		// Index 2 is the port tables in the order the components are added below, so reordering
		// the adds changes which component this index refers to.
		vfl.setVFillIndex(2);

		JPanel center = new JPanel(vfl);
		center.add(hostSwg = new HostSignalweg(muxpatchData, asVersion));
		if (asVersion) {
			center.add(gebaeudeauswahl = new SelectByBuildingAs(muxpatchData, false, true));
		} else {
			center.add(createTitledPane());
		}
		center.add(muxPortTables = new MuxPortTables(muxpatchData, statusBar));
		center.add(new JToolBar.Separator());

		content.add(center, BorderLayout.CENTER);
		content.add(createExecuteClosePanel(), BorderLayout.SOUTH);

		getContentPane().add(content);
	}

	private TitledPane createTitledPane() {
		JLabel title = new JLabel("<html><font color='blue'>" + AbstractIsSelection.RESOURCE.getString("a5039dbd-f523-4054-b202-64492cc79d0a")
				+ "</font></html>");
		title.setOpaque(true);
		title.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		TitledPane titledPane = new TitledPane(title, true);

		// The expanded state is saved in the dialog's app data on each collapse or expand and read
		// back below, defaulting to expanded.
		titledPane.addCollapseListener((source, state) -> getAppData().setBoolean(KEY_SELECTBYPORT, state.equals(CollapsibleState.Expanded)));

		titledPane.setLayout(new BorderLayout());
		gebaeudeauswahl = new SelectByBuilding(muxpatchData, true, false);
		titledPane.add(gebaeudeauswahl, BorderLayout.CENTER);

		boolean expanded = getAppData().getBoolean(KEY_SELECTBYPORT, true);
		if (!expanded) {
			titledPane.collapse();
		}
		return titledPane;
	}

	private ExecuteClosePanel createExecuteClosePanel() {
		// Created once; the close action fires a window-closing event through the patch data, and
		// the execute action fires the execute event.
		if (Objects.isNull(executeClosePanel)) {
			executeClosePanel = new ExecuteClosePanel();
			executeClosePanel.addSingleActionListener(e -> muxpatchData.fireWindowClosing(new WindowEvent(SwingUtilities.getWindowAncestor(this), WindowEvent.WINDOW_CLOSING)));
			executeClosePanel.getExecuteAction().addActionListener(e -> muxpatchData.fireDoExecute());
		}
		return executeClosePanel;
	}

	/**
	 * The options are also kept here because openDialog calls setStateValues on them.
	 */
	public void setPatchOptions(ConnectOptions patchOptions) {
		this.connectOptions = patchOptions;
		muxpatchData.setPatchOptions(patchOptions);
	}

	public void openDialog() {

		// Unless the state check returns NOTHING, the options refresh their state values, so
		// connectOptions must already be set at this point.
		StateCheckAction checkAction = ActiveState.check(this);
		if (!checkAction.equals(StateCheckAction.NOTHING)) {
			connectOptions.setStateValues();
		}

		if (!isVisible()) {
			
			// Only the first opening packs; later openings keep the current size.
			if (firstTime) {
				pack();
				firstTime = false;
			}
			
			// Showing is queued on the event thread, then the owner is repainted and the dialog
			// raised; a dialog that is already visible is only raised.
			SwingUtilities.invokeLater(() -> {
				setVisible(true);
				Window owner = getOwner();
				if (owner != null) {
					owner.repaint();
				}
				toFront();
			});
		} else {
			toFront();
		}
	}

	@Override
	public void treeSelectionChanged(NetObject obj) {
		boolean treeSelectionActive = ConnectionModule.getInstance().getConnectionSupport()
				.getTreeSelectionSupport().isTreeSelectionActive();
		// Without active tree selection, the selection side goes back to 0 before the object
		// reaches the tables and the building selection.
		if (!treeSelectionActive) {
			muxpatchData.setSelectionSide(0);
		}
		muxPortTables.selectionChanged(obj);
		gebaeudeauswahl.getSelectByBuildingListener().selectionChanged(obj, treeSelectionActive);
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// On showing, this dialog is reported through fireHideWindow and the host view's large
		// label text is refreshed; hiding does neither.
		if (b) {
			ConnectionModule.getInstance().getConnectionSupport().getWindowActivationSupport()
					.fireHideWindow(this);
			hostSwg.setTextBigLabel();
		}
	}

	@Override
	public void planningChanged() {
		hostSwg.planningChanged();
		gebaeudeauswahl.getSelectByBuildingListener().planningChanged();
		muxPortTables.planningChanged();
	}

	@Override
	public void windowHide() {
		// A hide request behaves like closing: the window-closing event runs through the patch
		// data and the ribbon action is deselected.
		muxpatchData.fireWindowClosing(new WindowEvent(SwingUtilities.getWindowAncestor(this), WindowEvent.WINDOW_CLOSING));
		action.setSelected(false);
	}

	@Override
	public void startTreeSelection() {
		// The filter is always enabled, ignores listeners, and accepts only objects that are a
		// PortInstance or an Instance.
		ConnectionModule.getInstance().getConnectionSupport().getTreeSelectionSupport().startTreeSelection(this, new ObservableFilter<NetObject>() {

			@Override
			public void setEnabled(boolean enabled) {
				// Do Nothing
			}

			@Override
			public void removeFilterListener(ObservableFilterListener<NetObject> listener) {
				// Do Nothing
			}

			@Override
			public boolean isEnabled() {
				return true;
			}

			@Override
			public void addFilterListener(ObservableFilterListener<NetObject> listener) {
				// Do Nothing
			}

			@Override
			public boolean test(NetObject t) {
				return t instanceof PortInstance || t instanceof Instance;
			}
		});
	}
	
	/**
	 * Close-button panel that also offers an execute action, which is built once and reused by
	 * createRibbonActions.
	 */
	private static class ExecuteClosePanel extends SingleActionPanel {
		
		private RibbonAction executeAction;
		
		private ExecuteClosePanel() {
			super(ActionType.CLOSE);
		}
		
		@Override
		protected Collection<RibbonAction> createRibbonActions() {
			// Returns a mutable list holding the single execute action.
			return Stream.of(getExecuteAction()).collect(Collectors.toCollection(ArrayList::new));
		}
		
		private RibbonAction getExecuteAction() {
			if (Objects.isNull(executeAction)) {
				ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
				// The icon is sized by the panel's image size and passed twice, and the same
				// resource text is passed as both strings.
				Icon icon = connSupp.getIcon(KEY_MUXPATCHEN_ICON, getImgSize().getSize());
				executeAction = new RibbonAction(RESOURCE.getString("49cf6aa5-bb68-4052-978c-bfc34ce56c75"), icon, icon, RESOURCE.getString("49cf6aa5-bb68-4052-978c-bfc34ce56c75"));
			}
			return executeAction;
		}
	}

}
