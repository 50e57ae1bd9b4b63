package de.daldavik.infocable.modules.connections.connect;

import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWayMethods;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.ConnectionPpv;
import de.daldavik.infocable.modules.connections.connect.model.DBCablePatchData;
import de.daldavik.infocable.modules.connections.connect.model.DBDeviceConnectData;
import de.daldavik.infocable.modules.connections.connect.model.DBSignalpathPatchData;
import de.daldavik.infocable.modules.connections.connect.model.DBWirePatchData;
import de.daldavik.infocable.modules.connections.connect.model.InstType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCable;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.model.SpliceBox;
import de.daldavik.infocable.modules.connections.connect.res.ConnectResourceUtil;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooser;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooserHelper;
import de.daldavik.infocable.modules.connections.connect.view.PreFabCable;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.signalpaths.SignalpathMerger;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.NewPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.PatchDataFactory;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.SignalpathCreator;
import de.daldavik.infocable.modules.name.test.UniqueNameUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Interactive counterpart of {@link ConnectionAs}: patching, terminating
 * (Kabel auflegen) and device connections.
 * <p>
 * The PPVs to be made are first built as unsaved objects (negative ids). Each
 * group of PPVs that shares one patch port is handed to the
 * {@link SignalpathMerger}, which puts the signal paths on them automatically
 * or lets the user do so in the merge dialog. Only after a group is merged it
 * is written, and the next group is built on top of it. All groups of one call
 * run in a single transaction: it is committed when the last group has been
 * written and rolled back as soon as one merge is canceled or one write
 * fails.</p>
 * The caller's {@link ConnectionListener} is told exactly once, either
 * {@code connected()} or {@code canceled()}.
 */
public class Connection {

    /**
     * Resource key under which the default PPV name is looked up; the key itself is never used as
     * a name.
     */
    private static final String PPV_NAME_KEY = "7b418300-4bfc-46bc-845c-379478f06c34";
    /**
     * Used as the name of the sample when the creator gives no automatic name.
     */
    private static final String SIGNALPATH_SAMPLE_NAME = "SWG_0";

    private SignalpathMerger merger;
    /**
     * At most one call is pending at a time; a new call cancels the one still waiting.
     */
    private Run running;

    /**
     * Patcht nach den Daten des Patchauftrages: 1:1, 1:N oder N:N, mit neuem
     * Kabel, Kabel aus dem Lager oder (1:N, N:N) bestehendem Kabel.
     *
     * @param signalData die Daten des Patchauftrages
     * @param listener wird genau einmal benachrichtigt
     */
    public void doPatch(SignalData signalData, ConnectionListener listener) {
        run(signalData, listener, () -> createPatchJobs(signalData, Optional.empty()));
    }

    /**
     * Legt ein Kabel auf: die Adern ({@link SignalData#isConnectWire()}) oder
     * die Kabel-Ports (1:1 oder 1:N) des bestehenden Kabels werden mit den
     * gewählten Ports verbunden; die Portnamen werden nach
     * {@link SignalData#getPnAction()} angepasst.
     *
     * @param signalData die Daten des Auftrages
     * @param listener wird genau einmal benachrichtigt
     */
    public void doConnect(SignalData signalData, ConnectionListener listener) {
        run(signalData, listener, () -> createConnectJobs(signalData));
    }

    /**
     * Verbindet zwei Geräte 1:1 mit einem neuen Kabel oder einem Kabel aus dem
     * Lager. Das Kabel bekommt die Lage zwischen den Netzknoten beider Geräte
     * und liegt in einer freien Trasse (bei WLAN einer Funktrasse) zwischen
     * ihnen; fehlt diese, wird sie angelegt.
     *
     * @param signalData die Daten des Auftrages
     * @param listener wird genau einmal benachrichtigt
     * @param isWlanConnection true für eine WLAN-Verbindung
     */
    public void doDeviceConnect1(SignalData signalData, ConnectionListener listener, boolean isWlanConnection) {
        run(signalData, listener, () -> createPatchJobs(signalData, Optional.of(isWlanConnection)));
    }

