/*
 * Builds and runs a dialog that unpatches cables, wires and ports: a DcTreeTable is filled from a
 * tree selection, from openDialog or from objects picked in Rack, Schacht and Net scene views
 * through the inner mouse monitor listener. Selecting rows highlights the matching ports or path
 * ways in the scene views and enables the dialog actions. doDisconnect sorts the chosen nodes and
 * runs entpatchen and then both entpatcheKabel methods, which delete the patch records (Ppv) in
 * the database and collect IfcaData changes that are passed to DataSupport.inform only if every
 * step succeeds. initDialog creates dcDialog and must run before valueChanged,
 * treeSelectionChanged and the listener's selection callbacks, which use it without a null check.
 */
package de.daldavik.infocable.modules.connections.disconnect;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.SceneViewSelectionType;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.selection.SceneHighlightModel;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionMode;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.app.data.IfcaDataPropertyKeys;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortOccupyMethods;
import de.daldavik.infocable.geom.app.selection.IfcaSelectionMouseMonitorListener;
import de.daldavik.infocable.geom.app.view.FitToProperties;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.ConnectFactory;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;
import de.daldavik.infocable.modules.connections.connect.model.SplitSignalPathData;
import de.daldavik.infocable.modules.connections.connect.view.AuswahlDialog;
import de.daldavik.infocable.modules.connections.connect.view.SignalTrennen;
import de.daldavik.infocable.modules.connections.disconnect.db.DisconnectMethods;
import de.daldavik.infocable.modules.connections.disconnect.event.IDisconnect;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.undo.DisconnectUndoClient;
import de.daldavik.infocable.modules.connections.disconnect.view.DcDialog;
import de.daldavik.infocable.modules.connections.disconnect.view.DcTreeTable;
import de.daldavik.infocable.modules.connections.event.PatchenImpl;
import de.daldavik.infocable.modules.connections.event.PlanningListener;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.state.ActiveState;
import de.daldavik.infocable.modules.connections.state.StateCheckAction;

import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.MutableTreeNode;
import javax.vecmath.Point3d;

public class Disconnect implements PlanningListener, PatchenImpl, ListSelectionListener, IDisconnect { 
	/**
	 * Bundle named "disconnect" in this class's package path; it supplies the titles and texts of
	 * the confirmation and choice dialogs, looked up by key.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(
			Disconnect.class.getName()) + "/disconnect");
	/**
	 * Icon keys passed to AuswahlDialog when the user picks single patches of a cable.
	 */
	public static final String KEY_DISABLED_ICON		= "Disconnect.DisabledIcon";
	public static final String KEY_ENABLED_ICON			= "Disconnect.EnabledIcon";
	public static final String KEY_FILTER_ICON			= "Entpatchen.FilterIcon";
	/**
	 * Read for the warehouse and the unique-name flag during a disconnect, so it must be set
	 * before the first disconnect and before initDialog asks it to refresh state values.
	 */
	private ConnectOptions patchOptions;
	private Window parent;
	private RibbonStatusbar statusBar;
	/**
	 * When true, opening the dialog without an object starts scene selection in the dialog instead
	 * of leaving it empty.
	 */
	private boolean asLayout;
	private DcTreeTable dcTreeTable;
	private DcDialog dcDialog;
	/**
	 * Created once per instance and used for every Ppv to remove its signal paths and mux patches.
	 */
	private SignalTrennen signalTrennen;
	/**
	 * Stays null until createSelectionHandler runs; setVisible(false) checks for that before
	 * resetting the action.
	 */
	private DisconnectMouseMonitorListener selectionListener;

	/**
	 * Erzeugt ein Fenster zum Entpatchen von Kabeln und Runs.
	 * @param parent eine Komponente als Bezugspunkt des Fensters.
	 */
	public Disconnect(Window parent) {
		// No status bar is given, so setStatus has no effect for windows made this way.
		this(parent, null, true);
	}

	/**
	 * Erzeugt ein Fenster zum Entpatchen von Kabeln und Runs.
	 * @param parent eine Komponente als Bezugspunkt des Fensters.
	 * @param statusBar Leiste mit Meldungen.
	 * @param asLayout wurde in einem Layout gestartet.
	 */
	public Disconnect(Window parent, RibbonStatusbar statusBar, boolean asLayout) {
		signalTrennen = new SignalTrennen();
		this.parent = parent;
		this.statusBar = statusBar;
		this.asLayout = asLayout;
	}

	/**
	 * Replaces any earlier listener; the given action is cast to RibbonAction and unselected
	 * whenever the dialog is hidden.
	 */
	public void createSelectionHandler(Action action) {
		selectionListener = new DisconnectMouseMonitorListener(action);
	}

	/*
	 * Retrieve the selectionHandler.
	 */
	public DisconnectMouseMonitorListener getSelectionHandler() {
		return selectionListener;
	}


	/**
	 * Retrieve parent window.
	 * @return parent window.
	 */
	public Window getParent() {
		return parent;
	}


	/**
	 * Retrieve pach table.
	 * @return pach table.
	 */
	public DcTreeTable getDcTreeTable() {
		// Created lazily on first use; the valueChanged listener is added in initDialog, not here.
		if (Objects.isNull(dcTreeTable))
			dcTreeTable = new DcTreeTable(this);
		return dcTreeTable;
	}

	/**
	 * Clear model data.
	 */
	private void clearData() {
		// Does nothing while the table has not been created yet.
		Optional.ofNullable(dcTreeTable).ifPresent(DcTreeTable::clearData);
	}


	@Override
	public void accept(Pattern t) {
		// A filter pattern that arrives before the table exists is dropped, not kept for later.
		Optional.ofNullable(dcTreeTable).ifPresent(patchTreeTable -> patchTreeTable.filterWithPattern(t));
	}


