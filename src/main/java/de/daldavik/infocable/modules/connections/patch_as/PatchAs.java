/*
 * Builds and runs a utility dialog for patching between ports. One shared PatchData model is
 * created first. The selection panels, port tables, SWG end tables, patch cable panel and action
 * panel are built around it and registered as its listeners. The action panel's action builds a
 * SignalData from PatchData and hands it to a ConnectionAs, which the constructor wires with
 * database transactions, a signal path creator, SWG helpers and a yes/no callback. Created
 * connections are reported back to the module's DataSupport, and tree selection, window activation
 * and planning events are forwarded to the panels.
 */
package de.daldavik.infocable.modules.connections.patch_as;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.core.filter.ObservableFilterListener;
import de.daldavik.core.ui.dialog.FrameSizeDialog;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.ConnectionAs;
import de.daldavik.infocable.modules.connections.connect.db.Transactionable;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooser;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooserHelper;
import de.daldavik.infocable.modules.connections.event.PatchenImpl;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.connections.event.TreeSelectionImpl;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.view.SelectByPortname;
import de.daldavik.infocable.modules.connections.patch_as.view.PatchActionPanel;
import de.daldavik.infocable.modules.connections.patch_as.view.PatchAsCable;
import de.daldavik.infocable.modules.connections.patch_as.view.Porttables;
import de.daldavik.infocable.modules.connections.patch_as.view.SelectByBuildingAs;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChooser;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChoosing;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgEndTables;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgMerger;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgMerging;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.SignalpathCreator;
import de.daldavik.infocable.modules.connections.state.ActiveState;
import de.daldavik.infocable.modules.connections.state.StateCheckAction;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog zum Patchen.
 */