    //------------------------------------------------------------------------------------------------------------------
    // building the jobs
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @param device empty for a patch, otherwise a device connection (value:
     * WLAN or not)
     */
    private List<Job> createPatchJobs(SignalData signalData, Optional<Boolean> device) throws SQLException {
        // An existing cable in a patch uses the existing-cable path with connect false. A device
        // connection never takes this path.
        if (signalData.getInstType().equals(InstType.EXISTING) && device.isEmpty()) {
            return createExistingCableJobs(signalData, false);
        }
        List<Job> jobs = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        CatalogObjectPk product = signalData.getProduct();
        // A new cable needs only the product; a cable from the store or an existing one also needs
        // its instance.
        boolean valid = product != null && (signalData.getInstType().equals(InstType.NEW) || signalData.getCable() != null);
        if (!valid) {
            return jobs;
        }
        List<PatchCable.CablePort> left = new ArrayList<>(2), right = new ArrayList<>(2);
        CablePortChooser.getInstance(new CablePortChooserHelper(), db).getCablePorts(signalData, left, right);
        List<Port> ports1 = getSelectedPorts(left), ports2 = getSelectedPorts(right);
        // Both sides need at least one selected cable port. Null also comes back when the name
        // check refuses the name, and an empty job list makes the call end as canceled.
        PatchCable patchCable = ports1.isEmpty() || ports2.isEmpty() ? null : createPatchCable(signalData, left, right);
        if (patchCable == null) {
            return jobs;
        }
        long prId = getProtocolId(signalData);
        // A device connection is always 1:1, whatever type the data carries.
        ConnType connType = device.isPresent() ? ConnType.T11 : signalData.getConnType();
        switch (connType) {
            case T1N -> {
                // one cable port on the left serves all port instances on the right
                int anz = Math.min(signalData.getPoiList(1).size(), ports2.size());
                // right counts every cable port on that side, selected or not. With 8 right cable
                // ports and 3 patched, some stay unused and the patch is INCOMPLETE_1_N.
                SignalpathPatchData.PatchType type = right.size() > anz ? SignalpathPatchData.PatchType.INCOMPLETE_1_N
                        : SignalpathPatchData.PatchType.COMPLETE_1_N;
                jobs.add(new Job(type, false, () -> {
                    DBCablePatchData data = new DBCablePatchData(patchCable);
                    for (int i = 0; i < anz; i++) {
                        // All PPVs share left index 0, so they all hang on the first left cable
                        // port.
                        data.addCableConnectPpv(createCablePpv(signalData, patchCable, 0, i, prId, ports1.get(0), ports2.get(i), null, null));
                    }
                    return data;
                }, this::writeCablePatch));
            }
            case TNN -> {
                // one cable, each pair on its own cable ports and merged on its own
                int anz = Math.min(Math.min(signalData.getPoiList(0).size(), signalData.getPoiList(1).size()),
                        Math.min(ports1.size(), ports2.size()));
                for (int i = 0; i < anz; i++) {
                    int index = i;
                    jobs.add(new Job(SignalpathPatchData.PatchType.NORMAL, false, () -> {
                        DBCablePatchData data = new DBCablePatchData(patchCable);
                        data.addCableConnectPpv(createCablePpv(signalData, patchCable, index, index, prId, ports1.get(index), ports2.get(index), null, null));
                        return data;
                    }, this::writeCablePatch));
                }
            }
            default -> {
                // 1:1 needs a port instance on both sides; otherwise no job is made.
                if (!signalData.getPoiList(0).isEmpty() && !signalData.getPoiList(1).isEmpty()) {
                    jobs.add(createT11Job(signalData, patchCable, prId, ports1.get(0), ports2.get(0), device));
                }
            }
        }
        return jobs;
    }

