/*
 * Shows two side-by-side port tables for mux patching. The user marks pending links and unlinks
 * between the signal paths of side 0 and side 1, and the marks are written to the database in one
 * transaction. portlistFill gathers a side's ports, updatePorts4Kti narrows them to the host's
 * patch group and expands them with paired ports and Ppvs, and updateModel turns them into table
 * rows. The shift and minus buttons only change the MuxTableData objects held in column 1 of each
 * model; nothing reaches the database until the listener's doExecute runs executeAll. executeAll
 * snapshots column 1 first, so a failed transaction restores the marks, while a successful one
 * reports the collected changes and rebuilds both tables.
 */
package de.daldavik.infocable.modules.connections.muxpatch.view;

import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.layout.ThreeColumnLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;
import de.daldavik.infocable.modules.connections.connect.model.SplitSignalPathData;
import de.daldavik.infocable.modules.connections.connect.model.SwgSwgType;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.connect.util.UpdatePoi;
import de.daldavik.infocable.modules.connections.connect.view.SignalTrennen;
import de.daldavik.infocable.modules.connections.muxpatch.MuxPatchen;
import de.daldavik.infocable.modules.connections.muxpatch.db.MuxPatchMethods;
import de.daldavik.infocable.modules.connections.muxpatch.model.MuxPatchData;
import de.daldavik.infocable.modules.connections.muxpatch.model.MuxPatchDataListener;
import de.daldavik.infocable.modules.connections.muxpatch.model.MuxTableData;
import de.daldavik.infocable.modules.connections.muxpatch.model.PoiMux;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.modules.connections.patch.view.AbstractPortTables;
import de.daldavik.infocable.modules.connections.patch.view.PoiPatchSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Side 0 is the left table and side 1 the right, and every array here indexed by a side uses those
 * positions. Column 1 of each model holds a MuxTableData whose state bits drive both the renderer
 * and the execute logic.
 */
