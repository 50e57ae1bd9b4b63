/*
 * Attaches existing or newly created signal paths to Ppv connections after a connection is made,
 * spreading them over the transit entries on one or both sides. mergeSignalpaths is the entry
 * point. It stores the SignalData that every private step reads. With no transit entries it
 * creates one fresh signal path per Ppv; otherwise it hands off to updateSignalpaths, which picks
 * the one-sided or two-sided routine. Both routes link paths to Ppvs through ConnectionMethods,
 * let SwgChoosing select which paths to keep, and use SwgMerging to spread a path onward and
 * refresh its label. SQLExceptions propagate up to mergeSignalpaths, which logs them and returns
 * false.
 */
package de.daldavik.infocable.modules.connections.patch_as;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.connect.model.PoiPpv;
import de.daldavik.infocable.modules.connections.connect.model.PpvConnect;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.model.alpha.PoiStatus;
import de.daldavik.infocable.modules.connections.connect.model.alpha.PoiStatus.Status;
import de.daldavik.infocable.modules.connections.connect.model.alpha.PpvStatus;
import de.daldavik.infocable.modules.connections.connect.util.SignalUtil;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch_as.model.SwgAs;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChoosing;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgMerging;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.ISignalpathCreator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class SignalAs {

    public static final String KEY_DISABLED_ICON = "Signal.DisabledIcon";
    public static final String KEY_ENABLED_ICON = "Signal.EnabledIcon";

    private final ISignalpathCreator signalPathCreator;
    private final SwgChoosing swgChoosing;
    private final SwgMerging swgMerger;
    private final IfcaDatabase database;
    /**
     * Template SignalPath taken from the merger once; createNewSignalpathData fills it before each
     * createNewSwg, and SignalUtil.incrementName advances its name afterwards, so consecutive
     * creations get successive names.
     */
    private final SignalPath swgDialogData;
    /**
     * Set by each mergeSignalpaths call and read by all private steps; it is null before the first
     * call, so the private methods must not run earlier.
     */
    private SignalData signalData;

    /**
     * Takes the database from the creator and the template path from the merger; both stay fixed
     * for the lifetime of this instance.
     */
    public SignalAs(ISignalpathCreator signalPathCreator, SwgChoosing swgChoosing, SwgMerging swgMerger) {
        this.signalPathCreator = signalPathCreator;
        this.swgChoosing = swgChoosing;
        this.swgMerger = swgMerger;
        this.database = signalPathCreator.getDatabase();

        this.swgDialogData = swgMerger.getSwgDialogData();
    }

    /** Signalwege verbreiten
     */
    @SuppressWarnings("unchecked")
    public boolean mergeSignalpaths(SignalData signalData, List<PpvConnect> ppvList, List<List<PoiPpv>>[] transList) {
        // Stored first because updateSignalpaths and its helpers read the connection direction,
        // naming options and counter from this field, and the merger needs the same data.
        this.signalData = signalData;
        swgMerger.setSignalData(signalData);
        boolean bRet = true;
        long anz = 0L;
        try {
            // Counts the PoiPpv entries in all sub-lists of both sides, so transList must hold at
            // least two elements; e.g. transList[0] = [[a, b]] and transList[1] = [[]] give anz =
            // 2.
            for (int i = 0; i < 2; i++) {
                anz += transList[i].stream().flatMap(s -> s.stream()).count();
            }
            // Fresh paths are created only when there are no transit entries, the direction is not
            // HAND, and either a single Ppv is connected or 1n auto-continue is on; every other
            // case goes to the update logic.
            if (anz == 0 && (ppvList.size() == 1 || signalData.is1nSwgAutoContinue())
                    && !signalData.getConnDir().equals(ConnDir.HAND)) {
                // Nummerierung bei mehreren Signalwegen
                swgDialogData.setSubnet("");
                // (just in case) we stop the process if a single 1n-swg can't be continued!
                for (int i = 0; bRet && i < ppvList.size(); i++) {
                    long ppvId = ppvList.get(i).getId();
                    // Auto numbering applies to every Ppv after the first, and to the first one
                    // only once the counter is already above zero; e.g. with counter 0 and three
                    // Ppvs, autoSwg is false, true, true.
                    boolean autoSwg = signalData.isSwgAutoIncrement() && (signalData.getSchaltNum() > 0 || i > 0);
                    boolean checkUnique = signalData.getPatchOptions().isUniqueNameSwg();
                    // The assignment inside the condition keeps the data-creation result, so
                    // createNewSwg runs only for valid data, and a false ends the loop.
                    if (bRet = signalPathCreator.createNewSignalpathData(swgDialogData, signalData, checkUnique, autoSwg)) {
                        bRet = ConnectionMethods.getInstance(database).createNewSwg(ppvId, swgDialogData);
                    }
                    if (bRet) {
                        signalData.incrementSchaltNum();
                    }
                    // Runs even when creation failed, so the template name moves on once per
                    // iteration.
                    SignalUtil.incrementName(swgDialogData);
                }
            } else {
                bRet = updateSignalpaths(ppvList, transList);
            }
        } catch (SQLException ex) {
            // An SQLException from either branch is logged here and turned into a false result
            // instead of propagating.
            Logger.getLogger(SignalAs.class.getName()).log(Level.SEVERE, null, ex);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Chooses between two-sided and one-sided propagation, then resets the Ppvs of the paths on
     * every connected Ppv. Each transList[i] needs at least one sub-list, since only get(0) is
     * inspected.
     */
    private boolean updateSignalpaths(List<PpvConnect> ppvList, List<List<PoiPpv>>[] transList) throws SQLException {
        //
        // ToDo: Unbedingte Signalwege sind immer zu bearbeiten!
        //
        boolean bRet = true;
        int seite;
        // Both sides count as active when each has entries in its first sub-list, or when several
        // Ppvs or HAND direction are involved; the two-sided routine then handles everything, and
        // seite = -1 skips the one-sided branch.
        if ((transList[0].get(0).size() > 0 || ppvList.size() > 1 || signalData.getConnDir().equals(ConnDir.HAND))
                && (transList[1].get(0).size() > 0 || ppvList.size() > 1 || signalData.getConnDir().equals(ConnDir.HAND))) {
            bRet = updateSignalpathsBothSides(ppvList, transList);
            seite = -1;
        } else {
            // Otherwise side 1 is used if side 0's first sub-list is empty, else side 0; e.g.
            // sizes 0 and 3 give seite = 1.
            seite = transList[0].get(0).size() <= 0 ? 1 : 0;
        }
        if (seite >= 0) {
            // liest die Signalwege an der ermittelten Seite aus
            Ppv ppv = ppvList.get(0).getPpv();
            // The one-sided case uses only the first Ppv, paired with the chosen side index.
            PpvStatus ppvState = new PpvStatus(ppv, seite);
            bRet = updateSignalpathsOneSide(ppvState, transList[seite].get(0));
        }
        // The signal paths now running over the connections read their PPVs anew.
        SignalPathMethods spm = SignalPathMethods.getInstance(database);
        // Runs regardless of bRet, so the Ppvs are also reset after a failed propagation.
        for (PpvConnect ppvConnect : ppvList) {
            spm.getSignalPathsFromPpv(ppvConnect.getPpv()).forEach(SignalPath::resetPpvs);
        }
        return bRet;
    }

    /**
     * Signalwege an einer Seite verbreiten
     *
     * @return true, wenn kein Fehler aufgetreten ist
     */
    private boolean updateSignalpathsOneSide(PpvStatus ppvState, List<PoiPpv> transList) throws SQLException {
        // First tries every transit entry automatically. Depending on the collected status, it
        // then offers or links existing paths. If nothing got linked and no error occurred, it
        // creates a new path and spreads it.
        boolean bRet = true;
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
        List<NetObject> swgSubList = new ArrayList<>();
            PpvStatus ppvNew = new PpvStatus(ppvState);
            Status status = Status.NOTHING;
            ppvNew.setStatus(status);
            // Each entry may overwrite ppvNew's status, so the switch sees the result of the later
            // entries; the loop stops at the first failure.
            for (int i = 0; bRet && i < transList.size(); i++) {
                PoiPpv poiPpv = transList.get(i);
                bRet = updateSwgEinseitigAuto(poiPpv, ppvNew);
            }
            if (bRet) {
                // DO_CONTINUE and SUCCESS_SUB first collect the paths at Poi1 into swgSubList and
                // fall through to END; NOTHING goes straight to creating a new path; any other
                // status, such as SUCCESS or ERROR, returns at once.
                switch (ppvNew.getStatus()) {
                    case DO_CONTINUE:
                    case SUCCESS_SUB:
                        bRet = cm.getSwgFromPoi(ppvNew.getPoi1().getId(), swgSubList);
                    case END:
                        if (bRet) {
                            List<NetObject> swgList = new ArrayList<>();
                            List<NetObject> swgGreyList = new ArrayList<>();
                            // Candidates come from every transit entry's Ppv, with swgSubList
                            // handed to the query; the grey list is filled only when the user is
                            // asked.
                            bRet = makeSwgList(transList, swgSubList, swgList);
                            if (bRet && swgList.size() > 0) {
                                if (signalData.isShowChooseSwg()) {
                                    bRet = addSubSwg(swgSubList, swgGreyList);
                                    if (bRet) {
                                        // With the dialog enabled, the Poi1 paths are passed as a
                                        // separate grey list next to the candidates, and the
                                        // user's selection replaces swgList.
                                        swgList = swgChoosing.getSwgList(ppvState.getPoi2().getName(), swgList, swgGreyList);
                                        if (!swgList.isEmpty()) {
                                            for (int i = 0; bRet && i < swgList.size(); i++) {
                                                bRet = cm.insertSwgPpv(swgList.get(i).getId(), ppvNew.getPpv().getId());
                                                status = bRet ? Status.SUCCESS : Status.ERROR;
                                            }
                                        } else {
                                            // An empty selection aborts the operation when the
                                            // automatic step had already replaced paths
                                            // (SUCCESS_SUB); otherwise the status is reset, and a
                                            // new path is created below.
                                            boolean doCancel = ppvNew.getStatus().equals(Status.SUCCESS_SUB);
                                            if (doCancel) {
                                                bRet = false;
                                            } else {
                                                ppvNew.setStatus(Status.NOTHING);
                                            }
                                        }
                                    }
                                } else {
                                    // Without the dialog, only the first candidate is linked.
                                    bRet = cm.insertSwgPpv(swgList.get(0).getId(), ppvNew.getPpv().getId());
                                    status = bRet ? Status.SUCCESS : Status.ERROR;
                                }
                            }
                        }
                        // The local status tracks links made here, separate from ppvNew's status.
                        // The method returns unless nothing was linked and neither an error nor
                        // SUCCESS_SUB occurred; only that case breaks out to create a fresh path.
                        if (status != Status.NOTHING || !bRet || ppvNew.getStatus().equals(Status.SUCCESS_SUB)) {
                            return bRet;
                        }
                        break;
                    case NOTHING:
                        break;
                    default:
                        return bRet;
                }
                // Unlike the creation loop in mergeSignalpaths, auto numbering here depends only
                // on the counter being above zero.
                boolean autoSwg = signalData.isSwgAutoIncrement() && signalData.getSchaltNum() > 0;
                boolean checkUnique = signalData.getPatchOptions().isUniqueNameSwg();
                if (bRet = signalPathCreator.createNewSignalpathData(swgDialogData, signalData, checkUnique, autoSwg)) {
                    bRet = cm.createNewSwg(ppvNew.getPpv().getId(), swgDialogData);
                }
                if (bRet) {
                    // Telecommunication paths are spread under their name with the subnet
                    // appended, e.g. name A1 and subnet 7 give A1(7).
                    String fullname = getFullSwgName(
                            swgDialogData.getType().getSgArt().equals(SgArt.TeleCommunication),
                            swgDialogData.getName(), swgDialogData.getSubnet());
                    // Spreads the new path from Poi1 over this side's transit entries, then
                    // advances the template name for the next creation.
                    bRet = swgMerger.verbreiteSignalweg(swgDialogData.getId(),
                            fullname, ppvNew.getPoi1(), transList);
                    SignalUtil.incrementName(swgDialogData);
                }
            }
        return bRet;
    }

    /**
     * Links the signal paths of one transit entry's Ppv to the new Ppv and records the outcome in
     * ppvNew's status. Returns false on an insert error, a failed lookup, or an unexpected status
     * from checkTransitTransit.
     */
    private boolean updateSwgEinseitigAuto(PoiPpv poiPpv, PpvStatus ppvNew) throws SQLException {
        boolean bRet = true;
        PoiStatus newPoi = new PoiStatus(ppvNew.getPoi1());
        // Preset to SUCCESS; checkTransitTransit may change it, and its return value numTrTr
        // decides below whether paths were replaced or merely continue.
        newPoi.setPoiStatus(Status.SUCCESS);
        int numTrTr = SignalUtil.checkTransitTransit(database, poiPpv, newPoi);
        switch (newPoi.getPoiStatus()) {
        case END:
        case NOTHING:
            ppvNew.setStatus(newPoi.getPoiStatus());
            break;
        case SUCCESS:
            int numIns = ConnectionMethods.getInstance(database)
                    .insertSwgPpv(poiPpv.getPpv().getId(), ppvNew.getPpv().getId(), newPoi.getSwgList());
            // A result of -1 is treated as an error, and a result above zero as links made.
            if (numIns == -1) {
                ppvNew.setStatus(Status.ERROR);
                bRet = false;
            } else if (numTrTr > 0) {
                if (numIns > 0) { // kompl. ersetzen
                    ppvNew.setStatus(Status.SUCCESS_SUB);
                } else {
                    if (ppvNew.getStatus() != Status.SUCCESS_SUB) {
                        ppvNew.setStatus(Status.DO_CONTINUE);
                    }
                }
            } else {
                // Without transit-transit hits, inserts set SUCCESS and refresh the label of the
                // first path on the new Ppv; with no inserts, the status stays as it was.
                if (numIns > 0) {
                    // Wenn nur ein Signalweg angelegt wurde, dann Whg-Bez aktualiseren
                    List<SignalPath> swgList = new ArrayList<>();
                    bRet = ConnectionMethods.getInstance(database).getSwgFromPPV(ppvNew.getPpv().getId(), swgList);
                    if (bRet && !swgList.isEmpty()) {
                        SignalPath swg0 = swgList.get(0);
                        swgMerger.updateSwgBez(swg0.getId());
                    }
                    ppvNew.setStatus(Status.SUCCESS);
                }
            }   break;
        // Any status other than END, NOTHING or SUCCESS is copied into ppvNew and treated as a
        // failure.
        default:
            ppvNew.setStatus(newPoi.getPoiStatus());
            bRet = false;
            break;
        }
        return bRet;
    }

    /**
     * Appends the paths of each transit entry's Ppv to swgList through SignalUtil.copySwgData,
     * querying with swgSubList, and stops at the first failed query.
     */
    private boolean makeSwgList(List<PoiPpv> transList, List<NetObject> swgSubList, List<NetObject> swgList) throws SQLException {
        boolean bRet = true;
        for (int i = 0; bRet && i < transList.size(); i++) {
            PoiPpv poiPpv = transList.get(i);
            List<SignalPath> swgDataList = new ArrayList<>();
            bRet = ConnectionMethods.getInstance(database)
                    .getSwgDataExcludeSubList(swgDataList, swgSubList, poiPpv.getPpv().getId());
            if (bRet) {
                SignalUtil.copySwgData(swgDataList, swgList, null, null, true);
            }
        }
        return bRet;
    }

    /**
     * Loads the paths listed in swgSubList and appends them to swgList as SwgAs entries named by
     * getFullSwgName, keeping query order; entries for which swgList.contains returns true are
     * skipped.
     */
    private boolean addSubSwg(List<NetObject> swgSubList, List<NetObject> swgList) throws SQLException {
        List<SignalPath> swgDataList = new ArrayList<>();
        boolean bRet = ConnectionMethods.getInstance(database).getSwgDataIncludeSubList(swgSubList, swgDataList);
        if (bRet) {
            swgDataList.stream()
                    .map(sp -> {
                        String fullname = getFullSwgName(
                                sp.getType().getSgArt().equals(SgArt.TeleCommunication),
                                sp.getName(), sp.getSubnet());
                        return new SwgAs(sp.getId(), fullname);
                    })
                    .filter(swg -> !swgList.contains(swg))
                    .forEachOrdered(swg -> swgList.add(swg));
        }
        return bRet;
    }

    /**
     * Appends the subnet in parentheses only for telecommunication paths: (true, "K12", "3") gives
     * "K12(3)", while (false, "K12", "3") gives "K12". A null subnet would appear as "null"
     * through string concatenation.
     */
    public static String getFullSwgName(boolean isTK, String swg_bez, String swgSubnet) {
        String fullname = swg_bez;
        if (isTK) {
            fullname = fullname + "(" + swgSubnet + ")";
        }
        return fullname;
    }

    /**
     * 1. Signalwege werden an beiden Seiten der Baugruppe miteinander
     * verbunden. 2. Es wird geprüft auf beiden Seiten ob an den Baugruppe
     * noch Signalwege anliegen, die die Baugruppe nicht verlassen haben.
     */
    private boolean updateSignalpathsBothSides(List<PpvConnect> ppvList, List<List<PoiPpv>>[] transList) throws SQLException {
        // First unites pairs that match by name, or the single pair. It then spreads the
        // unconditional paths of a side whose opposite list is empty, or else lets the merger
        // handle the rest. Finally it offers the leftovers of both sides for choice, then links
        // and spreads them.
        boolean bRet = true;
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
            List<NetObject>[] swgListe = new List[2];
            PortInstance poi1 = ppvList.get(0).getPoiConnect1().getPoi();
            for (int i = 0; i < 2; i++) {
                // Collects the signals of side i from all Ppvs and that side's transit entries.
                swgListe[i] = SignalUtil.getSignals(database, getPpvList(ppvList), transList[i], i, true);
            }
            if (bRet) {
                // Only pairs of SignalPath objects are compared by name; any other pair returns 1.
                Collections.sort(swgListe[0], (NetObject o1, NetObject o2) -> {
                    int rc = 1;
                    if ((o1 instanceof SignalPath) && (o2 instanceof SignalPath)) {
                        SignalPath s1 = (SignalPath) o1;
                        SignalPath s2 = (SignalPath) o2;
                        rc = s1.getName().compareTo(s2.getName());
                    }
                    return rc;
                });
                setEndports(swgListe, ppvList);
                Ppv ppv = ppvList.get(0).getPpv();
                // zuBehandeln counts the unconditional paths still unmatched on each side;
                // swgTmpListe collects the paths already united, per side.
                int[] zuBehandeln = new int[2];
                List<NetObject>[] swgTmpListe = new List[2];
                zuBehandeln[1] = zuBehandeln[0] = 0;
                swgTmpListe[0] = new ArrayList<>();
                swgTmpListe[1] = new ArrayList<>();
                //
                // 1. Suche nach Signalwegen mit dem gleichen Namen (nur
                //    wenn nur 1 Endpunkt angegeben wurde)
                //
                if (ppvList.size() == 1 && !signalData.getConnDir().equals(ConnDir.HAND)) {
                    bRet = updSwgBothSidesSameNameOrOneSwg(ppv, zuBehandeln, swgListe, swgTmpListe);
                }
                if (bRet) {
                    // 2. Unbedingte Signalwege
                    int seite = -1;
                    if (ppvList.size() == 1 && !signalData.getConnDir().equals(ConnDir.HAND)) {
                        seite = getSeiteUnbedingt(zuBehandeln, swgListe);
                    }
                    if (seite >= 0) {
                        // Spreading starts at Poi1 for side 0 and at the second PoiConnect's port
                        // for side 1, over the opposite side's transit entries.
                        PortInstance poi2 = seite == 0 ? poi1 : ppvList.get(0).getPoiConnect2().getPoi();
                        List<PoiPpv> trans = transList[1 - seite].get(0);
                        bRet = updSwgBeidseitigUnbedingt(ppv, poi2, swgListe[seite], trans);
                    } else if ((swgListe[0].size() > 0 && swgListe[1].size() > 1) || ppvList.size() > 1 || signalData.getConnDir().equals(ConnDir.HAND)) {
                        bRet = swgMerger.merge(poi1, ppvList, transList, swgListe, swgTmpListe);
                    }
                    if (bRet) {
                        // All remaining paths of both sides go into one list for the chooser, and
                        // the result replaces swgListe[0].
                        if (swgListe[1].size() > 0) {
                            swgListe[0].addAll(swgListe[1]);
                        }
                        if (swgListe[0].size() > 0) {
                            swgListe[0] = swgChoosing.getSwgList(swgListe[0]);
                            if (!swgListe[0].isEmpty()) {
                                for (int i = 0; bRet && i < swgListe[0].size(); i++) {
                                    NetObject no = swgListe[0].get(i);
                                    long swgId = no.getId();
                                    String name = no.getName();
                                    // Chosen entries are cast to SwgAs, so the chooser must return
                                    // SwgAs objects; an entry without a port is only linked, not
                                    // spread.
                                    PortInstance poi = ((SwgAs) no).getPoi();
                                    bRet = cm.insertSwgPpv(swgId, ppv.getId());
                                    if (bRet && poi != null) {
                                        // ToDo: Wie wird die Richtung der Verbreitung ermittelt? (Horizontale Einrichtungen)
                                        seite = 1;
                                        if (poi.getId() == poi1.getId()) {
                                            seite = 0;
                                        }
                                        bRet = swgMerger.verbreiteSignalweg(swgId, name, poi, transList[seite].get(0));
                                        swgMerger.updateSwgBez(swgId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        return bRet;
    }

    private List<Ppv> getPpvList(List<PpvConnect> ppvConnectList) {
        return ppvConnectList
                .stream()
                .map(pc -> pc.getPpv())
                .collect(Collectors.toList());
    }

    /**
     * For each SwgAs in both lists, searches the valid PoiConnects of every Ppv for an entry with
     * the same id and takes the end port at the same index. swgList and endPortList are read in
     * parallel, bounded by the shorter of the two, and the first match wins.
     */
    private void setEndports(List<NetObject>[] swgListe, List<PpvConnect> ppvList) {
        for (int i = 0; i < 2; i++) {
            for (NetObject no : swgListe[i]) {
                if (no instanceof SwgAs) {
                    SwgAs swg = (SwgAs) no;
                    boolean epFound = false;
                    for (PpvConnect ppv : ppvList) {
                        for (int j = 0; !epFound && j < 2; j++) {
                            PoiConnect pc = ppv.getPoiConnect(j);
                            if (pc.isValid()) {
                                for (int k = 0; k < pc.getSwgList().size() && k < pc.getEndPortList().size(); k++) {
                                    if (swg.getId() == pc.getSwgList().get(k).getId()) {
                                        swg.setEndPort(pc.getEndPortList().get(k));
                                        epFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (epFound) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs each path on the connection-direction side with one on the other side, by equal name
     * or, when each side holds exactly one path, without checking names. getSide() must return 0
     * or 1, since it indexes the two lists.
     */
    private boolean updSwgBothSidesSameNameOrOneSwg(Ppv ppv, int[] zuBehandeln,
            List<NetObject>[] swgListe, List<NetObject>[] swgTmpListe) throws SQLException {
        boolean bRet = true;
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
        int seite = signalData.getConnDir().getSide();
        boolean single = 1 == swgListe[0].size() && 1 == swgListe[1].size();
        int i = 0;
        // i advances only when no partner was found, because removing the matched path shifts the
        // next one into position i.
        while (bRet && i < swgListe[seite].size()) {
            NetObject swg_0 = swgListe[seite].get(i);
            boolean found = false;
            for (int j = 0; !found && j < swgListe[1 - seite].size(); j++) {
                NetObject swg_1 = swgListe[1 - seite].get(j);
                if (single || swg_0.getName().equals(swg_1.getName())) {
                    // A matched pair is linked to the Ppv, passed to signalwegVereinigen,
                    // relabelled, and moved from swgListe into swgTmpListe on both sides.
                    bRet = cm.insertSwgPpv(swg_0.getId(), ppv.getId());
                    if (bRet) {
                        bRet = cm.signalwegVereinigen(swg_0.getId(), swg_1.getId());
                    }
                    if (bRet) {
                        swgMerger.updateSwgBez(swg_0.getId());
                        swgTmpListe[seite].add(swg_0);
                        swgTmpListe[1 - seite].add(swg_1);
                        swgListe[seite].remove(i);
                        swgListe[1 - seite].remove(j);
                        found = true; // break
                    }
                }
            }
            if (!found) {
                i++;
                // Entries that are not SwgAs count as unconditional; each unmatched unconditional
                // entry adds one to zuBehandeln for this side.
                boolean unbedingt = true;
                if (swg_0 instanceof SwgAs) {
                    unbedingt = ((SwgAs) swg_0).isUnbedingt();
                }
                if (unbedingt) {
                    zuBehandeln[seite]++;
                }
            }
        }
        return bRet;
    }

    /**
     * Recounts the unconditional paths opposite the connection direction. Returns 0 or 1 when one
     * side has such paths and the other list is empty, and -1 otherwise. E.g. side 0 with
     * zuBehandeln[0] = 2 and swgListe[1] empty returns 0.
     */
    private int getSeiteUnbedingt(int[] zuBehandeln, List<NetObject>[] swgListe) {
        int seite = -1;
        int side = signalData.getConnDir().getSide();
        // Reset first, since updSwgBothSidesSameNameOrOneSwg counted only the direction side.
        zuBehandeln[1 - side] = 0;
        for (int i = 0; i < swgListe[1 - side].size(); i++) {
            NetObject no = swgListe[1 - side].get(i);
            boolean unbedingt = true;
            if (no instanceof SwgAs) {
                unbedingt = ((SwgAs) no).isUnbedingt();
            }
            if (unbedingt) {
                zuBehandeln[1 - side]++;
            }
        }
        // This is checked once, after the opposite side has been counted.
        if (zuBehandeln[side] > 0 && swgListe[1 - side].isEmpty()) {
            seite = 0;
        } else if (zuBehandeln[1 - side] > 0 && swgListe[side].isEmpty()) {
            seite = 1;
        }
        return seite;
    }

    /**
     * Links each unconditional path to the Ppv, spreads it from poi over trans, refreshes its
     * label and removes it from the list. Other paths stay in the list and so reach the chooser
     * later. The loop stops at the first failure.
     */
    private boolean updSwgBeidseitigUnbedingt(Ppv ppv, PortInstance poi,
            List<NetObject> swgListe, List<PoiPpv> trans) throws SQLException {
        boolean bRet = true;
        int i = 0;
        ConnectionMethods cm = ConnectionMethods.getInstance(database);
        while (bRet && i < swgListe.size()) {
            NetObject no = swgListe.get(i);
            boolean unbedingt = true;
            if (no instanceof SwgAs) {
                unbedingt = ((SwgAs) no).isUnbedingt();
            }
            if (unbedingt) {
                bRet = cm.insertSwgPpv(no.getId(), ppv.getId());
                if (bRet) {
                    bRet = swgMerger.verbreiteSignalweg(no.getId(), no.getName(), poi, trans);
                }
                // The label is refreshed and the entry removed even when linking or spreading
                // failed; removal instead of i++ keeps the index on the next entry.
                swgMerger.updateSwgBez(no.getId());
                swgListe.remove(i);
            } else {
                i++;
            }
        }
        return bRet;
    }
}
