/*
 * Shows two port tables side by side, left for side 0 and right for side 1, and turns the user's
 * row selections into the patch selection held in the shared PatchData. A fill runs in stages:
 * portlistFill builds placement data and the PoiPatch list for a side, marks occupancy and signal
 * paths, then updateModel filters by location, sorts and writes the rows. Each table has two
 * columns: the port entry sits in column 1-seite and its signal path list in column seite, so the
 * port columns face each other. Selecting rows on one side disables and deselects the same ports
 * on the other side, then initPorts checks the selection and reports it. A cable type change
 * switches the left table between single selection and its default mode.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.EnableFlag;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.modules.connections.patch.view.AbstractPortTables;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Panel holding both port tables; the inherited table array and per-side lists are always indexed
 * by side, 0 for left and 1 for right.
 */
public class Porttables extends AbstractPortTables<PoiPatch> {

	/** class serial ID */
	private static final long serialVersionUID = -5945106491840755439L;

	/** icon-key */
	public final static String KEY_SWGINFO_ICON = "Porttables.SwgInfoIcon";

	/** icon-key */
	public final static String KEY_ALL_ICON = "Porttables.AllIcon";
	/**
	 * Icon key the cell renderer uses for signal path cells whose list is not empty.
	 */
	public final static String KEY_SIGNALPATH_ICON = "Porttables.SIgnalpathIcon";

	/** internal constants ========================= */
	protected static final ResourceBundle LOC_RES = ResourceBundle
			.getBundle(FileUtil.getPackagePath(PatchAs.class.getName()) + "/patchas");

	/**
	 * Header prefix; headers read "PORTS: selected/total".
	 */
	private static final String PORTS = LOC_RES.getString("b897a6a5-84f3-4f53-a23c-fe42cfdb80c5");

	/*
	 * Connection action for show signal path
	 */
	private final RibbonAction[] cmdSwgInfo = new RibbonAction[2];
	/**
	 * Like cmdSwgInfo, one action per side stored at index seite; cableTypeChanged enables or
	 * disables cmdAllPorts[0].
	 */
	private final RibbonAction[] cmdAllPorts = new RibbonAction[2];

	/** Protokollliste */
	private final List<Protocol> prList = new ArrayList<>(2);

	/** CONSTRUCTOR **************************************** */
	/**
	 * Constructor
	 * 
	 * @param patchData patch data
	 */
	public Porttables(PatchData patchData) {
		// No optional argument is passed to the base table panel.
		super(patchData, Optional.empty());
		// Registered before init so that cable type changes reach cableTypeChanged.
		patchData.addPropertyChangeListener(new PropertyChangeHandler());
		init();

		// Read after init, because the tables only exist once createTable has run;
		// cableTypeChanged restores this mode when leaving 1:n mode.
		defaultSelectionMode = table[0].getSelectionModel().getSelectionMode();

	}

	/**
	 * Entry point for refreshing both tables after connections were made or deleted.
	 */
	public void update() {
		updatePortTables();
	}

	@Override
	protected PoiPatch getNewInstance(PortInstance p) {
		return new PoiPatch(p);
	}

	@Override
	protected PoiPatch getNewInstance(PoiConnect pp) {
		return new PoiPatch(pp);
	}

	@Override
	protected PatchDataListener createPatchDataListener() {
		// Forwards clear requests to the side's table and fill requests to fillPortlist with
		// filling switched on.
		return new PatchDataAdapter() {

			@Override
			public void clearPortlist(int seite) {
				clearModel(table[seite]);
			}

			@Override
			public void fillPortlist(int seite, List<PortInstance> list) {
				Porttables.this.fillPortlist(seite, list, true);
			}
		};
	}

