/*
 * Writes patch and connect operations between port instances into the database, in one transaction
 * per call. doPatch routes a patch through a cable: a new cable instance, a cable taken from the
 * store, or an existing cable. doConnect links ports through the ports of existing cables or
 * through wires. Every route inserts one PPV row per port pair with its cable or wire assignment,
 * merges the signal paths of the new PPVs through SignalAs, and marks the involved port instances
 * as occupied. The private helpers all read the SignalData stored at the start of each public call
 * and report failure as false, which makes the caller roll back; after a commit the PpvConnect
 * list of the last merge goes to the optional listener.
 */
package de.daldavik.infocable.modules.connections.connect;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.PortOccupyMethods;
import de.daldavik.infocable.database.methods.naming.UniqueNameMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.naming.NonUniqueName;
import de.daldavik.infocable.model.naming.res.NonUniqueNameMessage;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.db.Transactionable;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooser;
import de.daldavik.infocable.modules.connections.gui.util.InstanceNames;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PortNameAction;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch_as.SignalAs;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChoosing;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgMerging;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.ISignalpathCreator;
import de.daldavik.infocable.modules.name.test.UniqueNameResourceUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * - Dispatch Connection
 * - KKabel mit Ports eintragen
 * - KKabel als belegt eintragen
 * - PPV eintragen
 * - PPV_KKABEL eintragen
 *
 */
public class ConnectionAs {

    /**
     * Input of the call in progress. doPatch and doConnect set it first and every private helper
     * reads it, so calls on one object must not overlap. makeKKabelInstance also writes a newly
     * created cable back into it.
     */
    private SignalData signalData;
    /**
     * Performs the actual signal-path merge once SignalUtil has checked it. It is built once in
     * the constructor from the path creator and the two chooser views.
     */
    private SignalAs signal;

    /**
     * PpvConnect list of the most recent successful merge. mergeSignalpaths clears it before each
     * attempt, so after a multi-pair patch it holds only the last merged group, and that group is
     * what the listener receives.
     */
    private List<PpvConnect> ppvList;
    /**
     * Listener told after a committed call. It is null when the shorter constructor is used, and
     * then no notification happens.
     */
    private Consumer<List<PpvConnect>> fireConnectionChanged;
    /**
     * Owns the transaction boundaries: doPatch and doConnect commit, start, and then commit or
     * roll back through it.
     */
    private Transactionable transactionHandler;
    /**
     * Taken from the signal path creator, so the database methods here work on the same database
     * as the path merging.
     */
    private final IfcaDatabase database;
    /**
     * Passed to CablePortChooser, which decides which catalog ports of the cable are used on side
     * 0 and side 1.
     */
    private final CablePortChooser.CablePortChoosing cablePortChoosing;
    /**
     * Asked whether to go on when a new cable name is not unique; its answer becomes the result of
     * checkUniqueName.
     */
    private UniqueCableNameQuestion<SignalData, String, String, Boolean> uniqiueCableNameFunction;

    /**
     * Keeps the collaborators and builds the SignalAs that later merges signal paths; the database
     * is read from signalPathCreator, so it must be available when this runs.
     */
    public ConnectionAs(Consumer<List<PpvConnect>> fireConnectionChanged, Transactionable transactionHandler, ISignalpathCreator signalPathCreator, SwgChoosing swgChooser, SwgMerging swgMerger, CablePortChooser.CablePortChoosing cablePortChoosing, UniqueCableNameQuestion<SignalData, String, String, Boolean> uniqiueCableName) {
        this.fireConnectionChanged = fireConnectionChanged;
        this.transactionHandler = transactionHandler;
        this.database = signalPathCreator.getDatabase();
        this.cablePortChoosing = cablePortChoosing;
        this.uniqiueCableNameFunction = uniqiueCableName;

        signal = new SignalAs(signalPathCreator, swgChooser, swgMerger);
    }

    /**
     * Same as the main constructor but without a change listener, so successful calls notify
     * nobody.
     */
    public ConnectionAs(Transactionable transactionHandler, ISignalpathCreator signalPathCreator, SwgChoosing swgChooser, SwgMerging swgMerger, CablePortChooser.CablePortChoosing cablePortChoosing, UniqueCableNameQuestion<SignalData, String, String, Boolean> uniqiueCableName) {
        this(null, transactionHandler, signalPathCreator, swgChooser, swgMerger, cablePortChoosing, uniqiueCableName);
    }

