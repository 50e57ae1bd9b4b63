/*
 * Builds a utility dialog for patching ports and wires its views through one shared PatchData
 * model. The model connects the building and port-name selection tabs, the port tables, the cable
 * view, the options and a close panel with a patch button. Close requests from the window frame,
 * from the close button and from the shared window-activation support all call
 * patchData.fireWindowClosing. Its listener then deselects the ribbon action and clears the table
 * highlights. The patch button starts disabled and is switched by ActionPanelHandler. Pressing it
 * hands a SignalData built from PatchData to Connection.doPatch. Planning changes are forwarded to
 * the building selection, the port tables and the cable view.
 */
package de.daldavik.infocable.modules.connections.patch;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.dialog.FrameSizeDialog;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.pane.CollapsibleState;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.Connection;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.model.ActionPanelListener;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.view.PatchCable;
import de.daldavik.infocable.modules.connections.patch.view.PatchOptions;
import de.daldavik.infocable.modules.connections.patch.view.PatchPortTables;
import de.daldavik.infocable.modules.connections.patch.view.SelectByBuilding;
import de.daldavik.infocable.modules.connections.patch.view.SelectByPortname;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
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
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Dialog zum Anschliessen.
 * 
 */
public class PatchDialog extends FrameSizeDialog {
	/** Serialisierungs-ID. */
	private static final long serialVersionUID = 3646043531000206046L;
		
	/** Resourcedatei. */
	protected static final ResourceBundle RESOURCE =
			ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
	
	/** Persistenter Zweig. */
	private static final String DIALOGBRANCH = "patchen/patch";
	/** Key zum aufgeklappt Zustand Anschluss-Rangiertafel. */
	private static final String KEY_SELECTBYPORT = "SelectByPortExpanded";
	
	/** Action, womit Verbindungstafel geöffnet wird. */
	private final RibbonAction action;
	
	/** Verbindungslogik zum Anschliessen. */
	private final Connection connection;
	
	/** Anschlussdaten. */
	private PatchData patchData;
	/** Anschlussoptionen. */
	private PatchOptions patchOptions;

	/** Teil der Verbindungstafel. */
	private SelectByBuilding gebaeudeauswahl;
	/** Teil der Verbindungstafel. */
	private SelectByPortname portnameAuswahl;
	/** Teil der Verbindungstafel. */
	private PatchPortTables patchPortTables;
	
	/** Teil der Verbindungstafel mit Ausgabenachbearbeitung und Anzeige der Querbezüge. */
	private PatchCable patchCable;
		
	/** Das Fenster wird nur beim ersten Öffnen gepackt. */
	private boolean firstTime = true;


	/** Schliess-Panel mit Anschlussbutton. */
	private PatchClosePanel patchClosePanel;
		
	/**
	 * Handler um Planung zu setzen.
	 */
	private final PlanningHandler planningHandler = new PlanningHandler();

	/**
	 * Handler für Fensteraktivierung bzw. -Verbergung.
	 */
	private final WindowActivationHandler windowActivationHandler = new WindowActivationHandler();
		
	
	
	
	//------------------------------------------------------------------------------------------------------------------
	
	
	
	public PatchDialog(Frame owner, Optional<RibbonStatusbar> statusBar, RibbonAction action) {
		super(owner);
		// The action is stored before initUi, because the window listeners registered there
		// deselect it when the dialog closes.
		this.action = action;
		// One Connection is made per dialog and reused by every run of startPatchen.
		connection = new Connection();
 		// initUi builds the model, the listeners and all child views, so every view field is set
 		// once the constructor returns.
 		initUi(statusBar);
	}
	
	
	protected AppData initAppData() {
		// Settings for this dialog live under DIALOGBRANCH, for example the expanded flag that
		// createTitledPane reads and writes through getAppData().
		return new DefaultAppData(DIALOGBRANCH);
	}
	
	@Override
	protected void dialogInit() {
		super.dialogInit();
		// UTILITY makes this a small tool window rather than a normal top-level frame.
		setType(Type.UTILITY);
	}		
	