    private Job createT11Job(SignalData signalData, PatchCable patchCable, long prId, Port port1, Port port2, Optional<Boolean> device) throws SQLException {
        if (device.isEmpty()) {
            return new Job(SignalpathPatchData.PatchType.NORMAL, false, () -> {
                DBCablePatchData data = new DBCablePatchData(patchCable);
                data.addCableConnectPpv(createCablePpv(signalData, patchCable, 0, 0, prId, port1, port2, null, null));
                return data;
            }, this::writeCablePatch);
        }
        boolean wlan = device.get();
        Tkn tkn1 = getTkn(signalData.getPoiList(0).get(0).getPoi());
        Tkn tkn2 = getTkn(signalData.getPoiList(1).get(0).getPoi());
        Optional<PathWay> pathWay = Optional.empty();
        if (tkn1 != null && tkn2 != null) {
            // An existing path way counts only if the filter accepts its type (radio for WLAN,
            // free otherwise). Otherwise the writer creates one.
            pathWay = Optional.ofNullable(PathWayMethods.getInstance(getDatabase()).getExistingPathWayByNodes(tkn1, tkn2))
                    .filter(getDevicePathWayType(wlan));
        }
        // Effectively final copy for the lambda below.
        Optional<PathWay> existingPathWay = pathWay;
        return new Job(SignalpathPatchData.PatchType.NORMAL, false, () -> {
            DBCablePatchData data = new DBCablePatchData(patchCable);
            data.addCableConnectPpv(createCablePpv(signalData, patchCable, 0, 0, prId, port1, port2, null, null));
            return new DBDeviceConnectData(data, tkn1, tkn2, existingPathWay, signalData.getPoiDistance(), wlan);
        }, this::writeDeviceConnect);
    }

    private List<Job> createConnectJobs(SignalData signalData) throws SQLException {
        if (signalData.isConnectWire()) {
            return createWireJobs(signalData);
        }
        // An N:N connect without wires yields no job, so the call ends canceled.
        return signalData.getConnType().equals(ConnType.TNN) ? Collections.emptyList() : createExistingCableJobs(signalData, true);
    }

    /**
     * Jobs for a cable that exists with its port instances (the kkpoi lists).
     * When connecting 1:1, each pair's cable is the parent of its near cable
     * port, and the port names are adapted.
     */
    private List<Job> createExistingCableJobs(SignalData signalData, boolean connect) throws SQLException {
        List<Job> jobs = new ArrayList<>(2);
        long prId = getProtocolId(signalData);
        if (signalData.getConnType().equals(ConnType.T1N)) {
            int anz = Math.min(signalData.getPoiList(1).size(), signalData.getKkpoiList(1).size());
            // Nothing is built unless both sides have a port instance and a cable end.
            if (anz == 0 || signalData.getPoiList(0).isEmpty() || signalData.getKkpoiList(0).isEmpty()) {
                return jobs;
            }
            PortInstance kkpoi1 = signalData.getKkpoiList(0).get(0);
            Instance cable = signalData.getCable();
            if (cable == null) {
                return jobs;
            }
            PatchCable patchCable = new PatchCable(cable, InstType.EXISTING, Collections.emptyList(), Collections.emptyList());
            // The first anz cable ends on the N side, paired by index with the port instances.
            List<PortInstance> used = signalData.getKkpoiList(1).subList(0, anz);
            // cable ends on the N side that stay free after this patch make the 1:N incomplete
            boolean incomplete = ConnectionMethods.getInstance(getDatabase())
                    .getFreeCablePois(cable, Optional.of(used.get(0).getLocation())).stream()
                    .anyMatch(p -> used.stream().noneMatch(u -> u.getId() == p.getId()));
            // existing1n is true only for a patch; connecting passes false.
            jobs.add(new Job(incomplete ? SignalpathPatchData.PatchType.INCOMPLETE_1_N : SignalpathPatchData.PatchType.COMPLETE_1_N, !connect, () -> {
                DBCablePatchData data = new DBCablePatchData(patchCable);
                for (int i = 0; i < anz; i++) {
                    PortInstance kkpoi2 = used.get(i);
                    data.addCableConnectPpv(createCablePpv(signalData, patchCable, 0, i, prId, kkpoi1.getPort(), kkpoi2.getPort(), kkpoi1, kkpoi2));
                }
                if (connect) {
                    data.setNameAction(signalData.getPnAction());
                }
                return data;
            }, this::writeCablePatch));
        } else {
            int anz = Math.min(Math.min(signalData.getPoiList(0).size(), signalData.getPoiList(1).size()),
                    Math.min(signalData.getKkpoiList(0).size(), signalData.getKkpoiList(1).size()));
            for (int i = 0; i < anz; i++) {
                PortInstance kkpoi1 = signalData.getKkpoiList(0).get(i);
                PortInstance kkpoi2 = signalData.getKkpoiList(1).get(i);
                // When connecting, each pair's cable is the parent of its left cable end; when
                // patching, it is the one cable given.
                Instance cable = connect ? kkpoi1.getParentInstance() : signalData.getCable();
                if (cable == null) {
                    // One missing cable drops every job, not only this pair's, so nothing is
                    // written.
                    return Collections.emptyList();
                }
                PatchCable patchCable = new PatchCable(cable, InstType.EXISTING, Collections.emptyList(), Collections.emptyList());
                int index = i;
                jobs.add(new Job(SignalpathPatchData.PatchType.NORMAL, false, () -> {
                    DBCablePatchData data = new DBCablePatchData(patchCable);
                    data.addCableConnectPpv(createCablePpv(signalData, patchCable, index, index, prId, kkpoi1.getPort(), kkpoi2.getPort(), kkpoi1, kkpoi2));
                    if (connect) {
                        data.setNameAction(signalData.getPnAction());
                    }
                    return data;
                }, this::writeCablePatch));
            }
        }
        return jobs;
    }