    /**
     * Dispatches a patch by connection type and instance type. T11 always goes through
     * patchNewLager; T1N and TNN use the given cable when the instance type is EXISTING and
     * otherwise create or take one. Returns true only when the chosen route succeeded and its
     * transaction was committed.
     */
    public boolean doPatch(SignalData signalData) {
        boolean bRet = false;
        this.signalData = signalData;
        try {
            // Pending work on the handler is committed before the new transaction starts, so the
            // rollback below affects only the writes of this call.
            transactionHandler.commitTransaction();
            transactionHandler.startTransaction();
            switch (signalData.getConnType()) {
                case T11 ->
                    bRet = patchNewLager();
                case T1N -> {
                    switch (signalData.getInstType()) {
                        case EXISTING ->
                            bRet = patch1N_Existing(true);
                        default ->
                            bRet = patchNewLager();
                    }
                }
                case TNN -> {
                    switch (signalData.getInstType()) {
                        case EXISTING ->
                            bRet = patchNN_Existing();
                        default ->
                            bRet = patchNN_NewLager();
                    }
                }
            }
            // The helpers stop at the first failing step but leave the rows they already wrote;
            // this rollback removes them, so a patch is stored completely or not at all.
            if (bRet) {
                transactionHandler.commitTransaction();
            } else {
                transactionHandler.rollbackTransaction();
            }
        } catch (Exception ex) {
            // The exception is only logged; the caller sees false, the same as for an ordinary
            // failure.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            bRet = false;
            transactionHandler.rollbackTransaction();
        }

        // ppvList is read only after a commit and only when a listener exists; the last
        // mergeSignalpaths call filled it.
        if (bRet && Objects.nonNull(fireConnectionChanged)) {
            fireConnectionChanged.accept(ppvList);
        }
        return bRet;
    }

    /**
     * Connects ports without creating a cable: over wires if the signal data asks for that,
     * otherwise through existing cable ports for T11 or through patch1N_Existing with port
     * renaming for T1N. Any other connection type leaves the result false, so the empty
     * transaction is rolled back.
     */
    public boolean doConnect(SignalData signalData) {
        boolean bRet = false;
        this.signalData = signalData;
        try {
            transactionHandler.commitTransaction();
            transactionHandler.startTransaction();
            if (signalData.isConnectWire()) {
                bRet = connectLti();
            } else {
                switch (signalData.getConnType()) {
                    case T11 ->
                        bRet = connectKti();
                    case T1N ->
                        bRet = patch1N_Existing(false);
                }
            }
            if (bRet) {
                transactionHandler.commitTransaction();
            } else {
                transactionHandler.rollbackTransaction();
            }
        } catch (Exception ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            bRet = false;
            transactionHandler.rollbackTransaction();
        }

        if (bRet && Objects.nonNull(fireConnectionChanged)) {
            fireConnectionChanged.accept(ppvList);
        }

        return bRet;
    }