public class PatchAs extends FrameSizeDialog
										implements PlanningListener, PatchenImpl, TreeSelectionImpl, WindowActivationListener {

	private static final long serialVersionUID= 3865684179423693584L;
	/**
	 * The bundle is looked up under this class's package path with the base name patchas. A
	 * missing bundle fails class initialisation with MissingResourceException.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchAs.class.getName()) + "/patchas");
	/**
	 * Key passed to ConnectionSupport.getIcon to load the dialog's window icon.
	 */
	public final static String KEY_PATCHEN_ICON = "Patchen.PatchenIcon";


	/**
	 * Branch name handed to DefaultAppData in initAppData, giving this dialog its own application
	 * data branch.
	 */
	private static final String DIALOGBRANCH = "patchen/patchenas";
	
	/**
	 * Built once in the constructor and used by startPatchen to carry out each patch.
	 */
	private final ConnectionAs connection;
	
	/**
	 * Stays null until setPatchOptions is called. openDialog dereferences it whenever the
	 * active-state check returns anything other than NOTHING.
	 */
	private ConnectOptions patchOptions;
	
    private SelectByBuildingAs gebaeudeauswahl;
    private SelectByPortname portnameAuswahl;
    
    private Porttables portTables;
    private SwgEndTables swgEndTables;
    private PatchAsCable patchcable;
    private PatchActionPanel patchpanel;

    /**
     * Shared model for all panels. It is created in initUi before createContent because every
     * panel takes it in its constructor.
     */
    private PatchData patchData;
	
    /**
     * Lets openDialog call pack only on the first showing, so later openings keep the window's
     * current size.
     */
    private boolean firstTime= true;

	public PatchAs(Frame owner) {
		super(owner);
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		// The same creator is used by the merger's lambda and by ConnectionAs.
		SignalpathCreator signalPathCreator = SignalpathCreator.getInstance(db);
		
		
		SwgChoosing ppvSwgChoosing = new SwgChooser(this);
		
		// Template signal path for the SWG merger. It starts with id 0 and the name SWG_0, then
		// goes through the creator's getAutomaticName and SignalUtil.incrementName, and gets a
		// DataProcessing type with id 0.
		SignalPath swgDialogData = new SignalPath(0l, "SWG_0");
		signalPathCreator.getAutomaticName(swgDialogData);
		SignalUtil.incrementName(swgDialogData);
		swgDialogData.setType(new SignalPathType(0L, null, null, SgArt.DataProcessing));
		// The merger creates new signal path data by delegating straight to the shared signal path
		// creator.
		SwgMerging swgMerger = new SwgMerger(db, swgDialogData,
											(data, source, user, args) -> signalPathCreator.createNewSignalpathData(data, source, user, args));

		CablePortChooser.CablePortChoosing cablePortChooser = new CablePortChooserHelper();
		// The first callback passes each list of created PpvConnect objects to
		// fireConnectionChanged. The last one turns a cable name question into a yes/no dialog.
		connection = new ConnectionAs(ppvList -> fireConnectionChanged(ppvList),
									  getTransactionable(db),
									  signalPathCreator,
									  ppvSwgChoosing,
									  swgMerger,
									  cablePortChooser,
									  (signalData, title, message) -> uniqiueCableNameQuestion(signalData, title, message));
		
		
		initUi();
    }

    protected AppData initAppData() {
        return new DefaultAppData(DIALOGBRANCH);
    }

    @Override
	protected void dialogInit() {
		super.dialogInit();
        // dialogInit runs during construction, before the window becomes displayable, which is
        // when setType is still allowed.
        setType(Window.Type.UTILITY);
	}
	
	/**
	 * Wraps each PpvConnect's getPpv result as IfcaData with state New and informs the DataSupport
	 * with them as one array. A null list or a missing DataSupport sends nothing, while an empty
	 * list sends an empty array.
	 */
	private void fireConnectionChanged(List<PpvConnect> ppvList) {
        Collection<IfcaData> changes = null;
        if (ppvList != null) {
        	changes = ppvList.stream()
        					 .map(p -> p.getPpv())
        					 .map(p -> new IfcaData(p, DataState.New))
        					 .collect(Collectors.toList());
        }
        if (changes != null) {
        	DataSupport dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
        			
        	if (dataSupport != null) {
        		IfcaData[] connectionEdits= changes.toArray(new IfcaData[changes.size()]);
        		dataSupport.inform(connectionEdits);
        	}
        }
	}
	
	/**
	 * Adapts IfcaDatabase's start, commit and rollback to the Transactionable interface that
	 * ConnectionAs takes, by plain delegation.
	 */
	private Transactionable getTransactionable(final IfcaDatabase database) {
		Transactionable transactionable = new Transactionable() {
			
			@Override
			public void startTransaction() {
				database.startTransaction();
			}
			
			@Override
			public void commitTransaction() {
				database.commitTransaction();
			}
			
			@Override
			public void rollbackTransaction() {
				database.rollbackTransaction();
			}
		};
		
		return transactionable;
		
	}
	
	/**
	 * Returns true only when the user picks Yes; No or closing the dialog gives false. The
	 * SignalData's parent is used as the dialog's parent component.
	 */
	private boolean uniqiueCableNameQuestion(SignalData signalData, String title, String message) {
		return JOptionPane.showConfirmDialog(signalData.getParent(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
	}
	
    private void initUi() {
	
    	ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
	
	    setIconImage(ImgUtil.getImage(connSupp.getIcon(KEY_PATCHEN_ICON, ImgSize.SMALL.getSize())));

        setTitle(RESOURCE.getString("d9300121-66be-4068-8703-75f826c558ff"));

        patchData= new PatchData(this);
        
        // Closing through the window frame is forwarded to PatchData's listeners. windowHide sends
        // the same kind of event when the module hides the dialog.
        addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				patchData.fireWindowClosing(e);
			}
		});
        
        PatchStatements.create();

        // createContent assigns gebaeudeauswahl, portnameAuswahl, portTables, swgEndTables,
        // patchcable and patchpanel. The listener registrations below dereference all of them, so
        // it must run first.
        createContent();
        firstTime= true;
		
        // Tree selection events are subscribed only when the support can handle them; window
        // activation events are always subscribed.
        if (connSupp.getTreeSelectionSupport().canHandle()) {
            connSupp.getTreeSelectionSupport().addTreeSelectionListener(this);
        }
        connSupp.getWindowActivationSupport().addWindowActivationListener(this);

        patchData.addPatchDataListener(portTables.getPatchDataListener());
        patchData.addPatchDataListener(patchpanel.getPatchDataListener());
        patchData.addPatchDataListener(swgEndTables.getPatchDataListener());
        patchData.addPatchDataListener(patchcable.getPatchDataListener());
        // Rack selection changes and synchronisation requests from PatchData are routed to the
        // building selection. Rack changes also refresh the port-name selection.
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
        patchData.addActionPanelListener(patchpanel.getActionPanelListener());

        // Initial load of the building selection and the cable environment, two of the steps that
        // planningChanged repeats later.
        gebaeudeauswahl.getSelectByBuildingListener().planningChanged();
        patchcable.initEnvironment();
    }

    /**
     * Der Content besteht aus dem Kopfpanel für Von und Nach, der Gebäude- und
     * Portnamenauswahl, den Porttabellen, den SWG-Endtabellen und dem Panel mit
     * Patchkabel und Aktionen zu unterst.
     */
    private void createContent() {
    	JPanel content = new JPanel();
    	VerticalFlowLayout vfl = new VerticalFlowLayout(true, false);
    	// Components are counted from 0 in the order added below, so index 3 is the port tables
    	// panel.
    	vfl.setVFillIndex(3);
        content.setLayout(vfl);

        content.add(createTopPanel());

        content.add(gebaeudeauswahl= new SelectByBuildingAs(patchData, true, false));
        
        content.add(portnameAuswahl= new SelectByPortname(patchData));

        content.add(portTables= new Porttables(patchData));
        
        content.add(swgEndTables= new SwgEndTables(patchData));

        content.add(createBottomPanel());

        getContentPane().add(content);
    }
    
    private JPanel createTopPanel() {
    	JPanel topPanel = new JPanel();
        // One row with two columns and a 30 pixel gap: the start side label on the left and the
        // target side label on the right.
        topPanel.setLayout(new GridLayout(1, 2, 30, 0));
        
        // Anfang

        JPanel vonPanel = new JPanel();
        vonPanel.setLayout(new RiverLayout(0, 0));

        String von = RESOURCE.getString("50a5e5ed-5006-40bc-a0ea-63e290ffc798");
        // The resource text is shown in bold, one font size larger, centred in the panel.
        JLabel vonLabel = new JLabel("<html><font size='+1'><b>" + von	+ "</b></font></html>", JLabel.CENTER);
        vonPanel.add("hfill", vonLabel);

        topPanel.add(vonPanel);

        // Ziel
        
        JPanel nachPanel = new JPanel();
        nachPanel.setLayout(new RiverLayout(0, 0));

        String nach = RESOURCE.getString("1e49bd47-8c96-4cd8-b056-b8dc935ed46e");
        JLabel nachLabel = new JLabel("<html><font size='+1'><b>" + nach	+ "</b></font></html>", JLabel.CENTER);
        nachPanel.add("hfill", nachLabel);

        topPanel.add(nachPanel);
        
        return topPanel;

    }
    
    private JPanel createBottomPanel() {
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new GridLayout(1, 2, 30, 0));
        // Empty border of 0 at the top and 10 on the left, bottom and right.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        
        patchcable= new PatchAsCable(patchData);
        bottomPanel.add(patchcable);
        
        // The action panel's action runs startPatchen, and the event itself is ignored.
        patchpanel= new PatchActionPanel(patchData, e->startPatchen());
        bottomPanel.add(patchpanel);
        
        return bottomPanel;
    }

    /**
     * Keeps a reference for openDialog and passes the same options on to PatchData.
     */
    public void setPatchOptions(ConnectOptions patchOptions) {
    	this.patchOptions = patchOptions;
    	patchData.setPatchOptions(patchOptions);
	}
    
    /**
     * Shows the dialog if it is hidden, otherwise brings it to the front, and in both cases
     * applies obj as the new selection. Showing is queued with invokeLater, so the
     * treeSelectionChanged call at the end runs before the dialog actually appears.
     */
    public void openDialog(NetObject obj) {
        StateCheckAction checkAction = ActiveState.check(this);

        if (!checkAction.equals(StateCheckAction.NOTHING)) {
        	patchOptions.setStateValues();
        }
        
        if (!isVisible()) {
            if (firstTime) {
                pack();
                firstTime= false;
            }
			
			SwingUtilities.invokeLater(() -> {
				setVisible(true);
				// The owner is repainted after showing; a null owner is skipped.
				Window owner = getOwner();
				if (owner != null) {
					owner.repaint();
				}
				toFront();
			});
			
        } else {
            toFront();
        }
    	
    	treeSelectionChanged(obj);

    }
    
    @Override
    public void setVisible(boolean b) {
		// Each time the dialog is shown, the window activation support receives fireHideWindow
		// with this dialog.
		super.setVisible(b);
		if (b) {
			ConnectionModule.getInstance().getConnectionSupport().getWindowActivationSupport().fireHideWindow(this);
		}
	}
    
	private void startPatchen() {
		// The set event is fired before SignalData is created from patchData, so whatever its
		// listeners do in response is already in place.
		patchData.fireSetPatchData();
		SignalData signalData = new SignalData(patchData);
		
		// Only a successful doPatch refreshes the cable panel and port tables. On false the views
		// stay unchanged.
		if (connection.doPatch(signalData)) {
			patchcable.update();
			
			portTables.update();
		}
	}
	
	@Override
	public void treeSelectionChanged(NetObject obj) {
		// Outside an active tree selection, the selection side is reset to 0 before the new object
		// is applied.
		boolean treeSelectionActive = ConnectionModule.getInstance().getConnectionSupport().getTreeSelectionSupport().isTreeSelectionActive();
		if (!treeSelectionActive) {
			patchData.setSelectionSide(0);
		}
		portTables.selectionChanged(obj);
		gebaeudeauswahl.getSelectByBuildingListener().selectionChanged(obj, true);
		portnameAuswahl.selectionChanged();
	}

	
	public void initProtokolle() {
		// Passes null to the action panel's setProtokolle.
		patchpanel.setProtokolle(null);
	}

	@Override
	public void windowHide() {
	    // Builds a WINDOW_CLOSING event with this dialog's window ancestor as its source, so
	    // PatchData listeners react as they do when the user closes the window.
	    patchData.fireWindowClosing(new WindowEvent(SwingUtilities.getWindowAncestor(this), WindowEvent.WINDOW_CLOSING));
	}
	
	@Override
	public void planningChanged() {
		gebaeudeauswahl.getSelectByBuildingListener().planningChanged();
		portTables.planningChanged();
		patchcable.initEnvironment();
	}
	
	@Override
	public void startTreeSelection() {
		// This filter lets the tree selection accept only Instance and PortInstance objects. It
		// always reports itself enabled, and its listener and enable calls do nothing.
		ConnectionModule.getInstance().getConnectionSupport().getTreeSelectionSupport().startTreeSelection(this, new ObservableFilter<NetObject>() {
			
			public void setEnabled(boolean enabled) {}
			
			public void removeFilterListener(ObservableFilterListener<NetObject> listener) {}

			public boolean isEnabled() {
				return true;
			}
			
			public void addFilterListener(ObservableFilterListener<NetObject> listener) {}
			
			@Override
			public boolean test(NetObject t) {
				// Any other NetObject type, and null, is rejected.
				return t instanceof PortInstance ||
					   t instanceof Instance; 
			}
		});
	}
}
