package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCableOptions;
import de.daldavik.infocable.modules.connections.connect.util.CableNameHandler;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.CableNameType;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.KKabel;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point3d;

/**
 * Anzeige und Auswahl eines Verbindungskabels.<br>
 * <b>Aufgaben:</b><br> - Ermittlung der KKabel und deren Kabeltypen
 * und ggf. Bestimmung fest vorgegebener Kabel
 * ({@link #initKKList()}) - Steuerung der GUI
 */
public class PatchCable extends JPanel {

	private static final long serialVersionUID = -6613146999620046604L;
	/**
	 * Lokalisierung
	 */
	final protected static ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
	//
	final private static String CARD_CABLE_NEW = "CABLE_NEW";
	final private static String CARD_CABLE_EXISTING = "CABLE_EXISTING";
	final private static String TITLE = PatchCable.RESOURCE.getString("cacf124e-0fd3-4602-b2de-d88bd9c6890c");
	//
	final private PatchData patchData;
	// Anzeige und Auswahl Neukabel (Namen, ...)
	private NewCablePanel newCablePanel;
	// Auswahl Lagerkabel
	private StoreCable storePanel;
	// Auswahl existierendes KK-Kabel
	private ExistingCable existingCable;
	/**
	 * Beinhaltet die Panels
	 * <ul><li>{@link #newCablePanel} und</li>
	 * <li>{@link #storePanel}.</li></ul>
	 */
	private JTabbedPane newStorePanel;
	/**
	 * KK-Kabel aus denen das Kabel ausgewählt wird/werden kann
	 */
	private final List<CatalogObjectPk> kkList = new ArrayList<>(2);
	//
	private PatchDataListener patchDataListener = null;
	//
	final private ExecutorService threadPool = Executors.newSingleThreadExecutor();
	private Future<Void> future = null;

	/**
	 * Konstruktor
	 *
	 * @param patchData Patchdaten
	 */
	public PatchCable(final PatchData patchData) {
		this.patchData = patchData;
		this.init();
	}

