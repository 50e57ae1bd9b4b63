package de.daldavik.infocable.modules.connections.connect.util;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.CompFileAuswahl;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionTask;
import de.daldavik.infocable.modules.connections.connect.model.PreFabCableData;
import de.daldavik.infocable.modules.connections.connect.model.SpliceBox;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.connect.view.AuswahlDialog;
import de.daldavik.infocable.modules.connections.connect.view.PreFabCable;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.FreePort;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PortTypePK;
import de.daldavik.infocable.modules.connections.patch.view.PatchUtil;
import de.daldavik.infocable.modules.connections.patch.view.SimpleSelectionlDialog;
import de.daldavik.infocable.modules.name.test.UniqueNameUtil;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalpathGraphMethods;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Util Methoden, die zur Zeit noch kein Zuhause haben, DBAUSAGE!
 *
 *
 */
public class ConnectionUtil {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private ConnectionUtil() {

    }

    /**
     * Liefert die Rootinstanz einer übergebenen Instanz
     * @param inst Die Instanz deren Root gesucht ist
     * @return Die Rootinstanz
     */
    public static Instance getRootInstance(Instance inst) {
        // Stays null if the database lookup fails; the error is only logged.
        Instance root = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(db);
        try {
            root = ihm.getRootInstance(inst);
        } catch (SQLException ex) {
            Logger.getLogger(ConnectionUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return root;
    }

    /**
     * Liefert die Liste der freien Ports der 1:N Kabel an einem Port
     * @param poi Der zu prüfende Port
     * @return Die freien Ports der 1:N Kabel des Ports
     */
    public static List<FreePort> getFree1NKKPorts(PortInstance poi) {
        // On a database error the ports collected so far are returned, and the error is only
        // logged.
        List<FreePort> freePorts = new ArrayList<>(2);
        try {
            IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
            SignalPathDatabaseMethods spm = SignalPathDatabaseMethods.getInstance(db);
            ConnectionMethods cm = ConnectionMethods.getInstance(db);
            // Each cable contributes its free N-side ports, paired with the cable in a FreePort.
            Collection<Instance> cables = cm.getCablesAtPoi(poi, 1);
            for (Instance c : cables) {
                Optional<Collection<PortInstance>> freePois = spm.getFreeNPortsOf1NCable(c);
                if (freePois.isPresent()) {
                    freePorts.addAll(freePois.get().stream().map(p -> new FreePort(p, c)).collect(Collectors.toList()));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(ConnectionUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return freePorts;
    }

    /**
     * Füllt die Swgliste im übergebenen PoiConnect Object mit den am Port anliegendn Signalpfade
     * @param pc Zu beladendes PoiConnect Object
     */
    public static void getSwg4PoiConnect(PoiConnect pc) {
        // If the query fails, the empty list is kept and the PoiConnect ends up with no signal
        // paths.
        List<SignalPath> signalpaths = new ArrayList<>(2);
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        SignalPathDatabaseMethods spm = SignalPathDatabaseMethods.getInstance(db);
        try {
            signalpaths = spm.getSignalpathsFromPortInstance(pc.getPoi(), Optional.empty());
        } catch (SQLException ex) {
            Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The list is cleared first, so repeated calls replace the content instead of appending to
        // it.
        pc.getSwgList().clear();
        signalpaths.forEach(s -> pc.getSwgList().add(s));
    }

    /**
     * Ermittelt ob ein Port an seinem Eingang (A1n) bzw. Ausgang (T1n) belegt ist
     * @param pc Das PoiConnect
     */
    public static void setPoiBelegt(PoiConnect pc) {
        // On a database error the port is reported as FREE.
        PoiConnect.PoiOccupancy occ = PoiConnect.PoiOccupancy.FREE;
        try {
            occ = getPoiOccupancy(pc.getPoi());
        } catch (SQLException ex) {
            Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        pc.setBelegt(occ);
    }

    /**
     * Ermittelt ob ein Port an seinem Eingang (A1n) bzw. Ausgang (T1n) belegt ist
     * @param poi Das zu prüfende PortInstance Object
     * @return Die Belegung des Ports
     * @throws SQLException Im Falle eines DB Fehlers
     */
    public static PoiConnect.PoiOccupancy getPoiOccupancy(PortInstance poi) throws SQLException {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        int count = cm.getOccupancyCount(poi);
        PoiConnect.PoiOccupancy occ = PoiConnect.PoiOccupancy.FREE;
        if (count > 0) {
            // Example: maxOccupied 2 with count 3 gives OVERFILL, count 2 gives FULL, count 1
            // gives PARTIAL. A count of 0 or less always stays FREE.
            if (poi.getMaxOccupied() < count) {
                occ = PoiConnect.PoiOccupancy.OVERFILL;
            } else if (poi.getMaxOccupied() == count) {
                occ = PoiConnect.PoiOccupancy.FULL;
            } else {
                occ = PoiConnect.PoiOccupancy.PARTIAL;
            }
        }
        return occ;
    }

    /**
     * Füllt die EndportListe, wobei explizit nach einem Endport gefiltert wird, der nicht im übergebenen PoiConnect bereits enthalten ist
     * @param pc Das PoiConnect das hier behandelt werden soll
     */
    public static void getEndPort(PoiConnect pc) {
        List<SignalPath> swgList = pc.getSwgList();
        // The list is cleared even when swgList is null, so stale end ports never remain.
        pc.getEndPortList().clear();
        if (swgList != null) {
            try {
                // One failing signal path stops the loop; end ports added before the error are
                // kept.
                for (SignalPath sp : swgList) {
                    getEndPorts(sp, pc.getPoi()).forEach(ep -> pc.getEndPortList().add(ep));
                }
            } catch (SQLException ex) {
                Logger.getLogger(PatchUtil.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    // DBAUSAGE
    // Liefert eine Liste mit EndPorts  des Signalpaths ohne den mitgegebenen Port
    private static Collection<EndPort> getEndPorts(SignalPath signalpath, PortInstance poi) throws SQLException {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        TransitPortMethods tm = TransitPortMethods.getInstance(db);
        // Drops the given port itself and any end port that is a transit port of it.
        List<PortInstance> pois = SignalpathGraphMethods.getInstance(db).getEndPorts(signalpath).
                stream().
                filter((p) -> (!p.equals(poi) && !tm.isTransitPort(poi, p.getId()))).
                collect(Collectors.toList());

        Collection<EndPort> endPorts = new ArrayList<>(2);
        InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(db);
        for (PortInstance e : pois) {
            // Each end port carries the root instance of its parent for display.
            Instance root = ihm.getRootInstance(e.getParentInstance());
            endPorts.add(new EndPort(signalpath, e, root));
        }
        return endPorts;
    }

    /**
     * Kann für den Port in Seite eins ein Kabel angelegt werden
     *
     * @param seite 0= P1 1= P2, falls bekannt ansonsten Wert -1
     * @param poi Der zu verkabelnde Port
     * @param belegt Beschreibung der Belegung des Ports
     * @param patchData Analyse des Ausgangszustands der Verkabelungsbasis
     * @return True im Fall, dass angelegt werden kann
     */
    public static boolean checkPoiBelegt(int seite, PortInstance poi, PoiConnect.PoiOccupancy belegt, PatchData patchData) {
        boolean bRet = true;
        // Counts free N-side ports of 1:N cables at this port; the database is queried on every
        // call.
        int cfree = getFree1NKKPorts(poi).size();
        // Only side 0 with connection type T1N takes the detailed branches. Every other case needs
        // no free 1:N ports and an occupancy code below 2.
        if (seite == 0 && patchData.getConnType().equals(ConnType.T1N) ) {
            if ( patchData.isAlphaConnection() ) {  //Die alpha Prüfung auf Komplettverkabelbarkeit rein in P1 prüfen
                //sonstige freie Pois (N Niveau?)
                if ( cfree == 0 && belegt.getCode() >= 2 ) {
                  bRet = false;
                }
            } else if (patchData.getConnTask().equals(ConnectionTask.T1nExist)){
                // An existing T1n cable needs at least one free N port.
                bRet = cfree > 0;
            } else {
                // Otherwise the port must be completely free (code 0).
                bRet = belegt.getCode() == 0;
            }
          } else {
            bRet = cfree == 0 && belegt.getCode() < 2;
          }
        return bRet;
    }

    /**
     * Ermittelt den PortTyp des übergebenen Ports, ggf. Auswahl-Dlg bei Multitypen
     * @param parent Paarentcomponent für Auswahl-Dlg bei Multitypen
     * @param poi Welcher Porttyp ist zu ermitteln
     * @return Der ermittelte Porttyp
     */
    public static PortTypePK getPorttyp(Component parent, PortInstance poi) {
        PortTypePK porttyp = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        Collection<PortType> portTypes = PatchMethods.getInstance(db).getPortTypes(poi);
        List<PortTypePK> ptList = portTypes.stream().
                map((p) -> new PortTypePK(p)).
                collect(Collectors.toCollection(ArrayList::new));
        // A dialog is shown only when there are several types; it may return null if the user
        // cancels. No types gives null.
        if (ptList.size() > 1) {
            String message = String.format(ConnectionModule.RESOURCE.getString("3073ccf4-6002-4e1e-a005-bf97f4832b15"), poi.getName());
            porttyp = SimpleSelectionlDialog.getSelectedItem(
                    parent,
                    ptList,
                    ConnectionModule.RESOURCE.getString("b67a3f0f-0ece-4cc4-bd12-aff8a92db947"),
                    message);
        } else if (ptList.size() > 0) {
            porttyp = ptList.get(0);
        }
        return porttyp;
    }

    /**
     * Ermittelt aus einer TKN eine Liste der zugeordneten Kassetten (Als CompFile) und lässt eine auswählen
     * @param comp Parent Component für Auswahl-Dlg bei Multitypen
     * @param tkn Die geforderte TKN
     * @return Die beschriebene CompFile oder null
     */
    public static CompFile getCpfFromTKN(Component comp, Tkn tkn) {
        CompFile cf = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        List<CompFileAuswahl> al = cm.getCompFileAuswahlFromTKN(tkn);
        // The dialog is shown even for an empty or single-entry list; null means nothing was
        // chosen.
        CompFileAuswahl cfa = SimpleSelectionlDialog.getSelectedItem(
                comp,
                al,
                ConnectResourceUtil.getString("587eaa25-a8c3-4966-89ea-e3640128d9a9"),
                ConnectResourceUtil.getString("7c77d366-b93f-4cc9-b9e7-85d8adf69391"));
        if (cfa != null) {
            cf = cfa;
        }
        return cf;
    }

    /**
     * Ermittelt den absoluten Ursprung eines Ports
     * @param pc Das PoiConnect
     * @param rackLocation Der Ursprung des Racks als Punkt
     * @return Ursprung des Ports
     */
    public static Point3d getPortOrigin(PoiConnect pc, Point3d rackLocation) {
        double angle = 0.0;
        Instance root = getRootInstance(pc.getPoi().getParentInstance());
        if (root != null) {
            // The root angle is stored in degrees and converted here for cos and sin.
            angle = Math.toRadians(root.getAngle());
        }
        Point2D o2d = pc.getOrigin(); // 2d Ursprung
        // The 2D x is rotated in the horizontal plane and the 2D y becomes height. Example: angle
        // 90° and origin (2,1) give rack + (≈0, 2, 1).
        return new Point3d(rackLocation.getX() + ((o2d.getX() * Math.cos(angle))),
                rackLocation.getY() + ((o2d.getX() * Math.sin(angle))),
                rackLocation.getZ() + (o2d.getY()));
    }

    /**
     * Holt die bereits auf diesem Apparat befindlichen Spleißboxen und kopiert diese in den Parameter bereich (Parameter List)
     *
     * @param parent Ansprechbare Component für Dialoguse
     * @param preFabCable Handler für PreFabCable Dialog
     * @param list Parameterlist mit möglichen Spleißboxobjekten
     * @param pois Die Pois für die gearbeitet werden soll (es kann dann nachher in der List ggf. > 1 Element sein)
     * @return True wenn alles ok
     * @throws SQLException Im Falle eines DB Fehlers
     */
    public static boolean getSpliceBoxes(Component parent, PreFabCable preFabCable, List<SpliceBox> list, PortInstance... pois) throws SQLException {
        boolean bRet = true;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        for (PortInstance poi : pois) {
            // Stops after the first port where the user picked a box but the selection or cable
            // data was cancelled.
            if (!bRet) {
                break;
            }
            List<SpliceBox> spl = cm.getSpliceBoxes(poi.getParentInstance());
            // When the user answers No, or no box exists, nothing is added and processing
            // continues with bRet unchanged.
            if (spl.size() > 0) { //Anlage gefunden dann fragen ob entweder vorhanden oder neu angelegt werden soll
                String msg = String.format(ConnectResourceUtil.getString("4ffd7994-606c-4d11-96bb-619e002ad86f"), poi.getParentInstance().getName());
                if (JOptionPane.showConfirmDialog(
                        parent,
                        msg,
                        ConnectResourceUtil.getString("71b75988-1e6f-40f4-a402-a2829bbbba44"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) { //Benutzer will vorhandene nehmen
                    SpliceBox sb = chooseSpliceBox(parent, preFabCable, spl);
                    bRet = sb != null;
                    if (bRet) {
                        list.add(sb);
                    }
                }
            }
        }
        return bRet;
    }

    private static SpliceBox chooseSpliceBox(Component parent, PreFabCable preFabCable, List<SpliceBox> spl) throws SQLException {
        // A single box is taken without asking; the dialog appears only when there are several.
        SpliceBox sb = spl.get(0); //Auswahl der Anlage falls mehrere existieren
        if (spl.size() > 1) {
            List<NetObject> boxes = new ArrayList<>(2);
            for (SpliceBox s : spl) {
                boxes.add(s.getSpliceBox());
            }
            AuswahlDialog dlg = new AuswahlDialog(parent, sb.getSpliceBox().getCatalogObject(), sb.getSpliceBox().getCatalogObject());
            // Reset so that cancelling or an empty selection results in null.
            sb = null; //Null setzen da Auswahl
            String header = ConnectResourceUtil.getString("a23e799c-8cc5-43a3-a502-2e7acefb08af");
            dlg.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            dlg.setData(boxes, header, "");
            if (dlg.doModal() == JOptionPane.OK_OPTION) {
                boxes = dlg.getSelection();
                if (!boxes.isEmpty()) {
                    NetObject box = boxes.get(0); //Wir bekommen Liste nehmen uns aber nur das erste Elemment, benutzer kann ja nicht auf doppelte Auswählen.
                    // Maps the selected NetObject back to its SpliceBox wrapper by equality.
                    sb = spl.stream().filter(s -> s.getSpliceBox().equals(box)).findAny().orElse(null);
                }
            }
            // Disposed on every path after the dialog has been shown.
            dlg.dispose(); //Dialog freigeben
        }
        // Wenn sb hier nicht null ist, dann müssen wir noch die Anlagendaten für Rückgabeparameter klären
        if (sb != null) {
            PreFabCableData cableData = getPreFabCableData(parent, preFabCable);
            if (cableData != null) {
                sb.setCableData(cableData);
            } else {
                // Without cable data the box counts as not chosen, and getSpliceBoxes stops.
                sb = null; //Neu Null setzen da keine Kabeldaten
            }
        }
        return sb;
    }

    private static PreFabCableData getPreFabCableData(Component parent, PreFabCable preFabCable) throws SQLException {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        ConnectOptions connectOptions = ConnectionModule.getInstance().getConnectionSupport().getPatchOptions();
        ConnectionMethods cm = ConnectionMethods.getInstance(db);
        List<CatalogObjectPk> kkList = cm.getSpliceCableTypes();
        PreFabCableData cableData = null; //Da Rückgabeobjekt
        // No splice cable types means the cable dialog is skipped and null is returned.
        if (!kkList.isEmpty() && preFabCable.doModal(1, 0.5, kkList) == JOptionPane.OK_OPTION) {
            cableData = preFabCable.getCableData();

            //Eindeutigkeitsprüfung des Kabelnamens
            if (cableData.getCableStore() == null // Kein vorhandener Kabelspeicher
                    && connectOptions.isUniqueNameKK() // Eindeutige Namen gefordert
                    && !UniqueNameUtil.checkUniqueName(db, parent, cableData.getCableType().getCatalogObject(), cableData.getName()) // Nicht eindeutig
                    ) {
                cableData = null;
            }
        }
        return cableData;
    }

    /**
     * Runs the step on the event thread and waits for it, for a background task that changes
     * panels or shows a dialog; an exception of the step is only logged.
     */
    public static void runOnSwingThread(Runnable r) throws InterruptedException {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(ConnectionUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