    /**
     * One job per wire, in the order of the wire map; its value is the index
     * into the port instance and port type lists. The splice boxes are asked
     * for once, one port per device, and go with the first wire.
     */
    private List<Job> createWireJobs(SignalData signalData) throws SQLException {
        List<Job> jobs = new ArrayList<>(2);
        // A null wire map counts as empty and makes no job.
        Map<Wire, Integer> wireMap = Optional.ofNullable(signalData.getWireMap()).orElse(Collections.emptyMap());
        Instance cable = signalData.getCable();
        if (wireMap.isEmpty() || cable == null) {
            return jobs;
        }
        Map<Instance, PortInstance> devicePorts = new LinkedHashMap<>();
        // Only the first port met per device is kept. The LinkedHashMap keeps wire order, so the
        // boxes are asked for in that order.
        wireMap.values().stream()
                .flatMap(index -> Stream.of(signalData.getPoiList(0).get(index), signalData.getPoiList(1).get(index)))
                .map(PoiConnect::getPoi)
                .forEach(poi -> devicePorts.putIfAbsent(poi.getParentInstance(), poi));
        List<SpliceBox> spliceBoxes = new ArrayList<>(2);
        PreFabCable preFabCable = new PreFabCable(signalData.getParent(), signalData.getPatchOptions(), signalData.isAlphaConnection());
        // If the splice boxes are not obtained, no job is made and the call ends canceled.
        if (!ConnectionUtil.getSpliceBoxes(signalData.getParent(), preFabCable, spliceBoxes, devicePorts.values().toArray(new PortInstance[0]))) {
            return jobs;
        }
        for (Map.Entry<Wire, Integer> e : wireMap.entrySet()) {
            int index = e.getValue();
            // Only the first job carries the boxes; the others get an empty list so the boxes are
            // written once.
            List<SpliceBox> boxes = jobs.isEmpty() ? spliceBoxes : new ArrayList<>(0);
            jobs.add(new Job(SignalpathPatchData.PatchType.NORMAL, false, () -> {
                Ppv ppv = createPpv(signalData, index, index, PpvType.Wire);
                ConnectionPpv.WireConnectPpv wirePpv = new ConnectionPpv.WireConnectPpv(cable, e.getKey(), ppv,
                        signalData.getPtList(0).get(index), signalData.getPtList(1).get(index), 0);
                DBWirePatchData data = new DBWirePatchData(wirePpv, signalData.getPnAction());
                data.setSpliceBoxes(boxes);
                return data;
            }, (data, cables, written) -> ConnectionMethods.getInstance(getDatabase()).insertUpdateDBWirePatchData((DBWirePatchData) data)));
        }
        return jobs;
    }