	private void init() {
		this.createContent();
		// A store selection enables connecting only while the store tab is shown, so hidden panels
		// do not toggle the action.
		storePanel.addStoreListener(selected -> {
			if (!isNewTabVisible()) {
				patchData.fireEnableConnectAction(selected);
			}
		});
		// A selection in the existing-cable card counts only while that card is shown.
		existingCable.addCableListener(selected -> {
			if (!isNewCardVisible()) {
				patchData.fireEnableConnectAction(selected);
			}
		});
		this.patchData.addPropertyChangeListener(new PropertyChangeHandler());
		this.patchData.addPatchDataListener(this.getPatchDataListener());
		this.patchData.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window drops the entered cable length so it is not reused next time.
				if (Objects.nonNull(newCablePanel)) {
					newCablePanel.clearCableLength();
				}
			}
		});
	}

	/**
	 * Planungsänderung Rangierverbindung:<br>
	 * Planungsänderungen wird nur bei Verbindung zur Datenbank
	 * verarbeitet.
	 */
	public void planningChanged() {
		// Without a database connection the name list keeps its old state.
		if (ConnectionModule.getInstance().getConnectionSupport().getDatabase().isConnected()) {
			// Namensliste aktualisieren
			this.newCablePanel.initNames();
		}
	}

	/**
	 * Übernimmt den letzten Kabelnamen und aktualisiert die Lagerliste
	 * bzw. leert die Kabelauswahl.
	 */
	public void update() {
		// Namen nur setzen, wenn sie nicht per Algorithmus erzeugt werden
		if (newCablePanel.getCableNameType() != CableNameType.ALGORITHM) {
			// With ALGORITHM names the panel generates its own names, so the last name is not
			// copied.
			if (Objects.nonNull(patchData.getCableNameHandler())) {
				newCablePanel.setCableName(patchData.getCableNameHandler().getLastName());
			}
		}
		// A store cable refreshes the store list. The panels are cleared for any other type.
		if (patchData.getInstType().equals(InstType.STORE)) {
			// Liste aus Model aktualisieren
			storePanel.updateLager(false);
		} else {
			clearCable();
		}
	}

	private void createContent() {
		this.setLayout(new CardLayout());
		this.setBorder(new TitledBorder(TITLE));
		//
		// Karte mit den Reitern für Neukabel und Lagerkabel
		this.add(newStorePanel = this.createNewStorePanel(), CARD_CABLE_NEW);
		// Wechsel Tab: Verbinden-Aktion neu prüfen
		newStorePanel.addChangeListener(new ChangeHandler());
		// Auswahl eines bereits angelegten KK-Kabels
		existingCable = new ExistingCable();
		this.add(existingCable, CARD_CABLE_EXISTING);
	}

	/**
	 * 1. Tab mit Auswahl KKabel und Namen<br>
	 * 2. Tab mit Auswahl Lagerkabel
	 *
	 * @return TabbedPane
	 */
	private JTabbedPane createNewStorePanel() {
		JTabbedPane pane = new JTabbedPane();
		newCablePanel = new NewCablePanel(NewCablePanelLayout.HORIZONTAL, true, true, this::enableConnectAction);
		storePanel = new StoreCable(StoreCable.StoreCableLayout.HORIZONTAL, patchData.isAlphaConnection());
		pane.addTab(RESOURCE.getString("ea0db9a7-bb7b-4cfd-9d9c-24a695736a6c"),
				ImgUtil.getImageIcon(IfcaImg.getIcon(IconName.NEW, ImgSize.SMALL)),
				newCablePanel);
		pane.addTab(RESOURCE.getString("01ac4916-ea60-4bc4-acbb-bcc4b7715f0f"),
				ImgUtil.getImageIcon(IfcaImg.getIcon(IconName.WAREHOUSE, ImgSize.SMALL)),
				storePanel);
		return pane;
	}

	private PatchDataListener getPatchDataListener() {
		// Created once, so the same listener instance is registered with patchData.
		if (this.patchDataListener == null) {
			this.patchDataListener = new PatchDataAdapter() {
				/**
				 * Anschlusspunktliste geändert
				 *
				 * @param seite Seite der Verbindung
				 */
				@Override
				public void poiListChanged(int seite) {
					PatchCable.this.startInitKKabel();
				}

				/**
				 * Eintrag in Patchdaten
				 */
				@Override
				public void setPatchData() {
					// The card shown, then the tab shown, decide whether patchData gets a new,
					// store or existing cable.
					if (PatchCable.this.isNewCardVisible()) {
						if (PatchCable.this.isNewTabVisible()) {
							// Produkt der Neuanlage übernehmen
							PatchCable.this.patchData.setProduct(PatchCable.this.newCablePanel.getProduct());
							// Transfer generiertes Kabelnamen von aktuellem Handler zu Patchdata
							PatchCable.this.patchData.setCableNameHandler(new CableNameHandler(PatchCable.this.newCablePanel.getCableNames()));
							PatchCable.this.patchData.setInstType(InstType.NEW);
							// Hersteller und Lieferant aus Auswahl übernehmen
							PatchCable.this.patchData.setManufacturer(PatchCable.this.newCablePanel.getManufacturer());
							PatchCable.this.patchData.setSupplier(PatchCable.this.newCablePanel.getSupplier());
						} else {
							PatchCable.this.patchData.setInstType(InstType.STORE);
							// The store selection is copied even when null; the product then stays
							// null.
							Instance cable = PatchCable.this.storePanel.getLagerData();
							PatchCable.this.patchData.setCable(cable);
							PatchCable.this.patchData.setProduct(null);
							// Produkt zum Katalogobjekt des Lagerkabels setzen
							if (cable != null) {
								for (CatalogObjectPk co : PatchCable.this.kkList) {
									// The product is the catalog cable with the same id as the
									// store cable's catalog object. With no match it stays null.
									if (cable.getCatalogObject().getId() == co.getId()) {
										PatchCable.this.patchData.setProduct(co);
										break;
									}
								}
							}
						}
					} else {
						PatchCable.this.patchData.setInstType(InstType.EXISTING);
						KKabel kkabel = PatchCable.this.existingCable.getSelection(
								PatchCable.this.patchData.getKkpoiListSelected(0),
								PatchCable.this.patchData.getKkpoiListSelected(1));
						// If no existing cable is selected, the previous cable in patchData is
						// kept.
						if (kkabel != null) {
							PatchCable.this.patchData.setCable(kkabel);
						}
					}
				}

			};
		}
		return this.patchDataListener;
	}

	private void clearCable() {
		newCablePanel.clearData();
		storePanel.clearData();
		existingCable.clearData();
		patchData.setProduct(null);
		patchData.fireEnableConnectAction(false);
	}

	/**
	 * Sucht vorhandene KK-Kabel, die auf beiden Seiten vorkommen, und bietet
	 * die passenden zur Auswahl an.
	 */
	private void handleNNPortList() throws InterruptedException {
		ConnectionUtil.runOnSwingThread(this::clearCable);
		//
		@SuppressWarnings("unchecked")
		List<KKabel>[] kklist = new List[2];
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchMethods pm = PatchMethods.getInstance(db);
		for (int seite = 0; seite < 2; seite++) {
			kklist[seite] = new ArrayList<>(2);
			// Baum beider Seiten nur auf unterschiedlichen Racks
			if (seite == 0 || !patchData.getKtiRack(0).equals(patchData.getKtiRack(1))) {
				pm.processKKHierarchy(patchData.getKtiRack(seite), kklist[seite]);
			}
		}
		// beide Seiten ermittelt?
		if (kklist[0].size() > 0 && kklist[1].size() > 0) {
			// nur Kabel behalten, die auch in kklist[1] enthalten sind
			for (int i = kklist[0].size() - 1; i >= 0; i--) {
				KKabel kkabel = kklist[0].get(i);
				if (!kklist[1].contains(kkabel)) {
					kklist[0].remove(i);
				}
			}
		}
		// Kabelprüfung durchführen
		if (kklist[0].size() > 0) {
			List<KKabel> kkabelList = new ArrayList<>(2);
			// minimale Anzahl Porttypen beider Seiten
			int port2Anz = Math.min(
					patchData.getPtListSelected(0).size(),
					patchData.getPtListSelected(1).size());
			kklist[0].forEach((kkabel) -> {
				boolean nimmEs = pm.checkStatus(new Instance(
						kkabel.getId(),
						kkabel.getName(),
						kkabel.getCatalogObject()), BaseStatus.LOCK_CONNECTION);
				if (nimmEs) {
					// Konfiguration des Kabels prüfen
					nimmEs = PatchUtil.checkKonfKabel(kkabel, port2Anz, patchData, db);
				}
				if (nimmEs) {
					// Zugehörigkeit des KK-Kabels zu den Racks prüfen
					nimmEs = pm.checkKKRootInstance(kkabel, patchData.getKtiRacks(), true);
				}
				// The length check runs only when the LAENGE bit is set in the plausibility mask.
				if (nimmEs && (PlausiMask.LAENGE.getValue() == (patchData.getPlausi() & PlausiMask.LAENGE.getValue()))) {
					double length = pm.getKKLength(kkabel);
					// Länge ausreichend
					nimmEs = ((length - patchData.getPoiDistance()) >= 0);
				}
				if (nimmEs) {
					kkabelList.add(kkabel);
				}
			});
			// Vorschlag
			if (kkabelList.size() > 0) {
				ConnectionUtil.runOnSwingThread(() -> this.existingCable.initCable(patchData.getConnType(), kkabelList));
			}
		}
	}

	/**
	 * Bietet das KK-Kabel des ersten freien Ports als Vorschlag an, sofern es
	 * zu den Racks gehört und lang genug ist oder der Benutzer zustimmt.
	 */
	private void handle1NPortList() throws InterruptedException {
		// Read before clearCable, while the free-port list is still set.
		boolean useExisting = patchData.getFreeKKP().size() > 0;
		ConnectionUtil.runOnSwingThread(this::clearCable);
		//
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchMethods pm = PatchMethods.getInstance(db);
		if (useExisting) {
			// Zugehörigkeit des KK-Kabels zu den Racks prüfen
			useExisting = pm.checkKKRootInstance(
					patchData.getFreeKKP().get(0).getCable(),
					this.patchData.getKtiRacks(), false);
			if (!useExisting) {
				// Dialog, wenn nicht zugehörig
				String poiName = patchData.getPoiListSelected(0).get(0).getPoi().getName();
				String message = String.format(RESOURCE.getString("ba05d66b-2841-40d7-a431-c61c2fe0e1ea"), poiName);
				ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(
						SwingUtilities.getWindowAncestor(this), message, TITLE, JOptionPane.ERROR_MESSAGE));
			}
		}
		if (useExisting && (PlausiMask.LAENGE.getValue() == (patchData.getPlausi() & PlausiMask.LAENGE.getValue()))) {
			double length = pm.getKKLength(patchData.getFreeKKP().get(0).getCable());
			// Überlänge des Kabels; negativ: Kabel zu kurz
			double distance = 1000 * (length - patchData.getPoiDistance());
			// Too short: the existing cable is rejected with an error message and no choice.
			if (distance < 0) {
				// Dialog wg. Länge
				String poiName = patchData.getPoiListSelected(0).get(0).getPoi().getName();
				String ktiName = patchData.getFreeKKP().get(0).getCable().getName();
				String message = String.format(
						RESOURCE.getString("970fa6e2-151e-4c79-ab5e-4870c010b74f"),
						poiName, ktiName, -distance);
				ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(
						SwingUtilities.getWindowAncestor(this), message, TITLE, JOptionPane.ERROR_MESSAGE));
				useExisting = false;
			} else if (distance < patchData.getKabelAufschlag()) {
				// Dialog wg. Länge
				String poiName = patchData.getPoiListSelected(0).get(0).getPoi().getName();
				String ktiName = patchData.getFreeKKP().get(0).getCable().getName();
				String message = String.format(
						RESOURCE.getString("6500d34a-faf4-4c09-a9b9-bbfede9b8294"),
						poiName, ktiName, distance, patchData.getKabelAufschlag());
				// Excess below the allowance: the user decides whether to keep the cable.
				boolean[] confirmed = {false};
				ConnectionUtil.runOnSwingThread(() -> confirmed[0] = (JOptionPane.showConfirmDialog(
						SwingUtilities.getWindowAncestor(this), message, TITLE,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION));
				useExisting = confirmed[0];
			}
		}
		if (useExisting) {
			InstanceMethods im = InstanceMethods.getInstance(db);
			KKabel kkabel = null;
			try {
				// Reloads the cable instance from the database by id. On SQLException it is logged
				// and no cable is offered.
				kkabel = new KKabel(im.getInstanceById(patchData.getFreeKKP().get(0).getCable().getId()));
				if (PatchUtil.checkKK1N_Existing(patchData, kkabel, db)) {
					List<KKabel> kkabelList = new ArrayList<>(2);
					kkabelList.add(kkabel);
					ConnectionUtil.runOnSwingThread(() -> this.existingCable.initCable(patchData.getConnType(), kkabelList));
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * K-K-Kabel ermitteln und im Kabelpanel anzeigen, <b>falls der Vorgang
	 * nicht abgebrochen wurde!</b>
	 *
	 * @throws InterruptedException bei Abbruch
	 */
	private void initKKList() throws InterruptedException {
		ConnectionUtil.runOnSwingThread(this::clearCable);
		kkList.clear();
		@SuppressWarnings("unchecked")
		List<Protocol>[] prList = new List[2];
		for (int i = 0; i < 2; i++) {
			prList[i] = new ArrayList<>(2);
		}
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PatchCableOptions patchCableOptions = new PatchCableOptions(patchData, db);
		// Fills kkList and prList and returns the product to preselect, or null.
		CatalogObjectPk selected = PatchUtil.makeKKList(prList, kkList, newCablePanel.getLastProduct(), patchCableOptions);
		// An empty list still runs the update below, so the panels are cleared and the connect
		// action stays off.
		if (kkList.isEmpty()) {
			ConnectionUtil.runOnSwingThread(() -> JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this),
					RESOURCE.getString("2c8a6f06-4ff4-4e96-85d0-079a3841c31a"), TITLE,
					JOptionPane.INFORMATION_MESSAGE));
		}
		//
		final Future<Void> search;
		synchronized (this) {
			// A cancelled search stops here; otherwise future still refers to this search.
			ThreadUtil.checkCurrentThreadIsntInterrupted();
			search = future;
		}
		SwingUtilities.invokeLater(() -> {
			try {
				// The update is dropped once a newer search has been started, so neither stale
				// results nor a kkList being refilled reach the panels.
				synchronized (PatchCable.this) {
					if (future != null && future != search) {
						return;
					}
				}
				// The Swing update runs later on the event thread, where this check reads that
				// thread's flag and not the search's.
				ThreadUtil.checkCurrentThreadIsntInterrupted();
				//
				newCablePanel.initModel(kkList);
				storePanel.setKkList(kkList);
				if (selected != null) {
					newCablePanel.setProduct(selected);
				}
				// Must follow initModel and setProduct, because the check reads kkList and the
				// validity of the new-cable panel.
				enableConnectAction();
				// mit geänderter Produktvorgabe
				storePanel.updateLager(false);
			} catch (InterruptedException ex) {
				Logger.getLogger(PatchCable.class.getName()).log(Level.SEVERE, null, ex);
			}

		});
	}

	/**
	 * Gibt die Verbinden-Aktion abhängig vom sichtbaren Reiter frei.
	 */
	private void enableConnectAction() {
		// Without any catalog cable the action stays off whatever the tab shows.
		boolean enableConnectAction = (kkList.size() > 0);
		if (this.isNewTabVisible()) {
			enableConnectAction &= newCablePanel.isValidCable();
		} else {
			enableConnectAction &= storePanel.isCableSelected();
		}
		this.enableConnectAction(enableConnectAction);
	}

	/**
	 * Patchdaten-Event erzeugen
	 *
	 * @param enable Verbinden-Aktion aktivieren
	 */
	private void enableConnectAction(boolean enable) {
		patchData.fireEnableConnectAction(enable);
	}

	/**
	 * Suche der KK-Kabel und Anzeige des Panels, immer neu.
	 * Wird im Hintergrund gestartet über:
	 * <ul><li>{@link #startInitKKabel()}</li></ul>
	 *
	 * @throws InterruptedException bei Abbruch
	 */
	private void initKKabel() throws InterruptedException {
		ConnectionUtil.runOnSwingThread(this::toggleCardPanel);
		ThreadUtil.checkCurrentThreadIsntInterrupted();
		//
		int countNames = (patchData.getPoiListSelected(0).size() > 0) ? 1 : 0;
		if (patchData.getConnType().equals(ConnType.T11)) {
			countNames = Math.min(
					patchData.getPoiListSelected(0).size(),
					patchData.getPoiListSelected(1).size());
		}
		newCablePanel.setCountNames(countNames);
		newCablePanel.setPatchOptions(patchData.getPachOptions());
		storePanel.setPatchOptions(patchData.getPachOptions());
		// KTI-Anschlusspunkte Seite 0/1 nacheinander
		// prüfen
		if (!patchData.getPoiListSelected(0).isEmpty() && !patchData.getPoiListSelected(1).isEmpty()) {
			@SuppressWarnings("unchecked")
			List<Point3d>[] pCoord = new List[2];
			for (int seite = 0; seite < 2; seite++) {
				List<PortType> ptList = new ArrayList<>(2);
				pCoord[seite] = new ArrayList<>(2);
				for (PoiConnect pc : patchData.getPoiListSelected(seite)) {
					ThreadUtil.checkCurrentThreadIsntInterrupted();
					// The location is the same for every port of one side, because it depends only
					// on the side. Without a location the origin (0,0,0) is used.
					Optional<TknLocation> tknLocation = patchData.getTkn(seite).getCompFileLocation(patchData.getCompFile(seite).getCpfId());
					Point3d point = (tknLocation
							.map(TknLocation::getLocation)
							.map(Point3d::new)
							.orElse(new Point3d()));
					// Scales the coordinates by 1/1000 before port origins and distance are
					// computed, e.g. 2500 becomes 2.5.
					point.x /= 1000;
					point.y /= 1000;
					point.z /= 1000;
					pCoord[seite].add(ConnectionUtil.getPortOrigin(pc, point));
					ConnectionUtil.runOnSwingThread(() -> ptList.add(ConnectionUtil.getPorttyp(this, pc.getPoi())));
				}
				// Protocols of the side are reset because the port types are set anew.
				patchData.getPrListSelected(seite).clear();
				patchData.setPtListSelected(ptList, seite);
			}
			// Abstand der Anschlusspunkte ermitteln
			patchData.setPoiDistance(PatchUtil.setPoiCoord(pCoord));
			newCablePanel.setPoiDistance(patchData.getPoiDistance());
			storePanel.setPoiDistance(patchData.getPoiDistance());
			// Verbindungstyp prüfen und ggf. Vorschlag ermitteln
			if (patchData.getConnType().equals(ConnType.TNN)) {
				if (patchData.isNewCableNN()) {
					// neues Kabel
					this.initKKList();
				} else {
					// vorhandene KK-Kabel suchen
					this.handleNNPortList();
				}
			} else if (patchData.getFreeKKP().isEmpty()) {
				this.initKKList();
			} else {
				// Kabel des freien Ports vorschlagen
				this.handle1NPortList();
			}

		} else {
			ConnectionUtil.runOnSwingThread(this::clearCable);
		}
	}

	/**
	 * Bricht die laufende Kabelsuche ab und wartet auf ihr Ende.
	 */
	private void interruptFuture() {
		if (future != null) {
			// Only a running search is cancelled; a finished future is just dropped, so a repeated
			// call costs nothing.
			if (!future.isDone()) {
				future.cancel(true);
				try {
					// Waits until the cancelled search has ended, so two searches never write to
					// kkList or the panels at the same time. All exceptions are expected here and
					// are swallowed.
					future.get();
				} catch (CancellationException | InterruptedException | ExecutionException | NullPointerException ex) {
				}
			}
			// Reset in every case, so startInitKKabel can submit a new search right away.
			future = null;
		}
	}

	/**
	 * Startet die Kabelsuche im Hintergrund neu.
	 */
	private synchronized void startInitKKabel() {
		// The running search is stopped first; the single-thread pool would otherwise queue the
		// new search behind the stale one.
		this.interruptFuture();
		InitKKabelRunnable ikkr = new InitKKabelRunnable();
		// The cast fits because submit of a Runnable yields a Future whose result is always null.
		future = (Future<Void>) threadPool.submit(ikkr);
	}

	// Karte für vorhandene oder neue Kabel anzeigen
	private void toggleCardPanel() {
		ConnectionTask connTask = patchData.getConnTask();
		boolean showExisting = connTask.equals(ConnectionTask.T1nExist)
				|| connTask.equals(ConnectionTask.TnnExist);
		CardLayout cl = (CardLayout) this.getLayout();
		if (showExisting) {
			cl.show(this, CARD_CABLE_EXISTING);
		} else {
			cl.show(this, CARD_CABLE_NEW);
		}
	}

	private boolean isNewTabVisible() {
		// Compares the selected tab with the new-cable panel; the store tab counts as not new, so
		// every caller treats "not new" as "store cable chosen".
		return this.newStorePanel.getSelectedComponent().equals(this.newCablePanel);
	}

	/**
	 * ExistingCable oder NewCable?
	 *
	 * @return newStorePanel sichtbar
	 */
	private boolean isNewCardVisible() {
		// Stays false if newStorePanel is not a child of this panel; CardLayout hides the inactive
		// card, so the visibility flag tells which card is shown.
		boolean isVisible = false;
		for (int i = 0; i < this.getComponentCount(); i++) {
			Component comp = this.getComponent(i);
			if (comp.equals(this.newStorePanel)) {
				isVisible = comp.isVisible();
				break;
			}
		}
		return isVisible;
	}

	private void connectionTaskChanged() {
		// Side 0's point selection is cleared before the search restarts.
		patchData.getPoiListSelected(0).clear();
		this.startInitKKabel();
	}

	/**
	 * Wechsel des Reiters für neues Kabel/Lagerkabel:<br>
	 * Verbinden-Aktion entsprechend ein- oder ausschalten.
	 */
	class ChangeHandler implements ChangeListener {

		@Override
		public void stateChanged(final ChangeEvent e) {
			PatchCable.this.enableConnectAction();
		}

	}

	/**
	 * Startet die Kabelsuche neu, wenn sich die Verbindungsaufgabe ändert.
	 */
	class PropertyChangeHandler implements PropertyChangeListener {

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			String key = evt.getPropertyName();
			// The property name is matched ignoring case.
			if ((key != null) && (key.equalsIgnoreCase("KEY_CONNECTIONTASK"))) {
				PatchCable.this.connectionTaskChanged();
			}
		}
	}

	class InitKKabelRunnable implements Runnable {

		@Override
		public void run() {
			try {
				PatchCable.this.initKKabel();
				// Clears the reference to this run unless it was cancelled; a cancelled run's
				// future field may already hold the next search.
				synchronized (PatchCable.this) {
					if (!Thread.currentThread().isInterrupted()) {
						PatchCable.this.interruptFuture();
					}
				}
			} catch (InterruptedException ex) {
			}
		}
	}

}