	/**
	 * init UI components
	 */
	private void init() {
		// One row of two cells with a 30 px gap; the left panel is added first, so side 0 is on
		// the left.
		setLayout(new GridLayout(1, 2, 30, 0));
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

		JPanel portLeftPanel = new JPanel(); // Inhalt links
		portLeftPanel.setLayout(new BorderLayout());
		Class<?> clazz = ColumnTableCellRenderer.class;
		Class<?> clazp = Porttables.class;

		portLeftPanel.add(getRibbonBand(0), BorderLayout.NORTH);
		portLeftPanel.add(createTable(0, clazp, clazz, 250, 100), BorderLayout.CENTER);

		add(portLeftPanel);

		JPanel portRightPanel = new JPanel(); // Inhalt rechts
		portRightPanel.setLayout(new BorderLayout());
		portRightPanel.add(getRibbonBand(1), BorderLayout.NORTH);
		portRightPanel.add(createTable(1, clazp, clazz, 250, 100), BorderLayout.CENTER);
		add(portRightPanel);
	}

	@Override
	protected void add2RibbonBand(RibbonBand rb, int seite) {
		// Adds two icon-only buttons, signal path info and select all, to the band of one side;
		// their handlers keep the side index.
		final ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();

		rb.addSeparator();

		// Signalweg-Info
		final String info_swg_tt = LOC_RES.getString("8b43fc69-2bdc-43f8-a600-12fd7815cfa8");

		// The action gets a small and a large icon plus a tooltip; the button below shows no text.
		this.cmdSwgInfo[seite] = new RibbonAction("SignalwegInfo", connSupp.getIcon(KEY_SWGINFO_ICON, ImgSize.SMALL.getSize()),
				connSupp.getIcon(KEY_SWGINFO_ICON, ImgSize.LARGE.getSize()), info_swg_tt);

		// Hook up an event handler.
		this.cmdSwgInfo[seite].addActionListener(new SignalwegHandler(seite));

		RibbonButton btn = new RibbonButton(this.cmdSwgInfo[seite]);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

		rb.add(btn);

		// select all free Ports
		final String selectall_tt = LOC_RES.getString("23e91a4a-b33f-48c2-86f6-eed007d0b4f2");

		this.cmdAllPorts[seite] = new RibbonAction("SelectAll", connSupp.getIcon(KEY_ALL_ICON, ImgSize.SMALL.getSize()),
				connSupp.getIcon(KEY_ALL_ICON, ImgSize.LARGE.getSize()), selectall_tt);

		// Hook up an event handler.
		this.cmdAllPorts[seite].addActionListener(new PortSelectionHandler(seite));

		btn = new RibbonButton(this.cmdAllPorts[seite]);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

		rb.add(btn);

	}

	/**
	 * Deliberately empty; the tables are cleared through clearModel instead.
	 */
	@Override
	public void clearPortList() {
	}

	@Override
	protected void showSignals(int seite) {

		// Signal path info is only shown when exactly one row is selected.
		if (table[seite].getSelectedRowCount() == 1) {
			int row = table[seite].getSelectedRow();

			if (row >= 0) {
				// The signal path list sits in column seite; the view row is converted to a model
				// index because the view may be sorted.
				@SuppressWarnings("unchecked")
				List<SignalPath> swgList = (List<SignalPath>) table[seite].getModel().getValueAt(table[seite].convertRowIndexToModel(row), seite);

				// A null or empty list opens nothing.
				if ((swgList != null) && (swgList.size() > 0)) {
					ConnectionModule.getInstance().getConnectionSupport().signalwegInfo(swgList);
				}
			}
		}
	}

	/**
	 * Builds the signal path cell text: the first path's name, followed by ",..." if there are
	 * more. For paths A, B and C this gives "A,..."; a null or empty list gives a single space.
	 */
	private String buildSwgBez(List<SignalPath> swgList) {
		String swgBez = " ";

		if (swgList != null) {
			StringBuffer sbName = null;

			for (SignalPath swg : swgList) {

				if (sbName != null) {
					sbName.append(",...");
					break;
				}
				sbName = new StringBuffer(swg.getName());
			}

			if (sbName != null) {
				swgBez = sbName.toString();
			}

			return swgBez;
		}

		return swgBez;
	}