    /**
     * The patch cable: a new one named by the name handler (after the unique
     * name check) or the one taken from the store; null if the name is
     * refused.
     */
    private PatchCable createPatchCable(SignalData signalData, List<PatchCable.CablePort> left, List<PatchCable.CablePort> right) {
        if (signalData.getInstType().equals(InstType.STORE)) {
            return new PatchCable(signalData.getCable(), InstType.STORE, left, right);
        }
        CatalogObjectPk product = signalData.getProduct();
        String name = signalData.getCableNameHandler().getNextName();
        // The uniqueness check runs only when the option is on. A refused name gives null, and so
        // no job.
        if (signalData.getPatchOptions().isUniqueNameKK()
                && !UniqueNameUtil.checkUniqueName(getDatabase(), signalData.getParent(), product.getCatalogObject(), name)) {
            return null;
        }
        // A negative id marks the cable as unsaved until the write.
        Instance cable = new Instance(NegativeUnique.nextLong(), name, product.getCatalogObject());
        // a product of variable length passes its length, otherwise -1 (no free length)
        double freeLength = product.isVariable() ? product.getkKLaeM() : -1;
        return new PatchCable(cable, freeLength, signalData.getManufacturer(), signalData.getSupplier(), left, right);
    }

    private static List<Port> getSelectedPorts(List<PatchCable.CablePort> ports) {
        return ports.stream()
                .filter(p -> PatchCable.CablePort.State.SELECTED.equals(p.getState()))
                .map(PatchCable.CablePort::getPort)
                .collect(Collectors.toList());
    }

    private ConnectionPpv.CableConnectPpv createCablePpv(SignalData signalData, PatchCable patchCable, int index1, int index2, long prId,
            Port cablePort1, Port cablePort2, PortInstance cablePoi1, PortInstance cablePoi2) {
        Ppv ppv = createPpv(signalData, index1, index2, PpvType.Cable);
        return new ConnectionPpv.CableConnectPpv(patchCable, ppv, signalData.getPtList(0).get(index1), signalData.getPtList(1).get(index2),
                prId, cablePort1, cablePort2, cablePoi1, cablePoi2);
    }

    /**
     * An unsaved PPV with a negative id; writing it replaces the id.
     */
    private static Ppv createPpv(SignalData signalData, int index1, int index2, PpvType type) {
        // index1 picks the left port instance, index2 the right one.
        Ppv ppv = new Ppv(NegativeUnique.nextLong(), signalData.getPoiList(0).get(index1).getPoi(), signalData.getPoiList(1).get(index2).getPoi());
        ppv.setName(ConnectResourceUtil.getString(PPV_NAME_KEY));
        ppv.setPpvType(type);
        return ppv;
    }

    /**
     * The protocol id is kept only when the PR bit is set in the plausibility
     * options, as in {@link ConnectionAs}.
     */
    private static long getProtocolId(SignalData signalData) {
        long prId = signalData.getProtocol().getId();
        // The id is kept only when every bit of PR is set in the plausibility mask; otherwise it
        // becomes 0.
        if (PlausiMask.PR.getValue() != (signalData.getPatchOptions().getPlausi() & PlausiMask.PR.getValue())) {
            prId = 0;
        }
        return prId;
    }

    private Tkn getTkn(PortInstance poi) throws SQLException {
        // The network node is taken from the root instance of the port's device, and is null when
        // there is no root.
        Instance root = InstanceHierarchyMethods.getInstance(getDatabase()).getRootInstance(poi.getParentInstance());
        return root == null ? null : root.getTkn();
    }

    private static PredefinedPathWayTypes getDevicePathWayType(boolean wlan) {
        return wlan ? PredefinedPathWayTypes.RADIO_PATH_WAY : PredefinedPathWayTypes.FREE_PATH_WAY;
    }

