/*
 * Builds the dialog for the disconnect workflow: a top bar, the Disconnect tree table in the
 * centre and, when asLayout is false, a south strip with the warehouse box and the Disconnect and
 * Close buttons. The asLayout flag picks an icon-only toolbar or a ribbon with remove,
 * SignalwegInfo and a wildcard text field. Actions live in fields and are created once, so every
 * button showing an action shares its enabled state, which outside code sets through the enable
 * methods. ActionHandler sends clicks to Disconnect or to local helpers. CablePackHandler writes
 * the store-or-delete choice into Disconnect's pack options.
 */
package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.core.filter.ObservableFilterListener;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.pane.DisabledGlassPane;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonChoiceButton;
import de.daldavik.core.ui.ribbon.RibbonPopupWindowPosition;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.disconnect.Disconnect;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

public final class DcDialog extends Dialog implements WindowActivationListener {


	private static final long serialVersionUID = -8375700088015708589L;
	private static final String BASE_NAME = 
			FileUtil.getPackagePath(Disconnect.class.getName()) + "/disconnect";
	/**
	 * Loaded once when the class initialises and shared by every dialog; a missing bundle throws
	 * MissingResourceException and the class fails to initialise.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
	/**
	 * Same key string as KEY_DISCONNECT_ICON, so the title bar shows the disconnect icon.
	 */
	public static final String KEY_TITLE_ICON = "DcDialog.DisconnectIcon";
	public static final String KEY_SELECTTREE_ICON = "DcDialog.SelectTreeIcon";
	public static final String KEY_SELECTRACK_ICON = "DcDialog.SelectRackIcon";
	public static final String KEY_SWGINFO_ICON = "DcDialog.SwgInfoIcon";
	public static final String KEY_DISCONNECT_ICON = "DcDialog.DisconnectIcon";
	public static final String KEY_CABDELETE_ICON = "DcDialog.CableDeleteIcon";
	public static final String KEY_CABSTORE_ICON = "DcDialog.CableStoreIcon";
	public static final String KEY_SUB_ICON = "DcDialog.SubIcon";
	private final Disconnect disconnect;
	/**
	 * Only set in the toolbar layout and null in the ribbon layout, which is why initCablePack
	 * checks it.
	 */
	private RibbonChoiceButton btnCablePack;
	private RibbonAction cmdDisconnect;
	/**
	 * Created directly by createNorthPanelAs in the toolbar layout, otherwise lazily by
	 * getCmdClose for the south button panel.
	 */
	private RibbonAction cmdReady;
	private RibbonAction cmdSwgInfo;
	/**
	 * Only set in the toolbar layout and only when tree selection support can handle it; while
	 * null, ActionHandler's equals test never matches it.
	 */
	private RibbonAction cmdTree;
	/**
	 * Null in the ribbon layout; startSelection guards against that.
	 */
	private RibbonAction cmdSelection;
	private RibbonAction cmdRemove;
	/**
	 * Both set by createCablePackActions; CablePackHandler compares the event source against
	 * cmdCableStore to choose between storing and deleting.
	 */
	private RibbonAction cmdCableDelete;
	private RibbonAction cmdCableStore;

	/**
	 * disconnect must not be null, since its parent is read for the superclass call before
	 * anything else runs.
	 */
	public DcDialog(final Disconnect disconnect, boolean asLayout) {
		super(disconnect.getParent(), 
				"DisconnectDialog", 
				300);
		this.disconnect = disconnect;
		// Runs after the field assignment because the builders read disconnect for the tree table,
		// the selection handler and the wildcard panel.
		initUi(asLayout);
	}
	
	
	 /**
	  * Sets window behaviour and registers with the window activation support; the listeners added
	  * here read the disconnect field only when they fire.
	  */
	 @Override
    protected void dialogInit() {
        super.dialogInit();
        ConnectionSupport connectionSupport = ConnectionModule.getInstance().getConnectionSupport();
        connectionSupport.getWindowActivationSupport().addWindowActivationListener(this);
        setTitle(RESOURCE.getString("c2f33909-5ec7-4844-bc60-c53d2f64ff12"));
        setIconImage(ImgUtil.getImage(connectionSupport.getIcon(KEY_TITLE_ICON, ImgSize.SMALL.getSize())));
        setType(Type.UTILITY);
        // Closing only hides the dialog, so the same instance and its actions are reused, and the
        // hide passes through componentHidden below.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        WindowUtil.closeJDialogWithEscape(this);
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                // On every show the activation support is notified with this dialog as source,
                // then the cable pack choice is reset from the current warehouse.
                ConnectionModule.getInstance().getConnectionSupport().getWindowActivationSupport().fireHideWindow(DcDialog.this);
                initCablePack();
            }