	/**
	 * fill table with ports of the rack
	 * 
	 * @param seite side left (0) or right (1)
	 * @param list  PortInstances for the rack
	 * @param fill  true, if the table should be filled
	 * @throws InterruptedException
	 */
	@Override
	protected void portlistFill(int seite, List<PortInstance> list, boolean fill) throws InterruptedException {
		// The table is emptied first; the interruption checks between the steps below let an
		// interrupted fill stop before it reaches the model.
		clearModel(table[seite]);
		ThreadUtil.checkCurrentThreadIsntInterrupted();

		if (fill) {
			List<EinbauData> ebList = new ArrayList<>(2);
			// Start value at the origin for the side's rack; each getRackEinbau call starts from
			// the previous result, so the order of getKtiList decides each placement.
			EinbauData einbau = new EinbauData(new Point2D.Double(0.0, 0.0), 0.0, 0.0, patchData.getKtiRack(seite));

			for (Instance inst : patchData.getKtiList(seite)) {
				einbau = getRackEinbau(einbau, inst);
				ebList.add(einbau);
			}
			ThreadUtil.checkCurrentThreadIsntInterrupted();

			// Liste leeren
			getPoiList(seite).stream().forEach(pc -> pc.getSwgList().clear());
			// Each old entry's signal path list is cleared before the list itself is dropped and
			// rebuilt from the placements.
			getPoiList(seite).clear();
			Ports4Kti(ebList, list, getPoiList(seite));

			ThreadUtil.checkCurrentThreadIsntInterrupted();
			// Occupancy is set before signal paths are read, and both are needed before the rows
			// are built.
			setPoiBelegt(getPoiList(seite)); // mit Belegung

			ThreadUtil.checkCurrentThreadIsntInterrupted();
			getSwg4PoiConnect(getPoiList(seite));

			ThreadUtil.checkCurrentThreadIsntInterrupted();
			updateModelThread(seite);
		}
	}

	@Override
	protected synchronized boolean updateModel(int seite) throws InterruptedException {

		// Synchronized so that concurrent rebuilds of the model do not interleave.
		final DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
		// Any earlier selection for this side is dropped, because the rows are about to be
		// replaced.
		patchData.setPoiListSelected(new ArrayList<>(2), seite);

		// Removed while rows change so the rebuild does not trigger valueChanged and initPorts;
		// added again once the model is complete.
		table[seite].getSelectionModel().removeListSelectionListener(this);

		ThreadUtil.checkCurrentThreadIsntInterrupted();
		// Filter der Tabellenzeilen nach Standort
		Location location = patchData.getPoiLage(seite);
		PoiSortType order = patchData.getPoiSortType(seite);
		// The sorter is shared by both sides, so its sort type must be set for this side right
		// before sorting.
		getPoiPatchSorter().setPoiSortType(order);

		// A null location keeps all ports; otherwise only ports at that location remain, in sorter
		// order.
		final PoiPatch[] pcArray = getPoiList(seite).stream()
				.filter(pc -> ((location == null) || pc.getPoi().getLocation().equals(location))).sorted(getPoiPatchSorter())
				.toArray(PoiPatch[]::new);

		// Protokolle leeren
		if (seite == 0) {
			// Only side 0 starts a fresh protocol list; a side 1 rebuild appends its protocols to
			// what the list already holds.
			prList.clear();
		}

		PatchUtil.clearModel(table[seite]);

		for (PoiPatch p : pcArray) {

			// checkPoiBelegt decides from occupancy and patch data whether the port gets a row at
			// all.
			boolean addRow = checkPoiBelegt(seite, p, patchData);

			// A port already selected in the other table is shown disabled here.
			if (addRow) {
				// Flag für enabled
				boolean enabled = !isRowSelected(p.getPoi().getId(), 1 - seite, seite);

				// Protokoll der Ports sammeln
				Port port = p.getPoi().getPort();

				if (port != null) {
					// Each protocol is added once, in first-seen order.
					port.getProtocols().stream().filter(protocol -> !prList.contains(protocol))
							.forEachOrdered(protocol -> prList.add(protocol));
				}
				ThreadUtil.checkCurrentThreadIsntInterrupted();

				Object[] row = new Object[2];
				p.setEnabled(enabled);

				// The end port lookup runs once per entry; afterwards the entry is marked valid so
				// later rebuilds skip it.
				if (!p.isValid()) {
					// Portverbindungen prüfen
					ConnectionUtil.getEndPort(p);
					p.setValid(true);
				}
				// Left rows are [paths, port] and right rows are [port, paths].
				row[1 - seite] = p;
				row[seite] = p.getSwgList();
				model.addRow(row);
			}
		}

		int portCount = model.getRowCount();
		// The count of selected ports starts at 0 because the selection was just reset.
		String title = PORTS + ": 0/" + portCount;
		table[seite].getColumnModel().getColumn(1 - seite).setHeaderValue(title);

		revalidate();
		repaint();

		table[seite].getSelectionModel().addListSelectionListener(this);

		// Re-enables every port in the other table, since no port on this side is selected any
		// more.
		unlockModel(1 - seite);

		// Liste mit verschiedenen Protokollen an den Dialog senden
		patchData.fireProtocolsChanged(prList);

		return true;
	}

