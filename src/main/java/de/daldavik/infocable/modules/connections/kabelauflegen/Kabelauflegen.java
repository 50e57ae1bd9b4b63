/*
 * Builds and runs a Swing utility dialog for laying cables onto ports, with KaData as the shared
 * model that every view is built on and listens to. Construction creates the model, lays out the
 * content, and only then registers the views and a few adapters as model listeners, because the
 * view fields stay null until the content exists. Closing, whether from the window, the close
 * button or a hide request from the module's window activation support, turns into a
 * window-closing event on the model. Connecting pushes the current patch data into the model,
 * builds SignalData from it and refreshes the cable view when Connection reports success.
 */
package de.daldavik.infocable.modules.connections.kabelauflegen;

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
import de.daldavik.infocable.modules.connections.kabelauflegen.model.KaData;
import de.daldavik.infocable.modules.connections.kabelauflegen.view.KaCable;
import de.daldavik.infocable.modules.connections.kabelauflegen.view.KaOptions;
import de.daldavik.infocable.modules.connections.kabelauflegen.view.KaPortTables;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.model.ActionPanelListener;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.view.SelectByBuilding;
import de.daldavik.infocable.modules.connections.patch.view.SelectByPortname;
import de.daldavik.infocable.modules.connections.state.ActiveState;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog zum Auflegen von Kabeln.
 */
public class Kabelauflegen extends FrameSizeDialog {

	private static final long serialVersionUID = -4451263022330524754L;

	/** Dialogresourcen */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(
			FileUtil.getPackagePath(Kabelauflegen.class.getName()) + "/kabelauflegen");
	/** Pfad zum Konfigurationszweig für dieses Dialog */
	private static final String DIALOGBRANCH = "kabelauflegen/kabelauflegen";
	/** Schlüssel für den Expanded-Zustand der Portauswahl */
	private static final String KEY_SELECTBYPORT = "SelectByPortExpanded";

	/** Die Aktion zum Öffnen des Dialogs */
	private final RibbonAction action;
	/** Steuerungskomponente für die Verbindung */
	private final Connection connection;

	/**
	 * These view fields are assigned only in createContent and its helpers, so every listener that
	 * uses them relies on init having run createContent first.
	 */
	private SelectByBuilding gebaeudeauswahl;
	private SelectByPortname portnameAuswahl;
	private KaPortTables kaPortTables;
	private KaCable kaCable;
	private KaOptions kaOptions;
	private ConnectClosePanel connectClosePanel;
	/**
	 * Limits ActiveState.check and pack to the first openDialog call, so later openings keep the
	 * size the user left.
	 */
	private boolean firstTime=true;
	/**
	 * Held as fields so that the same instance registered in init is the one passed to
	 * fireHideWindow in setVisible.
	 */
	private final PlanningHandler planningHandler = new PlanningHandler();
	private final WindowActivationHandler windowActivationHandler = new WindowActivationHandler();

	/** Datenmodell des Dialogs */
	private KaData kaData;

	/**
	 * Erzeugt den Dialog zum Kabelauflegen.
	 * @param owner das Frame für den Dialog
	 * @param statusBar die Statusleiste
	 * @param action Aktion, die den Dialog öffnet
	 */
	public Kabelauflegen(Frame owner, Optional<RibbonStatusbar> statusBar, RibbonAction action) {
		// JDialog constructors call dialogInit, so dialogInit runs here before action and
		// connection are assigned and must not use them.
		super(owner);
		this.action = action;
		connection = new Connection();
		init(statusBar);
	}

	/**
	 * Supplies an app data store rooted at the dialog's configuration branch.
	 */
	protected AppData initAppData() {
		return new DefaultAppData(DIALOGBRANCH);
	}

	@Override
	protected void dialogInit() {
		super.dialogInit();
		// The dialog is shown as a utility window.
		setType(Window.Type.UTILITY);
	}