             @Override
            public void componentHidden(ComponentEvent e) {
                // Any hide of the dialog, including the close button, clears the status on
                // Disconnect and marks it not visible.
                disconnect.setStatus(null);
                disconnect.setVisible(false);
            }
    
        });
    }

	
	private void initUi(boolean asLayout)  {
		JMenuBar menu = new JMenuBar();
		menu.add(createMenuBarComponent(asLayout));
		setJMenuBar( menu );
		JPanel pa = new JPanel( new BorderLayout() );
		pa.setBorder(BorderFactory.createEmptyBorder());
		pa.add(createCenter(), 
				BorderLayout.CENTER);
		// In the toolbar layout the close and disconnect commands sit in the toolbar, so the south
		// strip with buttons and warehouse is left out.
		if (!asLayout) {
		    pa.add(createSouthScrollPane(), 
		            BorderLayout.SOUTH);
		}
		// showGlassPane only acts on a DisabledGlassPane, so this installation is what lets it
		// work.
		getRootPane().setGlassPane( new DisabledGlassPane() );
		getContentPane().add( pa );
		pack();
	}
	
	/**
	 * Turns the disabled-state overlay with a resource message on or off; does nothing if there is
	 * no root pane or the glass pane is not a DisabledGlassPane.
	 */
	public void showGlassPane(boolean b) {
	    Optional.ofNullable(SwingUtilities.getRootPane(this)).map(r -> r.getGlassPane())
	        .filter(c -> c instanceof DisabledGlassPane).map(c -> (DisabledGlassPane)c)
	        .ifPresent(g -> {
	           if (b) {
	               g.activate(RESOURCE.getString("8b775fe8-3326-4939-8cbb-d1dddef2f5fa"));
	           } else {
	               g.deactivate();
	           }
	        });
	}
	
	/**
	 * These toggle the shared actions, so every button built from an action follows; the three
	 * actions start disabled.
	 */
	public void enableRemoveAction(boolean enable) {
	    this.cmdRemove.setEnabled(enable);
	}
	
	public void enableSwgInfoAction(boolean enable) {
	    this.cmdSwgInfo.setEnabled(enable);
	}
	
	public void enableDisconnectAction(boolean enable) {
	    this.cmdDisconnect.setEnabled(enable);
	}
	
	/**
	 * Selects the action behind the selection toggle button; in the ribbon layout cmdSelection is
	 * null and this does nothing.
	 */
	public void startSelection() {
	    Optional.ofNullable(this.cmdSelection).ifPresent(cmd -> cmd.setSelected(true));
	}
	
	private JPanel createMenuBarComponent(boolean asLayout) {
	   return asLayout ? createNorthPanelAs() : createNorthPanel();
	}
	
	/**
	 * Tool order: close, separator, rack selection toggle, optional tree selection, remove, cable
	 * pack choice, separator, SignalwegInfo, separator, disconnect, all shown as icons only.
	 */
	private JPanel createNorthPanelAs() {
	    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    JToolBar tb = new JToolBar();
	    String tt = RESOURCE.getString("e69b5920-0813-4be9-a56a-56f519494a20");
	    tb.setFloatable(false);
	    ActionHandler handler = this.new ActionHandler();
	    // Built here directly, so a later getCmdClose call would return this action instead of
	    // making a new one.
	    cmdReady =  new RibbonAction(tt,
	                                IfcaImg.getIcon(IconName.CLOSE, ImgSize.SMALL),
	                                IfcaImg.getIcon(IconName.CLOSE, ImgSize.LARGE),
	                                tt );
	    cmdReady.addActionListener( handler);
	    RibbonButton btn = new RibbonButton( cmdReady );
	    btn.setTextPosition( RibbonAbstractButton.TextPosition.NONE);
	    tb.add( btn );
	    tb.addSeparator();
	    ConnectionSupport connSupp  =ConnectionModule.getInstance().getConnectionSupport();
	    tt = RESOURCE.getString("efbc006d-42cc-4d8d-acf1-ea5f56a45373");
	    cmdSelection =  new RibbonAction("SelectRack",
	                                      connSupp.getIcon(KEY_SELECTRACK_ICON, ImgSize.SMALL.getSize()),
	                                    connSupp.getIcon(KEY_SELECTRACK_ICON, ImgSize.LARGE.getSize()),                                  
	                                        tt );
	    // Disconnect attaches its own handling to the selection action; ActionHandler is not added
	    // to it and does not react to it.
	    disconnect.createSelectionHandler(cmdSelection);
	    RibbonToggleButton tbtn = new RibbonToggleButton( cmdSelection );
	    tbtn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	    tb.add(tbtn);
	    if (connSupp.getTreeSelectionSupport().canHandle()) {
	        tt = RESOURCE.getString("e506db34-e983-435f-a31c-d01d6a7ee25b");
	        cmdTree =  new RibbonAction("SelectTree",
	                                      connSupp.getIcon(KEY_SELECTTREE_ICON, ImgSize.SMALL.getSize()),
	                                    connSupp.getIcon(KEY_SELECTTREE_ICON, ImgSize.LARGE.getSize()),                                  
	                                        tt );
	        cmdTree.addActionListener( handler);
	        btn = new RibbonButton( cmdTree );
	        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	        tb.add(btn);
	    } 
	    btn = new RibbonButton(getCmdRemove(handler));
	    btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	    tb.add(btn);
	    // Index 0 is delete and index 1 is store, the order initCablePack relies on when it picks
	    // the preselected entry.
	    RibbonAction[] cmdCablePack = createCablePackActions(2);
	    CablePackHandler cpHandler = this.new CablePackHandler();
	    Arrays.stream(cmdCablePack).forEach(a -> a.addActionListener(cpHandler));
	    btnCablePack = new RibbonChoiceButton(
	                                RibbonPopupWindowPosition.LEFT,
	                                new JComponent[] {
	                                        new RibbonButton(cmdCablePack[0])
	                                ,       new RibbonButton(cmdCablePack[1])
	                                });
	    btnCablePack.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	    tb.add(btnCablePack);
	    tb.addSeparator();
	    btn = new RibbonButton(getCmdSwgInfo(handler));
	    btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	    tb.add(btn);
	    
	    tb.addSeparator();
	    // true gives the disconnect action a small icon and a fixed text, to suit the icon-only
	    // toolbar.
	    btn = new RibbonButton(getCmdDisconnect(handler, true));
	    btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	    tb.add(btn);
	    
	    panel.add(tb);
	    return panel; 
	}
	
	/**
	 * Ribbon layout: one band holds the remove button and a wildcard text field bound to
	 * Disconnect, a second band holds the SignalwegInfo button; RibbonTask is returned as the
	 * panel, so it is a JPanel.
	 */
	private JPanel createNorthPanel()  {
		ActionHandler handler = this.new ActionHandler();
		RibbonTask ribbonTask = new RibbonTask("D");
		RibbonBand ribbonBand = ribbonTask.getBand(RESOURCE.getString("92d47fb5-d304-4594-820d-de4529c3c823"), true);
		RibbonAbstractButton button = new RibbonButton(getCmdRemove(handler));
		button.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		ribbonBand.add(button);
		ribbonBand.add(new BasicWildcardTextPanel(25, disconnect));
		ribbonBand = ribbonTask.getBand(RESOURCE.getString("22daf9c1-282d-493a-972b-beada7c24d81"), true);
		button = new RibbonButton(getCmdSwgInfo(handler));
		button.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		ribbonBand.add(button);
		return ribbonTask;
	}
	
	/**
	 * Creates the remove action once, disabled until enableRemoveAction(true); the handler
	 * argument only counts on the first call, later calls return the existing action with its
	 * original listener.
	 */
	private RibbonAction getCmdRemove(ActionHandler handler) {
	    if (Objects.isNull(this.cmdRemove)) {
	        ConnectionSupport connSupp  =ConnectionModule.getInstance().getConnectionSupport();
	        this.cmdRemove = new RibbonAction("Remove", 
	    		connSupp.getIcon(KEY_SUB_ICON, ImgSize.SMALL.getSize()),
	    		connSupp.getIcon(KEY_SUB_ICON, ImgSize.LARGE.getSize()), 
	    		RESOURCE.getString("1f01935b-2299-46a5-9763-6c193eaa29b8"));
	        cmdRemove.addActionListener( handler);
	        cmdRemove.setEnabled(false);
	    } 
	    return this.cmdRemove;
	}
	
	/**
	 * Same lazy pattern as getCmdRemove, disabled until enableSwgInfoAction(true).
	 */
	private RibbonAction getCmdSwgInfo(ActionHandler handler) {
	    if (Objects.isNull(this.cmdSwgInfo)) {
	        ConnectionSupport connSupp  =ConnectionModule.getInstance().getConnectionSupport();
	        this.cmdSwgInfo = new RibbonAction("SignalwegInfo", 
	            connSupp.getIcon(KEY_SWGINFO_ICON, ImgSize.SMALL.getSize()),
	            connSupp.getIcon(KEY_SWGINFO_ICON, ImgSize.LARGE.getSize()),
	            RESOURCE.getString("0b240a1e-ed18-4cdd-89fb-2179604edf5b"));
	        cmdSwgInfo.addActionListener( handler);
	        cmdSwgInfo.setEnabled(false);
	    } 
	    return cmdSwgInfo;
	}
	
	private RibbonAction getCmdDisconnect(ActionHandler handler, boolean as) {
	    if (Objects.isNull(this.cmdDisconnect)) {
	        ConnectionSupport connSupp  =ConnectionModule.getInstance().getConnectionSupport();
	        // as picks small icon and fixed text for the toolbar, or large icon and resource text
	        // for the south button; whichever caller creates the action first decides this.
	        Dimension iconSize = as ? ImgSize.SMALL.getSize() : ImgSize.LARGE.getSize();
	        String btnText = as ? "Disconnect": RESOURCE.getString("3e91d7ee-03fe-4132-9744-b44a05492709");
	        Icon icon =  connSupp.getIcon(KEY_DISCONNECT_ICON, iconSize);
	        this.cmdDisconnect = new RibbonAction(btnText, 
	            icon,
	            icon,
	            RESOURCE.getString("28759aa7-9f60-4751-bf9a-022b3d881c36"));
	        cmdDisconnect.addActionListener( handler);
	        cmdDisconnect.setEnabled(false);
	    }
	    return cmdDisconnect;
	}
	
	private RibbonAction getCmdClose(ActionHandler handler, boolean as) {
	    // In the toolbar layout cmdReady already exists, so this only builds the south close
	    // action, with the REMOVE icon at large size in both slots.
	    if (Objects.isNull(cmdReady)) {
	        String tt = as ? RESOURCE.getString("e69b5920-0813-4be9-a56a-56f519494a20") : 
	            RESOURCE.getString("9144b04f-aec4-4200-9c78-dfd0a93be0fe"); 
	        Icon small = as ? IfcaImg.getIcon(IconName.CLOSE, ImgSize.SMALL) : IfcaImg.getIcon(IfcaIconType.REMOVE, ImgSize.LARGE);
	        Icon large = as ? IfcaImg.getIcon(IconName.CLOSE, ImgSize.LARGE) : IfcaImg.getIcon(IfcaIconType.REMOVE, ImgSize.LARGE);
	        cmdReady =  new RibbonAction(tt,
	                                    small,
	                                    large,
	                                    tt );
	        cmdReady.addActionListener( handler);
	    }
	    return cmdReady;
	}
	
	
	private JPanel createCenter() {
		JPanel panel = new JPanel(new BorderLayout());
		// The same tree table is read again by cmdShowSwgInfo for the current selection.
		JScrollPane scroll = new JScrollPane( disconnect.getDcTreeTable());
		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}
	
	private JScrollPane createSouthScrollPane() {
		 JPanel southPanel = new JPanel(new BorderLayout());
		 JScrollPane jScrollPane = new JScrollPane(southPanel);
		 jScrollPane.setBorder(BorderFactory.createEmptyBorder());
		 southPanel.add(BorderLayout.WEST, createWarehousePanel());
		 southPanel.add(BorderLayout.EAST, createButtonPanel());
		 return jScrollPane;
	}
	

	private JComponent createWarehousePanel() {
		JPanel warehousePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 10));
		// FlowLayout ignores the name string, so vertical centring comes from the glue in
		// centerWarehousePanel.
		warehousePanel.add("vcenter", createWarhouseLabel());
		// WarehouseBox is a shared instance; a Swing component has one parent, so adding it here
		// takes it out of any other container.
		warehousePanel.add("vcenter", WarehouseBox.getInstance());
		return centerWarehousePanel(warehousePanel);
	}
	
	private JLabel createWarhouseLabel() {
		JLabel jLabel = new JLabel( RESOURCE.getString("ebb8c62a-6a63-426f-9f38-8d00da104612") );
		Font font = jLabel.getFont();
		// The label keeps its font size but never drops below 12 points: 10 becomes 12, 14 stays
		// 14.
		font = font.deriveFont(Math.max(font.getSize2D(), 12F));
		jLabel.setFont(font);
		jLabel.setForeground(Color.red);
		return jLabel;
	}
	
	private JComponent centerWarehousePanel(JPanel warehousePanel) {
		Box verticalBox = Box.createVerticalBox();
		verticalBox.add(Box.createVerticalGlue());
		verticalBox.add(warehousePanel);
		verticalBox.add(Box.createVerticalGlue());
		return verticalBox;
	}
	
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		ActionHandler handler = this.new ActionHandler();
		// Buttons made from actions take text, icon and enabled state from them, so
		// enableDisconnectAction also greys out this button; false gives the large icon and
		// resource text.
		Stream.of(getCmdDisconnect(handler, false),
                  getCmdClose(handler, false)).map( a -> new JButton(a))
            .forEach(buttonPanel::add);
		return buttonPanel;
	}

	// Einlagern (Index 1) vorwählen, wenn ein Lager gesetzt ist, sonst Löschen (Index 0)
	private void initCablePack() {
		// Runs on every show, so the preselection follows the warehouse in the current pack
		// options; does nothing in the ribbon layout.
		Optional.ofNullable( btnCablePack ).ifPresent( button -> button.setCurrent(
		        Optional.ofNullable(disconnect.getPachOptions().getWarehouse())
		            .map( w -> 1).orElse(0))
		);
	}
	
	/**
	 * Fills slots 0 and 1 only, so numActions must be at least 2 or the array store throws; larger
	 * counts leave extra slots null.
	 */
	private RibbonAction[] createCablePackActions(int numActions) {  
	    RibbonAction[] cmdCablePack = new RibbonAction[numActions];
		ConnectionSupport connSupp  =ConnectionModule.getInstance().getConnectionSupport();
		String cable_delete_tt =  RESOURCE.getString("11d2a414-33ac-463d-ad4e-19b6118af75e");
		String cable_delete_txt = RESOURCE.getString("ef1177f2-2a30-42b6-b693-26f5fd39868e");
		String cable_store_tt = RESOURCE.getString("ed8cf099-33d0-4ed4-a4ff-bb0922800484");
		String cable_store_txt = RESOURCE.getString("14612d44-1ebf-4a0e-a3aa-f296e7943856");
		String delta = "  ";
		// Entry text is prefixed with two spaces and the small icon fills both icon sizes.
		cmdCableDelete = new RibbonAction(delta+cable_delete_txt,
								connSupp.getIcon(KEY_CABDELETE_ICON, ImgSize.SMALL.getSize()),
								connSupp.getIcon(KEY_CABDELETE_ICON, ImgSize.SMALL.getSize()),
								cable_delete_tt);
		cmdCablePack[0] = cmdCableDelete;
		cmdCableStore = new RibbonAction(delta+cable_store_txt,
								connSupp.getIcon(KEY_CABSTORE_ICON, ImgSize.SMALL.getSize()),
								connSupp.getIcon(KEY_CABSTORE_ICON, ImgSize.SMALL.getSize()),
								cable_store_tt); 
		cmdCablePack[1] = cmdCableStore;
		return cmdCablePack;
	}
	
	/**
	 * Opens the SignalwegInfo only for POI, KKABEL and WIRE nodes; other node types are ignored
	 * without feedback.
	 */
	private void cmdShowSwgInfo(DcNode node) {
	    if (DcNode.DcNodeType.POI.equals(node.getType()) ||
	        DcNode.DcNodeType.KKABEL.equals(node.getType()) ||
	        DcNode.DcNodeType.WIRE.equals(node.getType())) { 
	        ConnectionModule.getInstance().getConnectionSupport().signalwegInfo(node);
	    }
	}
	
	private void cmdShowSwgInfo() {
	    DefaultMutableTreeNode[] nodes = disconnect.getDcTreeTable().getTableSelection();
	    // Acts only on exactly one selected row that is a DcNode; empty or multiple selections do
	    // nothing.
	    if (nodes.length == 1 && (nodes[0] instanceof DcNode)) {
	        cmdShowSwgInfo((DcNode)nodes[0]);
	    }
	}
	
	private void cmdTreeSelection() {
	    // Starts a tree pick for Disconnect with a fixed filter: always enabled, listener
	    // registration ignored, accepting only PortInstance and Instance objects.
	    ConnectionModule.getInstance().getConnectionSupport()
	           .getTreeSelectionSupport()
	           .startTreeSelection(disconnect, 
	                               new ObservableFilter<NetObject>() {
	                                public void setEnabled(boolean enabled) {
	                                  } 
	                                  
	                                public void removeFilterListener(
	                                        ObservableFilterListener<NetObject> listener) {
	                                  }
	                                  
	                                public boolean isEnabled() {
	                                    return true;
	                                  }
	                                  
	                                public void addFilterListener(
	                                        ObservableFilterListener<NetObject> listener) {
	                                  }
	                                  
	                                  @Override
	                                public boolean test(NetObject t) {
	                                    return t instanceof PortInstance || t instanceof Instance;
	                                  }
	                               });
	    
	}

	@Override
	public void windowHide() {
	    disconnect.setVisible(false);
	}
	
	/**
	 * One instance is made per builder, but each compares the source with the dialog's fields, so
	 * any instance handles any of these actions; other sources, such as cmdSelection, fall
	 * through.
	 */
	class ActionHandler implements ActionListener {
		 @Override
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if ( o.equals(DcDialog.this.cmdReady) ) {
				disconnect.setVisible(false);
			} else if (o.equals(DcDialog.this.cmdTree)) {
			    cmdTreeSelection();
			} else if (o.equals(DcDialog.this.cmdSwgInfo)) {
			    cmdShowSwgInfo();
			} else if (o.equals(DcDialog.this.cmdRemove)) {
			    disconnect.doRemove();  
			} else if (o.equals(DcDialog.this.cmdDisconnect)) {
			    disconnect.doDisconnect();
			}
		}
	}
	
	class CablePackHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if (o instanceof Action) {
				// Only Action sources count; choosing cmdCableStore sets storePK true and choosing
				// delete sets it false.
				disconnect.getPachOptions().setStorePK(o.equals(cmdCableStore));
			}
		}
	}
}