	/**
	 * update port tables after connecting or deleting connections
	 */
	private void updatePortTables() {

		// Portbelegung korrigieren
		for (int seite = 0; seite < 2; seite++) {
			// Occupancy of both sides is refreshed before either table changes, since removals on
			// one side depend on the other.
			setPoiBelegt(getPoiList(seite));
		}

		for (int seite = 0; seite < 2; seite++) {
			getSwg4PoiConnect(getPoiList(seite));
			DefaultTableModel model = (DefaultTableModel) table[seite].getModel();

			int portCount = model.getRowCount();

			int[] selectedRows = table[seite].getSelectedRows();

			table[seite].getSelectionModel().removeListSelectionListener(this);

			// Rows are visited from last to first so removing one does not shift the selected rows
			// still to come; with rows 2 and 5 selected, 5 goes first.
			for (int j = selectedRows.length - 1; j >= 0; j--) { // Reihen in umgekehrter Reihenfolge löschen

				PoiPatch pc = (PoiPatch) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[j]), 1 - seite);
				long poiId = pc.getPoi().getId();
				Instance parent = pc.getPoi().getParentInstance();
				// Looks up the model row holding this port id in the port column.
				int index = getModelIndex(1 - seite, poiId, model);

				if (index >= 0) { // Index gefunden, also Verbindung zur anderen Seite auch löschen

					// On a removal the visible count drops by one; a kept row gets its signal
					// paths and end port refreshed instead.
					if (removePortInModel(index, 1 - seite, table[seite], seite, true)) {
						portCount--;
					}
					else {
						ConnectionUtil.getSwg4PoiConnect(pc);
						ConnectionUtil.getEndPort(pc);
					}

					/*
					 * Spezialfall für die rechte Portliste bei 1 - n Belegung, bei :n" liegt die KTI links
					 */
					if (patchData.getKtiList(1 - seite).contains(parent)) { // KTI liegt auf der anderen (rechten Seite)

						// Eintrag in rechter Portliste suchen und löschen
						DefaultTableModel model2 = (DefaultTableModel) table[1 - seite].getModel();
						// In the 1:n case the same port also has a row in the other table; that
						// row is removed too, with that table's listener detached meanwhile.
						table[1 - seite].getSelectionModel().removeListSelectionListener(this);

						index = getModelIndex(seite, poiId, model2);

						if (index >= 0) {
							removePortInModel(index, seite, table[1 - seite], 1 - seite, false);
						}
						table[1 - seite].getSelectionModel().addListSelectionListener(this);
					}
				}
			}

			String title = PORTS + ": 0/" + portCount;
			table[seite].getColumnModel().getColumn(1 - seite).setHeaderValue(title);

			revalidate();
			repaint();

			table[seite].getSelectionModel().addListSelectionListener(this);