	private void init(Optional<RibbonStatusbar> statusBar) {
		this.setIconImage(ImgUtil.getImage(IfcaImg.getIcon(IconName.KABELAUFLEGEN, ImgSize.SMALL)));
		this.setTitle(RESOURCE.getString("74fc14c1-b627-470f-b6d3-f9f023651966"));
		ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();

        // The model is created before any view because each view constructor in createContent
        // takes it.
        kaData = new KaData(this);
        kaData.setAlphaConnection(false);

        // beim Schließen des Fensters das Datenmodell informieren und die Aktion abwählen
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
            	// The model is told first, then the ribbon action that opened the dialog is
            	// deselected.
            	kaData.fireWindowClosing(e);
                action.setSelected(false);
            }
		});

        // Runs when the model fires a closing event: it deselects the action and clears the
        // highlights in the port tables.
        kaData.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                action.setSelected(false);
                kaPortTables.clearHighlightCollections();
            }
        });

		// Must precede the next lines, which dereference gebaeudeauswahl, portnameAuswahl, kaCable
		// and kaOptions.
		createContent(statusBar);
        // Fills the building selection once for the current planning before any model listener is
        // attached.
        gebaeudeauswahl.getSelectByBuildingListener().planningChanged();
        kaData.addPropertyChangeListener(gebaeudeauswahl.getPropertyChangeListener());
        kaData.addPropertyChangeListener(portnameAuswahl.getPropertyChangeListener());
        kaData.addPatchDataListener(kaCable.getPatchDataListener());
        kaData.addPatchDataListener(kaOptions.getPatchDataListener());
        // Forwards a rack selection from the model to both selection tabs, passing true to the
        // building listener.
        kaData.addPatchDataListener(new PatchDataAdapter() {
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
        kaData.addActionPanelListener(new ActionPanelHandler());
		// Registers the handler with the module-wide window activation support, which can later
		// call windowHide.
		connSupp.getWindowActivationSupport().addWindowActivationListener(windowActivationHandler);
	}

	private void createContent(Optional<RibbonStatusbar> statusBar) {
		JPanel content = new JPanel();
		VerticalFlowLayout vfl = new VerticalFlowLayout(true, false);
		// Index 2 is the third child added below, the port tables, so reordering the adds changes
		// which child this index names.
		vfl.setVFillIndex(2);
		content.setLayout(vfl);
		kaOptions = new KaOptions(kaData);
		// The option view's task actions are placed in the dialog's menu bar.
		RibbonTask rt = kaOptions.getTaskActions();
		JMenuBar mb = new JMenuBar();
		mb.add(rt);
		this.setJMenuBar(mb);
		content.add(createTopPanel());
		content.add(createTitledPane());
		// kaOptions must already exist here, since getOptionPanel below reads its option panel.
		content.add(kaPortTables = new KaPortTables(kaData, statusBar));
		kaCable = new KaCable(kaData);
		JScrollPane scroll = new JScrollPane(kaCable);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		content.add(scroll);
		content.add(getOptionPanel());
		this.getContentPane().add(content);
	}

   private TitledPane createTitledPane() {

		JLabel title = new JLabel(RESOURCE.getString("74564e3e-b487-407b-9af8-8b890ed5b6b1"),
				IfcaImg.getIcon(IconName.PORT, ImgSize.SMALL), SwingConstants.LEFT);
		title.setOpaque(true);
		title.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));

		TitledPane titledPane = new TitledPane(title, true);
		// Stores true only for the Expanded state, so any other state is saved as false.
		titledPane.addCollapseListener(
                (source, state) -> getAppData().setBoolean(
                        KEY_SELECTBYPORT, state.equals(CollapsibleState.Expanded)));
		titledPane.setLayout(new BorderLayout());

		final JTabbedPane tabbedPane = new JTabbedPane();
		gebaeudeauswahl = new SelectByBuilding(kaData, true, false);
		portnameAuswahl = new SelectByPortname(kaData);

		tabbedPane.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
		tabbedPane.addTab(RESOURCE.getString("14820697-cdbc-4976-8490-d36703d0e2a1"),
				gebaeudeauswahl);
		tabbedPane.addTab(RESOURCE.getString("1785954e-e28d-475a-b405-87f023cb69fe"),
				portnameAuswahl);
		titledPane.add(tabbedPane, BorderLayout.CENTER);

		// Defaults to expanded when no value is stored; a stored false collapses the pane before
		// it is shown.
		boolean expanded = getAppData().getBoolean(KEY_SELECTBYPORT, true);
		if (expanded == false) {
			titledPane.collapse();
		}
		return titledPane;
	}

	private JPanel createTopPanel() {
        JPanel topPanel = new JPanel();
        // One row, two equal columns with a 30 pixel gap, holding the two centred headings.
        topPanel.setLayout(new GridLayout(1, 2, 30, 0));

        JPanel vonPanel = new JPanel();
        vonPanel.setLayout(new RiverLayout (0,0));
        String von = RESOURCE.getString("0d703d26-05ee-450c-be39-82c6f5437a81");
        // The heading text is wrapped in HTML to draw it bold and one size larger.
        JLabel vonLabel = new JLabel("<html><font size='+1'><b>" + von + "</b></font></html>", SwingConstants.CENTER);
        vonPanel.add("hfill", vonLabel);

        topPanel.add(vonPanel);

        JPanel nachPanel = new JPanel();
        nachPanel.setLayout(new RiverLayout (0,0));
        String nach = RESOURCE.getString("5fa5c6da-6d1f-44c0-b381-4ad4e8367025");
        JLabel nachLabel = new JLabel("<html><font size='+1'><b>" + nach + "</b></font></html>", SwingConstants.CENTER);
        nachPanel.add("hfill", nachLabel);

        topPanel.add(nachPanel);

        return topPanel;
    }

	/**
	 * Options sit in a scroll pane at the top, then a separator, then the connect and close
	 * buttons at the bottom.
	 */
	private JPanel getOptionPanel() {
		JPanel optionPanel = new JPanel(new BorderLayout());
		JScrollPane scroll = new JScrollPane(kaOptions.getOptionPanel());
		scroll.setBorder(BorderFactory.createEmptyBorder());
		optionPanel.add(scroll, BorderLayout.NORTH);
		optionPanel.add(new JToolBar.Separator(), BorderLayout.CENTER);
		optionPanel.add(createConnectClosePanel(), BorderLayout.SOUTH);
		return optionPanel;
	}

	private ConnectClosePanel createConnectClosePanel() {
		// Created only once, so the close and connect listeners are attached a single time.
		if (Objects.isNull(connectClosePanel)) {
			connectClosePanel = new ConnectClosePanel();
			connectClosePanel.addSingleActionListener(e -> {
                // The close button does not dispose the dialog here; it fires a closing event on
                // the model with the dialog that contains the panel as source.
                kaData.fireWindowClosing(
                        new WindowEvent(
                                SwingUtilities.getWindowAncestor(connectClosePanel),
                                WindowEvent.WINDOW_CLOSING)
                );
            });
			connectClosePanel.getConnectAction().addActionListener(e -> doConnect());
		}
		return connectClosePanel;
	}

	/**
	 * fireSetPatchData runs first so that SignalData is built from the model's current state; only
	 * a successful connection refreshes the cable view, while cancel and user interaction do
	 * nothing.
	 */
	private void doConnect() {
        kaData.fireSetPatchData();
        SignalData signalData = new SignalData(kaData);
        connection.doConnect(signalData, new Connection.ConnectionListener() {
            @Override
            public void connected() {
                kaCable.update();
            }

            @Override
            public void canceled() {
            }

            @Override
            public void userInteractionStarted() {
            }

        });
	}

	/**
	 * Setzt die Verbindungsoptionen.
	 * @param patchOptions Option
	 */
	public void setPatchOptions(ConnectOptions patchOptions) {
		// Hands the options straight to the model.
		kaData.setPatchOptions(patchOptions);
	}

	/**
	 * Liefert den Listener für Planungswechsel.
	 * @return der Listener für das Planungsobjekt 
	 */
	public PlanningListener getPlanningHandler() {
		return planningHandler;
	}
	
	/**
	 * Keeps the building selection and the port tables in step when the planning changes.
	 */
	class PlanningHandler implements PlanningListener {
        @Override
        public void planningChanged() {
            // Auswahl "Gebäude" aktualisieren
            gebaeudeauswahl.getSelectByBuildingListener().planningChanged();
            kaPortTables.planningChanged();
        }
    }

	/**
	 * Öffnet den Dialog bzw. bringt ihn in den Vordergrund.
	 * @param obj das Referenzobjekt der Nutzerauswahl
	 */
	public void openDialog(NetObject obj) {
		// The state check runs only on the first call, even when the dialog is already visible.
		if (firstTime) {
			ActiveState. check(this);
		}
		if (!isVisible()) {
			if (firstTime) {
				super.pack();
				firstTime = false;
			}
			// Showing is queued on the event dispatch thread; afterwards the owner is repainted
			// and the dialog brought to the front.
			SwingUtilities.invokeLater(() -> {
				setVisible(true);
				Window owner = getOwner();
				if (owner != null) {
					owner.repaint();
				}
				toFront();
			});
		}
		else {
			// An already visible dialog is only brought to the front.
			toFront();
		}
	}

    /**
     * Aktualisiert die Adertypen in den Optionen.
     */
    public void initWireTypes() {
        // Delegates to the option view, which holds the wire type controls.
        kaOptions.setWireTypes();
    }

	@Override
	public void setVisible(boolean b) {
	    super.setVisible(b);
		// Only showing the dialog notifies the activation support, passing this dialog's own
		// handler; hiding does not notify it.
		if (b) {
			ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
			connSupp.getWindowActivationSupport().fireHideWindow(windowActivationHandler);
		}
	}

	/**
	 * Protocol changes are ignored; enabling toggles the connect action, which exists once
	 * createContent has run.
	 */
	class ActionPanelHandler implements ActionPanelListener {
        @Override
        public void protocolsChanged(Collection<Protocol> prList) {
        }

        @Override
        public void enableConnectAction(boolean enable) {
        	connectClosePanel.getConnectAction().setEnabled(enable);
        }
    }

	class WindowActivationHandler implements WindowActivationListener {
		@Override
		public void windowHide() {
            // The event's source is the first window above this dialog, and the action is
            // deselected here as well.
            kaData.fireWindowClosing(
                    new WindowEvent(
                            SwingUtilities.getWindowAncestor(Kabelauflegen.this),
                            WindowEvent.WINDOW_CLOSING)
            );
            action.setSelected(false);
		}
	}
	
	/**
	 * A close-type action panel that adds one connect action to the actions of its base class.
	 */
	private static class ConnectClosePanel extends SingleActionPanel {

		private RibbonAction connectAction;

		private ConnectClosePanel() {
			super(ActionType.CLOSE);
		}

		@Override
		protected Collection<RibbonAction> createRibbonActions() {
			// Returns a mutable list holding just the connect action.
			return Stream.of(getConnectAction())
					.collect(Collectors.toCollection(ArrayList::new));
		}

		private RibbonAction getConnectAction() {
			// Created lazily, so createRibbonActions and the outer dialog get the same instance.
			if (Objects.isNull(connectAction)) {
				Icon icon = IfcaImg.getIcon(IconName.KABELAUFLEGEN, getImgSize());
				// The same text and the same icon are each passed twice.
				connectAction = new RibbonAction(
						RESOURCE.getString("cd793148-6e0d-4245-920d-3c6132850c8a"),
						icon,
						icon,
						RESOURCE.getString("cd793148-6e0d-4245-920d-3c6132850c8a"));
			}
			return connectAction;
		}
	}

}