	/**
	 * Setup pach options.
	 * @param patchOptions
	 */
	public void setPatchOptions(ConnectOptions patchOptions) {
		this.patchOptions = patchOptions;
	}


	/**
	 * Retrieve pachoptions.
	 * @return pach options.
	 */
	@Override
	public ConnectOptions getPachOptions() {
		return patchOptions;
	}

	/**
	 * Show a status message.
	 * @param text status message.
	 */
	public void setStatus(String text) {
		// Without a status bar the call is ignored; null text removes the current status
		// component.
		if (statusBar != null) {
			if (text == null) {
				statusBar.setStatusbarComponent((JComponent)null);
			} else {
				ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
				JLabel label = new JLabel(text);
				label.setIcon(connSupp.getIcon("DcDialog.DisconnectIcon", ImgSize.SMALL.getSize()));
				statusBar.setStatusbarComponent(label);
			}
		}
	}


	/**
	 * Öffnet den Dialog zum Entpatchen eines Kabels oder Runs.
	 * @param obj zu entpatchendes Objekt oder null zum Starten der Auswahl.
	 */
	public void openDialog(NetObject obj) {
		// initDialog runs at once, while showing the dialog and filling the model are queued on
		// the event thread. With a null object and asLayout false the dialog only becomes visible
		// with no content.
		initDialog();
		SwingUtilities.invokeLater(() -> {
			setVisible(true);
			Collection<NetObject> list = new ArrayList<>(2);
			if (obj != null) {
				list.add(obj);
				initSelection(list);
			} else if (asLayout) {
				dcDialog.startSelection();
			}
		});
	}


	private void initDialog() {
		// The null check makes the table listener registration and dialog creation happen once per
		// instance.
		if (dcDialog == null) {
			getDcTreeTable().getSelectionModel().addListSelectionListener(this);
			dcDialog = new DcDialog(this, asLayout);
		}
		// Any result other than NOTHING makes the options reload their state values, so
		// patchOptions must not be null then.
		StateCheckAction checkAction = ActiveState.check(dcDialog);
		if (!checkAction.equals(StateCheckAction.NOTHING))
			patchOptions.setStateValues();
		// The disconnect action stays off until valueChanged finds a selection of disconnectable
		// nodes.
		dcDialog.enableDisconnectAction(false);
	}


	private void initSelection(Collection<NetObject> list) {
		setVisible(true);
		// The glass pane is shown now and the model is built in a later event, so the pane can
		// paint before initModel starts and is hidden once it ends.
		dcDialog.showGlassPane(true);
		SwingUtilities.invokeLater(() -> {
			getDcTreeTable().initModel(list);
			dcDialog.showGlassPane(false);
		});
	}