			// Re-sends the remaining selection of this side to the patch data.
			initPorts(seite);
		}
	}

	/*
	 * Ausgewählte Ports der Seite übernehmen und die Patchgruppe prüfen :param seite <0 links, 1 rechts>
	 */

	@Override
	protected void initPorts(int seite) {

		// bContinue chains the checks below: 1:n check, both sides selected, patch group; any
		// failure skips every later step.
		boolean bContinue = true;
		boolean b1nChecked = false;

		/* Vorherige Listen-Leeren */
		patchData.getFreeKKP().clear();

		// Collects the selected ports that are allowed to be patched.
		List<PoiPatch> poiList = new ArrayList<>(2);
		DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
		int[] selectedRows = table[seite].getSelectedRows();

		for (int row = 0; bContinue && (row < selectedRows.length); row++) {

			// In 1:n mode check1n runs once, on the first selected row; if it fails, the loop
			// stops and this side's selection is cleared. With no selected rows it does not run.
			if (!b1nChecked && patchData.getConnType().equals(ConnType.T1N)) {
				bContinue = check1n(table[0], 1);
				b1nChecked = true;
			}

			if (bContinue) {
				// Wert aus model holen
				PoiPatch pp = (PoiPatch) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[row]), 1 - seite);
				if (pp != null) {
					int belegt = pp.getBelegt().getCode();
					boolean isEnabled = pp.isEnabled();

					// A port counts if enabled and its occupancy code is below 2, or, on the left
					// side after a passed 1:n check, with any code. A code-2 port is thus rejected
					// on the right but accepted on the left in 1:n mode.
					if (((belegt < 2) || ((seite == 0) && b1nChecked)) && isEnabled) {
						poiList.add(pp);
					}
				}
			}
		}

		if (bContinue) {
			patchData.setPoiListSelected(poiList, seite);
		}
		else {
			patchData.setPoiListSelected(new ArrayList<>(2), seite);
		}

		if (bContinue) {
			// Further checks only make sense with rows selected on both sides.
			bContinue = (table[0].getSelectedRowCount() > 0) && (table[1].getSelectedRowCount() > 0);
		}

		if (bContinue) {
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			PatchMethods pm = PatchMethods.getInstance(db);
			// The two racks must belong to a valid patch group; otherwise an error dialog appears
			// and nothing is reported.
			bContinue = pm.checkPatchGroup(patchData.getKtiRack(0).getId(), patchData.getKtiRack(1).getId());

			if (!bContinue) {
				JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), LOC_RES.getString("8ff88de4-3805-44ad-93ee-8b7182b363ef"),
						LOC_RES.getString("d9300121-66be-4068-8703-75f826c558ff"), JOptionPane.ERROR_MESSAGE);
			}
		}

		if (bContinue) {
			// Listeners hear of the new selection only after every check passed.
			patchData.firePoiListChanged(seite);
		}
	}

	// Einlageplatz-Spalte muss nicht in Anzeige
	@Override
	protected boolean isExpanded(int seite) {
		// The placement slot column is never shown.
		return false;
	}

	/**
	 * get the state of enabled flag from PortInstance
	 * 
	 * @param table JTable
	 * @param row   row index
	 * @return enabled flag
	 */
	private boolean isEnabled(JTable table, int row) {
		// Scans the row's cells for the first EnableFlag; a row index beyond the row count, or no
		// flag, counts as enabled.
		boolean enabled = true;

		if (table.getRowCount() > row) {
			for (int i = 0; i < table.getColumnCount(); i++) {
				Object obj = table.getValueAt(row, i);

				if (obj instanceof EnableFlag) {
					enabled = ((EnableFlag) obj).isEnabled();
					break;
				}
			}
		}

		return enabled;
	}

	/**
	 * unlock model
	 * 
	 * @param seite side left (0) or right (1)
	 */
	private void unlockModel(int seite) {

		// Sets every port entry in this table's port column back to enabled.
		DefaultTableModel model = (DefaultTableModel) table[seite].getModel();

		for (int row = 0; row < model.getRowCount(); row++) {
			Object o = model.getValueAt(row, 1 - seite);

			if (o instanceof EnableFlag) {
				((EnableFlag) o).setEnabled(true);
			}
		}
	}

	/**
	 * Cable selection changed
	 */
	private void cableTypeChanged() {
		// In 1:n mode the left table allows one row and select-all is disabled; otherwise the mode
		// from construction time is restored. The left table is then rebuilt.
		int selectionMode = (patchData.getConnType().equals(ConnType.T1N)) ? ListSelectionModel.SINGLE_SELECTION : defaultSelectionMode;
		table[0].getSelectionModel().setSelectionMode(selectionMode);
		cmdAllPorts[0].setEnabled(selectionMode == defaultSelectionMode);

		clearModel(table[0]);
		updateModelThread(0);
	}

	/**
	 * Refills the side's table with the ports of the newly selected rack.
	 */
	protected void rackSelectionChanged(int seite, Instance inst, List<PortInstance> poiIds) {
		fillPortlist(seite, poiIds, true);
	}

	/**
	 * handle table selection changes
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {

		// Events are ignored while the selection is still adjusting; the loop finds which table
		// fired and handles only that one.
		if (!e.getValueIsAdjusting()) {

			for (int seite = 0; seite < 2; seite++) {
				Object src = e.getSource();
				DefaultListSelectionModel lsm = (DefaultListSelectionModel) table[seite].getSelectionModel();

				if (src.equals(lsm)) {
					DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
					// Enablen/Deaktivieren der Signalweginfo
					int sCount = table[seite].getSelectedRowCount();
					boolean enableSwgInfo = (sCount == 1);

					if (enableSwgInfo) {
						int row = table[seite].getSelectedRow();
						// Assignment inside the condition: a negative row turns the signal path
						// info off.
						if (enableSwgInfo = (row >= 0)) {
							@SuppressWarnings("unchecked")
							List<SignalPath> swgList = (List<SignalPath>) model.getValueAt(table[seite].convertRowIndexToModel(row), seite);
							enableSwgInfo = isEnabled(table[seite], table[seite].convertRowIndexToModel(row));
							if (enableSwgInfo) {
								// Enabled only if the row has at least one signal path.
								enableSwgInfo = (swgList.size() > 0);
							}
						}
					}

					cmdSwgInfo[seite].setEnabled(enableSwgInfo);

					// Detached so that deselecting rows in the other table below does not call
					// back into this method.
					table[1 - seite].getSelectionModel().removeListSelectionListener(this);

					sCount = 0;
					int[] selectedRows = table[seite].getSelectedRows();
					// For each row, sCount counts only enabled selected rows; the same port id in
					// the other table is deselected and disabled while selected here and
					// re-enabled once unselected. Selecting port 7 on the left thus greys out port
					// 7 on the right.
					for (int row = 0; row < model.getRowCount(); row++) {

						boolean isSelected = false;
						boolean isEnabled = true;
						long poiId = 0;
						PoiPatch pc = (PoiPatch) model.getValueAt(row, 1 - seite);

						if (pc != null) {
							isEnabled = pc.isEnabled();
							poiId = pc.getPoi().getId();
						}

						for (int sRow = 0; sRow < selectedRows.length; sRow++) {

							if (row == table[seite].convertRowIndexToModel(selectedRows[sRow])) {
								isSelected = true;
								if (isEnabled) {
									sCount++;
								} // zählen
								break;
							}
						}

						if (isEnabled) { // enabled-Flag setzen/löschen

							DefaultTableModel model2 = (DefaultTableModel) table[1 - seite].getModel();
							for (int row2 = 0; row2 < model2.getRowCount(); row2++) {
								pc = (PoiPatch) model2.getValueAt(row2, seite);
								if (pc != null) {
									if (poiId == pc.getPoi().getId()) {
										if (table[1 - seite].isRowSelected(row2)) {
											DefaultListSelectionModel dlsm = (DefaultListSelectionModel) table[1 - seite].getSelectionModel();
											dlsm.removeSelectionInterval(row2, row2);
										}
										pc.setEnabled(!isSelected);
										break;
									}
								}
							}
						}
					}

					table[1 - seite].getSelectionModel().addListSelectionListener(this);

					// Header shows enabled selected rows over all rows, for example "PORTS: 2/10".
					String title = PORTS + ": " + sCount + "/" + model.getRowCount();
					table[seite].getColumnModel().getColumn(1 - seite).setHeaderValue(title);

					revalidate();
					repaint();

					initPorts(seite);
					break;
				}
			}
		}
	}

	/**
	 * property change handler
	 */
	class PropertyChangeHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String key = evt.getPropertyName();

			// Reacts only to cable type changes that have a previous value, so the first
			// assignment does not rebuild the table.
			if ((key != null) && key.equalsIgnoreCase("KEY_CABLE_TYPE") && (evt.getOldValue() != null)) {
				cableTypeChanged();
			}
		}
	} // end class PropertyChangeHandler

	/**
	 * signalpath handler
	 */
	class SignalwegHandler implements ActionListener {
		/**
		 * Side whose signal path info this handler opens.
		 */
		int seite;

		public SignalwegHandler(int seite) {
			this.seite = seite;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			showSignals(seite);
		}
	} // end class SignalwegHandler

	/**
	 * port selection handler
	 */
	class PortSelectionHandler implements ActionListener {
		/**
		 * Side whose ports selectAll acts on.
		 */
		int seite;

		public PortSelectionHandler(int seite) {
			this.seite = seite;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			selectAll(seite);
		}
	} // end class PortSelectionHandler

	/**
	 * TableCellRenderer
	 */
	protected class ColumnTableCellRenderer extends DefaultTableCellRenderer {

		/** class serial ID */
		private static final long serialVersionUID = -4768018176953792347L;

		/**
		 * Transient because the support object and icons are looked up again rather than
		 * serialized.
		 */
		private transient final ConnectionSupport connectionSupport = ConnectionModule.getInstance().getConnectionSupport();

		/** Signalwegicon */
		private transient final Icon swgIcon = connectionSupport.getIcon(KEY_SIGNALPATH_ICON, ImgSize.SMALL.getSize());
		private Color backgroundColor;

		/**
		 * The side argument is not used; the renderer decides by the cell value's type.
		 */
		public ColumnTableCellRenderer(int side) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// The superclass sets default colors, border and text, which the branches below
			// override.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			Icon icon = null;
			Color fg = super.getForeground();
			boolean enabled = true;

			// Port cells get an occupancy icon and cyan shades, light when unselected; the shade
			// is darkened when the look and feel uses a white foreground.
			if (value instanceof PoiPatch) {
				PoiPatch pc = (PoiPatch) value;

				enabled = pc.isEnabled();
				icon = connectionSupport.getIcon(pc.getPoi().getPortOccupy(), ImgSize.SMALL.getSize());

				if (isSelected) {
					backgroundColor = Color.CYAN;
				} else {
					backgroundColor = new Color(200, 255, 255);
				}

				if (fg.equals(Color.WHITE)) {
					backgroundColor = backgroundColor.darker();
				}
				setBackground(backgroundColor);
				setText(pc.getPoi().getName()); // PortBezeichnung

			} else if (value instanceof List) {

				// A non-empty signal path list shows its abbreviated name, the path icon and the
				// row's enabled state; an empty list shows no text.
				if (!((List<SignalPath>) value).isEmpty()) {
					Object obj = ((List<SignalPath>) value).get(0);

					if (obj instanceof SignalPath) {
						List<SignalPath> swgList = (List<SignalPath>) value;
						enabled = Porttables.this.isEnabled(table, row);
						setText(buildSwgBez(swgList));

						if (!swgList.isEmpty()) {
							icon = swgIcon;
						}
					}
				} else {
					setText("");
				}
			}

			setIcon(icon);
			setEnabled(enabled);

			// Disabled cells never show the focus border.
			if (!enabled) {
				setBorder(noFocusBorder);
			}

			return this;
		}

		@Override
		public String getToolTipText() {
			// Without an explicit tooltip the cell text is used, unless it is blank, in which case
			// no tooltip is shown.
			return Optional.ofNullable(super.getToolTipText())
					.orElseGet(() -> Optional.ofNullable(getText())
							.filter(text -> text.trim().length() > 0)
							.orElse(null));
		}
	}

}