    /**
     * Provides a cable and patches through it, possibly once per port pair. A product is always
     * required, and a cable too unless the instance type is NEW. kkPorts holds the catalog ports
     * of the cable for side 0 and side 1, and null from the chooser ends the patch with false.
     */
    private boolean patchNewLager() {
        List<Port>[] kkPorts = null;
        boolean bRet = signalData.getProduct() != null;
        if (!signalData.getInstType().equals(InstType.NEW)) {
            bRet &= signalData.getCable() != null;
        }
        if (bRet) {
            kkPorts = CablePortChooser.getInstance(cablePortChoosing, database).getKKabelPorts(signalData);
        }
        // The assignment replaces the earlier checks; when they failed, kkPorts stayed null, so
        // bRet is false here as well.
        if (bRet = (kkPorts != null)) {
            // One pass is the default; only a T11 patch from the store makes one pass per pair.
            // For example, 3 ports on side 0 and 2 on side 1 give anz = 2 passes, each calling
            // makeKKabelInstanceAndConnection.
            int anz = 1;
            long pr_id = signalData.getProtocol().getId();
            if (signalData.getConnType().equals(ConnType.T11) && signalData.getInstType().equals(InstType.STORE)) {
                anz = signalData.getPoiList(0).size();
                anz = Math.min(anz, signalData.getPoiList(1).size());
            }
            // The protocol id is stored only when the PR bit is set in the plausibility mask,
            // because only then does the masked value equal PR; otherwise 0 is written.
            if (PlausiMask.PR.getValue() != (signalData.getPatchOptions().getPlausi() & PlausiMask.PR.getValue())) {
                pr_id = 0;
            }
            for (int i = 0; bRet && i < anz; i++) {
                List<PoiConnect> poi2List = signalData.getPoiList(1);
                List<Port> pokk2List = kkPorts[1];
                List<PortType> pt2List = signalData.getPtList(1);
                // For T11 each pass gets a one-element side-1 list holding pair i and the first
                // side-1 cable port. For T1N the whole side-1 lists are used, so the single side-0
                // port fans out to every side-1 port in one pass.
                if (signalData.getConnType().equals(ConnType.T11)) {   // Store abwärts der Combo muss getrennt laufen !!
                    poi2List = new ArrayList<>(2);
                    pokk2List = new ArrayList<>(2);
                    pt2List = new ArrayList<>(2);
                    poi2List.add(signalData.getPoiList(1).get(i));
                    pokk2List.add(kkPorts[1].get(0));
                    pt2List.add(signalData.getPtList(1).get(i));
                }
                // The loop stops at the first pair that fails, so a failure in any pair reaches
                // the caller, which then rolls back all pairs.
                bRet = makeKKabelInstanceAndConnection(signalData.getPoiList(0).get(i), poi2List, kkPorts[0].get(0), pokk2List, signalData.getPtList(0).get(i), pt2List, pr_id);
            }
        }
        return bRet;
    }

    /**
     * Provides the cable, then inserts one PPV from poi1 to each entry of poi2List through cable
     * port pokk1 and cable port pokk2List[i]. It merges all of them in one signal-path step and
     * then marks the ports occupied. pt2List and pokk2List are indexed together with poi2List, so
     * they must be at least as long.
     */
    private boolean makeKKabelInstanceAndConnection(PoiConnect poi1, List<PoiConnect> poi2List, Port pokk1, List<Port> pokk2List, PortType pt1, List<PortType> pt2List, long pr_id) {
        boolean bRet = makeKKabelInstance();
        if (bRet) {
            Instance cable = signalData.getCable();
            List<PpvConnect> patchPpvList = new ArrayList<>(2);
            HashMap<Port, PortInstance> poiPo = new HashMap<>();
            // Fills poiPo with the cable's port instances keyed by catalog port; a false result
            // skips the loop, the merge and the occupy step.
            bRet = ConnectionMethods.getInstance(database).getPoiPoTable(cable, poiPo);
            for (int i = 0; bRet && i < poi2List.size(); i++) {
                PortInstance poi2 = poi2List.get(i).getPoi();
                PortType pt2 = pt2List.get(i);
                PortInstance poikk1 = poiPo.get(pokk1);             // der Port muss für jede PoI gleich sein
                PortInstance poikk2 = poiPo.get(pokk2List.get(i));

                Ppv ppv = insertPPV_KTI(poi1.getPoi(), poi2, poikk1, poikk2, pt1, pt2, cable, pr_id);
                // The loop ends at the first failed insert, and bRet then stays false for
                // everything after it.
                if (bRet = ppv != null) {
                    patchPpvList.add(new PpvConnect(ppv, poi1, poi2List.get(i)));
                }
            }
            if (bRet) {
                bRet = mergeSignalpaths(patchPpvList);
            }
            if (bRet) {
                // Marks poi1 and every side-1 port of this pass as occupied.
                bRet = updatePoiBelegt1N(poi1, poi2List, poi2List.size());
            }
        }
        return bRet;
    }