	/**
	 * Falls ein KabelGB gelöscht wird, wird das Kabel eingelagert oder gelöscht,
	 * ein leerer freier Pfad wird ebenfalls gelöscht.
	 * @param node Knoten des Kabels.
	 * @return 'true' im Erfolgsfall, 'false' im Fehlerfall.
	 */
	private boolean handleCableAndRun(DcNode node) {
		// Returns true in every path; SQL errors are only logged here.
		boolean bRet = true;
		if (node.getNetObject() instanceof Instance) {
			try {
				// Only KKABEL nodes are handled; wires and other node types leave the data
				// unchanged.
				if (DcNode.DcNodeType.KKABEL.equals(node.getType())) {
					IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
					ConnectionMethods connectionMethods = ConnectionMethods.getInstance(db);
					InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
					Collection<PathWay> paysWays = instanceMethods.getRootPathWaysByCable((Instance)node.getNetObject());
					// Picks any root path way of the cable that one of the two predefined types,
					// free or radio path way, accepts.
					PathWay freePathWayInstance = paysWays.stream()
							.filter(pw -> Stream.of(PredefinedPathWayTypes.FREE_PATH_WAY,
									PredefinedPathWayTypes.RADIO_PATH_WAY)
									.anyMatch(predefined -> predefined.test(pw)))
							.findAny().orElse(null);
					// Goes on when the cable has no root path way at all or lies in such a free or
					// radio path way; a cable only in other path ways is kept.
					if (paysWays.isEmpty() || Objects.nonNull(freePathWayInstance)) {
						DataSupport dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
						// Emptiness is checked only when a free or radio path way was found;
						// otherwise it counts as not empty.
						boolean emptyPathWay = Optional.ofNullable(freePathWayInstance)
								.map(f -> isEmptyPathWay(f,( Instance) node.getNetObject()))
								.orElse(false);
						Warehouse warehouse = patchOptions.getWarehouse();
						// A warehouse in the options means the cable is stored there; without one
						// the cable record is deleted.
						boolean storePK = warehouse != null;
						// Effectively final copies so the anonymous undo client below can use
						// them.
						Instance ft = freePathWayInstance;
						boolean eT = emptyPathWay;
						// The database change is not made here: it happens only when DataSupport
						// calls deleteOrStoreCable, which first removes this client so one
						// registration acts at most once.
						dataSupport.addDataClient(new DisconnectUndoClient() {
							@Override
							public void deleteOrStoreCable() {
								dataSupport.removeDataClient(this,DataState.Deleted);
								boolean b;
								if (storePK)
									b = connectionMethods.storeCable(node.getNetObject().getId(), warehouse);
								else
									b = connectionMethods.deleteKti(node.getNetObject().getId());
								// The path way is deleted only after the cable was stored or
								// deleted with success and only if it was empty.
								if (b && eT)
									connectionMethods.deleteKti(ft.getId());
							}
						},new DataState[] {DataState.Deleted});
						// Two entries when the empty path way is reported too, else one; for
						// example storing a cable in an empty free path way gives an Updated cable
						// entry with the WAREHOUSE property and a Deleted path way entry.
						IfcaData[] ifcaData = new IfcaData[emptyPathWay?2:1];
						if (storePK) {
							ifcaData[0] = new IfcaData(node.getNetObject(),DataState.Updated);
							ifcaData[0].setProperty(IfcaDataPropertyKeys.WAREHOUSE,warehouse);
						} else
							ifcaData[0] = new IfcaData(node.getNetObject(),DataState.Deleted);
						if (emptyPathWay)
							ifcaData[1] = new IfcaData(freePathWayInstance,DataState.Deleted);
						// The whole array is announced under the Deleted state, even when its
						// first entry is an Updated store.
						dataSupport.changeData("",DataState.Deleted,ifcaData);
					}
				}
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
		return bRet;
	}

	/**
	 * A SQL error yields false, so the path way is then treated as not empty and kept.
	 */
	private boolean isEmptyPathWay(PathWay pathWayInstance, Instance cable) {
		try {
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			ConnectionMethods connectionMethods = ConnectionMethods.getInstance(db);
			return connectionMethods.isEmptyPathWay(pathWayInstance, cable);
		} catch (SQLException ex) {
			Logger.getLogger(Disconnect.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Loads every patch record of a cable (through the PPV_KTI join, named cable name plus port
	 * name) or of a wire (through the PPV_LTI join, named by the wire), sorted by name. Other node
	 * types give an empty list; on a SQL error the rows read so far are returned.
	 */
	private List<Ppv> getPatchedPPV(DcNode node) {
		List<Ppv> ppvs = new ArrayList<>(2);
		if (DcNode.DcNodeType.KKABEL.equals(node.getType()) || DcNode.DcNodeType.WIRE.equals(node.getType())) {
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
			String sql;
			if (DcNode.DcNodeType.KKABEL.equals(node.getType()))
				sql = "select distinct v.PPV_ID,v.POI_ID_1,v.POI_ID_2, i.KTI_NAME||' - '||p.POI_NAME"
						+" NAME, PPV_TYP from INFOCABLE.POI~ p, INFOCABLE.PPV~ v, INFOCABLE.KTI~ i,"
						+" INFOCABLE.PPV_KTI~ pk where pk.KTI_ID=%d and pk.KTI_ID=i.KTI_ID"
						+" and pk.PPV_ID=v.PPV_ID and p.POI_ID=pk.POI_ID_2 order by NAME";
			else
				sql = "select distinct v.PPV_ID,v.POI_ID_1,v.POI_ID_2, l.LTI_NAME NAME, PPV_TYP from"
						+" INFOCABLE.PPV~ v, INFOCABLE.LTI~ l, INFOCABLE.PPV_LTI~ pl where pl.LTI_ID=%d"
						+" and pl.LTI_ID=l.LTI_ID and pl.PPV_ID=v.PPV_ID order by NAME";
			// The node id is inserted with %d, so only a number reaches the SQL text.
			sql = String.format(sql, node.getNetObject().getId());
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				if (rs != null) {
					while (rs.next()) {
						long ppv_id = rs.getLong("PPV_ID");
						String name = rs.getString("NAME");
						PortInstance poi1 = pim.getPortInstance(rs.getLong("POI_ID_1"));
						PortInstance poi2 = pim.getPortInstance(rs.getLong("POI_ID_2"));
						Ppv ppv = new Ppv(ppv_id, poi1, poi2);
						ppv.setName(name);
						// The first character of PPV_TYP selects the PpvType.
						ppv.setPpvType(PpvType.getPpvType(rs.getString("PPV_TYP").charAt(0)));
						ppvs.add(ppv);
					}
				}
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
		return ppvs;
	}


	/**
	 * Retrieve the first transit port of the specified port.
	 * @param poi
	 * @return transit port or null if none was found.
	 */
	private PortInstance getVisableTransitport(PortInstance poi) {
		// Only the first row of the transit port function is used; no row or a SQL error gives
		// null.
		PortInstance poiTransit = null;
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
		String sql = "select POI_ID from TABLE(p_poi.getTransitPorts(%d, 2))";
		sql = String.format(sql, poi.getId());
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
			if (rs != null && rs.next()) {
				poiTransit = pim.getPortInstance(rs.getLong(1));
			}
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return poiTransit;
	}


	/**
	 * Wählt spezifiziertes Elemente in entsprechender 2D/3D-Scene aus.
	 * 
	 * @param ep Information zum ausgewählten Element im DisconnectTree.
	 * @param pois Port instance liste zum zum Hervorheben. Die Liste kann mit Einträgen erweitert werden.
	 */
	private void highlightNode(DcNode ep, Collection<PortInstance> pois) {
		// Ports go into pois, directly when visible or through their first transit port; a cable
		// or wire under a port node highlights that port, while one under any other parent
		// highlights its path ways in the Net views at once instead of through pois.
		if (null != ep.getType())
			switch (ep.getType()) {
				case POI:
					if (ep.getNetObject() instanceof PortInstance) {
						PortInstance poi = (PortInstance) ep.getNetObject();
						if (poi.isVisible()) {
							pois.add(poi);
						} else {
							PortInstance poiTransit = getVisableTransitport(poi);
							if (poiTransit != null)
								pois.add(poiTransit);
						}
					}
					break;
				case KKABEL: 
				{
					// The parent decides whether the port or the cable path ways are shown.
					DcNode node = (DcNode) ep.getParent();
					if (DcNode.DcNodeType.POI.equals(node.getType())) {
						highlightNode(node, pois);
					} else
						highlightPathWays((Instance)ep.getNetObject());
				}
				break;
				case WIRE:
					DcNode node = (DcNode) ep.getParent();
					if (DcNode.DcNodeType.POI.equals(node.getType())) {
						highlightNode(node, pois);
					} else
						highlightWire((Wire)ep.getNetObject());
					break;
				default:
			}
	}

	/**
	 * Markiert spezifizierte {@code ports} in SceneObject-Policen der Klasse
	 * JSceneViewPanel im Rack- oder Schacht-Szenenbaum.
	 * 
	 * @param ports zu markierende PortInstances
	 */
	private void highlightPorts(Collection<PortInstance> ports) {
		// For every Rack and Schacht panel, matching scene objects are added to the highlight
		// without clearing it, and the view is fitted to them; panels with no match are left
		// alone.
		SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Rack,
				SceneType.Schacht).forEach(sceneViewPanel -> {
					Collection<SceneObject> sceneObjects= SceneObjectCollector.collectFromSceneView(
							sceneViewPanel, ports::contains, true);
					if (sceneObjects.size() > 0) {
						SceneObject[] sceneObjectsArray = sceneObjects.stream().toArray(SceneObject[]::new);
						sceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(sceneObjectsArray, false);
						sceneViewPanel.fitSceneObjects(sceneObjectsArray,true);
					}
				});
	}


	/**
	 * Highlight the path ways of the cable the wire belongs to.
	 */
	private void highlightWire(Wire wire) {
		// Resolves the cable that owns the wire, then shows that cable's path ways.
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		DisconnectMethods disconnectMethods = DisconnectMethods.getInstance(db);
		Instance cable = disconnectMethods.getWireInstance(wire);
		highlightPathWays(cable);
	}

	/**
	 * Highlight the path ways of the cable in all net views.
	 */
	private void highlightPathWays(Instance cable) {
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
		// Stays empty on a SQL error, so nothing is highlighted in that case.
		Collection<PathWay> pathWays = Collections.emptyList();
		try {
			pathWays = instanceMethods.getRootPathWaysByCable(cable);
		} catch (SQLException ex) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
		if (pathWays.size() > 0) {
			Collection<PathWay> fitPathWays = pathWays;
			// The add-to-selection flag is saved, switched off for the fit calls in all Net views
			// and restored afterwards, so the global setting is unchanged after the call.
			Boolean isAddSelection = FitToProperties.getInstance().isAddSelection();
			FitToProperties.getInstance().addToSelection(false);
			SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net)
			.forEach(jSceneViewPanel -> highlightPathWays(jSceneViewPanel, fitPathWays));
			FitToProperties.getInstance().addToSelection(isAddSelection);
		}
	}
	
	private void highlightPathWays(JSceneViewPanel<?,?> jSceneViewPanel, Collection<PathWay> pathWays) {
		Collection<SceneObject> sceneObjects= SceneObjectCollector.collectFromSceneView(
				jSceneViewPanel, pathWays::contains, true);
		if (sceneObjects.size() > 0) {
			SceneObject[] sceneObjectsArray = sceneObjects.stream().toArray(SceneObject[]::new);
			jSceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(sceneObjectsArray, false);
			jSceneViewPanel.fitSceneObjects(sceneObjectsArray,true);
			// OpenGL panels are told to display again so the new highlight shows at once.
			if (jSceneViewPanel instanceof OpenGLPainted) {
				((OpenGLPainted) jSceneViewPanel).getCanvas().display();
			}
		}		
	}
	
	/**
	 * Setzt spezifizierten {@code poi} in SceneObject-Policen der Klasse
	 * JSceneViewPanel im Rack- oder Schacht-Szenenbaum in den highlight mode
	 * oder nimmt ihn daraus heraus.
	 * 
	 * @param poi zu markierende PortInstance
	 * @param select 'true' hebt {@code poi} hervor, 'false' entfernt die Hervorhebung
	 */
	private void highlightPorts(PortInstance poi, boolean select) {
		// Matches scene objects by equality with the one port; select chooses between adding and
		// removing the highlight.
		Predicate<NetObject> predicate = netObject -> Objects.equals(netObject, poi);
		SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Rack, SceneType.Schacht)
		.forEach(sceneViewPanel -> {
			Collection<SceneObject> sceneObjects = SceneObjectCollector
					.collectFromSceneView(sceneViewPanel, predicate, true);
			if (sceneObjects.size() > 0) {
				SceneObject[] sceneObjectsArray = sceneObjects.toArray(new SceneObject[sceneObjects.size()]);
				if (select) {
					sceneViewPanel.getSceneSelectionModel().addToHighlightedObjects(sceneObjectsArray, false);
				} else {
					sceneViewPanel.getSceneSelectionModel().removeFromHighlightedObjects(sceneObjectsArray, false);
				}
			}
		});
	}
	
	/**
	 * Markiert spezifizierte {@code ppvList} in SceneObject-Policen der Klasse
	 * J2DIfcaView im Rackbaum
	 * 
	 * @param ppvList zu markierende PPVs
	 */
	private void highlightPorts(List<NetObject> ppvList, boolean select) {
		// Works only when a rack view exists and the list is not null; entries that are not Ppv
		// are skipped.
		J2DIfcaView view = SceneViewObserver.getInstance().stream(J2DRackView.class).findFirst().orElse(null);
		if (view != null && ppvList != null) {
			Collection<PortInstance> ports = new ArrayList<>(2);
			ppvList.stream().filter(no -> no instanceof Ppv)
					.map(no -> (Ppv) no).map(ppv -> new PortInstance[] { ppv.getPortInstance1(), ppv.getPortInstance2() })
					.forEachOrdered(pois -> {
						// With select both ports of each Ppv are gathered and highlighted in one
						// pass; without it each port's highlight is removed right away.
						for (PortInstance poi : pois) {
							if (select) {
								ports.add(poi);
							}else {
								highlightPorts(poi, false);
							}
						}
					});
			if (!ports.isEmpty()) {
				highlightPorts(ports);
			}
		}
	}
	
	/**
	 * Unpatches the given Ppvs of one cable or wire node in two transactions and adds their
	 * changes to changes; returns false on the first failing step, after which the open
	 * transaction is rolled back.
	 */
	private boolean entpatcheKabel(DcNode node, Collection<Ppv> ppvList,
			Collection<IfcaData> changes, boolean deleteCable, boolean firstTime) {
		boolean bRet = true;
		if (DcNode.DcNodeType.KKABEL.equals(node.getType()) || DcNode.DcNodeType.WIRE.equals(node.getType())) {
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			ConnectFactory factory = ConnectFactory.getFactory(db, ConnectFactory.class);
			ConnectionMethods cm = ConnectionMethods.getInstance(db);
			PortOccupyMethods pom = PortOccupyMethods.getInstance(db);
			try {
				Collection<PortInstance> poiList = new ArrayList<>(2);
				Collection<Ppv> muxPpv = new ArrayList<>(2);
				Collection<SplitSignalPathData> sspData = new ArrayList<>(2);
				for (NetObject no : ppvList) {
					if (!(no instanceof Ppv))
						continue;
					Ppv ppv = (Ppv)no;
					// Each Ppv is recorded as Deleted before its signal paths are handled;
					// doDisconnect informs DataSupport only when all nodes succeeded.
					changes.add(new IfcaData(ppv,DataState.Deleted));
					// firstTime is true only for the first Ppv of this call, and only if the
					// caller passed true.
					bRet = signalTrennen.deleteSWGfromPPV(dcDialog,patchOptions.isUniqueNameSwg(),ppv, -1,
							firstTime, changes, muxPpv, sspData);
					if (!bRet)
						break;
					firstTime = false;
				}
				if (bRet) {
					// Commits the signal path work and starts a new transaction, so the final
					// rollback can only undo the steps after this point.
					db.commitTransaction();
					db.startTransaction();
					bRet = signalTrennen.deleteMuxPatches(muxPpv);
					if (bRet)
						for (IfcaData ce : changes) {
							if (ce.getCurrentDataState() == DataState.Deleted && ce.getData() instanceof Ppv) {
								Ppv ppv = (Ppv)ce.getData();
								PortInstance[] pois = {ppv.getPortInstance1(), ppv.getPortInstance2()};
								List<SignalPath> swgList = new ArrayList<>(2);
								// Assignment inside the condition: bRet takes the result of reading
								// the signal paths, so a failed read skips the Ppv's deletion, but
								// the loop goes on because the break below is only reached inside
								// this block. A Ppv without signal paths is still deleted.
								if (bRet = cm.getSwgFromPPV(ppv.getId(), swgList)) {
									if (swgList.size() > 0)
										bRet = ConnectionStatements.deleteSwgPpv(ppv.getId(), swgList);
									if (bRet)
										bRet = cm.deletePpvById(ppv.getId());
									// Both ports are set to FREE_FREE; poiList is passed in and
									// its ports are refreshed in the tree at the end.
									for (int i = 0; bRet && i < 2; i++) {
										pom.updatePoiBelegt(pois[i], PortOccupy.FREE_FREE, poiList);
									}
									if (bRet) {
										// The Ppv is dropped from the factory only after its
										// database delete succeeded.
										factory.removePpv(ppv.getId());
									}
									// For wire nodes the pigtails of both ports' parent instances
									// are deleted too.
									if (DcNode.DcNodeType.WIRE.equals(node.getType())) {
										cm.deletePigtail(ppv.getPortInstance1().getParentInstance());
										cm.deletePigtail(ppv.getPortInstance2().getParentInstance());
									}
									if (!bRet) {
										break;
									}
								}
							}
						}
					if (bRet && !sspData.isEmpty())
						bRet = signalTrennen.handleSplitSignalPath(sspData);
					// deleteCable is true only when all patches of the cable were chosen, so a
					// partly unpatched cable is never stored or deleted.
					if (bRet && deleteCable)
						bRet = handleCableAndRun(node);
					if (bRet && poiList.size() > 0) {
						poiList.forEach(poi -> ConnectionModule.getInstance().getConnectionSupport().updatePoiInTree(poi));
					}
				}
			} catch (SQLException ex) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				bRet = false;
			}
			// Ends the second transaction: commit on success, rollback on any failure or SQL
			// error.
			if (bRet)
				db.commitTransaction();
			else
				db.rollbackTransaction();
		}
		return bRet;
	}

	/**
	 * Fuehrt Entpatchung des spezifizierten {@code node} mit anschließender optionaler
	 * Entfernung aus {@code DcTree} durch.
	 * 
	 * @param node zu entpatchendes Kabel
	 * @param changes Liste der Aenderungen, wird erweitert
	 * @param removeNode 'true' entfernt den Knoten anschließend aus dem Baum
	 * @param firstTime 'true' spezifisiert, dass der Vorgang der erste  seiner Art im Rahmen des Entpatchs ist
	 * @return 'true' im Erfolgsfall, 'false' im Fehlerfall.
	 */
	@Override
	public boolean entpatcheKabel(DcNode node, Collection<IfcaData> changes, boolean removeNode, boolean firstTime) {
		// A single patch is unpatched without asking. With more than one, they are highlighted and
		// the user confirms all or picks some in AuswahlDialog: for 3 patches, ticking 3 counts as
		// all and the cable may be stored or deleted, ticking 2 unpatches only those and keeps the
		// cable, and cancelling clears the list so nothing happens and true is returned.
		boolean bRet = true;
		boolean deleteAll = false;
		List<Ppv> ppvList = getPatchedPPV(node);
		if (ppvList.size() > 0) {
			if (!deleteAll) {
				deleteAll = true;
				if (ppvList.size() > 1) {
					// Highlight der PPVs
					List<NetObject> ps = new ArrayList<>(2);
					ps.addAll(ppvList);
					highlightPorts(ps, true);
					
					deleteAll = JOptionPane.showConfirmDialog(dcDialog, RESOURCE.getString("199a4d43-9438-4e8b-81e3-29cdb41cca04"),
							RESOURCE.getString("c2f33909-5ec7-4844-bc60-c53d2f64ff12"), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
					if (!deleteAll) {
						AuswahlDialog dlg = new AuswahlDialog(dcDialog, KEY_DISABLED_ICON, KEY_ENABLED_ICON);
						String header = RESOURCE.getString("992abd3f-2217-40ba-8549-d695e86fcae4");
						dlg.setData(ps, header,  "");
						if (dlg.doModal() == 0) {
							List<NetObject> ppvList2 =  dlg.getSelection();
							deleteAll = ppvList2.size() == ps.size();
							if (!deleteAll) {
								ppvList.clear();
								ppvList2.stream().filter(n -> n instanceof Ppv).map(n -> (Ppv) n)
								.forEach(p -> ppvList.add(p));
							}
						} else
							ppvList.clear();
						dlg.dispose();
					}
					// The temporary patch highlight is removed once the questions are answered.
					highlightPorts(ps, false);
				}
			}
			if (ppvList.size() > 0) {
				bRet = entpatcheKabel(node, ppvList, changes, deleteAll, firstTime);
				// After success every node in the tree that findNode matches from the root is
				// removed, one at a time until none is left.
				if (bRet && removeNode)
					for (; node!=null; node=getDcTreeTable().findNode(
							(DcNode)getDcTreeTable().getModel().getTreeTableModel().getRoot(),node)) {
						getDcTreeTable().removeNode(node);
					}
			}
		}
		return bRet;
	}

	/**
	 * A port node with several children asks once and then unpatches each child, passing firstTime
	 * only for the first; a port with one child unpatches it directly. Declining or a node of
	 * another type leaves true as the result.
	 */
	private boolean entpatchen(DcNode node, boolean firstTime, Collection<IfcaData> changes) {
		boolean bRet = true;
		if (DcNode.DcNodeType.POI.equals(node.getType())) {
			if (node.getChildCount() > 1) {
				String msg = String.format(RESOURCE.getString("53e905eb-7731-45e2-a16f-ef3aa4643a6a"), node.getLabel());
				if (JOptionPane.showConfirmDialog(dcDialog, msg,
						RESOURCE.getString("c2f33909-5ec7-4844-bc60-c53d2f64ff12"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					List<DcNode> children = IntStream.range(0,node.getChildCount()).mapToObj(node::getChildAt)
							.map(t->(DcNode)t).collect(Collectors.toList());
					for (int i = 0; bRet && i < children.size(); i++) {
						bRet = entpatcheKabel(children.get(i), changes, true, firstTime && i==0);
					}
				}
			} else if (node.getChildCount() == 1)
				bRet = entpatcheKabel((DcNode)node.getChildAt(0),changes,true,firstTime);
		} else if (DcNode.DcNodeType.KKABEL.equals(node.getType()) || DcNode.DcNodeType.WIRE.equals(node.getType()))
			bRet = entpatcheKabel(node,changes,true,firstTime);
		return bRet;
	}

	/**
	 * Remove selected trace elements.
	 */
	public void doRemove() {
		getDcTreeTable().removeSelection();
	}


	/**
	 * Disconnect selected trace elements.
	 */
	public void doDisconnect() {
		// An empty selection ends the call before anything changes.
		MutableTreeNode[] nodes = getDcTreeTable().getTableSelection();
		if (nodes.length == 0)
			return;
		// Ermittle separat alle poi nodes und connector nodes, danach Schnittmenge:
		// Poi loeschen, wenn Anzahl aller connectors > Anzahl der gewaehlten
		// Zuerst Poi Knoten sammeln
		List<DcNode> list = new ArrayList<>(2);
		// kList holds cables and wires to unpatch one by one; rList holds nodes removed from the
		// table before unpatching.
		List<DcNode> kList = new ArrayList<>(2);
		List<DcNode> rList = new ArrayList<>(2);
		for (MutableTreeNode node : nodes) {
			if (node instanceof DcNode) {
				DcNode ep = (DcNode)node;
				if (DcNode.DcNodeType.POI.equals(ep.getType()))
					list.add(ep);
			}
		}
		// Jetzt Kabel/Runs stammen von selektiertem oder impliziertem Port ab oder nicht
		for (MutableTreeNode node : nodes) {
			if (node instanceof DcNode) {
				DcNode ep = (DcNode)node;
				if (DcNode.DcNodeType.KKABEL.equals(ep.getType())||DcNode.DcNodeType.WIRE.equals(ep.getType())) {
					DcNode pnode = (DcNode)ep.getParent();
					if (DcNode.DcNodeType.POI.equals(pnode.getType())) {
						boolean addKabel = false;
						// A selected port with several children is taken out of list and removed
						// from the table, and its selected cables go to kList: with 3 cables and
						// one selected, only that cable is unpatched. A selected port with one
						// child stays in list and the cable is dropped, since the port covers it.
						if (list.contains(pnode)) {
							if (pnode.getChildCount()>1) {
								list.remove(pnode);
								rList.add(pnode);
								addKabel = true;
							}
						} else
							addKabel = true;
						if (addKabel)
							kList.add(ep);
						else {
							rList.add(ep);
						}
					} else if (DcNode.DcNodeType.KABEL.equals(pnode.getType())||DcNode.DcNodeType.KKHEAD.equals(pnode.getType())) {
						kList.add(ep);
					}
				}
			}
		}
		if (rList.size()>0) {
			// The listener is detached so removing rows does not rerun valueChanged; removal runs
			// backwards through the selection.
			getDcTreeTable().getSelectionModel().removeListSelectionListener(this);
			for (int i = nodes.length-1; i >= 0;i--) {
				if (nodes[i] instanceof DcNode) {
					DcNode ep = (DcNode) nodes[i];
					if (rList.contains(ep))
						getDcTreeTable().removeNode(ep);
				}
			}
			getDcTreeTable().getSelectionModel().addListSelectionListener(this);
		}
		list.addAll(kList);
		// Ueber alle ausgewählten Nodes: entpatch
		Collections.sort(list, new EpNodeComparator());
		Collection<IfcaData> changes = new ArrayList<>(2);
		boolean ok = true;
		// firstTime is passed only for the first node, and the loop stops at the first failure.
		for (int i = 0; ok && i < list.size(); i++) {
			DcNode ep = list.get(i);
			ok = entpatchen(ep,i == 0,changes);
		}
		// DataSupport is informed only if all nodes succeeded and something changed.
		if (ok && changes.size() > 0) {
			DataSupport dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
			if (dataSupport != null) {
				IfcaData[] connectionEdits = changes.toArray( new IfcaData[changes.size()]);
				dataSupport.inform(connectionEdits);
			}
		}
		
		// Highlights left in the rack view are cleared even when the disconnect failed.
		J2DIfcaView view = SceneViewObserver.getInstance().stream(J2DRackView.class).findFirst().orElse(null);
		if (view != null) {
			view.getSceneSelectionModel().clearHighlightedObjects();
		}
	}

	private boolean checkPortInstance (PortInstance portInstance) {
		// A missing port or one whose occupancy symbol is 'w' cannot be picked in the scene.
		return portInstance != null
			   && portInstance.getPortOccupy().getSymbol() != 'w';
	}

	@Override
	public void planningChanged() {
		// A planning change drops the table data and hides the dialog.
		clearData();
		setVisible(false);
	}

	@Override
	public void treeSelectionChanged(NetObject obj) {
		Collection<NetObject> list = new ArrayList<>(2);
		if (obj != null) {
			list.add(obj);
			getDcTreeTable().initModel(list);
		} else if (asLayout) {
			dcDialog.startSelection();
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Hiding unselects the monitor action and clears the table; showing only affects an
		// existing dialog.
		if (!b) {
			if (selectionListener != null)
				((RibbonAction)selectionListener.getMonitorAction()).setSelected(false);
			clearData();
		}
		if (dcDialog != null)
			dcDialog.setVisible(b);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Acts only on the final event of a selection change, after clearing the highlights in
		// every scene view.
		if (!e.getValueIsAdjusting()) {
			MutableTreeNode[] nodes = getDcTreeTable().getTableSelection();
			boolean enable = false;
			int sizeOn = 0;
			SceneViewObserver.getInstance().stream(JSceneViewPanel.class)
			.map(v -> v.getSceneSelectionModel()).forEach(SceneHighlightModel::clearHighlightedObjects);
			if (nodes != null) {
				Collection<PortInstance> pois = new ArrayList<>(2);
				for (MutableTreeNode node : nodes) {
					if (node instanceof DcNode) {
						DcNode ep = (DcNode) node;
						highlightNode(ep, pois);
						// The first node sets enable and each later node ANDs its type test into
						// it; every node must also be enabled. For example a port plus an enabled
						// cable turn disconnect on, and a KABEL node in the selection turns it
						// off.
						if (sizeOn++ == 0)
							enable = DcNode.DcNodeType.POI.equals(ep.getType())
							|| DcNode.DcNodeType.KKABEL.equals(ep.getType())
							|| DcNode.DcNodeType.WIRE.equals(ep.getType());
						else
							enable &= DcNode.DcNodeType.POI.equals(ep.getType())
							|| DcNode.DcNodeType.KKABEL.equals(ep.getType())
							|| DcNode.DcNodeType.WIRE.equals(ep.getType());
						enable &= ep.isEnabled();
					}
				}
				if (pois.size() > 0)
					highlightPorts(pois);
			}
			dcDialog.enableDisconnectAction(enable);
			// The SWG info action needs a valid selection of exactly one node; remove needs any
			// selection.
			dcDialog.enableSwgInfoAction(enable&&sizeOn==1);
			dcDialog.enableRemoveAction(nodes!=null&&nodes.length>0);
		}
	}


	/**
	 * Compares labels as strings; a KKABEL node uses its parent's label, while WIRE nodes keep
	 * their own.
	 */
	private static class EpNodeComparator implements Comparator<DcNode> {

		@Override
		public int compare(DcNode o1, DcNode o2) {
			String label1 = o1.getLabel();
			String label2 = o2.getLabel();
			if (o1.getType().equals(DcNode.DcNodeType.KKABEL)) {
				label1 = ((DcNode)o1.getParent()).getLabel();
			}
			if (o2.getType().equals(DcNode.DcNodeType.KKABEL)) {
				label2 = ((DcNode)o2.getParent()).getLabel();
			}
			return label1.compareTo(label2);
		}
	}

	/**
	 * Guard against nested calls: a call made on the same thread while the flag is set returns an
	 * empty list instead of reading the selection again.
	 */
	private boolean locked = false;
	private Collection<NetObject> getSelectedNetObjects() {
		// Empty and immutable when the guard blocks the call.
		Collection<NetObject> netObjects = Collections.emptyList();
		if (!locked)
			synchronized (this) {
				if (!locked) {
					locked = true;
					try {
						// Keeps only scene objects backed by an Instance or PortInstance.
						netObjects = ConnectionModule.getInstance() .getAllSelectedSceneObjects()
								.stream().filter(n -> n instanceof InstanceSupplier)
								.map(n -> ((InstanceSupplier<?>) n).getInstance())
								.filter(n -> n instanceof Instance || n instanceof PortInstance)
								.map(n -> (NetObject) n).collect(Collectors.toList());
						// The scene selections are cleared right after reading, so each picked set
						// is handed over once.
						SceneViewObserver.getInstance().stream(JSceneViewPanel.class)
								.map(jSceneViewPanel -> jSceneViewPanel.getSceneSelectionModel())
								.forEach(SceneSelectionModel::clearSelectedObjects);
					} finally {
						locked = false;
					}
				}
			}
		return netObjects;
	}

	// Auswahl: PortInstance, Instance
	private class DisconnectMouseMonitorListener extends
			IfcaSelectionMouseMonitorListener {

		/**
		 * Uses primitive selection and installs the pick predicate built below.
		 */
		private DisconnectMouseMonitorListener(Action action) {
			super(action, SceneViewSelectionType.Primitive);
			init();
		}

		private void init() {
			setPredicate(predicateObject());
		}

		private Predicate<SceneObject> predicateObject() {
			// Instance-backed objects always pass; a 2D port node passes only if its larger side
			// times the rack view scale is at least 4. A 3 by 2 node gives 3 at scale 1 and is
			// refused, but 6 at scale 2 and passes; without a rack view the scale is 1. Every
			// other object passes.
			return sceneObject -> {
				if (sceneObject instanceof InstanceSupplier) {
					NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
					if (netObject instanceof Instance) {
						return true;
					}
					if (sceneObject instanceof J2DPortInstance)  {
						Rectangle2D rectangle2D = ((J2DNode<?>) sceneObject).getBounds2D(false);
						double maxSize = Math.max(rectangle2D.getWidth(), rectangle2D.getHeight())
								* SceneViewObserver.getInstance().stream(J2DRackView.class).findFirst()
								.map(J2DView::getScale).orElse(Double.valueOf(1));
						return maxSize >= 4;
					}
				}
				return true;
			};
		}

		@Override
		protected void viewMonitoringStarted(Collection<JSceneViewPanel<?, ?>> jSceneViewPanel) {
			super.viewMonitoringStarted(jSceneViewPanel);
			clearData();

			Collection<NetObject> netObjects = getSelectedNetObjects();

			if (netObjects.size() > 0) {
				SwingUtilities.invokeLater(() -> {
					initDialog();
					initSelection(netObjects);
				});
			} else {
				boolean viewExists = SceneViewObserver.getInstance().stream(JSceneViewPanel.class,
						SceneType.Net,SceneType.Rack,SceneType.Schacht).findFirst().isPresent();
				if (viewExists) {
					if (asLayout) {
						openDialog(null);
					}
					else {
						initDialog();
					}
					// The saved mode is restored in viewMonitoringStopped, since mouseEntered
					// switches panels to FENCE.
					jSceneViewPanel.forEach(v -> v.putClientProperty("Entpatchen.OldSelectionMode",
							v.getSceneSelectionModel().getSelectionMode()));
					jSceneViewPanel.stream()
							.map(v -> v.getSceneSelectionModel())
							.forEach(SceneSelectionModel::clearSelectedObjects);
				} else {
					if (dcDialog != null) {
						ConnectionModule.getInstance()
						.showMsgNoView(SwingUtilities.getWindowAncestor(dcDialog));
					}
					SwingUtilities.invokeLater(() -> stopMouseMonitor());
				}
			}
		}

		@Override
		protected boolean shouldPickObject(JSceneViewPanel<?, ?> jSceneViewPanel, SceneObject sceneObject) {
			// For instance-backed objects the super result is replaced: instances are always
			// picked, ports only if checkPortInstance accepts them.
			boolean rc = super.shouldPickObject(jSceneViewPanel, sceneObject);
			if (sceneObject instanceof InstanceSupplier) {
				Object obj = ((InstanceSupplier<?>) sceneObject).getInstance();
				rc = obj instanceof Instance;
				if (!rc) {
					rc = obj instanceof PortInstance
							&& checkPortInstance((PortInstance)obj);
				}
			}
			return rc;
		}

		@Override
		protected void viewMonitoringStopped(Collection<JSceneViewPanel<?, ?>> jSceneViewPanels) {
			// Restores and clears each saved selection mode before the super call, then hides the
			// dialog, which also clears the table.
			jSceneViewPanels.forEach(v -> {
				SceneSelectionMode sm = (SceneSelectionMode)v.getClientProperty("Entpatchen.OldSelectionMode");
				v.putClientProperty("Entpatchen.OldSelectionMode", null);
				if (sm != null)
					v.getSceneSelectionModel().setSelectionMode(sm);
			});
			super.viewMonitoringStopped(jSceneViewPanels);
			setVisible(false);
		}

		@Override
		public void mouseEntered(
				JSceneViewPanel<?, ?> jSceneViewPanel, Point3d viewModelCoordinates, int modifiers) {
			super.mouseEntered(jSceneViewPanel, viewModelCoordinates, modifiers);
			// FENCE mode while the monitor runs is why the previous mode is saved on start.
			jSceneViewPanel.getSceneSelectionModel().setSelectionMode(SceneSelectionMode.FENCE);
		}

		@Override
		public boolean acceptSceneView(JSceneViewPanel<?, ?> jSceneViewPanel) {
			// Only Rack, Schacht and Net views take part in the monitoring.
			return jSceneViewPanel.getSceneType() == SceneType.Rack
					|| jSceneViewPanel.getSceneType() == SceneType.Schacht
					|| jSceneViewPanel.getSceneType() == SceneType.Net;
		}

		public void selectionAdded(SceneSelectionModel selectionModel,
				Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {
			// The whole current scene selection is read, not only the added objects, and the
			// reading also clears it; the table is rebuilt from that list.
			Collection<NetObject> list = getSelectedNetObjects();
			if (!dcDialog.isVisible())
				dcDialog.setVisible(true);
			initSelection(list);
		}

		public void selectionRemoved(SceneSelectionModel selectionModel,
				Collection<SceneObject> sceneObjects, boolean ctrlDownMask) {
			// Same as selectionAdded: the table is rebuilt from what is still selected.
			if (!dcDialog.isVisible())
				dcDialog.setVisible(true);
			Collection<NetObject> list = getSelectedNetObjects();
			initSelection(list);
		}
	}
}
