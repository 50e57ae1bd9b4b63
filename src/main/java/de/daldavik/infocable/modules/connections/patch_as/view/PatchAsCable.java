/*
 * A Swing tabbed pane for choosing the cable of a patch connection. Tab 0 uses a card layout to
 * switch between two cards: one that specifies a new cable product, and one that picks an existing
 * cable and its free port pairs from two tables. Tab 1 offers a cable from stock. Changes to the
 * shared PatchData (selected ports, protocol, cable type, new-cable flag) call startInitKKabel,
 * which cancels any running job and runs initKKabel on one background thread. That job computes
 * port coordinates and protocol and port-type lists, checks the protocol against the database,
 * then fills either the catalog list or the existing-cable table, posting UI changes through
 * ConnectionUtil.runOnSwingThread. When PatchData asks for data, the listener from
 * getPatchDataListener writes the visible choice back as NEW, EXISTING or STORE.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCableOptions;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.CableNameType;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanel;
import de.daldavik.infocable.modules.connections.patch.view.NewCablePanelLayout;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.modules.connections.patch.view.StoreCable;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.vecmath.Point3d;

/**
 * Tab order is fixed by createContent: index 0 is the card panel (new or existing cable) and index
 * 1 is the stock panel. toggleCardPanel changes the icon and title at index 0 by position.
 */
public class PatchAsCable extends JTabbedPane {

	private static final long serialVersionUID = -3722108265824935589L;

	/**
	 * The bundle is looked up beside the PatchAs class, under its package path plus "/patchas",
	 * not beside this class.
	 */
	protected static final ResourceBundle RESOURCE = 
		ResourceBundle.getBundle(FileUtil.getPackagePath(PatchAs.class.getName()) +"/patchas");
	
	public static final String KEY_NEW_ICON = "PatchCable.NewIcon";
	public static final String KEY_CABSTORE_ICON = "PatchCable.CableStoreIcon";
	public static final String KEY_CABEXISTING_ICON = "PatchCable.CableExistingIcon";
	/**
	 * Card names are used both when adding the cards and in CardLayout.show, so both uses must
	 * match.
	 */
	private static final String CARD_CABLE_NEW = "CABLE_NEW";
	private static final String CARD_CABLE_EXISTING = "CABLE_EXISTING";
	private static final String TITLE = RESOURCE.getString("d9300121-66be-4068-8703-75f826c558ff");

	/**
	 * One column, whose cells hold whole KKabel objects rather than text.
	 */
	private final Object[] headerExisting = {RESOURCE.getString("443cc3e2-c52a-49fa-a35f-d329cc7ff10b")};
	/**
	 * Two columns: the side 0 and side 1 PortInstance of each free port pair of the selected
	 * existing cable.
	 */
	private final Object[] headerFreePorts = {
			RESOURCE.getString("4f1bd3fa-8cf9-40a6-b40c-ff61e6532f37"),
			RESOURCE.getString("eeaa9e8e-6bad-4608-b710-743bf5a31c5e")
		};
	private final PatchData patchData;
	private JPanel cardPatchPanel;
	private JPanel existingCablePatchPanel;
	private NewCablePanel newCablePanel;
	private StoreCable storePanel;
	JTable tableExistingCable;
	JTable tableFreePorts;
	/**
	 * Catalog products offered for the cable. makeKKList refills it on the background thread;
	 * newCablePanel and storePanel get it, and setPatchData searches it by id for a stock cable's
	 * product.
	 */
	private final List<CatalogObjectPk> kkList = new ArrayList<>(2);
	/**
	 * Kept in a field so clearCable and updateModelKK can detach and reattach this same instance
	 * while they rewrite rows.
	 */
	private final ListSelectionListener listSelectionListener = new ListSelectionHandler();
	private PatchDataListener patchDataListener = null;
	private SelectionHandler portSelectionHandler;
	/**
	 * Single worker thread, so at most one initKKabel run executes at a time.
	 */
	private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
	/**
	 * Handle of the latest submitted initKKabel run. It is set in startInitKKabel and reset by
	 * interruptFuture or by the finished runnable on the Swing thread.
	 */
	private Future<Void> future = null;
	
	public PatchAsCable(PatchData patchData){
		this.patchData = patchData;
		init();
	}
	
	/**
	 * Registration order matters: createContent creates storePanel, so the store listener can only
	 * be added after it.
	 */
	private void init(){
		this.patchData.addPropertyChangeListener(new PropertyChangeHandler());
		this.patchData.addWindowListener(new WindowAdapter(){
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window discards the cable length typed into the new-cable panel.
				if(Objects.nonNull(newCablePanel)) newCablePanel.clearCableLength();
			}
			
		});
		