    /**
     * Provides a single cable before the loop and connects pair i of side 0 to pair i of side 1
     * through the i-th cable port of each side. The pair count is the shorter port list, e.g.
     * lists of 4 and 3 give 3 PPVs on one cable.
     */
    private boolean patchNN_NewLager() {
        List<Port>[] kkPorts = null;
        boolean bRet = signalData.getProduct() != null;
        if (!signalData.getInstType().equals(InstType.NEW)) {
            bRet &= signalData.getCable() != null;
        }
        if (bRet) {
            kkPorts = CablePortChooser.getInstance(cablePortChoosing, database).getKKabelPorts(signalData);
        }
        if (bRet = (kkPorts != null)) {
            bRet = makeKKabelInstance();
        }

        if (bRet) {
            long pr_id = signalData.getProtocol().getId();
            if (PlausiMask.PR.getValue() != (signalData.getPatchOptions().getPlausi() & PlausiMask.PR.getValue())) {
                pr_id = 0;
            }
            Instance cable = signalData.getCable();
            int anz = signalData.getPoiList(0).size();
            anz = Math.min(anz, signalData.getPoiList(1).size());

            HashMap<Port, PortInstance> poiPo = new HashMap<>();
            bRet = ConnectionMethods.getInstance(database).getPoiPoTable(cable, poiPo);
            for (int i = 0; bRet && i < anz; i++) {
                PoiConnect pc1 = signalData.getPoiList(0).get(i);
                PoiConnect pc2 = signalData.getPoiList(1).get(i);
                PortInstance poikk1 = poiPo.get(kkPorts[0].get(i));   // jeder Port darf nur 1 mal verwendet werden !!
                PortInstance poikk2 = poiPo.get(kkPorts[1].get(i));
                PortType pt1 = signalData.getPtList(0).get(i);
                PortType pt2 = signalData.getPtList(1).get(i);
                // A fresh list per pair makes each PPV merge its signal paths on its own, directly
                // after its insert.
                List<PpvConnect> patchPpvList = new ArrayList<>(2);
                bRet = makeKKConnection(pc1, pc2, poikk1, poikk2, pt1, pt2, cable, pr_id, patchPpvList);
                if (bRet) {
                    bRet = mergeSignalpaths(patchPpvList);
                }
            }
            if (bRet) {
                // Occupies the first anz port instances of both sides, matching the pairs just
                // written.
                bRet = updatePoiBelegt(anz);
            }
        }
        return bRet;
    }

    /**
     * For STORE the cable in signalData already exists and is only removed from the store.
     * Otherwise a new cable instance, named by the name handler, is created and written back into
     * signalData, so later steps find it through getCable().
     */
    private boolean makeKKabelInstance() {
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
        Instance cable = signalData.getCable();
        boolean bRet;
        if (signalData.getInstType().equals(InstType.STORE)) {
            bRet = deleteStore(cm, cable.getId());
        } else {
            String cableName = signalData.getCableNameHandler().getNextName();
            // A non-unique name stops here only if the question to the user returns false.
            bRet = checkUniqueName(cableName, signalData.getProduct().getCatalogObject());
            if (bRet) {
                cable = makeCableInstance(cm, cableName);
            }
            // When the name check failed no instance was made; bRet stays false and signalData
            // keeps its previous cable.
            if (bRet = bRet && cable != null) {
                signalData.setCable(cable);
            }
        }
        return bRet;
    }