    //------------------------------------------------------------------------------------------------------------------
    // writing
    //------------------------------------------------------------------------------------------------------------------

    private boolean writeCablePatch(DBSignalpathPatchData data, Map<PatchCable, Instance> cables, Collection<NetObject> written) throws SQLException {
        // The cable map is shared by every job of a run, and writeDeviceConnect reads the saved
        // cable from it after this call.
        return ConnectionMethods.getInstance(getDatabase()).insertUpdateDBPatchData((DBCablePatchData) data, cables);
    }

    /**
     * Writes the cable patch, then the cable's position between both network
     * nodes and its place in the free (radio) path way, which is created with
     * the distance of the ports as length if there is none yet.
     */
    private boolean writeDeviceConnect(DBSignalpathPatchData data, Map<PatchCable, Instance> cables, Collection<NetObject> written) throws SQLException {
        DBDeviceConnectData deviceData = (DBDeviceConnectData) data;
        ConnectionMethods cm = ConnectionMethods.getInstance(getDatabase());
        boolean bRet = cm.insertUpdateDBPatchData(deviceData.getPatchData(), cables);
        // The saved instance of the patch cable, looked up by its PatchCable key.
        Instance cable = cables.get(deviceData.getPatchData().getCable());
        // Position and path way are written only when the patch was written and both network nodes
        // are known; otherwise only the patch is.
        if (bRet && cable != null && deviceData.getTnk1() != null && deviceData.getTkn2() != null) {
            cm.insertKtiLage(cable, deviceData.getTnk1(), deviceData.getTkn2());
            PathWay pathWay = deviceData.getPathWay().orElse(null);
            if (pathWay == null) {
                PredefinedPathWayTypes type = getDevicePathWayType(deviceData.isWlanConnection());
                pathWay = cm.createPathWay(deviceData.getTnk1(), deviceData.getTkn2(), type, type.getStructureName(), deviceData.getPoiDistance());
                if (pathWay != null) {
                    // A created path way is reported as a new record once the call succeeds.
                    written.add(pathWay);
                }
            }
            if (pathWay != null) {
                cm.insertHtrKti(pathWay.getId(), cable.getId());
                // a free path way has no real capacity; a full one only keeps its fill
                cm.updateHtrFuell(pathWay, cable);
            }
        }
        return bRet;
    }

    //------------------------------------------------------------------------------------------------------------------
    // running
    //------------------------------------------------------------------------------------------------------------------

    private void run(SignalData signalData, ConnectionListener listener, JobsFactory factory) {
        // a call still waiting in the merge dialog is given up before the transaction is renewed
        if (running != null) {
            // This rolls back that call's transaction and tells its listener canceled.
            running.finish(false);
        }
        IfcaDatabase db = getDatabase();
        // any transaction still open is committed first, so this call can be rolled back on its own
        db.commitTransaction();
        db.startTransaction();
        List<Job> jobs;
        // A failing factory gives no jobs, so next() rolls back and reports canceled.
        try {
            jobs = factory.create();
        } catch (SQLException | RuntimeException ex) {
            LoggingHandler.logThrowable(ex);
            jobs = Collections.emptyList();
        }
        prepareSignalpathCreator(signalData);
        // running is set before next(), because next may finish at once and must then be able to
        // clear it.
        running = new Run(signalData, jobs, listener);
        running.next();
    }