		createContent();
		storePanel.addStoreListener((selected) ->{
			// Stock selections only affect the connect action while the stock tab is the one
			// shown.
			if(!isNewPanelVisable()) patchData.fireEnableConnectAction(selected);
		});
		addChangeListener(new ChangeHandler());
	}
	
	/**
	 * Creates the adapter once and returns the same instance on every later call.
	 */
	public PatchDataListener getPatchDataListener(){
		if(patchDataListener == null){
			patchDataListener = new PatchDataAdapter() {

				@Override
				public void poiListChanged(int seite) {
					// A change in either side's selected ports restarts the whole background
					// computation.
					startInitKKabel();
				}

				@Override
				public void setPatchData() {
					// The choice is read from the UI state. On tab 0, a visible new card means NEW
					// with the product, names, manufacturer and supplier from newCablePanel; the
					// existing card means EXISTING and getModelKKData copies the table selection.
					// Tab 1 means STORE.
					final boolean isNewCablePanel = isNewPanelVisable();
					if(isNewCablePanel){
						patchData.setProduct(newCablePanel.getProduct());
						patchData.setCableNameHandler(new CableNameHandler(newCablePanel.getCableNames()));
						if(isNewCardVisable()) {
							patchData.setInstType(InstType.NEW);
							//gewünschten neuen Kabeltyp übertragen
							patchData.setManufacturer(newCablePanel.getManufacturer());
							patchData.setSupplier(newCablePanel.getSupplier());
						} else {
							//vorhandenes Kabel aus der Tabelle
							patchData.setInstType(InstType.EXISTING);
							getModelKKData();
						}
					} else {
						//Kabel aus dem Lager
						patchData.setInstType(InstType.STORE);
						final Instance cable = storePanel.getLagerData();
						patchData.setCable(cable);
						patchData.setProduct(null);
						//Katalogobjekt des gewählten Kabels in die Auswahl übertragen
						if(cable != null) for(CatalogObjectPk co: kkList) {
							if(cable.getCatalogObject().getId() == co.getId()) {
								patchData.setProduct(co);
								break;
							}
						}
					}
				}	
			};
		}
		return patchDataListener;
	}
	
	/**
	 * Runs after a connection. Names come back from the handler unless they are generated by
	 * algorithm. STORE only reloads the stock list; every other type clears the panels. Requires
	 * getInstType to be non-null.
	 */
	public void update(){
		if(newCablePanel.getCableNameType() != CableNameType.ALGORITHM && Objects.nonNull(patchData.getCableNameHandler())) newCablePanel.setCableName(patchData.getCableNameHandler().getLastName());
		if(patchData.getInstType().equals(InstType.STORE)) storePanel.updateLager(false); else clearCable();
	}
	
	
	private void createContent() {
		ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		
		setBorder(new TitledBorder(RESOURCE.getString("e57c5d02-bd34-4fbf-844a-fbd686fe84a1")));
		this.addTab(RESOURCE.getString("be19747b-9a12-49e9-a1b7-5c40a0f795ef"), ImgUtil.getImageIcon(connSupp.getIcon(KEY_NEW_ICON, ImgSize.SMALL.getSize())), createCardNewPatchKabelPanel());
		this.addTab(RESOURCE.getString("383fea8a-28bd-4fc1-8af9-2da3b406acd7"), ImgUtil.getImageIcon(connSupp.getIcon(KEY_CABSTORE_ICON, ImgSize.SMALL.getSize())), (storePanel = new StoreCable(StoreCable.StoreCableLayout.VERTICAL, patchData.isAlphaConnection())));
	}

	/**
	 * Both cards are built here, and newCablePanel must exist before the existing panel, whose
	 * preferred size delegates to it.
	 */
	private JPanel createCardNewPatchKabelPanel() {
		this.cardPatchPanel = new JPanel();
		cardPatchPanel.setLayout(new CardLayout());
		this.newCablePanel = new NewCablePanel(NewCablePanelLayout.VERTICAL, true, false);
		this.existingCablePatchPanel = createExistingPatchKabelPanel();
		this.cardPatchPanel.add(newCablePanel, CARD_CABLE_NEW);
		this.cardPatchPanel.add(existingCablePatchPanel, CARD_CABLE_EXISTING);
		return cardPatchPanel;
	}

	private JPanel createExistingPatchKabelPanel() {
		// Borrowing the new-cable panel's preferred size keeps tab 0 from resizing when the cards
		// switch.
		JPanel existingPatchKabelPanel = new JPanel(){
			
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getPreferredSize() {
				return newCablePanel.getPreferredSize();
			}
			
		};
		existingPatchKabelPanel.setLayout(new BorderLayout());
		
		// Read-only model; rows are only changed in code.
		DefaultTableModel tableModel = new DefaultTableModel(headerExisting, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		this.tableExistingCable = new JTable(tableModel);
		tableExistingCable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableExistingCable.getSelectionModel().addListSelectionListener(listSelectionListener);
		JScrollPane scrollCable = new JScrollPane(tableExistingCable);
		scrollCable.setBorder(BorderFactory.createEmptyBorder());
	
		tableModel = new DefaultTableModel(headerFreePorts, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// Shows a PortInstance by its name instead of its toString.
		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer (){

			private static final long serialVersionUID = -6366284866765823119L;

			@Override
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				
				if(value instanceof PortInstance){
					setText(((PortInstance)value).getName());
				}
				return this;
			}

			@Override
			public String getToolTipText() {
				// An explicit tooltip wins. Otherwise the cell text is used, and blank text gives
				// null so no empty tooltip appears.
				return Optional.ofNullable(super.getToolTipText())
							.orElseGet(() -> Optional.ofNullable(getText())
							.filter(text -> text.trim().length() > 0)
							.orElse(null));
			}
			
		};

		this.tableFreePorts = new JTable(tableModel);
		this.portSelectionHandler = new SelectionHandler();
		tableFreePorts.getSelectionModel().addListSelectionListener(portSelectionHandler);
		
		// The renderer is set on both port columns.
		for(int i = 0; i < tableFreePorts.getColumnModel().getColumnCount(); i++){
			TableColumn tc = tableFreePorts.getColumnModel().getColumn(i);
			tc.setCellRenderer(defaultTableCellRenderer);
		}
		
		JScrollPane scrollPorts = new JScrollPane(tableFreePorts);
		scrollPorts.setBorder(BorderFactory.createEmptyBorder());
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, scrollCable, scrollPorts);
		split.setBorder(new EmptyBorder(0, 0, 0, 0));
		// A 50-pixel divider keeps the single-cable table short and leaves most of the height for
		// the port pairs.
		split.setDividerLocation(50);
		
		existingPatchKabelPanel.add(split, BorderLayout.CENTER);
		return existingPatchKabelPanel;
	}
	
	/**
	 * Called only through runOnSwingThread from the worker paths, or directly from update. Rows
	 * are removed from the last one down until none remain.
	 */
	private void clearCable() {
		newCablePanel.clearData();
		DefaultTableModel tableModel = (DefaultTableModel) tableExistingCable.getModel();
		// Detaching the listener stops row removal from triggering ListSelectionHandler, which
		// would rebuild the port table.
		tableExistingCable.getSelectionModel().removeListSelectionListener(listSelectionListener);
		int i;
		while((i = tableModel.getRowCount()) > 0) {
			tableModel.removeRow(i-1);
		}
		tableExistingCable.getSelectionModel().addListSelectionListener(listSelectionListener);
		tableModel = (DefaultTableModel) tableFreePorts.getModel();
		while((i = tableModel.getRowCount()) > 0) {
			tableModel.removeRow(i-1);
		}
		storePanel.clearData();
		patchData.setProduct(null);
		// Ends with no product and the connect action disabled until a new choice is made.
		patchData.fireEnableConnectAction(false);
	}

	/**
	 * testet, ob genau in einem Port ein Protokoll ist UND
	 * der Rest typenkonform
	 */
	private boolean testProtokoll(Protocol protocol) throws InterruptedException {
		// Once bRet is false, the side loops stop and no further query is run.
		boolean bRet = true;
		
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();

		String sql = PatchStatements.getQuery("selPR4PORT");
		StringBuffer[] poiIds = new StringBuffer[2];
		int[] anz = new int[2];
		
		// Builds a comma-separated id list per side; POIs with ids 4 and 7 give "4,7".
		for (int seite = 0; bRet && seite < 2; ++seite) {
			poiIds[seite] = new StringBuffer();
			for (PoiConnect pc : patchData.getPoiListSelected(seite)) {
				if (poiIds[seite].length() > 0)
					poiIds[seite].append(",");
				poiIds[seite].append(pc.getPoi().getId());
			}
		}
		// The first query gets the protocol id and both side lists. A count above zero accepts the
		// protocol without further checks.
		sql = String.format(sql, protocol.getId(), poiIds[0].toString(), poiIds[1].toString());
		anz[0] = 0;
		try(Statement s = db.createStatement();
			ResultSet rs = s.executeQuery(db.prepareSql(sql))){
			// No row keeps the count at 0, which leads to the per-side check.
			if(rs != null && rs.next()) anz[0] = rs.getInt(1);
		} catch (SQLException ex) {
			// A database error is logged and treated as a failed check.
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			bRet = false;
		}
		// With no match, each side is counted separately. Only when both sides report a count
		// above zero is an error shown and false returned.
		if(anz[0] == 0){
			// prüfen, ob es im selben Port ein Protokoll gibt
			for (int seite = 0; bRet && seite < 2; ++seite) {
				sql = PatchStatements.getQuery("selPO4PORT");
				sql = String.format(sql, poiIds[seite].toString());
				try(Statement s = db.createStatement();
					ResultSet rs = s.executeQuery(db.prepareSql(sql))){
					if(rs != null && rs.next()) anz[seite] = rs.getInt(1);
				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					bRet = false;
				}
			}
			if(anz[0] > 0 && anz[1] > 0){
				String message = String.format(RESOURCE.getString("f8e3ab73-ff43-48dd-bf12-583c3b76babe"), protocol.getName());
				ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), message, TITLE, JOptionPane.ERROR_MESSAGE));
				bRet = false;
			}
		}
		
		return bRet;
	}

	/**
	 * Runs on the worker thread; UI work goes through runOnSwingThread.
	 */
	private void initKKabel() throws InterruptedException {
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		// One cable name if side 0 has ports. For T11 there is one name per pair, the smaller side
		// count: 3 and 5 ports give 3.
		int countNames = patchData.getPoiListSelected(0).size() > 0 ? 1: 0;
		if(patchData.getConnType().equals(ConnType.T11)) countNames = Math.min(patchData.getPoiListSelected(0).size(), patchData.getPoiListSelected(1).size());
		newCablePanel.setCountNames(countNames);
		newCablePanel.setPatchOptions(patchData.getPachOptions());
		storePanel.setPatchOptions(patchData.getPachOptions());
		
		// Without ports on both sides, nothing further is computed.
		if(patchData.getPoiListSelected(0).isEmpty() || patchData.getPoiListSelected(1).isEmpty()){
			//eine der ausgewählten Listen ist leer -> keine weitere Betrachtung!
			ConnectionUtil.runOnSwingThread(this::clearCable);
		} else {
			// For TNN the card stays as cableTypeChanged set it; other types switch to the
			// new-cable card.
			if(!patchData.getConnType().equals(ConnType.TNN)) ConnectionUtil.runOnSwingThread(() -> toggleCardPanel(false));
			final List<Point3d>[] pCoord = new List[2];
			for (int seite = 0; seite < 2; ++seite) {
				List<Protocol> prList = new ArrayList<>(2);
				List<PortType> ptList = new ArrayList<>(2);
				// A chosen protocol seeds each side's list unless it is NO_PROTOCOL.
				if(!patchData.getProtocol().equals(PatchData.NO_PROTOCOL)) prList.add(patchData.getProtocol());
				pCoord[seite] = new ArrayList<>(2);
				for (PoiConnect pc : patchData.getPoiListSelected(seite)) {
					ThreadUtil.checkCurrentThreadIsntInterrupted();
					// The location comes from the side's component file, not from pc; a missing
					// location falls back to the origin point.
					final Optional<TknLocation> tknLocation = patchData.getTkn(seite).getCompFileLocation(patchData.getCompFile(seite).getCpfId());
					Point3d point = tknLocation
							.map(TknLocation::getLocation)
							.map(Point3d::new)
							.orElse(new Point3d());
					// Coordinates are scaled down by 1000 (2500 becomes 2.5) before the port
					// origin is derived from them.
					point.x /= 1000.;
					point.y /= 1000.;
					point.z /= 1000.;
					pCoord[seite].add(ConnectionUtil.getPortOrigin(pc, point));
					// The port type is looked up inside a Swing-thread task, and ptList is filled
					// there.
					ConnectionUtil.runOnSwingThread(() -> ptList.add(ConnectionUtil.getPorttyp(this, pc.getPoi())));
					// protokoll2List returns the list that replaces prList for the next POI.
					prList = PatchUtil.protokoll2List(prList, pc.getPoi());
				}
				patchData.setPrListSelected(prList, seite);
				patchData.setPtListSelected(ptList, seite);
			}
			// Short-circuit order: the database check in testProtokoll runs only when a protocol
			// is chosen and the PR bit of the plausibility mask is set.
			final boolean prOK = patchData.getProtocol().equals(PatchData.NO_PROTOCOL) || PlausiMask.PR.getValue() != (patchData.getPlausi() & PlausiMask.PR.getValue())
									|| testProtokoll(patchData.getProtocol());
			if(!prOK){
				ConnectionUtil.runOnSwingThread(this::clearCable);
			} else {
				// The distance derived from both sides' coordinates is shared with PatchData and
				// both panels, and is used later by the length checks.
				patchData.setPoiDistance(PatchUtil.setPoiCoord(pCoord));
				newCablePanel.setPoiDistance(patchData.getPoiDistance());
				storePanel.setPoiDistance(patchData.getPoiDistance());
			
				// TNN with a new cable, or a non-TNN type with no free cable ports, builds the
				// catalog list. TNN with an existing cable searches the racks' cables. Otherwise
				// the free 1:N cable is tried.
				if(patchData.getConnType().equals(ConnType.TNN)){
					if(patchData.isNewCableNN()){
						initKKList();
					} else {
						handleNNPortList();
					}
				} else {
					if(patchData.getFreeKKP().isEmpty()){
						initKKList();
					} else {
						handle1NPortList();
					}
				}
			}
		}
	}
	
	/**
	 * cancel(true) interrupts the worker. Exceptions from get, including the CancellationException
	 * after a cancel, are ignored, and the handle is dropped either way.
	 */
	private void interruptFuture(){
		if(future != null){
			if(!future.isDone()){
				future.cancel(true);
				try {
					future.get();
				} catch (CancellationException | InterruptedException | ExecutionException e) { }
			}
			future = null;
		}
	}
	
	/**
	 * The previous job is cancelled first so only the latest request fills the panels. The
	 * unchecked cast narrows the Future<?> from submit.
	 */
	private void startInitKKabel(){
		interruptFuture();
		final InitKKabelRunnable ikkr = new InitKKabelRunnable();
		future = (Future<Void>) threadPool.submit(ikkr);
	}
	
	/**
	 * Resets to the new-cable card and clears the panels before kkList is rebuilt off the Swing
	 * thread.
	 */
	private void initKKList() throws InterruptedException {
		ConnectionUtil.runOnSwingThread(() -> toggleCardPanel(false));
		ConnectionUtil.runOnSwingThread(this::clearCable);
		kkList.clear();
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		final PatchCableOptions patchCableOptions = new PatchCableOptions(patchData, db);
		final List<Protocol>[] prList;
		CatalogObjectPk selected;
		// With a real protocol id and the PR bit set, both sides use just that protocol. Otherwise
		// the per-side lists gathered in initKKabel are used.
		if(patchData.getProtocol().getId() > 0 &&  PlausiMask.PR.getValue() == (patchData.getPlausi() & PlausiMask.PR.getValue())){
			prList = new List[2];
			for(int i=0;i<2;++i){
				prList[i] = new ArrayList<>(2);
				prList[i].add(patchData.getProtocol());
			}
			// makeKKList fills kkList and returns the product to preselect, given the last product
			// used.
			selected = PatchUtil.makeKKList(prList, kkList, newCablePanel.getLastProduct(), patchCableOptions);
		}else{
			selected = PatchUtil.makeKKList(patchData.getPrListSelected(), kkList, newCablePanel.getLastProduct(), patchCableOptions);
		}
		if(kkList.isEmpty()){
			ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), RESOURCE.getString("07849c7a-5b87-4929-95be-287e1fdade25"), TITLE, JOptionPane.INFORMATION_MESSAGE));
		}
		// All panel updates go into one Swing task. Connect is enabled only when at least one
		// product exists.
		ConnectionUtil.runOnSwingThread(() -> {
			newCablePanel.initModel(kkList);
			storePanel.setKkList(kkList);

			if(selected != null) newCablePanel.setProduct(selected);
			patchData.fireEnableConnectAction(kkList.size() > 0);
			storePanel.updateLager(false);
		});
	}

	/**
	 * Only the first free cable port's cable is considered.
	 */
	private void handle1NPortList() throws InterruptedException {
		boolean useExisting = patchData.getFreeKKP().size() > 0;
		ConnectionUtil.runOnSwingThread(() -> toggleCardPanel(false));
		ConnectionUtil.runOnSwingThread(this::clearCable);
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchMethods pm = PatchMethods.getInstance(db);
		if(useExisting){
			// A cable that fails the root-instance check against the racks is reported and
			// dropped.
			if(!pm.checkKKRootInstance(patchData.getFreeKKP().get(0).getCable(), patchData.getKtiRacks(), false)){
				String poiName = patchData.getPoiListSelected(0).get(0).getPoi().getName();
				String message = String.format(RESOURCE.getString("56e9d17d-71b1-47a2-884e-b35f5fa381f5"), poiName);
				ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), message, TITLE, JOptionPane.ERROR_MESSAGE));
				useExisting = false;
			}
		}
		if(useExisting){
			// The length check runs only when the LAENGE bit is set.
			if(PlausiMask.LAENGE.getValue() == (patchData.getPlausi() & PlausiMask.LAENGE.getValue())){ 
				double length = pm.getKKLength(patchData.getFreeKKP().get(0).getCable());
				// The difference is scaled by 1000. Length 5.0 and distance 5.2 give -200,
				// reported as 200 too short. Length 5.0 and distance 4.95 give 50.
				double distance = (length - patchData.getPoiDistance()) * 1000.0;
				if(distance < 0.){
					String poiName = patchData.getPoiListSelected(0).get(0).getPoi().getName();
					String ktiName = patchData.getFreeKKP().get(0).getCable().getName();
					String message = String.format(RESOURCE.getString("70206f2f-0afc-41e9-9e69-83f1a5542102"), poiName, ktiName, -distance);
					ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), message, TITLE, JOptionPane.ERROR_MESSAGE));
					useExisting = false;
				} else if(distance < patchData.getKabelAufschlag()){
					String poiName = patchData.getPoiListSelected(0).get(0).getPoi().getName();
					String ktiName = patchData.getFreeKKP().get(0).getCable().getName();
					String message = String.format(RESOURCE.getString("bf3f6b5e-042d-4c5e-84ab-607815ba2a43"), poiName, ktiName, distance, patchData.getKabelAufschlag());
					// The one-element array lets the dialog lambda store the answer; it stays
					// false unless YES is chosen.
					boolean[] confirmed = {false};
					ConnectionUtil.runOnSwingThread(() -> confirmed[0] = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), 
																message, 
																TITLE, 
																JOptionPane.YES_NO_OPTION, 
																JOptionPane.WARNING_MESSAGE) ==
																JOptionPane.YES_OPTION);
					useExisting = confirmed[0];
				}
			}
		}
		if(useExisting){
			InstanceMethods im = InstanceMethods.getInstance(db);
			try {
				// The cable is reloaded by id before checkKK1N_Existing compares it with the patch
				// data. Only a passing cable switches to the existing card with a one-row table.
				final KKabel kkabel = new KKabel(im.getInstanceById(patchData.getFreeKKP().get(0).getCable().getId()));
					if(PatchUtil.checkKK1N_Existing(patchData, kkabel, db)){
						//selber Kabeltyp --> einfügen ------------------------------------
						ConnectionUtil.runOnSwingThread(() -> toggleCardPanel(true));
						List<KKabel> kkabelList = new ArrayList<>(2); //Anschliessend nutzen und mit updateModelKK anzeigen
						kkabelList.add(kkabel);
						ConnectionUtil.runOnSwingThread(() -> updateModelKK(kkabelList));
				}
			} catch (SQLException ex) {
				// On a database error the message is logged and the card stays on new cable.
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
	}
	
	/**
	 * Callers pass at least one cable. Rows are rewritten with the listener detached, then
	 * selecting row 0 fires ListSelectionHandler once to fill the port table.
	 */
	private void updateModelKK(List<KKabel> kkabelList){
		DefaultTableModel tableModel = (DefaultTableModel) tableExistingCable.getModel();
		tableExistingCable.getSelectionModel().removeListSelectionListener(listSelectionListener);
		int i;
		while((i = tableModel.getRowCount()) > 0) tableModel.removeRow(i-1);
		kkabelList.forEach((kkabel) -> tableModel.addRow(new KKabel[]{kkabel}));
		tableExistingCable.getSelectionModel().addListSelectionListener(listSelectionListener);
		tableExistingCable.getSelectionModel().setSelectionInterval(0, 0);
	}
	
	/**
	 * Does nothing if no cable row is selected. Otherwise it stores the cable and, for each side
	 * i, replaces that side's port list with column i of every selected port row: selecting rows 0
	 * and 2 gives both sides two ports.
	 */
	private void getModelKKData(){
		int row = tableExistingCable.getSelectedRow();
		if(row >= 0){
			DefaultTableModel tableModel = (DefaultTableModel) tableExistingCable.getModel();
			KKabel kkabel = (KKabel) tableModel.getValueAt(tableExistingCable.convertRowIndexToModel(row), 0);
			if(kkabel != null) patchData.setCable(kkabel);

			tableModel = (DefaultTableModel) tableFreePorts.getModel();
			final int[] rows = tableFreePorts.getSelectedRows();
			for (int i = 0; i < 2; ++i) {
				patchData.getKkpoiListSelected(i).clear();
				for (row = 0; row < rows.length; ++row) {
					PortInstance poi = (PortInstance) tableModel.getValueAt(tableFreePorts.convertRowIndexToModel(rows[row]), i);
					patchData.getKkpoiListSelected(i).add(poi);
				}
			}
		}
	}
	
	/**
	 * When both sides share one rack, side 1 is not loaded, its list stays empty, the intersection
	 * is skipped, and every side 0 cable remains a candidate.
	 */
	private void handleNNPortList() throws InterruptedException {
		ConnectionUtil.runOnSwingThread(() -> toggleCardPanel(false));
		ConnectionUtil.runOnSwingThread(this::clearCable);
		//beide Seiten komplett in die Kabelliste packen
		List<KKabel>[] kklist = new List[2];
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchMethods pm = PatchMethods.getInstance(db);
		for(int seite = 0; seite < 2; ++seite){
			kklist[seite] = new ArrayList<>(2);
			if(seite == 0 || !patchData.getKtiRack(0).equals(patchData.getKtiRack(1))) 
				pm.processKKHierarchy(patchData.getKtiRack(seite), kklist[seite]);
		}
		
		if(kklist[0].size() > 0 && kklist[1].size() > 0){
			//alle Kabel der 1. Seite entfernen, die nicht auf der 2. Seite existieren
			for(int i = kklist[0].size() -1; i >= 0; --i){
				KKabel kkabel = kklist[0].get(i);
				if(!kklist[1].contains(kkabel)) kklist[0].remove(i);
			}
		}
		if(kklist[0].size() > 0){
			//Jedes übrige Kabel kommt in die Liste, wenn es die Bedingungen erfüllt
			final List<KKabel> kkabelList = new ArrayList<>(2); //Anschliessend nutzen und mit updateModelKK anzeigen
			// The configuration check compares each cable against the smaller of the two sides'
			// port-type counts.
			final int port2Anz = Math.min(patchData.getPtListSelected(0).size(), patchData.getPtListSelected(1).size());
			kklist[0].forEach((kkabel) -> {
				// Each gate runs only if the earlier ones passed: connection lock status,
				// configuration, root instance, then length when the LAENGE bit is set.
				boolean nimmEs = pm.checkStatus(new Instance(kkabel.getId(), kkabel.getName(), kkabel.getCatalogObject()), BaseStatus.LOCK_CONNECTION);
				if(nimmEs)
					nimmEs = PatchUtil.checkKonfKabel(kkabel,  port2Anz, patchData, db);
				if(nimmEs) 
					nimmEs = pm.checkKKRootInstance(kkabel, patchData.getKtiRacks(), true);
				if(nimmEs){
					if(PlausiMask.LAENGE.getValue() == (patchData.getPlausi() & PlausiMask.LAENGE.getValue())){
						double length = pm.getKKLength(kkabel);
						nimmEs = (length - patchData.getPoiDistance()) >= 0.;
					}
				}
				if(nimmEs)
					kkabelList.add(kkabel);
			});
			// The existing card is shown even when no cable passes; the table stays empty in that
			// case.
			ConnectionUtil.runOnSwingThread(() -> toggleCardPanel(true));
			if(kkabelList.size() > 0) ConnectionUtil.runOnSwingThread(() -> updateModelKK(kkabelList));
		}
	}

	/**
	 * True when tab 0 (the card panel) is the selected tab.
	 */
	private boolean isNewPanelVisable(){
		return getSelectedComponent().equals(cardPatchPanel);
	}
	
	/**
	 * CardLayout makes only the shown card visible, so the new-cable panel's visibility tells
	 * which card is active.
	 */
	private boolean isNewCardVisable(){
		boolean isVisable = false;
		for(int i = 0; i < cardPatchPanel.getComponentCount(); ++i){
			Component comp = cardPatchPanel.getComponent(i);
			if(comp.equals(newCablePanel)){
				isVisable = comp.isVisible();
				break;
			} 
		}
		return isVisable;
	}
	
	/**
	 * Showing the existing card forces tab 0 to be selected and disables the stock tab. Showing
	 * the new card enables the stock tab again. The stock tab is found by its title.
	 */
	private void toggleCardPanel(boolean showExisting){
		ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();

		CardLayout cl = (CardLayout) cardPatchPanel.getLayout();
		if(showExisting){
			if(getSelectedIndex() > 0) 
				setSelectedIndex(0);
			cl.show(cardPatchPanel, CARD_CABLE_EXISTING);
			setIconAt(0, ImgUtil.getImageIcon(connSupp.getIcon(KEY_CABEXISTING_ICON, ImgSize.SMALL.getSize())));
			setTitleAt(0, PatchAsCable.RESOURCE.getString("c5b41d95-6f08-4c49-a3ae-7cc57cc1b035"));
		} else {
			cl.show(cardPatchPanel, CARD_CABLE_NEW);
			setIconAt(0, ImgUtil.getImageIcon(connSupp.getIcon(KEY_NEW_ICON, ImgSize.SMALL.getSize())));
			setTitleAt(0, PatchAsCable.RESOURCE.getString("be19747b-9a12-49e9-a1b7-5c40a0f795ef"));
		}
		int index = indexOfTab(RESOURCE.getString("383fea8a-28bd-4fc1-8af9-2da3b406acd7"));
		if(index >= 0) setEnabledAt(index, !showExisting);
	}
	
	/**
	 * The existing card is used only for TNN when reusing a cable rather than creating one.
	 */
	private void cableTypeChanged(){
		boolean showExisting = patchData.getConnType().equals(ConnType.TNN) 
				&& !patchData.isNewCableNN();
		toggleCardPanel(showExisting);
	}
	
	/**
	 * Initialisierung von Datenbankattributen, die in dens 
	 * Modellklassen verwurstelt sind.
	 * Hier Kabelnamen, für die select statements formatiert werden müssen
	 * 
	 */
	public void initEnvironment(){
		// Names are only loaded while the database is connected, since they come from formatted
		// select statements.
		if(ConnectionModule.getInstance().getConnectionSupport().getDatabase().isConnected()){
			newCablePanel.initNames();
		}
	}

	/**
	 * Reaktion auf Wahl eines Kabelverbaus im Gegensatz 
	 * zum Neuanlegen
	 */
	public void newCableNNChanged(){
		// The card follows the flag only for TNN, but every type restarts the background
		// computation.
		if(patchData.getConnType().equals(ConnType.TNN)){
			toggleCardPanel(!patchData.isNewCableNN());
		}
		startInitKKabel();
	}

	private void protocolChanged(){
		startInitKKabel();
	}
	
	/**
	 * On each tab switch, connect enablement is recomputed for the now-visible choice: products on
	 * the new card, a selected port row on the existing card, or a selected stock cable.
	 */
	class ChangeHandler implements ChangeListener {

		@Override
		public void stateChanged(ChangeEvent e) {
			if(PatchAsCable.this.isNewPanelVisable()){
				if(PatchAsCable.this.isNewCardVisable()){
					patchData.fireEnableConnectAction(newCablePanel.sizeProducts() > 0);
				} else {
					DefaultTableModel model = (DefaultTableModel) tableFreePorts.getModel();
					int[] rows = tableFreePorts.getSelectedRows();
					patchData.fireEnableConnectAction(model.getRowCount() > 0 && rows.length > 0);
				}
			} else {
				patchData.fireEnableConnectAction(storePanel.isCableSelected());
			}
		}

	}
	
	class ListSelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events are skipped, and only selection changes of the cable table are
			// handled.
			if(!e.getValueIsAdjusting()){
				Object src = e.getSource();
				DefaultListSelectionModel lsm = (DefaultListSelectionModel) tableExistingCable.getSelectionModel();
				if(src.equals(lsm)){
					int i;
					DefaultTableModel portModel = (DefaultTableModel) tableFreePorts.getModel();
					while((i = portModel.getRowCount()) > 0) portModel.removeRow(i-1);
					DefaultTableModel model = (DefaultTableModel) tableExistingCable.getModel();
					int row = tableExistingCable.getSelectedRow();
					if(row >= 0){
						KKabel kkabel = (KKabel) model.getValueAt(tableExistingCable.convertRowIndexToModel(row), 0);
						if(kkabel != null){
							// One row per side 1 port. For T1N, side 0's first port pairs with
							// every side 1 port: A with B1, B2 and B3 gives three rows. Otherwise
							// the i-th ports of both sides are paired.
							for (i = 0; i < kkabel.getPois(1).size(); ++i) {
								PortInstance[] rowData = new PortInstance[2];
								PortInstance poi0 = kkabel.getPois(0).get(0);
								PortInstance poi1 = kkabel.getPois(1).get(i);
								if(!patchData.getConnType().equals(ConnType.T1N)){
									//1. Seite ist nicht Stamm -> Anzahl der Ports gilt für 2. Seite!
									poi0 = kkabel.getPois(0).get(i);
								}
								rowData[0] = poi0;
								rowData[1] = poi1;
								portModel.addRow(rowData);
							}
						}
						// The port listener is added after the rows are filled.
						tableFreePorts.getSelectionModel().addListSelectionListener(portSelectionHandler);
					}
	
				}
			}
		}
	}

	class SelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Connect is enabled only when port pairs exist and at least one is selected.
			if(!e.getValueIsAdjusting()){
				DefaultTableModel model = (DefaultTableModel) tableFreePorts.getModel();
				int[] selectedRows = tableFreePorts.getSelectedRows();
				patchData.fireEnableConnectAction(model.getRowCount() > 0 && selectedRows.length > 0);
			}
		}
	}

	class PropertyChangeHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String key = evt.getPropertyName();			
			if(key != null){
				// The first two keys are matched ignoring case and the protocol key exactly. A
				// cable-type event with a null old value is ignored.
				if(key.equalsIgnoreCase("KEY_CABLE_TYPE")){
					//Kabeltyp gewechselt
					if(evt.getOldValue() != null) 
						PatchAsCable.this.cableTypeChanged();
				} else if(key.equalsIgnoreCase("KEY_NEWCABLENN")){
					//vorhandenes Kabel für Verbau wählen
					PatchAsCable.this.newCableNNChanged();
				} else if(key.equals("KEY_PROTOCOL")){
					//ausgewähltes Protokoll wurde gewechselt
					PatchAsCable.this.protocolChanged();
				}
			}
		}
	}

	/**
	 * If a run finishes without interruption, the stored future is cleared on the Swing thread
	 * when it is done. An interrupted run ends silently and leaves the panels as last updated.
	 */
	class InitKKabelRunnable implements Runnable{
		@Override
		public void run() {
			try {
				initKKabel();
				SwingUtilities.invokeLater(() -> { if(future != null && future.isDone()) future = null; });
			} catch (InterruptedException e) {
				//Berechnung wurde abgebrochen
			}
		}
	}
}