public class MuxPortTables extends AbstractPortTables<PoiMux>
									{
	private static final long serialVersionUID = -4043732832556653969L;

	/**
	 * Resolved from the package path of MuxPatchen with the base name muxpatch; all header, title
	 * and tooltip texts of this panel come from it.
	 */
	protected static final ResourceBundle LOC_RES = ResourceBundle.getBundle(
				FileUtil.getPackagePath(MuxPatchen.class.getName()) + "/muxpatch");

    /**
     * Keys passed to ConnectionSupport.getIcon: the first six name button icons, and the TAB keys
     * name the icons ColumnTableCellRenderer draws in column 1.
     */
    public static final String KEY_LEFT_ICON      = "MuxPortTables.LeftIcon";
    public static final String KEY_RIGHT_ICON     = "MuxPortTables.RightIcon";
    public static final String KEY_MINUS_ICON     = "MuxPortTables.MinusIcon";
    public static final String KEY_ALL_ICON       = "MuxPortTables.AllIcon";
    public static final String KEY_INFOLEFT_ICON  = "MuxPortTables.InfoLeftIcon";
    public static final String KEY_INFORIGHT_ICON = "MuxPortTables.InfoRightIcon";
    public static final String KEY_DUMMYTAB_ICON  = "MuxPortTables.DummyTabIcon";
    public static final String KEY_LEFTTAB_ICON   = "MuxPortTables.LeftTabIcon";
    public static final String KEY_RIGHTTAB_ICON  = "MuxPortTables.RightTabIcon";
    public static final String KEY_LINKTAB_ICON       = "MuxPortTables.LinkTabIcon";
    public static final String KEY_LINKHOSTTAB_ICON   = "MuxPortTables.LinkHostTabIcon";
    public static final String KEY_UNLINKTAB_ICON     = "MuxPortTables.UnlinkTabIcon";
    public static final String KEY_UNLINKHOSTTAB_ICON = "MuxPortTables.UnlinkHostTabIcon";

    /**
     * Name given to every virtual Ppv this class inserts, including the temporary one in
     * diconnectFromHostSwg.
     */
    private static final String RES_VIRTUAL = LOC_RES.getString("bc2213ac-a193-4f1e-8feb-c73126e86b81");

    /**
     * One info action per side, created in add2RibbonBand; valueChanged, doShift and doMinus each
     * recompute whether it is enabled.
     */
    private final RibbonAction[] cmdInfo    = new RibbonAction[2];
    /**
     * One load-all action per side; hostPortsChanged enables it only when that side has a host
     * root instance.
     */
    private final RibbonAction[] cmdLoadAll = new RibbonAction[2];

	/**
	 * Created in createActionsPanel, which init runs from the constructor, so they exist before
	 * hostPortsChanged can enable them; ShiftHandler tells them apart by event source.
	 */
	private RibbonAction      cmdShiftLeft, cmdShiftRight, cmdMinus;


    /**
     * Number of signal-path rows per side as counted by the last updateModel; valueChanged shows
     * it as the denominator in the column 1 header.
     */
    private final int[] anzSwg = new int[2];
	
	/**
	 * Used by both disconnect paths to split signal paths off a Ppv, handle the split data and
	 * remove mux patches.
	 */
	private final SignalTrennen signalTrennen = new SignalTrennen();
	/**
	 * Collects the IfcaData edits of one executeAll run; it is cleared at the start of the run and
	 * handed to DataSupport only after a successful commit.
	 */
	private final Collection<IfcaData> changes = new ArrayList<>(2);	

    /**
     * @wbp.parser.constructor
     */
    public MuxPortTables(MuxPatchData muxpatchData, Optional<RibbonStatusbar> statusBar)
		{
		// The base class is set up before the headers are assigned. Both tables share the same
		// three header texts, which updateModel and valueChanged later extend with counts.
		super(muxpatchData, statusBar);
		headers1 = new Object[]{
					LOC_RES.getString("e9cf2730-e352-4b74-850f-60f2d38bce0a"),
					LOC_RES.getString("60f290f0-934e-43fa-b143-9458166f4f12"),
					LOC_RES.getString("3f6b349a-6259-48b8-9c91-37e38260b732")};
		this.headers2 = headers1;
        init();
		}

	@Override
	protected PoiMux getNewInstance(PortInstance p) {
		// Wraps a bare port; the paired port and Ppv are added later by updatePortsNewPoiMux.
		return new PoiMux(p);
	}
	
	@Override
	protected PoiMux getNewInstance(PoiConnect pp) {
		// Only the port of the PoiConnect is carried into the new PoiMux.
		return new PoiMux(pp.getPoi());
	}

	@Override
	protected Icon getStatusIcon() {
		final ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		return connSupp.getIcon("MuxPatchen.MuxPatchenIcon", ImgSize.SMALL.getSize());
	}

	/**
	 * Created lazily by getMuxPatchDataListener, so every caller gets the same handler.
	 */
	private MuxPatchDataListener muxpatchDataListener = null;
	
	public MuxPatchDataListener getMuxPatchDataListener() {
		if (muxpatchDataListener == null)
			muxpatchDataListener = new MuxPatchDataHandler();
		return muxpatchDataListener;
	}	
	
	/**
	 * hostPortsChanged updates which buttons may be used, and doExecute writes all pending marks
	 * through executeAll.
	 */
	class MuxPatchDataHandler implements MuxPatchDataListener {
		@Override
		public void hostPortsChanged(boolean useHost) {
			// Shifting is allowed when a host signal path is set or host mode is off. Example:
			// useHost true with getSwgHost() null disables both shift buttons.
			boolean enabled = (((MuxPatchData) patchData).getSwgHost()!=null || ! useHost);
			cmdShiftLeft.setEnabled(  enabled);
			cmdShiftRight.setEnabled( enabled);
			for (int i=0; i<2; i++) {
				enabled = (((MuxPatchData) patchData).getHostRootKti(i)!=null);
				cmdLoadAll[i].setEnabled(enabled);
				// In host mode both tables are emptied on every call, independent of whether
				// load-all gets enabled for that side.
				if (useHost)
					clearModel(table[i]);
			}
		}
		
		@Override
		public void doExecute() {
			executeAll();
		}
	}
	
	@Override
	protected PoiPatchSorter createPoiPatchSorter() {
		return new PoiMuxSorter(ConnectionModule.getInstance().getConnectionSupport().getDatabase());
	}

	@Override
	protected PatchDataListener createPatchDataListener() {
		// Forwards the base class's port-list events to this panel: clearing empties the side's
		// table, and filling runs fillPortlist with fill set to true.
		return new PatchDataAdapter() {
			@Override
			public void clearPortlist(int seite) {
				clearModel(table[seite]);
			}

			@Override
			public void fillPortlist(int seite, List<PortInstance> list) {
				MuxPortTables.this.fillPortlist(seite, list, true);
			}
		};
	}    
	
	
    // Initialize
	private void init() {
        String title = "<html><font color='blue'>"
        		+ LOC_RES.getString("33a695a1-1f74-4937-beea-0b669f44ba22")
                + "</font></html>";
		// Left table panel, actions panel and right table panel are placed in the order they are
		// added below.
		this.setLayout(new ThreeColumnLayout());
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(title),
                BorderFactory.createEmptyBorder(5, 5, 0, 5)));
		JPanel portLeftPanel = new JPanel();
		portLeftPanel.setLayout(new BorderLayout());
		var cellRendererClass = ColumnTableCellRenderer.class;
		var portTablesClass = MuxPortTables.class;
		portLeftPanel.add(getRibbonBand(0), BorderLayout.NORTH);
		portLeftPanel.add(createTable(0, portTablesClass, cellRendererClass, 420, 250), BorderLayout.CENTER);
		this.add(portLeftPanel);
		this.add(createActionsPanel());
		JPanel portRightPanel = new JPanel();
		portRightPanel.setLayout(new BorderLayout());
		portRightPanel.add(getRibbonBand(1), BorderLayout.NORTH);
		portRightPanel.add(createTable(1, portTablesClass, cellRendererClass, 420, 250), BorderLayout.CENTER);

        // preferred sizes the columns for the two tables
		TableColumnModel tcm;
        // Preferred widths for both tables: port name 130, signal path 160, paired port name 130.
        for (int i=0; i<2; i++) {
	        tcm = table[i].getColumnModel();
	        tcm.getColumn(0).setPreferredWidth(130);
	        tcm.getColumn(1).setPreferredWidth(160);
	        tcm.getColumn(2).setPreferredWidth(130);
        }
		this.add(portRightPanel);
	} // init
	
	private JPanel createActionsPanel() {
		final ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		final JPanel panel = new JPanel(new VerticalFlowLayout());
		panel.setBorder(UIManager.getBorder("TitledBorder.border"));
        // One handler serves all three buttons and dispatches on the event source.
        ShiftHandler shiftHandler = new ShiftHandler();
		String ttLinks = LOC_RES.getString("51660dc7-e650-40df-b208-490ae7f1d461");
		String ttRechts = LOC_RES.getString("b031f707-8323-4b71-8819-200463b1189b");
		String ttMinus = LOC_RES.getString("a0ec3180-85de-4c7a-9459-ea5754ba88dc");
        cmdShiftLeft = new RibbonAction("ShiftLeft", 
                connSupp.getIcon(KEY_LEFT_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_LEFT_ICON, ImgSize.LARGE.getSize()), ttLinks);
        cmdShiftLeft.addActionListener(shiftHandler);
        RibbonButton btn = new RibbonButton(cmdShiftLeft);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        panel.add(btn);        
        cmdShiftRight = new RibbonAction("ShiftRight", 
	            connSupp.getIcon(KEY_RIGHT_ICON, ImgSize.SMALL.getSize()),
	            connSupp.getIcon(KEY_RIGHT_ICON, ImgSize.LARGE.getSize()), ttRechts);
	    cmdShiftRight.addActionListener(shiftHandler);
        btn = new RibbonButton(cmdShiftRight);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        panel.add(btn);
        cmdMinus = new RibbonAction("Minus", 
	            connSupp.getIcon(KEY_MINUS_ICON, ImgSize.SMALL.getSize()),
	            connSupp.getIcon(KEY_MINUS_ICON, ImgSize.LARGE.getSize()), ttMinus);
	    cmdMinus.addActionListener(shiftHandler);
        btn = new RibbonButton(cmdMinus);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        panel.add(btn);
        return panel;		
	}
	
	@Override
	protected void add2RibbonBand(RibbonBand rb, int seite) {
		// Adds the load-all and info buttons to a side's ribbon band; the info icon is chosen per
		// side.
		final ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
		String ttAll  = LOC_RES.getString("f8154593-510b-44de-a687-85807f0c4973");
		String ttInfo = LOC_RES.getString("7f13dd5a-691f-4096-926c-e25438a43a5a");
        cmdLoadAll[seite] = new RibbonAction("SelectAll",
	                connSupp.getIcon(KEY_ALL_ICON, ImgSize.SMALL.getSize()),
	                connSupp.getIcon(KEY_ALL_ICON, ImgSize.LARGE.getSize()),
	                ttAll);
	    cmdLoadAll[seite].addActionListener(new LoadAllHandler(seite));
		RibbonButton btn = new RibbonButton(cmdLoadAll[seite]);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        rb.add(btn);
        rb.addSeparator();
        if (seite==0) {
        	cmdInfo[seite] = new RibbonAction("Info", 
	                connSupp.getIcon(KEY_INFOLEFT_ICON, ImgSize.SMALL.getSize()),
	                connSupp.getIcon(KEY_INFOLEFT_ICON, ImgSize.LARGE.getSize()),
	                ttInfo);
        } else {
        	cmdInfo[seite] = new RibbonAction("Info", 
	                connSupp.getIcon(KEY_INFORIGHT_ICON, ImgSize.SMALL.getSize()),
	                connSupp.getIcon(KEY_INFORIGHT_ICON, ImgSize.LARGE.getSize()),
	                ttInfo);
        }
		cmdInfo[seite].addActionListener(new InfoHandler(seite));
		btn = new RibbonButton(cmdInfo[seite]);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);		
        rb.add(btn);
	}	
	
	@Override
	public void clearPortList() {
	}
	
	@Override
	protected void initPorts(int seite) {
	}

	@Override
	protected boolean isExpanded(int seite) {
		return false;
	}
	
	/**
	 * Binds a load-all button to its side.
	 */
	class LoadAllHandler implements ActionListener {
		int seite;
		public LoadAllHandler(int seite) {
			this.seite = seite;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doLoadAll(seite);
		}
	}

	/**
	 * Replaces the side's instance list with the host root alone and clears its comp file before
	 * refilling, so the refill starts from the host root only. Nothing happens when the side has
	 * no host root.
	 */
	private void doLoadAll(int seite) {
		if (((MuxPatchData) patchData).getHostRootKti(seite)!=null) {
			patchData.getKtiList(seite).clear();
			patchData.setCompFile(null, seite);
			patchData.getKtiList(seite).add(((MuxPatchData) patchData).getHostRootKti(seite));
			fillPortlist(seite, null, true);
		}
	}
	
	class InfoHandler implements ActionListener {
		int seite;
		public InfoHandler(int seite) {
			this.seite = seite;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			doInfo(seite);
		}
	}

	/**
	 * Selects, on the other table, the partner of each selected row. For a pending link, that is
	 * the row carrying the linked signal path and port. For an existing virtual link, it is the
	 * row with the same signal path that also holds a virtual Ppv.
	 */
	private void doInfo(int seite) {
		final int[] selection = table[seite].getSelectedRows();
        if (selection.length>0) {
	        final DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
	        // minRow starts at the other table's last row index and drops only when a partner is
	        // found, so the scroll below happens only for a partner above the last row. Example:
	        // with 10 rows and partners at rows 7 and 4, minRow becomes 4 and the table scrolls to
	        // row 4.
	        int minRow = table[1-seite].getRowCount()-1;
			table[1-seite].clearSelection();
	        for (int i = 0; i<selection.length; i++) {
	            MuxTableData data = (MuxTableData)
	            		model.getValueAt(table[seite].convertRowIndexToModel(selection[i]),1);
	            if (data!=null) {
	            	MuxTableData data2 = null;
	            	// One-element in/out search start, reset to 0 for each selected row so every
	            	// search begins at the top.
	            	int[] row = new int[1];
                    row[0] = 0;
	            	if ((data.getState() & MuxTableData.MUXSTATE_LINK)==MuxTableData.MUXSTATE_LINK) {
	            		data2 = getDataBySideAndSwg(1-seite, data.getSwgNew(), data.getPoiLink(), false, row);
	            	} else if (data.getPpvV()!=null) {
	            		data2 = getDataBySideAndSwg(1-seite, data.getSwg(), null, true, row);
	            	}
	        		if (data2!=null) {
	        			DefaultListSelectionModel lsm = (DefaultListSelectionModel) table[1-seite].getSelectionModel();
						lsm.addSelectionInterval(row[0], row[0]);
						minRow = Math.min(minRow, row[0]);
	        		}
	        	}
	        }
	        if (minRow<table[1-seite].getRowCount()-1)
		        scrollTable(minRow,table[1-seite]);	        
			revalidate();
			repaint();        
        }
	}

	/**
	 * In host mode, removes from the side's poi list each port whose top-level instance is not in
	 * the same patch group as the host root. It walks the list backwards so that removing index i
	 * does not shift entries still to be visited, and it caches roots per parent instance.
	 */
	private void updatePorts4HostId(int seite) throws SQLException {
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchMethods pm = PatchMethods.getInstance(db);
		Instance hostRoot = ((MuxPatchData) patchData).getHostRootKti(seite);
		Map<Instance, Instance> childRoots = new HashMap<>();
		if (getPoiList(seite).size()>0 && hostRoot!=null) {
			for (int i = getPoiList(seite).size()-1; i>=0; i--) {
				PoiMux pmux = getPoiList(seite).get(i);
				Instance child = pmux.getPoi().getParentInstance();
				Instance croot = childRoots.get(child);
				// Ports whose root is null are never removed.
				if (Objects.isNull(croot)) {
					croot = ConnectionUtil.getRootInstance(child);
					childRoots.put(child, croot);
				}
				if (Objects.nonNull(croot) && !pm.checkPatchGroup(hostRoot.getId(), croot.getId()))
					getPoiList(seite).remove(i);
			}
		}
	}

	/**
	 * Refills the side's poi list from entirePorts using one of two queries. Each result row
	 * yields a new PoiMux with the same port and origin, plus the paired port and the Ppv when
	 * their ids are positive.
	 */
	private void updatePortsNewPoiMux(int seite, List<PoiMux> entirePorts, int index) throws SQLException {
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
		PpvMethods ppvMethods = PpvMethods.getInstance(db);
		if (entirePorts.size()>0) {

			// Query 0 lists each PPV twice through union all with swapped ends, so ?=v.p1 finds
			// the port on either end and p2 is the other end. Rows whose type is 'v' (compared in
			// lower case) are excluded, while a null type counts as 'k' and is kept.
			String[] sql = {"select v.p2, v.PPV_ID"
						  + " from (select PPV_ID, PPV_TYP, POI_ID_1 p1, POI_ID_2 p2 from INFOCABLE.PPV~ union all select PPV_ID, PPV_TYP, POI_ID_2 p1, POI_ID_1 p2 from INFOCABLE.PPV~) v"
						  + " where ?=v.p1 and lower(nvl(PPV_TYP,'k')) != 'v'",

							"select nvl(pp.p2,0), nvl(v.PPV_ID,0)"
						  + " from (select ? ID from DUAL) d,"
						  + "     (select POI_ID_1 p1, POI_ID_2 p2 from INFOCABLE.POI_POI~ union all select POI_ID_2 p1, POI_ID_1 p2 from INFOCABLE.POI_POI~) pp,"
						  + " (select PPV_ID, PPV_TYP, POI_ID_1 p1, POI_ID_2 p2 from INFOCABLE.PPV~ union all select PPV_ID, PPV_TYP, POI_ID_2 p1, POI_ID_1 p2 from INFOCABLE.PPV~) v"
						  + " where d.ID=pp.p1(+) and pp.p2=v.P1(+) and lower(nvl(v.PPV_TYP,'k')) != 'v'" };
			sql[index] = db.prepareSql(sql[index]);		  
			PreparedStatement ps = db.getPreparedStatement(
					"MuxPortTables.updatePorts4Kti.fillTmpPoiMux#" + index, sql[index]);			

			// Synchronized on the statement so that setting its parameter and reading its results
			// are not interleaved with another thread using the same statement object.
			synchronized (ps) {
				for (PoiMux pm : entirePorts) {
					ps.setObject(1, pm.getPoi().getId());
	  				try (ResultSet rs = ps.executeQuery()) {
		  				while (rs.next()) {
			  				PoiMux pmNew = new PoiMux(pm.getPoi());
			  				pmNew.setOrigin(pm.getOrigin());
							long poi_id_h = rs.getLong(1);
							long ppv_id = rs.getLong(2);
							if (poi_id_h>0) 
								pmNew.setPoiH(portInstanceMethods.getPortInstance(rs.getLong(1)));
							if (ppv_id>0)
								pmNew.setPpv(ppvMethods.getPpvFromPpvId(ppv_id));
							// With index 1, a row is dropped when the list already has an entry
							// for the port, so query 1 only covers ports that query 0 left out,
							// with at most one entry each. Example: port 17 with two direct Ppvs
							// gets two entries from query 0 and none from query 1, while port 18
							// without any gets one entry from query 1.
							boolean add = ! getPoiList(seite).stream().anyMatch(
									p -> index>0 && p.getPoi().getId()==pmNew.getPoi().getId());
							if (add)
								getPoiList(seite).add(pmNew);
		  				}
	  				}
				}
			}
		}
	}
	
	/**
	 * The host filter runs on the ports from Ports4Kti; then the list is emptied and refilled by
	 * query 0 before query 1, because query 1's duplicate check relies on query 0's entries. An
	 * SQLException is logged and not rethrown, leaving whatever was built so far.
	 */
	private void updatePorts4Kti(int seite) {
		try {
			updatePorts4HostId(seite);
			List<PoiMux> entirePorts = new ArrayList<>(getPoiList(seite));
			getPoiList(seite).clear();	
			updatePortsNewPoiMux(seite, entirePorts, 0);
			updatePortsNewPoiMux(seite, entirePorts, 1);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Scans column 1 from row[0] and returns the first row whose current or pending signal path
	 * equals swg, writing its model index to row[0]. It returns null with row[0] unchanged when
	 * swg is null or nothing matches.
	 */
	private MuxTableData getDataBySideAndSwg(int seite, SignalPath swg, int[] row) {
		MuxTableData data = null;
		final DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
		if (swg==null)
			return data;
		for (int i = row[0]; i<model.getRowCount(); i++) {
			MuxTableData m = (MuxTableData) model.getValueAt(i, 1);
			if (swg.equals(m.getSwg()) || swg.equals(m.getSwgNew())) {
				data = m;
				row[0] = i;
				break;
			}
		}
		return data;
	}

	/**
	 * Repeats the scan until the match also passes a check: with checkVirtuell the row must hold a
	 * virtual Ppv, otherwise its port must equal poi. Example: rows 2 and 5 carry swg and only row
	 * 5 has a virtual Ppv; the first scan stops at 2, row[0] becomes 3, and the second scan
	 * returns row 5.
	 */
	private MuxTableData getDataBySideAndSwg(int seite, SignalPath swg, PortInstance poi, boolean checkVirtuell, int[] row) {
		MuxTableData data = null;
		boolean next = true;
		while (next) {
			data = getDataBySideAndSwg(seite, swg, row);
			if (data==null)
				break;
			next = checkVirtuell?data.getPpvV()==null:!data.getPoi().equals(poi);
			if (next)
				row[0]++;
		}
		return data;
	}

	/**
	 * Withdraws a pending link from the first row on the side that carries swg and restores that
	 * row's own signal-path name; doShift calls it before marking a new target for the same source
	 * signal path.
	 */
	private void resetDataBySideAndSwg(int seite, SignalPath swg) {
		int[] row = new int[1];
        row[0] = 0;
		MuxTableData data = getDataBySideAndSwg(seite, swg, row);
		if (data!=null) {
			data.setSwgNew(null);
			data.setPoiLink(null);
			data.setDisplay(data.getSwg().getName());
			data.setState(data.getState() & ~6);
		}			
	}

	/**
	 * Compares a model row index with each selected view row converted to its model index,
	 * stopping at the first hit.
	 */
	private boolean isRowSelected(int seite, int row) {
		boolean bRet = false;
		int[] selection = table[seite].getSelectedRows();
		for (int i = 0; !bRet && i<selection.length; i++) {
			bRet = row==table[seite].convertRowIndexToModel(selection[i]);
		}			
		return bRet;
	}
	
	/**
	 * seite is the source side: the i-th selected row there is paired with the i-th selected row
	 * on the other side, and extra selections on the longer side are ignored. A pair is accepted
	 * only when the two signal paths differ, the source is not itself a pending target and neither
	 * row is linked. Example: three rows selected left and two right, then shift right, gives two
	 * pairs.
	 */
	private void doShift(int seite) {
		DefaultTableModel modelSeite, modelOther;
		if (table[seite].getSelectedRowCount()>0 && table[1-seite].getSelectedRowCount()>0) {
			modelSeite = (DefaultTableModel) table[seite].getModel();
			modelOther = (DefaultTableModel) table[1-seite].getModel();
	        int[] selSeite = table[seite].getSelectedRows();
	        int[] selOther = table[1-seite].getSelectedRows();
	        MuxTableData mSeite, mOther;
	        boolean enableInfo = false;
	        for (int i = 0; i<Math.min(selSeite.length,selOther.length); i++) {
	            mSeite = (MuxTableData) modelSeite.getValueAt(table[seite].convertRowIndexToModel(selSeite[i]),1);
	            mOther = (MuxTableData) modelOther.getValueAt(table[1-seite].convertRowIndexToModel(selOther[i]),1);
	            if (mSeite.getSwg()!=null && mOther.getSwg()!=null && ! mSeite.getSwg().equals(mOther.getSwg())
	            		&& (mSeite.getState() & MuxTableData.MUXSTATE_LINK)!=MuxTableData.MUXSTATE_LINK
	            		&& (mSeite.getState() & MuxTableData.MUXSTATE_LINKED)!=MuxTableData.MUXSTATE_LINKED
	            		&& (mOther.getState() & MuxTableData.MUXSTATE_LINKED)!=MuxTableData.MUXSTATE_LINKED) {
	            	resetDataBySideAndSwg(1-seite, mSeite.getSwg());
					// The target keeps the source signal path in swgNew and the source port in
					// poiLink; executeAll later uses both to find the source row again.
					mOther.setSwgNew(mSeite.getSwg());
					mOther.setPoiLink(mSeite.getPoi());
					mOther.setDisplay(mSeite.getSwg().getName());
					// The state is replaced rather than combined, so the target row carries only
					// the link bit afterwards.
					mOther.setState(MuxTableData.MUXSTATE_LINK);
					// Info-Button enablen
					enableInfo = true;
	            }
	        }
			revalidate();
			repaint();
			// Info on the target side is enabled only when at least one pair was accepted in this
			// call.
			cmdInfo[1-seite].setEnabled(enableInfo);
		}
	}

	/**
	 * Works on the selected rows of both sides. A pending link is withdrawn and the row shows its
	 * own signal path again, while a row with a virtual Ppv has its unlink mark toggled. The
	 * partner row on the other side is updated only when it is not selected, because a selected
	 * partner is toggled in its own side's pass.
	 */
	private void doMinus() {
		DefaultTableModel model;
		int[] selection;
        MuxTableData data;
		boolean update = false;
		for (int seite = 0; seite<2; seite++) {
	        model = (DefaultTableModel) table[seite].getModel();
			selection = table[seite].getSelectedRows();
			boolean enableInfo = false;
	        for (int i = 0; i<selection.length; i++) {
				data = (MuxTableData) model.getValueAt(table[seite].convertRowIndexToModel(selection[i]),1);
	            if ((data.getState() & MuxTableData.MUXSTATE_LINK)==MuxTableData.MUXSTATE_LINK) {
	            	update = true;
					data.setSwgNew(null);
					data.setPoiLink(null);
					data.setDisplay(data.getSwg().getName());
					data.setState(data.getState() & ~MuxTableData.MUXSTATE_LINK);
	            } else if (data.getPpvV()!=null) {
	            	int[] row = new int[1];
	                row[0] = 0;
	                if ((data.getState() & MuxTableData.MUXSTATE_UNLINK)==MuxTableData.MUXSTATE_UNLINK) {
	                	data.setState(data.getState() & ~MuxTableData.MUXSTATE_UNLINK);
	            		MuxTableData data2 = getDataBySideAndSwg(1-seite, data.getSwg(), null, true, row);
	            		// When the mark is cleared, a partner that carries the unlink bit gets
	            		// this row's state without the unlink bit.
	            		if (data2!=null && ! isRowSelected(1-seite, row[0]) && (data2.getState() & MuxTableData.MUXSTATE_UNLINK)==MuxTableData.MUXSTATE_UNLINK) {
	            			data2.setState(data.getState() & ~MuxTableData.MUXSTATE_UNLINK);
	            		}
			            enableInfo = true;
	                } else {
	                    data.setState(data.getState() | MuxTableData.MUXSTATE_UNLINK);
	            		MuxTableData data2 = getDataBySideAndSwg(1-seite, data.getSwg(), null, true, row);
	            		// When the mark is set, a linked partner gets this row's state with the
	            		// unlink bit added.
	            		if (data2!=null && ! isRowSelected(1-seite, row[0]) && (data2.getState() & MuxTableData.MUXSTATE_LINKED)==MuxTableData.MUXSTATE_LINKED) {
	            			data2.setState(data.getState() | MuxTableData.MUXSTATE_UNLINK);
	            		}
	                }
	                update = true;
	            }
	        }
			// Info for a side is enabled only when an unlink mark was cleared on that side during
			// this pass.
			cmdInfo[seite].setEnabled(enableInfo);
		}
		if (update) {
			revalidate();
			repaint();
		}
	}

	// call from executeAll()
	private MuxTableData[][] saveModelData() {
		DefaultTableModel model;
		MuxTableData[][] savedData = new MuxTableData[2][];
		for (int seite = 0; seite<2; seite++) {
			model = (DefaultTableModel) table[seite].getModel();
			savedData[seite] = new MuxTableData[model.getRowCount()];
			for (int i = 0; i<model.getRowCount(); i++) {
				savedData[seite][i] = new MuxTableData((MuxTableData) model.getValueAt(i, 1));
			}
		}
		return savedData;
	}

	/**
	 * Writes the copies back row by row. This relies on both models having the same rows as when
	 * they were saved, which holds because executeAll reloads only after success.
	 */
	private void rewriteModelData(MuxTableData[][] savedData) {
		DefaultTableModel model;
		for (int seite = 0; seite<2; seite++) {
			model = (DefaultTableModel) table[seite].getModel();
			for (int i = 0; i<model.getRowCount(); i++) {
				model.setValueAt(savedData[seite][i], i, 1);
			}
		}
	}

	/**
	 * Applies all pending marks in one database transaction; an open transaction is committed
	 * first so that the marks are written in a fresh one. A pending link is resolved to its source
	 * row on the other side and joined through the host signal path when one is set, or directly
	 * otherwise. An unlink mark is resolved through findMuxHostPorts and split according to the
	 * signal path's SwgSwgType.
	 */
	private void executeAll() {
		boolean bRet = true;
		boolean reload = false;

		MuxTableData[][] savedData = saveModelData();

		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		MuxPatchMethods mpm = MuxPatchMethods.getInstance(db);

		try {
			db.commitTransaction();
			db.startTransaction();

			changes.clear();

			DefaultTableModel model;
			for (int seite = 0; bRet && seite<2; seite++) {
		        MuxTableData[] data;
				model = (DefaultTableModel) table[seite].getModel();
				// Counts disconnects on the current side; dis++==0 is true only for the first one
				// and is passed as start. Example: three unlink rows on side 0 pass true, false,
				// false, and side 1 starts again with true.
				int dis = 0;
				for (int i = 0; i<model.getRowCount(); i++) {
					data = new MuxTableData[2];
			        int[] row = new int[1];
					data[seite] = (MuxTableData) model.getValueAt(i, 1);
		            data[1-seite] = null;
		            row[0] = 0;
		            // data is indexed by side: data[seite] is the row carrying the mark, and
		            // data[1-seite] is the row it was shifted from, found by its signal path and
		            // port.
		            if ((data[seite].getState() & MuxTableData.MUXSTATE_LINK)==MuxTableData.MUXSTATE_LINK) {
		            	if (data[seite].getSwgNew()!=null) {
							data[1-seite] = getDataBySideAndSwg(1-seite, data[seite].getSwgNew(),
									data[seite].getPoiLink(), false, row);
			            	if (data[1-seite]!=null) {
								if (((MuxPatchData) patchData).getSwgHost()!=null) {
									bRet = connectByHostSwg(seite, data);
								} else {							
									bRet = connectSimple(seite, data);
								}
								reload = true;
							}
		            	}
		            } else if ((data[seite].getState() & MuxTableData.MUXSTATE_UNLINK)==MuxTableData.MUXSTATE_UNLINK
		            		&& data[seite].getSwg()!=null) {
						PortInstance[] poisMux = new PortInstance[2];
						PortInstance[] poisHost = new PortInstance[2];
						Ppv[] ppvs = new Ppv[2];

						SwgSwgType type = ConnectionStatements.getSwgSwgType(data[seite].getSwg().getId());

						// Slot 0 holds this row's port and virtual Ppv and slot 1 starts empty;
						// only when findMuxHostPorts returns true is anything removed. Types other
						// than CHILD and NONE still set reload without a change.
						poisMux[0] = data[seite].getPoi();
						ppvs[0] = data[seite].getPpvV();
						poisMux[1] = null;
						ppvs[1] = null;
						if (mpm.findMuxHostPorts(data[seite].getSwg().getId(), type, poisMux, poisHost, ppvs)) {
							if (type.equals(SwgSwgType.CHILD)) {
								bRet = diconnectFromHostSwg(data[seite].getSwg(), poisMux, poisHost, ppvs, dis++==0);
							} else if (type.equals(SwgSwgType.NONE)) {
								bRet = diconnectSimple(poisMux, data[seite].getPpvV(), dis++==0);
							}
							reload = true;
						}
		            }
				}
			}
			// bRet, as left by the last handled row, decides between commit and rollback.
			if (bRet) {
				db.commitTransaction();
			} else {
				db.rollbackTransaction();
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			bRet = false;
			db.rollbackTransaction();			
		}
		if (! bRet) {
			rewriteModelData(savedData);
		} else {
			DataSupport dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
			if (dataSupport!=null)  {
				// Edits are reported only after a successful commit, so listeners never receive
				// objects from a rolled-back run.
				IfcaData[] connectionEdits = changes.toArray(new IfcaData[changes.size()]);
				dataSupport.inform(connectionEdits);
			}
			if (reload) {
				// Rebuilds both tables from the existing poi lists; updateModel reads the signal
				// paths anew. An interruption of the rebuild is ignored.
				try {
					for (int seite = 0; seite<2; seite++) {
						clearModel(table[seite]);
						updateModel(seite);
					}					
				} catch (InterruptedException e) {				
				}
			}
		}
	}

	
	/**
	 * - Virtuelle PPV erstellen
	 * - Signalweg's verschmelzen
	 * - als Belegt werden beide Ports angezeigt
	 * @param seite
	 * @param data
	 * @throws SQLException
	 */
	private boolean connectSimple(int seite, MuxTableData[] data) throws SQLException {

		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		ConnectionMethods cm = ConnectionMethods.getInstance(db);

		// A port with no port type passes type id 0.
		long ptId1 = getFirstPortType(data[1-seite].getPoi()).map(pt -> pt.getId()).orElse(0L);
		long ptId2 = getFirstPortType(data[seite].getPoi()).map(pt -> pt.getId()).orElse(0L);

		// A primary key of 0 or less returns false before anything is inserted.
		long ppvId = db.getPrimaryKey("PPV");
		boolean bRet;
		if (bRet = ppvId>0) {
			Ppv ppv = new Ppv(ppvId, data[1-seite].getPoi(), data[seite].getPoi());
			ppv.setName(RES_VIRTUAL);
			ppv.setPpvType(PpvType.Virtual);

			bRet = insertPPV(cm, ppv, ptId1, ptId2, 0);
			if (bRet) // irgendwie brauchen wir SWG
				bRet = cm.insertSwgPpv(data[1 - seite].getSwg().getId(), ppvId);
			// The source signal path is reported as updated and the marked one as deleted,
			// matching signalwegVereinigen, which takes the source id first. Each step runs only
			// while bRet holds.
			if (bRet) {
				changes.add(new IfcaData(ppv, DataState.New));
				changes.add(new IfcaData(data[1-seite].getSwg(), DataState.Updated));
				changes.add(new IfcaData(data[seite].getSwg(), DataState.Deleted));
			}
			if (bRet) {
				bRet = cm.signalwegVereinigen(data[1 - seite].getSwg().getId(), data[seite].getSwg().getId());
            }         
			if (bRet) {
				bRet = updatePoiBelegtInTreeAndRack(data[1 - seite].getPoi(), data[seite].getPoi());
            }
        }
		return bRet;
	}

	
	/**
	 * die beiden Signalwege unter einem Host-Signalweg vereinigen
	 * @param seite
	 * @param data
	 * @throws SQLException 
	 */
	private boolean connectByHostSwg(int seite, MuxTableData[] data) throws SQLException {
		// Loop index i is also a side, since data is indexed by side: each row's port gets its own
		// virtual Ppv to that side's host port, attached to the row's own signal path. Only after
		// both sides succeed are the two signal paths merged, source first, and the merged path
		// registered under the host signal path.
		boolean bRet = true;

		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		ConnectionMethods cm = ConnectionMethods.getInstance(db);
		MuxPatchMethods mpm = MuxPatchMethods.getInstance(db);
		String ppv_name = RES_VIRTUAL;

		for (int i = 0; bRet && i<2; i++) {
			PortInstance poi = data[i].getPoi();
			PortInstance poiH = ((MuxPatchData) patchData).getHostPoi(i);
			long ptId1 = getFirstPortType(poi).map(pt -> pt.getId()).orElse(0L);
			long ptId2 = getFirstPortType(poiH).map(pt -> pt.getId()).orElse(0L);
			long swgId = data[i].getSwg().getId();

            // The row state is set before the insert; a later failure is undone when executeAll
            // restores its snapshot.
            long ppvId = db.getPrimaryKey("PPV");
            data[i].setState(MuxTableData.MUXSTATE_LINKED|MuxTableData.MUXSTATE_HOST); // virtuell (1) und unter Host-Signalweg (8)
            
			if (bRet = ppvId>0) {
				Ppv ppv = new Ppv(ppvId, poi, poiH);
				ppv.setName(ppv_name);
				ppv.setPpvType(PpvType.Virtual);

				bRet = insertPPV(cm, ppv, ptId1, ptId2, 0);
				if (bRet)
					bRet = cm.insertSwgPpv(swgId, ppvId);
				if (bRet)
					bRet = updatePoiBelegtInTreeAndRack(poi, poiH);
				if (bRet) {
					data[i].setPpvV(ppv);
					changes.add(new IfcaData(ppv, DataState.New));
					changes.add(new IfcaData(((MuxPatchData) patchData).getSwgHost(), DataState.Updated));
					changes.add(new IfcaData(data[1-seite].getSwg(), DataState.Updated));
					changes.add(new IfcaData(data[seite].getSwg(), DataState.Deleted));
				}
			}
		}
		if (bRet) {
			bRet = cm.signalwegVereinigen(data[1 - seite].getSwg().getId(), data[seite].getSwg().getId());
			if (bRet)
				bRet = mpm.insertSwgSwg(((MuxPatchData) patchData).getSwgHost().getId(),
										   data[1 - seite].getSwg().getId());
		}
		return bRet;
	}

	/**
	 * 
	 * @param pois
	 * @param ppv
	 * @param start soll erster Aufruf für hier sein?
	 * @return
	 * @throws SQLException
	 */
	private boolean diconnectSimple(PortInstance[] pois, Ppv ppv, boolean start) throws SQLException {
		// SignalTrennen first splits the signal paths off a Ppv built from the existing id and the
		// two ports, filling changes, mux Ppvs and split data. Then the split signal paths and mux
		// patches are handled, the Ppv is deleted and both ports' occupancy is updated, each step
		// only after the previous one succeeded.
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		ConnectionMethods cm = ConnectionMethods.getInstance(db);

		Collection<Ppv> muxPpv = new ArrayList<>(2);
		Collection<SplitSignalPathData> sspData = new ArrayList<>(2);
		boolean bRet = signalTrennen.deleteSWGfromPPV(SwingUtilities.getWindowAncestor(this),
				patchData.isUniqueNameSwg(), new Ppv(ppv.getId(), pois[0], pois[1]), -1, start, 
				changes, muxPpv, sspData);
		if (bRet && ! sspData.isEmpty())
			bRet = signalTrennen.handleSplitSignalPath(sspData);
		if (bRet && ! muxPpv.isEmpty())
			bRet = signalTrennen.deleteMuxPatches(muxPpv);
		if (bRet)
			bRet = cm.deletePpvById(ppv.getId());

		if (bRet)
			changes.add(new IfcaData(ppv, DataState.Deleted));

		if (bRet)
			bRet = updatePoiBelegtInTreeAndRack(pois[0], pois[1]);
		
		return bRet;
	}

	
	/**
	 * 
	 * @param swg Signalweg unter dem MUX - Signalweg
	 * @param ppvs
	 * @param start soll erster Aufruf für hier sein?
	 * @return
	 * @throws SQLException
	 */
	private boolean diconnectFromHostSwg(SignalPath swg, PortInstance[] poisMux, PortInstance[] poisHost,
			Ppv[] ppvs, boolean start) throws SQLException {
		// The host signal-path id is read before delSwgSwg removes the link and is reported as
		// updated at the end. A temporary virtual Ppv between the two host ports carries the child
		// path so SignalTrennen can split it there, and that Ppv is deleted again afterwards.
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		ConnectionMethods cm = ConnectionMethods.getInstance(db);
		MuxPatchMethods mpm = MuxPatchMethods.getInstance(db);

		Collection<Ppv> muxPpv = new ArrayList<>(2);
		Collection<SplitSignalPathData> sspData = new ArrayList<>(2);
		long[] swgIdHost = new long[1];
		boolean bRet = ConnectionStatements.getSwgHostId(swg.getId(), swgIdHost);

		if (bRet)
			bRet = mpm.delSwgSwg(swg.getId());
		if (bRet) {
			long[] ptIds = new long[2];
			long ppvIdT = db.getPrimaryKey("PPV");

			for (int i = 0; i<2; i++) {
				ptIds[i] = getFirstPortType(poisHost[i]).map(pt -> pt.getId()).orElse(0L);
			}
			Ppv ppv = new Ppv(ppvIdT, poisHost[0], poisHost[1]);
			ppv.setName(RES_VIRTUAL);
			ppv.setPpvType(PpvType.Virtual);
			bRet = insertPPV(cm, ppv, ptIds[0], ptIds[1], 0);
			if (bRet)
				bRet = cm.insertSwgPpv(swg.getId(), ppvIdT);
			if (bRet)
				bRet = signalTrennen.deleteSWGfromPPV(SwingUtilities.getWindowAncestor(this),
						patchData.isUniqueNameSwg(), ppv, -1, start, changes, muxPpv, sspData);
			if (bRet && ! sspData.isEmpty())
				bRet = signalTrennen.handleSplitSignalPath(sspData);
			if (bRet && ! muxPpv.isEmpty())
				bRet = signalTrennen.deleteMuxPatches(muxPpv);
			if (bRet)
				bRet = cm.deletePpvById(ppvIdT);
			// For each side, the SWG_PPV rows and the virtual Ppv to the host are removed and the
			// port occupancy is updated. The loop stops at the first failure, and the host signal
			// path is fetched and reported once per side.
			for (int i = 0; bRet && i<2; i++) {
				bRet = cm.deleteSwgPpvByPpvId(ppvs[i].getId());
				if (bRet)
					bRet = cm.deletePpvById(ppvs[i].getId());
				if (bRet)
					bRet = updatePoiBelegtInTreeAndRack(poisMux[i], poisHost[i]);
				if (bRet) { // Signalweg nochmal senden
					SignalPathMethods com = SignalPathMethods.getInstance(db);
					changes.add(new IfcaData(com.getSignalPathFromSwgId(swgIdHost[0]), DataState.Updated));
					changes.add(new IfcaData(ppvs[i], DataState.Deleted));
				}
			}
		}
		return bRet;
	}

	/**
	 * Füllt die Tabelle einer Seite mit den Ports und ihren Signalwegen.
	 * 
	 * @param seite
	 * @throws InterruptedException
	 */
	@Override
	protected boolean updateModel(int seite)
			throws InterruptedException {
        final DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        SignalPathMethods cm = SignalPathMethods.getInstance(db);
        MuxPatchMethods mpm = MuxPatchMethods.getInstance(db);
        PatchMethods pm = PatchMethods.getInstance(db);
		int pAnz             = 0;
		long poi_id          = 0;
		anzSwg[seite]          = 0;   
        // The selection listener is detached while rows are added and attached again at the end,
        // so valueChanged does not run on a half-built table.
        table[seite].getSelectionModel().removeListSelectionListener(this);
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		Location location = patchData.getPoiLage(seite);
		PoiSortType order = patchData.getPoiSortType(seite);
		getPoiPatchSorter().setPoiSortType(order);
		// Keeps only ports at the side's location, or all ports when no location is set, sorted by
		// the side's sort type.
		PoiMux [] pmArray = getPoiList(seite).stream()
			    .filter(pc -> location==null || pc.getPoi().getLocation().equals(location))
				.sorted(getPoiPatchSorter())
				.toArray(PoiMux[]::new);
        for (PoiMux p : pmArray) {
            MuxTableData row [] = new MuxTableData[3];
			// The side's host port gets no row.
			if (!p.getPoi().equals(((MuxPatchData) patchData).getHostPoi(seite))) {
				ThreadUtil.checkCurrentThreadIsntInterrupted();
				String poi_name = p.getPoi().getName();
				String poi_name_h = "";
				if (p.getPoiH() != null)
					poi_name_h = p.getPoiH().getName();
				// A port without a Ppv gets one row with empty signal-path and paired-port cells
				// and is counted as a port.
				if (p.getPpv()==null) {// kein Signalweg
					row[0] = new MuxTableData(poi_name);
					row[1] = new MuxTableData("");
					row[2] = new MuxTableData("");
					model.addRow(row);
					pAnz++;
				} else {
					// Consecutive entries for the same port show its name only on the first row,
					// and pAnz counts the port once per run. Example: port A whose Ppv carries S1
					// and S2 adds rows "A"/S1 and ""/S2, giving pAnz 1 and anzSwg 2. A Ppv without
					// signal paths adds no row, although its port is counted.
					if (p.getPoi().getId() == poi_id) {
						poi_name = "";
				    } else {
				    	pAnz++;
				    }
					poi_id = p.getPoi().getId();

					// One row per signal path on the entry's Ppv, ordered by name.
					String sql = "select s.SWG_ID, SWG_BEZ from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sp"
	                           + " where PPV_ID=%d and sp.SWG_ID=s.SWG_ID order by SWG_BEZ";
					sql = String.format(sql, p.getPpv().getId());
					try (Statement s2 = db.createStatement();
	     						 ResultSet rs2 = s2.executeQuery(db.prepareSql(sql))) {
						if (rs2!=null) {            
				         	while (rs2.next()) {
				        		SignalPath swg = cm.getSignalPathFromSwgId(rs2.getLong(1)); 
				    			ThreadUtil.checkCurrentThreadIsntInterrupted();
								int swgState = MuxTableData.MUXSTATE_NONE;
								int allState = MuxTableData.MUXSTATE_NONE;
								// Column 1 bits are set as follows: LINKED when the signal path
								// has virtual Ppvs, HOST when it is a child of a host path, and
								// DISABLED when this port has a virtual Ppv on it and fails the
								// status check below. Through allState, DISABLED also reaches
								// columns 0 and 2.
								if (mpm.getCntVirtPpvAtSwg(swg.getId())>0)
									swgState = MuxTableData.MUXSTATE_LINKED;
								if (ConnectionStatements.getSwgSwgType(swg.getId()).equals(SwgSwgType.CHILD))
									swgState = swgState | MuxTableData.MUXSTATE_HOST;
								Ppv ppvV = mpm.getVirtPpvByPoiAndSwg(poi_id, swg.getId());
								if (ppvV!=null) {
									// nur wenn nicht LOCK_DISCONNECTION
									if (!pm.checkStatus(p.getPoi(), BaseStatus.LOCK_DISCONNECTION)) {
										swgState |= MuxTableData.MUXSTATE_DISABLED;
										allState = MuxTableData.MUXSTATE_DISABLED;
									}
								}
								row[0] = new MuxTableData(poi_name);
								row[0].setState(allState);
								row[1] = new MuxTableData(seite, swgState, swg, p.getPoi(), ppvV);
								row[2] = new MuxTableData(poi_name_h);
								row[2].setState(allState);
								model.addRow(row);
								anzSwg[seite]++;
	        				}
						}
					} catch (SQLException ex) {
						Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
					} 
				}
			}
        }
        // Headers show the port count and then 0 selected out of the signal-path total.
        String title = headers1[0] + ": " + pAnz;
		table[seite].getColumnModel().getColumn(0).setHeaderValue(title);
        title = headers1[1] + ": 0/" + anzSwg[seite];
		table[seite].getColumnModel().getColumn(1).setHeaderValue(title);
		this.revalidate();
		this.repaint();
        table[seite].getSelectionModel().addListSelectionListener(this);
		return true;
	} // updateModel	

	
    @Override
	public void valueChanged(ListSelectionEvent e) {
        // The side is found by comparing the event source with the right table's selection model,
        // so any other source counts as side 0. Selected rows with a signal path are counted for
        // the selected/total header, and info is enabled when a selected row has a virtual Ppv or
        // a pending link.
        if (! e.getValueIsAdjusting()) {
    		int      selSwg         = 0;
    		int		seite = 0;
    		Object src = e.getSource();
            DefaultListSelectionModel lsm = (DefaultListSelectionModel) table[1].getSelectionModel();
            if (src.equals(lsm))
            	seite = 1;            		            	
            final DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
            final int[] selection = this.table[seite].getSelectedRows();
            boolean enableInfo = false;
            for (int i = 0; i<selection.length; i++) {
                MuxTableData data = (MuxTableData) model.getValueAt(
                		this.table[seite].convertRowIndexToModel(selection[i]),1);
                if (data!=null) {
                	if (data.getSwg()!=null)
                		selSwg++;
                	if (data.getPpvV()!=null || data.getSwgNew()!=null) {
			            enableInfo = true;
                	}
            	}
            }
            cmdInfo[seite].setEnabled(enableInfo);
			String title = headers1[1] + ": " + selSwg + "/" + anzSwg[seite];
			table[seite].getColumnModel().getColumn(1).setHeaderValue(title);
			revalidate();
			repaint();
        }
    }

	@Override
	protected void portlistFill(int seite, List<PortInstance> list, boolean fill) throws InterruptedException {
		// Builds one EinbauData per instance in the side's kti list: a top-level instance is
		// placed at the origin, and any other instance is taken from getRackEinbau with the rack
		// root's EinbauData.
		clearModel(table[seite]);
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		final Instance ktiRoot = patchData.getKtiRack(seite);
		if (fill && Objects.nonNull(ktiRoot)) {
			List<EinbauData> ebList = new ArrayList<>(2);
			EinbauData einbau = new EinbauData(new Point2D.Double(0,0), 0, 0, ktiRoot);
			for (Instance inst : patchData.getKtiList(seite)) {
				Instance root = ConnectionUtil.getRootInstance(inst);
				EinbauData e1;
				if (inst.equals(root)) {
					e1 = new EinbauData(new Point2D.Double(0,0), 0, 0, inst);
				} else {
					e1 = getRackEinbau(einbau, inst);
				}
				ebList.add(e1);
			}
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			getPoiList(seite).clear();
			
			// Ports4Kti fills the poi list, updatePorts4Kti filters and expands it, and
			// updateModelThread builds the rows; the interruption checks between these stages let
			// a cancelled fill stop early.
			Ports4Kti(ebList, list, getPoiList(seite));
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			updatePorts4Kti(seite);			
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			updateModelThread(seite);			
		}
	}
	
	/**
	 * Returns the port's first port type, or empty; callers turn empty into type id 0.
	 */
	private Optional<PortType> getFirstPortType(PortInstance poi) {
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		return PatchMethods.getInstance(db).getPortTypes(poi).stream().findFirst();
	}
	
	/**
	 * Turns an SQLException into false after logging, so callers can chain it with the boolean
	 * results of the other steps; every caller here passes 0 as prId.
	 */
	private boolean insertPPV(ConnectionMethods cm, Ppv ppv, long ptId1,  long ptId2, long prId) {
		boolean bRet = true;
		try {
			cm.insertPpv(ppv, ptId1, ptId2, prId);
		} catch (SQLException ex) {					
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * Applies the same conversion to the occupancy update of both ports, passing null as its third
	 * argument.
	 */
	private boolean updatePoiBelegtInTreeAndRack(PortInstance poi1, PortInstance poi2) {
		boolean bRet = true;
		try {
			UpdatePoi.updatePoiBelegtInTreeAndRack(poi1, poi2, null);
		} catch (SQLException ex) {
			bRet = false;
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return bRet;
	}

	/**
	 * Shift right moves from side 0 to side 1 and so calls doShift(0); shift left calls
	 * doShift(1).
	 */
	class ShiftHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if (o.equals(cmdShiftRight)) {
				doShift(0);
			} else if (o.equals(cmdShiftLeft)) {
				doShift(1);
			} else if (o.equals(cmdMinus)) {
				doMinus();
			}
		}
	}

	/**
	 * Draws MuxTableData cells with state icons and side colors; any other value keeps the default
	 * look.
	 */
	protected class ColumnTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = -8223807283360365951L;

		private final transient ConnectionSupport connectionSupport = ConnectionModule.getInstance()
				.getConnectionSupport();
		private final transient Icon dummy      = connectionSupport.getIcon(KEY_DUMMYTAB_ICON, ImgSize.SMALL.getSize());
		private final transient Icon right      = connectionSupport.getIcon(KEY_RIGHTTAB_ICON, ImgSize.SMALL.getSize());
		private final transient Icon left       = connectionSupport.getIcon(KEY_LEFTTAB_ICON, ImgSize.SMALL.getSize());
		private final transient Icon link       = connectionSupport.getIcon(KEY_LINKTAB_ICON, ImgSize.SMALL.getSize());
		private final transient Icon linkhost   = connectionSupport.getIcon(KEY_LINKHOSTTAB_ICON, ImgSize.SMALL.getSize());
		private final transient Icon unlink     = connectionSupport.getIcon(KEY_UNLINKTAB_ICON, ImgSize.SMALL.getSize());
		private final transient Icon unlinkhost = connectionSupport.getIcon(KEY_UNLINKHOSTTAB_ICON, ImgSize.SMALL.getSize());
		/**
		 * cLeft colors side 0 text and cRight colors side 1 text; on a pending-link row the colors
		 * are swapped, so the row shows the color of the side the link came from. cBackSel is the
		 * selected background.
		 */
		private final Color cLeft    = Color.BLUE;
		private final Color cRight   = new Color(255, 69, 0);
		private final Color cBackSel = new Color(215, 240, 250);

		public ColumnTableCellRenderer(int side) {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof MuxTableData) {
				Color color = Color.BLACK;
				MuxTableData mux = (MuxTableData) value;
				// A linked row with a virtual Ppv shows unlink or unlinkhost when marked for
				// unlink, and linkhost or link otherwise, chosen by the HOST bit; a linked row
				// without a virtual Ppv keeps the dummy icon. Example: LINKED|HOST with a virtual
				// Ppv and no unlink mark gives linkhost.
				if (column==1) {
					Icon icon = dummy;
					if ((mux.getState() & MuxTableData.MUXSTATE_LINKED)==MuxTableData.MUXSTATE_LINKED) {
						if (mux.getPpvV()!=null) {
							if ((mux.getState() & MuxTableData.MUXSTATE_UNLINK)==MuxTableData.MUXSTATE_UNLINK) {
								if ((mux.getState() & MuxTableData.MUXSTATE_HOST)==MuxTableData.MUXSTATE_HOST)
									icon = unlinkhost;
								else
									icon = unlink;
							} else if ((mux.getState() & MuxTableData.MUXSTATE_HOST)==MuxTableData.MUXSTATE_HOST) {
								icon = linkhost;
							} else {
								icon = link;
							}
						}
					} else if ((mux.getState() & MuxTableData.MUXSTATE_LINK)==MuxTableData.MUXSTATE_LINK) {
						if (mux.getSide()==0) {
							icon = left;
							color = cRight;
						} else {
							icon = right;
							color = cLeft;
						}
					} else if (mux.getSide()==0) {
						color = cLeft;
					} else {
						color = cRight;
					}
					setIcon(icon);
				} else {
					setIcon(null);
				}
				// The background is set on every call because the one renderer component is reused
				// for every cell.
				if (!isSelected)
					setBackground(Color.WHITE);
				else
					setBackground(cBackSel);
				setForeground(color);
				// Bit 16: Trennen gesperrt
				boolean enabled = (mux.getState() & MuxTableData.MUXSTATE_DISABLED)!=MuxTableData.MUXSTATE_DISABLED;
				setEnabled(enabled);
				// A disabled cell also drops its focus border.
				if (!enabled)
					setBorder(noFocusBorder);
			}
			return this;
		}

		/**
		 * Falls back to the cell text when no tooltip is set, and to null for blank text so that
		 * no empty tooltip appears.
		 */
		@Override
		public String getToolTipText() {
			return Optional.ofNullable(super.getToolTipText())
					.orElseGet(() -> Optional.ofNullable(getText())
							.filter(text -> text.trim().length()>0)
							.orElse(null));
		}
	}
}