    /**
     * New signal paths continue the highest automatic name "SWG_n"; the first
     * one of each call is asked for.
     */
    private void prepareSignalpathCreator(SignalData signalData) {
        SignalpathCreator creator = getMerger().getSignalpathCreator();
        creator.setParent(signalData.getParent());
        creator.setAutoIncrement(signalData.isSwgAutoIncrement());
        creator.setCheckUnique(signalData.getPatchOptions().isUniqueNameSwg());
        // The counter restarts on every call.
        creator.resetCounter();
        SignalPath sample = new SignalPath(0L, SIGNALPATH_SAMPLE_NAME);
        // This may leave the name null; the fixed sample name is then used.
        creator.getAutomaticName(sample);
        if (sample.getName() == null) {
            sample.setName(SIGNALPATH_SAMPLE_NAME);
        }
        SignalPathType type = null;
        try {
            type = ConnectionMethods.getInstance(getDatabase()).getDefaultSignalpathType(SgArt.DataProcessing);
        } catch (SQLException ex) {
            LoggingHandler.logThrowable(ex);
        }
        // A placeholder type with id 0 is used when no default is found or the lookup fails.
        sample.setType(Objects.nonNull(type) ? type : new SignalPathType(0L, null, null, SgArt.DataProcessing));
        creator.setSignalpathSample(sample);
    }

    private SignalpathMerger getMerger() {
        if (merger == null) {
            IfcaDatabase db = getDatabase();
            merger = new SignalpathMerger(db, SignalpathCreator.getInstance(db));
        }
        return merger;
    }

    private static IfcaDatabase getDatabase() {
        // Looked up on every call, never cached.
        return ConnectionModule.getInstance().getConnectionSupport().getDatabase();
    }

    /**
     * Runs the jobs one after the other: build, merge, write. The merge may end
     * at once or later, when the user closes the merge dialog.
     */
    private class Run {

        private final SignalData signalData;
        private final List<Job> jobs;
        private final ConnectionListener listener;
        private final Map<PatchCable, Instance> cables = new HashMap<>();
        private final Collection<NetObject> written = new ArrayList<>(2);
        private final Collection<IfcaData> signalpaths = new ArrayList<>(2);
        private int index = 0;
        private boolean done = false;

        Run(SignalData signalData, List<Job> jobs, ConnectionListener listener) {
            this.signalData = signalData;
            this.jobs = jobs;
            this.listener = listener;
        }

        void next() {
            // No jobs means nothing was built, which counts as canceled rather than connected.
            if (jobs.isEmpty()) {
                finish(false);
                return;
            }
            // Every job has been written, so the transaction is committed.
            if (index >= jobs.size()) {
                finish(true);
                return;
            }
            // The index advances before building, so a failing job is never retried.
            Job job = jobs.get(index++);
            try {
                DBSignalpathPatchData data = job.data.create();
                // A factory returning null ends the whole call as canceled.
                if (data == null) {
                    finish(false);
                    return;
                }
                List<NewPpv> newPpvs = data.streamPpvs().map(data::createNewPpv).collect(Collectors.toList());
                SignalpathPatchData patchData = new PatchDataFactory(getDatabase()).createPatchData(newPpvs, job.type);
                data.setSignalpathPatchData(patchData);
                getMerger().mergeSignalpaths(signalData.getParent(), patchData, new ConnectionListener() {
                    @Override
                    public void connected() {
                        // The merge may report after this run was finished, for example by a newer
                        // call; nothing is written then.
                        if (!done) {
                            write(job, data);
                        }
                    }

                    @Override
                    public void canceled() {
                        finish(false);
                    }

                    @Override
                    public void userInteractionStarted() {
                        listener.userInteractionStarted();
                    }
                }, signalData.getConnDir(), signalData.is1nSwgAutoContinue(), job.existing1n);
            } catch (SQLException | RuntimeException ex) {
                LoggingHandler.logThrowable(ex);
                finish(false);
            }
        }