	/**
	 * Initialisiere die Datenobjekte und die UI.
	 * @param statusBar Die Statusbar.
	 */
	private void initUi(Optional<RibbonStatusbar> statusBar) {
		setIconImage(ImgUtil.getImage(IfcaImg.getIcon(IconName.PATCHDIALOG, ImgSize.SMALL)));
		setTitle(RESOURCE.getString("7d418127-e6fc-45ab-b273-f5370d40691d"));
		
		ConnectionModule connModule = ConnectionModule.getInstance();
		ConnectionSupport connSupp = connModule.getConnectionSupport();
			
		patchData = new PatchData(this);
		patchData.setAlphaConnection(false);
		// This listener uses gebaeudeauswahl and portnameAuswahl, which are only assigned later in
		// createContent, so it relies on rack events arriving after construction.
		patchData.addPatchDataListener(new PatchDataAdapter() {
			@Override
			public void rackSelectionChanged(NetObject obj) {
				gebaeudeauswahl.getSelectByBuildingListener().selectionChanged(obj, true);
				portnameAuswahl.selectionChanged();
			}
			
			@Override
			public void synchCompAuswahl() {
				gebaeudeauswahl.getSelectByBuildingListener().synchCompAuswahl();
			}				
		});
		// A close from the window frame is passed to the PatchData window listeners, including the
		// one below, before the ribbon toggle is cleared.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				patchData.fireWindowClosing(e);
				action.setSelected(false);
			}
		});
		// This runs for every close routed through PatchData (frame, close button, hide request),
		// so the ribbon action and the port-table highlights are reset the same way each time.
		patchData.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				action.setSelected(false);
				patchPortTables.clearHighlightCollections();
			}							
		});				
		// The handler is what enables the patch button once the model reports a valid selection.
		patchData.addActionPanelListener(new ActionPanelHandler());
		createContent(statusBar);
		// Registers for hide requests. setVisible passes the same handler instance when it fires a
		// hide.
		connSupp.getWindowActivationSupport().addWindowActivationListener(windowActivationHandler);
		// An initial planning sync, so the building selection and cable view reflect the current
		// planning before the dialog is first shown.
		gebaeudeauswahl.getSelectByBuildingListener().planningChanged();
		patchCable.planningChanged();
	}

	
	
	
	
	//------------------------------------------------------------------------------------------------------------------
	
	
    /**
     * Listener für Planungsänderungen.
     * @return Der Planungs-Listener.
     */
    public PlanningListener getPlanningListener() {
        // The same handler instance is always returned, so callers that register it can also
        // remove it again.
        return planningHandler;
    }
		
    /**
     * Setze die Anschlussoptionen.
     */
	public void setPatchOptions(ConnectOptions connectOptions) {
		// Options are only handed on to the model; the views read them from there.
		patchData.setPatchOptions(connectOptions);
	}
	
	
    /**
     * Öffnen mit Übernahme der Selektierungen im Baugruppenbaum bzw. der selektierten Räume.
     * @param obj Eine Komponenten oder ein Raum (oder null).
     */
	public void openDialog(NetObject obj) {
		if (!this.isVisible()) {
			// The dialog is packed only on the first open, so later opens keep the size the user
			// left it at.
			if (firstTime) {
				pack();
				firstTime = false;
			}			
			// Showing is queued on the event thread, so the selection updates below run before the
			// dialog appears; the owner is repainted and the dialog brought to the front.
			SwingUtilities.invokeLater(() -> {
				this.setVisible(true);
				Window owner = this.getOwner();
				if (owner != null) {
					owner.repaint();
				}
				this.toFront();
			});
		} else {
			toFront();
		}
		// The selection always restarts on side 0 before the passed object is applied.
		patchData.setSelectionSide(0);
		// obj may be null (no component or room selected); it is handed unchanged to the tables
		// and the building selection.
		patchPortTables.selectionChanged(obj);
		gebaeudeauswahl.getSelectByBuildingListener().selectionChanged(obj, true);
		portnameAuswahl.selectionChanged();
	}
	
	
	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Only showing triggers this; hiding does not fire anything here.
		if (b) {
			// Showing the dialog fires a hide request on the shared activation support and passes
			// this dialog's own handler.
			ConnectionModule.getInstance().getConnectionSupport().getWindowActivationSupport().fireHideWindow(windowActivationHandler);
		}
	}
	
	
	
	
	
	//------------------------------------------------------------------------------------------------------------------		

	private void createContent(Optional<RibbonStatusbar> statusBar) {
		
		JPanel content = new JPanel();
		VerticalFlowLayout vfl = new VerticalFlowLayout(true, false);
		// Index 2 is the third child added below, the port tables, so they take any extra height;
		// reordering the add calls changes which view grows.
		vfl.setVFillIndex(2);	// Anschlusstafel soll wachsen
		content.setLayout(vfl);
		
		patchOptions = new PatchOptions(patchData);
		// The option panel's task actions are shown as the dialog's menu bar.
		RibbonTask rt = patchOptions.getTaskActions();
		
		JMenuBar mb = new JMenuBar();
		mb.add(rt);
		setJMenuBar(mb);
		
		
		content.add(createTopPanel());
		content.add(createTitledPane());							
		// patchPortTables must be assigned here, before any planning or close event can reach the
		// handlers that use it.
		content.add(patchPortTables = new PatchPortTables(patchData, statusBar));
		
		this.patchCable = new PatchCable(patchData);
		// The cable view scrolls, so a long cable path doesn't push the option panel off screen.
		JScrollPane scroll = new JScrollPane(patchCable);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		content.add(scroll);
		content.add(getOptionPanel());
		getContentPane().add(content);		
	}
	
	private JPanel createTopPanel() {
		JPanel topPanel = new JPanel();
		// One row, two equal-width cells with a 30-pixel gap, each holding a centred heading.
		topPanel.setLayout(new GridLayout(1, 2, 30, 0));

		JPanel vonPanel = new JPanel();
		vonPanel.setLayout(new RiverLayout(0, 0));
		String von = RESOURCE.getString("26830d1f-b230-4e07-9aa1-aa2865f4a380");
		// HTML raises the font one size step and bolds the heading text.
		JLabel vonLabel = new JLabel("<html><font size='+1'><b>"+von+"</b></font></html>", JLabel.CENTER);
		vonPanel.add("hfill", vonLabel);
		topPanel.add(vonPanel);
				
		JPanel nachPanel = new JPanel();
		nachPanel.setLayout(new RiverLayout(0, 0));
		String nach = RESOURCE.getString("c9851fd2-be4f-4d9e-8af4-ee8672b795ee");
		JLabel nachLabel = new JLabel("<html><font size='+1'><b>"+nach+"</b></font></html>", JLabel.CENTER);
		nachPanel.add("hfill", nachLabel);
		topPanel.add(nachPanel);
		return topPanel;
	}
	
	private TitledPane createTitledPane() {
		JLabel title = new JLabel(RESOURCE.getString("51da6cf9-0573-4c29-b67b-a136b04b4f56"),IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL),SwingUtilities.LEFT);
		title.setOpaque(true);
		title.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		TitledPane titledPane = new TitledPane(title, true);		
		// Every collapse or expand is stored, and the stored value is read back when the pane is
		// built next time.
		titledPane.addCollapseListener((source, state) ->
			getAppData().setBoolean(KEY_SELECTBYPORT, state.equals(CollapsibleState.Expanded))
		);
		titledPane.setLayout(new BorderLayout());

		JTabbedPane tabbedPane = new JTabbedPane();

		gebaeudeauswahl = new SelectByBuilding(patchData, true, false);
		portnameAuswahl = new SelectByPortname(patchData);
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
		tabbedPane.addTab(RESOURCE.getString("1e4490b4-5e65-4319-9a7a-da62d2334b95"), gebaeudeauswahl);
		tabbedPane.addTab(RESOURCE.getString("9e493d69-43d1-4329-8cc7-25dd213327f2"), portnameAuswahl);
		titledPane.add(tabbedPane,BorderLayout.CENTER);
		// The default true means the selection pane starts expanded until the user collapses it.
		boolean expanded = getAppData().getBoolean(KEY_SELECTBYPORT, true);
		if (!expanded) {
			titledPane.collapse();
		}
		return titledPane;			
	}
	
	/**
	 * Liefere das Schliesspanel (mit dem Patch-Button).
	 * @return Das Schliesspanel (mit dem Patch-Button).
	 */
	private PatchClosePanel createPatchClosePanel() {
		// The panel is created once and cached; later calls return the same instance.
		if (Objects.isNull(patchClosePanel)) {
			patchClosePanel = new PatchClosePanel();
			// The close button goes through the same PatchData closing notification as the frame
			// close, with the dialog window as the event source.
			patchClosePanel.addSingleActionListener(
					e -> patchData.fireWindowClosing(new WindowEvent(SwingUtilities.getWindowAncestor(patchClosePanel), WindowEvent.WINDOW_CLOSING))
			);
			// The patch button stays disabled until ActionPanelHandler.enableConnectAction(true)
			// is called.
			patchClosePanel.getPatchAction().setEnabled(false);
			patchClosePanel.getPatchAction().addActionListener(e -> startPatchen());
		}		
		return patchClosePanel;
	}

	private JPanel getOptionPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JScrollPane scroll = new JScrollPane(patchOptions.createOptions());
		scroll.setBorder(BorderFactory.createEmptyBorder());
		panel.add(scroll, BorderLayout.NORTH);
		panel.add(new JToolBar.Separator(), BorderLayout.CENTER);
		panel.add(createPatchClosePanel(), BorderLayout.SOUTH);
		return panel;
	}
	
	private void startPatchen() {
		// Fired first so the model holds the current view values before SignalData is built from
		// it.
		patchData.fireSetPatchData();
		SignalData signalData = new SignalData(patchData);
		// Only a successful connect needs work: the auto-increment choice made during patching is
		// copied back and the cable view is refreshed. Cancel and the start of user interaction
		// are ignored.
		Connection.ConnectionListener patchListener = new Connection.ConnectionListener() {
			@Override
			public void connected() {
				patchData.setSwgAutoIncrement(signalData.isSwgAutoIncrement());
				patchCable.update();
			}

			@Override
			public void canceled() {
			}

			@Override
			public void userInteractionStarted() {
			}
			
		};
		// The dialog's single Connection performs the patch and reports back through
		// patchListener.
		connection.doPatch(signalData, patchListener);
	}
	
	
	
	//------------------------------------------------------------------------------------------------------------------		

	
	/**
	 * Handler, wenn Anschlussfenster aus dem Arbeitsmodus heraus zu verbergen ist.
	 */
	class WindowActivationHandler implements WindowActivationListener {
		@Override
		public void windowHide() {
			// A hide request is handled like a close, with the dialog as the event source, and the
			// ribbon toggle is then cleared.
			patchData.fireWindowClosing(new WindowEvent(SwingUtilities.getWindowAncestor(PatchDialog.this), WindowEvent.WINDOW_CLOSING));
			action.setSelected(false); 
		}
	}
	
	/**
	 * Handler für Reaktionen von Büttons auf der Aktionsleiste.
	 */
	class ActionPanelHandler implements ActionPanelListener {
		
		@Override
		public void protocolsChanged(Collection<Protocol> prList) {	// werden für's Anschliessen vorerst nicht benötigt
		}

		@Override
		public void enableConnectAction(boolean enable) {
			// patchClosePanel exists from createContent onward, so this relies on enable events
			// arriving after construction.
			patchClosePanel.getPatchAction().setEnabled(enable);		
		}				
	}

    /**
     * Handler, um auf Planungsänderungen zu reagieren.
     * 
     */
    class PlanningHandler implements PlanningListener {        
        @Override
        public void planningChanged() {    // Datenmodell wurde geändert, ...
            // Each planning change is pushed to all three views that depend on the planning.
            gebaeudeauswahl.getSelectByBuildingListener().planningChanged();    // Gebäudeauswahl passt sich den auswählbaren Kompos an
            patchPortTables.planningChanged();
            patchCable.planningChanged();
        }        
    }
	

	/**
	 * Schliess-Panel mit Anschlussbutton.
	 * 
	 */
	private static class PatchClosePanel extends SingleActionPanel {
		/** Anschliess-Button. */
		private RibbonAction patchAction;
		
		private PatchClosePanel() {
			// CLOSE makes the base panel provide the close button; the patch button is added
			// through createRibbonActions.
			super(ActionType.CLOSE);
		}
		
		@Override
		protected Collection<RibbonAction> createRibbonActions() {
			// A mutable list holding only the patch action.
			return Stream.of(getPatchAction()).collect(Collectors.toCollection(ArrayList::new));
		}
				
		/**
		 * Liefere die Aktion für den Anschlussbutton.
		 * @return Die Aktion für den Anschlussbutton.
		 */
		private RibbonAction getPatchAction() {
			// The action is built lazily and cached, so the base panel and the dialog both work
			// with the same button instance.
			if (Objects.isNull(patchAction)) {
				Icon icon = IfcaImg.getIcon(IconName.PATCH, getImgSize());
				// The same resource text is passed twice and the same icon twice.
				patchAction = new RibbonAction(RESOURCE.getString("3d78b6aa-cec7-4370-92bb-a3563825fe05"),
						icon,
						icon,
						RESOURCE.getString("3d78b6aa-cec7-4370-92bb-a3563825fe05")
						);				
			}			
			return patchAction;
		}		
	}	
}