    /**
     * Erzeugt eine Kabel-Instanz zum gewählten Produkt mit Mutter-Instanz 0.
     *
     * @param cm die Datenbankmethoden
     * @param cableName der Name des Kabels
     * @return das Instanz-Objekt oder null bei Fehler
     */
    private Instance makeCableInstance(ConnectionMethods cm, String cableName) {
        Instance cable = null;
        try {
            // A variable product passes its length from getkKLaeM and true as the last flag; a
            // fixed product passes -1 and false. For example, a length of 12.5 gives freiLae 12.5
            // and the flag true.
            double freiLae = signalData.getProduct().isVariable() ? signalData.getProduct().getkKLaeM() : -1;
            // Manufacturer and supplier must be set in signalData, because their ids are read
            // here.
            cable = cm.makeCableInstance(signalData.getProduct().getCatalogObject(), cableName, signalData.getManufacturer().getId(), signalData.getSupplier().getId(), 0, freiLae, (freiLae >= 0));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return cable;
    }

    /**
     * löscht das Kabel mit der angegebenen ID aus dem Store
     *
     * @param cm die Datenbankmethoden
     * @param kti_id die KTI_Id
     * @return true / false
     */
    private boolean deleteStore(ConnectionMethods cm, long kti_id) {
        boolean bRet = true;
        try {
            cm.deleteKtiFromStore(kti_id);
        } catch (SQLException ex) {
            // The SQL error is logged and turned into false, which makes the caller roll back.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            bRet = false;
        }
        return bRet;
    }

    /**
     * 1 auf N Patch mit bestehendem Kabel überprüft maximale SubArray Grösse
     */
    private boolean patch1N_Existing(boolean patch) {
        // Side 0 is a single port: only the first entry of its poi, cable-port and port-type lists
        // is used. anz is the smaller of the side-1 port and side-1 cable-port counts; e.g. 4 and
        // 3 give 3 PPVs, and the fourth side-1 port is left out.
        Instance cable = signalData.getCable();
        int anz = Math.min(signalData.getPoiList(1).size(), signalData.getKkpoiList(1).size());
        // Without a cable, or with nothing to pair, the method returns false before writing
        // anything.
        boolean bRet = cable != null && anz > 0;
        if (!bRet) {
            return bRet;
        }
        long pr_id = signalData.getProtocol().getId();
        if (PlausiMask.PR.getValue() != (signalData.getPatchOptions().getPlausi() & PlausiMask.PR.getValue())) {
            pr_id = 0;
        }

        PoiConnect pc1 = signalData.getPoiList(0).get(0);
        PortInstance poikk1 = signalData.getKkpoiList(0).get(0);
        PortType pt1 = signalData.getPtList(0).get(0);
        // All PPVs go into one list, so their signal paths are merged in a single call after the
        // loop.
        List<PpvConnect> patchPpvList = new ArrayList<>(2);
        for (int i = 0; bRet && i < anz; i++) {
            PoiConnect pc2 = signalData.getPoiList(1).get(i);
            PortInstance poikk2 = signalData.getKkpoiList(1).get(i);
            PortType pt2 = signalData.getPtList(1).get(i);
            bRet = makeKKConnection(pc1, pc2, poikk1, poikk2, pt1, pt2, cable, pr_id, patchPpvList);
        }
        if (bRet) {
            bRet = mergeSignalpaths(patchPpvList);
        }
        // Only the connect route, where patch is false, updates port names, and only between the
        // side-0 port and the first side-1 port.
        if (anz > 0 && bRet && !patch) {
            bRet = updatePortNamen(pc1.getPoi(), signalData.getPoiList(1).get(0).getPoi(), signalData.getPnAction());
        }
        if (bRet) {
            bRet = updatePoiBelegt1N(pc1, signalData.getPoiList(1), anz);
        }
        return bRet;
    }

    /**
     * N auf N Patch mit bestehendem Kabel
     */
    private boolean patchNN_Existing() {
        // Pairs are limited by the shortest of four lists; e.g. port lists of 5 and 4 with
        // cable-port lists of 4 and 3 give 3 pairs. Each pair gets its own PPV and its own
        // signal-path merge, and any failure stops the loop.
        Instance cable = signalData.getCable();
        int anz = signalData.getPoiList(0).size();
        anz = Math.min(anz, signalData.getPoiList(1).size());
        anz = Math.min(anz, signalData.getKkpoiList(0).size());
        anz = Math.min(anz, signalData.getKkpoiList(1).size());
        boolean bRet = cable != null && anz > 0;
        if (!bRet) {
            return bRet;
        }
        long pr_id = signalData.getProtocol().getId();
        if (PlausiMask.PR.getValue() != (signalData.getPatchOptions().getPlausi() & PlausiMask.PR.getValue())) {
            pr_id = 0;
        }

        for (int i = 0; bRet && i < anz; i++) {
            PoiConnect pc1 = signalData.getPoiList(0).get(i);
            PoiConnect pc2 = signalData.getPoiList(1).get(i);
            PortInstance poikk1 = signalData.getKkpoiList(0).get(i);
            PortInstance poikk2 = signalData.getKkpoiList(1).get(i);
            PortType pt1 = signalData.getPtList(0).get(i);
            PortType pt2 = signalData.getPtList(1).get(i);
            List<PpvConnect> patchPpvList = new ArrayList<>(2);
            bRet = makeKKConnection(pc1, pc2, poikk1, poikk2, pt1, pt2, cable, pr_id, patchPpvList);
            if (bRet) {
                bRet = mergeSignalpaths(patchPpvList);
            }
        }
        if (bRet) {
            bRet = updatePoiBelegt(anz);
        }
        return bRet;
    }

    /**
     * - PPV eintragen (id, pk1, pk2) - PPV-Kabel-Zuordnung eintragen
     *
     * @return die neue PPV oder null bei Fehler
     */
    private Ppv insertPPV_KTI(PortInstance poi1, PortInstance poi2, PortInstance poikk1, PortInstance poikk2, PortType pt1, PortType pt2, Instance cable, long pr_id) {
        Ppv ppv = null;
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
        // A key of 0 or less means none was issued; the method then returns null without
        // inserting.
        long ppvId = database.getPrimaryKey("PPV");
        if (ppvId > 0) {
            ppv = new Ppv(ppvId, poi1, poi2);
            ppv.setName(ConnectResourceUtil.getString("7b418300-4bfc-46bc-845c-379478f06c34"));
            ppv.setPpvType(PpvType.Cable);
            try {
                // The two rows belong together: first the PPV with its port types and protocol id,
                // then its assignment to the cable and the two cable port instances. If the second
                // insert fails, the first is undone only by the caller's rollback.
                cm.insertPpv(ppv, pt1.getId(), pt2.getId(), pr_id);
                cm.insertPpvKti(ppvId, cable.getId(), poikk1.getId(), poikk2.getId());
            } catch (SQLException ex) {
                ppv = null;
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return ppv;
    }

    /**
     * Connects through cables that already exist. The cable of each pair is the parent instance of
     * its side-0 cable port, so different pairs may use different cables. Each pair is merged and
     * its port names updated before the next pair starts.
     */
    private boolean connectKti() {
        int anz = signalData.getPoiList(0).size();
        anz = Math.min(anz, signalData.getPoiList(1).size());
        anz = Math.min(anz, signalData.getKkpoiList(0).size());
        anz = Math.min(anz, signalData.getKkpoiList(1).size());
        boolean bRet = anz > 0;
        if (!bRet) {
            return bRet;
        }
        long pr_id = signalData.getProtocol().getId();
        if (PlausiMask.PR.getValue() != (signalData.getPatchOptions().getPlausi() & PlausiMask.PR.getValue())) {
            pr_id = 0;
        }

        for (int i = 0; bRet && i < anz; i++) {
            PoiConnect pc1 = signalData.getPoiList(0).get(i);
            PoiConnect pc2 = signalData.getPoiList(1).get(i);
            PortInstance poikk1 = signalData.getKkpoiList(0).get(i);
            PortInstance poikk2 = signalData.getKkpoiList(1).get(i);
            PortType pt1 = signalData.getPtList(0).get(i);
            PortType pt2 = signalData.getPtList(1).get(i);
            Instance cable = poikk1.getParentInstance();
            List<PpvConnect> ppvKKList = new ArrayList<>(2);
            bRet = makeKKConnection(pc1, pc2, poikk1, poikk2, pt1, pt2, cable, pr_id, ppvKKList);
            if (bRet) {
                bRet = mergeSignalpaths(ppvKKList);
            }
            if (bRet) {
                bRet = updatePortNamen(pc1.getPoi(), pc2.getPoi(), signalData.getPnAction());
            }
        }
        if (bRet) {
            bRet = updatePoiBelegt(anz);
        }
        return bRet;
    }

    /**
     * Connects over wires instead of cable ports. The wire map gives each wire the index of the
     * pair it carries, so wires follow the map's key order rather than pair order. For example, a
     * map w1→2, w2→0 connects poiList(0)[2] to poiList(1)[2] over w1, and index 0 over w2.
     */
    private boolean connectLti() {
        int anz = signalData.getPoiList(0).size();
        anz = Math.min(anz, signalData.getPoiList(1).size());
        // anz caps the number of wires used at the number of pairs; every index taken from the map
        // must still be valid in the poi and port-type lists.
        anz = Math.min(anz, signalData.getWireMap().size());
        List<Wire> wires = new ArrayList<>(signalData.getWireMap().keySet());
        boolean bRet = anz > 0;
        for (int i = 0; bRet && i < anz; i++) {
            Wire wire = wires.get(i);
            int index = signalData.getWireMap().get(wire);
            PoiConnect pc1 = signalData.getPoiList(0).get(index);
            PoiConnect pc2 = signalData.getPoiList(1).get(index);
            PortType pt1 = signalData.getPtList(0).get(index);
            PortType pt2 = signalData.getPtList(1).get(index);
            List<PpvConnect> ppvLtiList = new ArrayList<>(2);
            bRet = makeLtiConnection(pc1, pc2, wire, pt1, pt2, ppvLtiList);
            if (bRet) {
                bRet = mergeSignalpaths(ppvLtiList);
            }
            if (bRet) {
                bRet = updatePortNamen(pc1.getPoi(), pc2.getPoi(), signalData.getPnAction());
            }
        }
        if (bRet) {
            bRet = updatePoiBelegt(anz);
        }
        return bRet;
    }

    /**
     * - PPV eintragen (id, pk1, pk2) - PPV-Ader-Zuordnung eintragen
     *
     * @return die neue PPV oder null bei Fehler
     */
    private Ppv insertPPV_LTI(PortInstance poi1, PortInstance poi2, PortType pt1, PortType pt2, Wire wire) {
        Ppv ppv = null;
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
        long ppvId = database.getPrimaryKey("PPV");
        if (ppvId > 0) {
            ppv = new Ppv(ppvId, poi1, poi2);
            ppv.setName(ConnectResourceUtil.getString("7b418300-4bfc-46bc-845c-379478f06c34"));
            ppv.setPpvType(PpvType.Wire);
            try {
                // Wire PPVs are always stored with protocol id 0 and are assigned to the wire
                // instead of a cable.
                cm.insertPpv(ppv, pt1.getId(), pt2.getId(), 0);
                cm.insertPpvLti(ppvId, wire.getId());
            } catch (SQLException ex) {
                ppv = null;
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return ppv;
    }

    /**
     * Inserts one cable PPV and, on success, appends it with both PoiConnect ends to ppvList,
     * which the caller merges afterwards.
     */
    private boolean makeKKConnection(PoiConnect pc1, PoiConnect pc2, PortInstance poikk1, PortInstance poikk2, PortType pt1, PortType pt2, Instance cable, long pr_id, List<PpvConnect> ppvList) {
        Ppv ppv = insertPPV_KTI(pc1.getPoi(), pc2.getPoi(), poikk1, poikk2, pt1, pt2, cable, pr_id);
        boolean bRet = false;
        if (bRet = (ppv != null)) {
            ppvList.add(new PpvConnect(ppv, pc1, pc2));
        }
        return bRet;
    }

    /**
     * Wire counterpart of makeKKConnection; on success it also appends the new PPV to ppvList.
     */
    private boolean makeLtiConnection(PoiConnect pc1, PoiConnect pc2, Wire wire, PortType pt1, PortType pt2, List<PpvConnect> ppvList) {
        Ppv ppv = insertPPV_LTI(pc1.getPoi(), pc2.getPoi(), pt1, pt2, wire);
        boolean bRet = false;
        if (bRet = (ppv != null)) {
            ppvList.add(new PpvConnect(ppv, pc1, pc2));
        }
        return bRet;
    }

    /**
     * Only NEW instances get the incremented name; for any other instance type the name is
     * returned unchanged.
     */
    private String incrementKtiName(String name) {
        if (signalData.getInstType().equals(InstType.NEW)) {
            name = InstanceNames.inkrementiereName(name, 30);
        }
        return name;
    }

    /**
     * The lookup runs only when the unique-name option for cables is on. With the option off, or
     * with no clash found, the name is accepted.
     */
    private boolean checkUniqueName(String ktiName, CatalogObject catalogObject) {
        List<NonUniqueName> nonUniqueNames = null;
        if (signalData.getPatchOptions().isUniqueNameKK()) {
            nonUniqueNames = UniqueNameMethods.getInstance(database).getNonUniqueNames(ktiName, catalogObject.getId());
        }
        if (Objects.nonNull(nonUniqueNames) && !nonUniqueNames.isEmpty()) {
            String message = NonUniqueNameMessage.getInstance().getWarningMessages(catalogObject, nonUniqueNames);
            String title = UniqueNameResourceUtil.getString("dd6597a1-6256-442e-938f-9b0991c76a64");
            // The user's answer decides: true goes on with the clashing name, and false makes
            // makeKKabelInstance fail.
            return uniqiueCableNameFunction.request(signalData, title, message);
        } else {
            return true;
        }
    }

    /**
     * Occupies poi1 and the first anz entries of poi2List, with one poiIds list shared by all
     * calls. The first SQL error skips the remaining updates and gives false.
     */
    private boolean updatePoiBelegt1N(PoiConnect poi1, List<PoiConnect> poi2List, int anz) {
        boolean bRet = true;
        List<PortInstance> poiIds = new ArrayList<>(2);
        PortOccupyMethods pom = PortOccupyMethods.getInstance(database);
        try {
            // setzeGueltig(false) is called on each port instance just before its occupy update.
            poi1.getPoi().setzeGueltig(false);
            pom.updatePoiBelegt(poi1.getPoi(), PortOccupy.CONN_CONN, poiIds);
            for (int i = 0; i < anz; i++) {
                PortInstance poi2 = poi2List.get(i).getPoi();
                poi2.setzeGueltig(false);
                pom.updatePoiBelegt(poi2, PortOccupy.CONN_CONN, poiIds);
            }
        } catch (SQLException ex) {
            bRet = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return bRet;
    }

    /**
     * Occupies the first anz ports of side 0 and then of side 1. For example, anz = 2 gives four
     * updates in the order side0[0], side0[1], side1[0], side1[1].
     */
    private boolean updatePoiBelegt(int anz) {
        boolean bRet = true;
        List<PortInstance> poiIds = new ArrayList<>(2);
        PortOccupyMethods pom = PortOccupyMethods.getInstance(database);
        try {
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < anz; j++) {
                    PortInstance poi = signalData.getPoiList(i).get(j).getPoi();
                    poi.setzeGueltig(false);
                    pom.updatePoiBelegt(poi, PortOccupy.CONN_CONN, poiIds);
                }
            }
        } catch (SQLException ex) {
            bRet = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return bRet;
    }

    /**
     * Applies the port name action to the two connected ports; an SQL error is logged and becomes
     * false.
     */
    private boolean updatePortNamen(PortInstance poi1, PortInstance poi2, PortNameAction pnAction) {
        boolean bRet = true;
        ConnectionMethods cm =  ConnectionMethods.getInstance(database);
        try {
            cm.updatePortNamen(poi1, poi2, pnAction);
        } catch (SQLException ex) {
            bRet = false;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return bRet;
    }

    /**
     * SignalUtil first checks, with the patch options, whether the signal paths of the new PPVs
     * can be merged; null means no, and nothing is merged. pList is kept for the listener only
     * after signal.mergeSignalpaths succeeds.
     */
    private boolean mergeSignalpaths(List<PpvConnect> pList) {
        // Cleared first, so a failed merge leaves no list from earlier pairs behind.
        ppvList = null;
        List<List<PoiPpv>>[] transList = SignalUtil.checkMergeSignalpaths(database, signalData, pList.stream().map(p -> p.getPpv()).collect(Collectors.toList()), Optional.of(signalData.getPatchOptions()));
        boolean bRet = (transList != null);
        if (bRet) {
            bRet = signal.mergeSignalpaths(signalData, pList, transList);
            if (bRet) {
                ppvList = pList;
            }
        }
        return bRet;
    }

    /**
     * Callback that asks whether to go on despite a non-unique cable name. checkUniqueName calls
     * it with the signal data, a title and a warning message, and returns its Boolean result as
     * the decision.
     */
    @FunctionalInterface
    public interface UniqueCableNameQuestion<S, T, M, R> {

        public R request(S t, T u, M m);
    }
}