        /**
         * If a write succeeds, the next job starts at once, so it is built on what this one wrote.
         * After a dialog, the chain continues from its callback.
         */
        private void write(Job job, DBSignalpathPatchData data) {
            boolean ok;
            try {
                ok = job.writer.write(data, cables, written);
                if (ok) {
                    // the written PPVs are handed on under their new ids
                    data.getSignalpathPatchData().streamNewPpvs().forEach(p -> {
                        Ppv t = p.getPpv();
                        // The copy takes the NewPpv's id, so listeners get the PPV under its
                        // written id rather than the temporary negative one.
                        Ppv ppv = new Ppv(p.getId(), t.getPortInstance1(), t.getPortType1(), t.getProtocol1(),
                                t.getPortInstance2(), t.getPortType2(), t.getProtocol2(), t.getCableInstance());
                        ppv.setName(t.getName());
                        ppv.setPpvType(t.getPpvType());
                        written.add(ppv);
                    });
                    // the existing signal paths over them as updated, those merged into others as deleted
                    SignalpathPatchData patchData = data.getSignalpathPatchData();
                    // Only signal paths with a positive id, which already existed, are reported as
                    // updated. A path reached over several PPVs is listed once.
                    patchData.streamNewPpvs().flatMap(p -> PatchDataUtil.streamAllSignalpaths(patchData, p)).distinct().filter(s -> s.getId() > 0)
                            .forEach(s -> signalpaths.add(new IfcaData(s.getSignalPath(), DataState.Updated)));
                    patchData.streamExistingPpvs().flatMap(ExistingPpv::streamExistingSignalpaths).filter(s -> s.getReplacing() != null)
                            .forEach(s -> signalpaths.add(new IfcaData(s.getExisting().getSignalPath(), DataState.Deleted)));
                }
            } catch (SQLException | RuntimeException ex) {
                LoggingHandler.logThrowable(ex);
                ok = false;
            }
            if (ok) {
                next();
            } else {
                finish(false);
            }
        }

        private void finish(boolean ok) {
            // This guard makes the listener hear exactly once, however many paths lead here.
            if (done) {
                return;
            }
            done = true;
            // A run that was replaced must not clear the newer run.
            if (running == this) {
                running = null;
            }
            IfcaDatabase db = getDatabase();
            if (ok) {
                db.commitTransaction();
            } else {
                db.rollbackTransaction();
            }
            // the user may have switched the automatic naming in the signal path name dialog
            signalData.setSwgAutoIncrement(getMerger().getSignalpathCreator().isAutoIncrement());
            // The data support is informed before the caller hears connected.
            if (ok) {
                fireConnectionChanged(written, signalpaths);
                listener.connected();
            } else {
                listener.canceled();
            }
        }
    }

    /**
     * Reports the written objects to the data support as new records, with the signal paths the
     * merges changed.
     */
    private static void fireConnectionChanged(Collection<NetObject> written, Collection<IfcaData> signalpaths) {
        DataSupport<IfcaData> dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
        // If nothing was written, nothing is informed, not even the signal path changes.
        if (dataSupport != null && !written.isEmpty()) {
            dataSupport.inform(Stream.concat(written.stream().map(o -> new IfcaData(o, DataState.New)), signalpaths.stream())
                    .toArray(IfcaData[]::new));
        }
    }

    @FunctionalInterface
    private interface JobsFactory {

        List<Job> create() throws SQLException;
    }

    @FunctionalInterface
    private interface DataFactory {

        DBSignalpathPatchData create() throws SQLException;
    }

    @FunctionalInterface
    private interface Writer {

        boolean write(DBSignalpathPatchData data, Map<PatchCable, Instance> cables, Collection<NetObject> written) throws SQLException;
    }

    /**
     * One merge: the PPVs sharing one patch port, built only when its turn
     * comes, so that it sees what the jobs before it have written.
     */
    private static class Job {

        private final SignalpathPatchData.PatchType type;
        /**
         * Passed on to the merge: true only for a patch onto an existing cable with 1:N.
         */
        private final boolean existing1n;
        private final DataFactory data;
        private final Writer writer;

        Job(SignalpathPatchData.PatchType type, boolean existing1n, DataFactory data, Writer writer) {
            this.type = type;
            this.existing1n = existing1n;
            this.data = data;
            this.writer = writer;
        }
    }

    /**
     * Receives the outcome of a connection: exactly one of {@link #connected()}
     * and {@link #canceled()}. {@link #userInteractionStarted()} comes before a
     * dialog waits for the user.
     */
    public interface ConnectionListener {

        public void connected();

        public void canceled();

        public void userInteractionStarted();
    }
}
