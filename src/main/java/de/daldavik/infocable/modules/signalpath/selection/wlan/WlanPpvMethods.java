package de.daldavik.infocable.modules.signalpath.selection.wlan;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.PpvMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.LocalityMethods;
import de.daldavik.infocable.database.methods.instance.InstanceDistanceMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.database.methods.wlan.RcWpoiDatabaseMethods;
import de.daldavik.infocable.database.methods.wlan.WlanAntennaDatabaseMethods;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramScaleOption;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.model.records.WpoTyp;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;
import de.daldavik.infocable.model.wlan.WlanPpv;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class WlanPpvMethods extends IfcaDatabaseMethods {

    private WlanPpvMethods(IfcaDatabase db) {
        super(db);
    }

    /**
     * One instance per database: it is created on first request and registered with the database
     * so later calls reuse it.
     */
    public static WlanPpvMethods getInstance(IfcaDatabase db) {
        WlanPpvMethods wlanPpvMethods = db.getDatabaseMethods(WlanPpvMethods.class);
        if (Objects.isNull(wlanPpvMethods)) {
            wlanPpvMethods = new WlanPpvMethods(db);
            db.addDatabaseMethods(wlanPpvMethods);
        }
        return wlanPpvMethods;
    }

    /**
     * Adds to each {@link SignalPath} of allSignalPaths wlan ppvs, if one
     * {@link Instance} of the {@link SignalPath} is an accesspoint according to
     * the options. Accesspoints of linked mesh {@link SignalPath}s are also
     * considered
     *
     * @param options
     * @param allSignalpaths
     * @throws java.sql.SQLException
     */
    public void addAccessPointWlanPpvs(CalculateSwgOptions options, List<SelectedSignalpath> allSignalpaths) throws SQLException {
        for (SelectedSignalpath selectedSignalpath : allSignalpaths) {
            //Get all Ppvs of SignalPath to get alle linked mesh SignalPaths
            SignalPath signalPath = selectedSignalpath.getSignalpath();
            // The PPVs are copied into a new list because wlan PPVs are added to the signal path
            // while this list is iterated.
            Collection<Ppv> ppvs = new ArrayList<>(getPpvsFromSignalPath(signalPath));
            //Check Ppvs for Mesh
            boolean validMesh = checkIfPpvIsValidMesh(ppvs);
            //Add access point wlan ppvs of all PortInstances of all Ppvs
            for (Ppv ppv : ppvs) {
                //Get all Wpois of PortInstance1 of ppv which are linked to transitports on the same Instance
                PortInstance portInstance1 = ppv.getPortInstance1();
                if (Objects.nonNull(portInstance1)) {
                    Collection<WirelessPortInstance> portInstance1TransmitWpois = getAccessPointWirlessTransitPortInstances(portInstance1);
                    //Create wlan ppvs such that each valid wpoi has a connection to every valid client wpoi
                    for (WirelessPortInstance accessPointWirelessPortInstance : portInstance1TransmitWpois) {
                        List<WlanPpv> createWlanPPVs = createWlanPPVs(accessPointWirelessPortInstance, options);
                        createWlanPPVs.forEach(signalPath::addPpv);
                    }
                }
                //Get all Wpois of PortInstance2 of ppv which are linked to transitports on the same Instance
                PortInstance portInstance2 = ppv.getPortInstance2();
                if (Objects.nonNull(portInstance2)) {
                    Collection<WirelessPortInstance> portInstance2TransmitWpois = getAccessPointWirlessTransitPortInstances(portInstance2);
                    //Create wlan ppvs such that each valid wpoi has a connection to every valid client wpoi
                    for (WirelessPortInstance accessPointWirelessPortInstance : portInstance2TransmitWpois) {
                        List<WlanPpv> createWlanPPVs = createWlanPPVs(accessPointWirelessPortInstance, options);
                        createWlanPPVs.forEach(signalPath::addPpv);
                    }
                }
            }
            //If there are validmeshes
            if (validMesh) {
                //Get all accesspoints of mesh
                for (Instance accesspointInstance : getAllAccesspointsOfMesh(ppvs)) {
                    //Get wlan accesspoints of accesspoint
                    Collection<WirelessPortInstance> accesspointWeirlessPortInstances = getWirelessPortInstances(accesspointInstance, options);
                    //Add wlan ppvs
                    for (WirelessPortInstance accessPointWirelessPortInstance : accesspointWeirlessPortInstances) {
                        List<WlanPpv> createWlanPPVs = createWlanPPVs(accessPointWirelessPortInstance, options);
                        createWlanPPVs.forEach(signalPath::addPpv);
                    }
                }
            }
        }
    }

    /**
     * Gets from a {@link SignalPath} {@link Ppv}s.
     *
     * @param signalPath
     * @return
     * @throws java.sql.SQLException
     */
    private Collection<Ppv> getPpvsFromSignalPath(SignalPath signalPath) throws SQLException {
        PpvMethods ppvMethods = PpvMethods.getInstance(getDatabase());
        // The PPVs are reset before reloading, so PPVs already on the signal path, including
        // previously added wlan PPVs, are dropped before the reload rather than duplicated.
        signalPath.resetPpvs();
        return ppvMethods.getPpvsFromSignalPath(signalPath);
    }

    /**
     * Checks each {@link PortInstance} of each {@link Ppv} if it is linked to a
     * {@link TransitPort} which is a {@link WirelessPortInstance} of type
     * {@link WpoTyp#ACCESSPOINT}, which means it forms a mesh with the other
     * accesspoints in the same way signalpaths are linked.
     *
     * @param ppvs
     * @return
     * @throws java.sql.SQLException
     */
    private boolean checkIfPpvIsValidMesh(Collection<Ppv> ppvs) throws SQLException {
        for (Ppv ppv : ppvs) {
            PortInstance portInstance1 = ppv.getPortInstance1();
            PortInstance portInstance2 = ppv.getPortInstance2();
            // Returns on the first port that reaches an accesspoint through a transit port; an
            // empty collection yields false.
            if (getAccessPointWirlessTransitPortInstances(portInstance1).size() > 0) {
                return true;
            }
            if (getAccessPointWirlessTransitPortInstances(portInstance2).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets all {@link Instance}s of all mesh {@link Ppv}s.
     *
     * @param ppvs
     * @return
     */
    private Collection<Instance> getAllAccesspointsOfMesh(Collection<Ppv> ppvs) {
        Collection<Instance> accesspointInstances = new ArrayList<>(2);
        for (Ppv ppv : ppvs) {
            if (ppv.getPpvType() == PpvType.WLAN) {
                // Both ports of a WLAN PPV are assumed non-null here, unlike in
                // addAccessPointWlanPpvs, which checks each port.
                Instance accesspoint1 = ppv.getPortInstance1().getParentInstance();
                Instance accesspoint2 = ppv.getPortInstance2().getParentInstance();
                // contains() keeps each instance only once, as judged by equals; the list stays in
                // first-seen order.
                if (!(accesspointInstances.contains(accesspoint1))) {
                    accesspointInstances.add(accesspoint1);
                }
                if (!(accesspointInstances.contains(accesspoint2))) {
                    accesspointInstances.add(accesspoint2);
                }
            }

        }
        return accesspointInstances;
    }

    /**
     * Returns the first wireless port of the given type, or null if the instance has none.
     */
    private WirelessPortInstance getWpoiOfInstanceByWpoTyp(Instance instance, WpoTyp wpoTyp) {
        return instance.getPortInstances()
                .stream()
                .filter(WirelessPortInstance.class::isInstance)
                .map(WirelessPortInstance.class::cast)
                .filter(wpoi -> wpoi.getWpoTyp() == wpoTyp)
                .findFirst()
                .orElse(null);
    }

    /**
     * Gets from the {@link PortInstance} of an {@link Instance}, the
     * {@link WirelessPortInstance}s, which are linked to the {@link PortInstance}
     * by a {@link TransitPort}.
     *
     * @param portInstance
     * @return
     * @throws java.sql.SQLException
     */
    private Collection<WirelessPortInstance> getAccessPointWirlessTransitPortInstances(PortInstance portInstance) throws SQLException {
        TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(getDatabase());
        Collection<PortInstance> transitPorts = transitPortMethods.getTransitPorts(portInstance);
        return transitPorts.stream()
                .filter(WirelessPortInstance.class::isInstance)
                .map(WirelessPortInstance.class::cast)
                .filter(wirelessPortInstance -> wirelessPortInstance.getWpoTyp() == WpoTyp.ACCESSPOINT).collect(Collectors.toList());
    }

    /**
     * Creates a {@link WlanPpv} for each client wirelessPortInstance which is
     * in range of the accesspoint wirelessPortInstance.
     *
     * @param accessPointWirelessPortInstance
     * @param options
     * @return
     * @throws java.sql.SQLException
     */
    private List<WlanPpv> createWlanPPVs(WirelessPortInstance accessPointWirelessPortInstance, CalculateSwgOptions options) throws SQLException {
        List<WlanPpv> wlanPpvs = new ArrayList<>(2);
        // Clients are those on the accesspoint's floors within antenna range, and sharing a
        // radiocell when the accesspoint has radiocells.
        List<WirelessPortInstance> clientWirelessPortInstances = getWirelessPortInstancesByWpoTyp(accessPointWirelessPortInstance, WpoTyp.CLIENT, options);
        for (WirelessPortInstance clientWirelessPortInstance : clientWirelessPortInstances) {
            // Each wlan PPV gets a fresh negative id from NegativeUnique, kept apart from positive
            // database ids.
            WlanPpv wlanPpv = new WlanPpv(NegativeUnique.nextLong(), accessPointWirelessPortInstance, clientWirelessPortInstance);
            wlanPpv.setPpvType(PpvType.WLAN);
            wlanPpvs.add(wlanPpv);
        }
        return wlanPpvs;
    }

    /**
     * Gets the wpois of the components if valid.
     *
     * @param wirelessPortInstance the wirelessPOrtInstance to find the
     * components from
     * @param wpoTyp the type to filter by
     * @return
     * @throws SQLException
     */
    public List<WirelessPortInstance> getWirelessPortInstancesByWpoTyp(WirelessPortInstance wirelessPortInstance, WpoTyp wpoTyp, CalculateSwgOptions options) throws SQLException {
        Collection<Instance> componentsInRangeByWpoTyp = getComponentsInRangeByWpoTyp(wirelessPortInstance, wpoTyp, options);
        return componentsInRangeByWpoTyp
                .stream()
                .flatMap(instance -> instance.getPortInstances().stream())
                .filter(WirelessPortInstance.class::isInstance)
                .map(WirelessPortInstance.class::cast)
                .filter(wpoi -> wpoi.getWpoTyp() == wpoTyp)
                .collect(Collectors.toList());
    }

    /**
     * Gets Instances of wpoiType not more distant than maxAntennaInstanceDistance
     *
     * @param wirelessPortInstance
     * @param wpoTyp
     * @return
     * @throws SQLException
     */
    public Collection<Instance> getComponentsInRangeByWpoTyp(WirelessPortInstance wirelessPortInstance, WpoTyp wpoTyp, CalculateSwgOptions options) throws SQLException {
        List<Instance> componentInstances = getComponentsOfFloor(wirelessPortInstance, wpoTyp, options);
        // With clients, radiocells of the accesspoint narrow the result further when present;
        // without radiocells only distance counts. Other types, or an empty list, are returned
        // unfiltered.
        if (componentInstances.size() > 0 && wpoTyp == WpoTyp.CLIENT) {
            Collection<Radiocell> radiocellsOfAcesspoint = getRadiocells(wirelessPortInstance);
            if (radiocellsOfAcesspoint.size() > 0) {
                return filterComponentsForValidClientsWithRadiocells(componentInstances, wirelessPortInstance, radiocellsOfAcesspoint, options);
            } else {
                return filterComponentsForValidClients(componentInstances, wirelessPortInstance);
            }
        } else if (componentInstances.size() > 0 && wpoTyp == WpoTyp.ACCESSPOINT) {
            return filterComponentsForValidAccesspoints(componentInstances, wirelessPortInstance);
        }
        return componentInstances;
    }

    /**
     * Gets a Instances of a Floor which contains a Wpoi of wpoiType.
     *
     * @param wirelessPortInstance
     * @param wpoTyp
     * @return
     * @throws SQLException
     */
    private List<Instance> getComponentsOfFloor(WirelessPortInstance wirelessPortInstance, WpoTyp wpoTyp, CalculateSwgOptions options) throws SQLException {
        // Instances found on several floors of the origin may appear more than once, because the
        // lists are concatenated without removing duplicates.
        List<Instance> instances = new ArrayList<>(2);
        InstanceMethods instanceMethods = InstanceMethods.getInstance(getDatabase());
        for (Floor floor : getFloorsOfInstance(wirelessPortInstance.getParentInstance())) {
            instances.addAll(
                    instanceMethods.getInstances(floor, false)
                            .stream()
                            .filter(instance -> instanceHasWirelessPortByWpoTyp(instance, wpoTyp, options))
                            .collect(Collectors.toList()));
        }
        return instances;
    }

    /**
     * Checks if the instance has a Wpoi of wpoTyp
     */
    private boolean instanceHasWirelessPortByWpoTyp(Instance instance, WpoTyp wpoTyp, CalculateSwgOptions options) {
        // A failing lookup is logged and the instance is treated as having no such port, so one
        // bad instance does not abort the whole floor scan.
        try {
            List<WirelessPortInstance> wirelessPortInstances = getWirelessPortInstances(instance, options);
            return wirelessPortInstances.stream().filter(wpoi -> wpoi.getWpoTyp() == wpoTyp).findAny().isPresent();
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return false;
    }

    /**
     * Gets all Floors of an Instance.
     *
     * @param instance
     * @return
     * @throws SQLException
     */
    private List<Floor> getFloorsOfInstance(Instance instance) throws SQLException {
        LocalityMethods localityMethods = LocalityMethods.getInstance(getDatabase());
        // A floor that cannot be loaded maps to null, which then reaches the floor query in
        // getComponentsOfFloor.
        return localityMethods.getInstanceLocations(instance)
                .stream()
                .map(Locality::getEtgId)
                .map(this::getFloor)
                .collect(Collectors.toList());
    }

    /**
     * Gets a floor
     *
     * @param etgId
     * @return
     */
    private Floor getFloor(long etgId) {
        InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(getDatabase());
        try {
            return infraStructureMethods.getFloor(etgId);
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return null;
    }

    /**
     * Gets radiocells of a wirelessPortInstance.
     *
     * @param wirelessPortInstance
     * @return
     * @throws SQLException
     */
    private Collection<Radiocell> getRadiocells(WirelessPortInstance wirelessPortInstance) throws SQLException {
        RcWpoiDatabaseMethods rcWpoiDatabaseMethods = RcWpoiDatabaseMethods.getInstance(getDatabase());
        return rcWpoiDatabaseMethods.getRadiocells(wirelessPortInstance);
    }

    /**
     * Filters out client instances which are out of range of the accesspoint.
     *
     * @param clientInstances
     * @param accesspointWirelessPortInstance
     * @return
     * @throws SQLException
     */
    private Collection<Instance> filterComponentsForValidClients(List<Instance> clientInstances, WirelessPortInstance accesspointWirelessPortInstance) throws SQLException {
        InstanceDistanceMethods instanceDistanceMethods = InstanceDistanceMethods.getInstance(getDatabase());
        Instance accessPointInstance = accesspointWirelessPortInstance.getParentInstance();
        double maxAtRanginMM = getMaxAtRangeinMM(accesspointWirelessPortInstance);
        // The index advances only when the element is kept, because remove(i) shifts the next
        // element into slot i. The passed list is changed in place and returned.
        for (int i = 0; i < clientInstances.size();) {
            double abstand = instanceDistanceMethods.getLinearInstanceDistanceInMM(accessPointInstance, clientInstances.get(i));
            if (abstand > maxAtRanginMM) {
                clientInstances.remove(i);
            } else {
                i++;
            }
        }
        return clientInstances;
    }

    /**
     * Filters invalid components by range and radiocells.
     *
     * @param clientInstances
     * @param accesspointWirelessPortInstance
     * @param radiocells
     * @param options
     * @return
     * @throws SQLException
     */
    private Collection<Instance> filterComponentsForValidClientsWithRadiocells(List<Instance> clientInstances, WirelessPortInstance accesspointWirelessPortInstance, Collection<Radiocell> radiocells, CalculateSwgOptions options) throws SQLException {
        InstanceDistanceMethods instanceDistanceMethods = InstanceDistanceMethods.getInstance(getDatabase());
        Instance accessPointInstance = accesspointWirelessPortInstance.getParentInstance();
        double maxAtRanginMM = getMaxAtRangeinMM(accesspointWirelessPortInstance);
        // Same in-place removal as above; a client is dropped if it is out of range or shares no
        // radiocell with the accesspoint.
        for (int i = 0; i < clientInstances.size();) {
            Instance clientInstance = clientInstances.get(i);
            double abstand = instanceDistanceMethods.getLinearInstanceDistanceInMM(accessPointInstance, clientInstance);
            boolean clientValidAssigned = checkIfClientIsAssignedToRadiocells(clientInstance, radiocells, options);
            if (abstand > maxAtRanginMM || !clientValidAssigned) {
                clientInstances.remove(i);
            } else {
                i++;
            }
        }
        return clientInstances;
    }

    /**
     * Checks if a clientInstance is assigned to a radiocell which is in radioceells.
     * @param clientInstance
     * @param radiocells
     * @param options
     * @return
     * @throws SQLException 
     */
    private boolean checkIfClientIsAssignedToRadiocells(Instance clientInstance, Collection<Radiocell> radiocells, CalculateSwgOptions options) throws SQLException {
        Collection<WirelessPortInstance> clientWirelessPortInstances = getWirelessPortInstances(clientInstance, options);
        for (WirelessPortInstance wirelessPortInstance : clientWirelessPortInstances) {
            Collection<Radiocell> radiocellsOfClientInstance = getRadiocells(wirelessPortInstance);
            // True as soon as any radiocell of any client wireless port is among the accesspoint's
            // radiocells.
            boolean assigned = radiocellsOfClientInstance.stream().filter(radiocell -> radiocells.contains(radiocell)).findAny().isPresent();
            if (assigned) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters out all accesspoint instances which are too far away to be linked
     * to the client.
     *
     * @param accesspointInstances
     * @param wirelessPortInstance
     * @return
     * @throws SQLException
     */
    private Collection<Instance> filterComponentsForValidAccesspoints(List<Instance> accesspointInstances, WirelessPortInstance wirelessPortInstance) throws SQLException {
        InstanceDistanceMethods instanceDistanceMethods = InstanceDistanceMethods.getInstance(getDatabase());
        Instance clientInstance = wirelessPortInstance.getParentInstance();
        for (int i = 0; i < accesspointInstances.size();) {
            // The range is taken from the first accesspoint wireless port of each candidate; this
            // relies on every candidate having one, which the floor lookup with type ACCESSPOINT
            // normally ensures.
            WirelessPortInstance accesspointWpoi = getWpoiOfInstanceByWpoTyp(accesspointInstances.get(i), WpoTyp.ACCESSPOINT);
            double maxAtRanginMM = getMaxAtRangeinMM(accesspointWpoi);
            if (instanceDistanceMethods.getLinearInstanceDistanceInMM(accesspointInstances.get(i), clientInstance) > maxAtRanginMM) {
                accesspointInstances.remove(i);
            } else {
                i++;
            }
        }
        return accesspointInstances;
    }

    /**
     * Gets the maxAtRangein of the wlan antennas of the parent instance, scaled
     * to millimeters.
     *
     * @param wirelessPortInstance
     * @return
     */
    private double getMaxAtRangeinMM(WirelessPortInstance wirelessPortInstance) throws SQLException {
        WlanAntennaDatabaseMethods wlanAntennaDatabaseMethods = WlanAntennaDatabaseMethods.getInstance(getDatabase());
        Instance parentInstance = wirelessPortInstance.getParentInstance();
        // The option value is unboxed straight to double, so a null or non-Double option value
        // fails here with an exception.
        double scaleOfRange = DiagramScaleOption.getInstance().getValue();
        return wlanAntennaDatabaseMethods
                .getWlanAntennas(parentInstance)
                .stream()
                .mapToDouble(wlanAntenna -> wlanAntenna.getAtRangein() * SceneViewConstants.SCALE_METER_TO_MILLI * scaleOfRange)
                .max()
                .orElseGet(() -> Double.POSITIVE_INFINITY);
    }

    /**
     * Adds to allSelecteSignalPaths the wlan ppvs.
     *
     * @param clientInstance
     * @param options
     * @param selectedSignalpaths
     * @throws java.sql.SQLException
     */
    public void addClientWlanSignalpaths(Instance clientInstance, CalculateSwgOptions options, List<SelectedSignalpath> selectedSignalpaths) throws SQLException {
        List<WirelessPortInstance> clientWirelessPortInstances = getWirelessPortInstances(clientInstance, options);
        if (clientWirelessPortInstances.size() > 0) {
            for (WirelessPortInstance clientWirelessPortInstance : clientWirelessPortInstances) {
                for (WirelessPortInstance accessPointWirelessPortInstance : getWirelessPortInstancesByWpoTyp(clientWirelessPortInstance, WpoTyp.ACCESSPOINT, options)) {
                    Map<Long, List<KeyValue<Instance, PortInstance>>> signalPathMap = getSignalPathMap(clientInstance, accessPointWirelessPortInstance);
                    // One wlan PPV is created per signal path found, so the same
                    // accesspoint–client pair can be added to several signal paths.
                    for (long swgId : signalPathMap.keySet()) {
                        final SelectedSignalpath lanSelectedSignalpath = getSelectedSignalpath(selectedSignalpaths, swgId);
                        WlanPpv wlanPpv = new WlanPpv(NegativeUnique.nextLong(), accessPointWirelessPortInstance, clientWirelessPortInstance);
                        signalPathMap.get(swgId).forEach(keyValue -> {
                            // The client instance is recorded as clicked and the transit port as a
                            // special port of the selected signal path.
                            lanSelectedSignalpath.addClicked(keyValue.getKey());
                            lanSelectedSignalpath.addSpecialPort(keyValue.getValue());
                        });
                        wlanPpv.setPpvType(PpvType.WLAN);
                        lanSelectedSignalpath.getSignalpath().addPpv(wlanPpv);
                    }
                }
            }
        }
    }

    /**
     * Signal paths not yet selected are loaded and appended to the caller's list, so the list
     * grows while this class works on it.
     */
    private SelectedSignalpath getSelectedSignalpath(List<SelectedSignalpath> selectedSignalpaths, long swgId) throws SQLException {
        SelectedSignalpath selectedSignalpath = selectedSignalpaths.stream()
                .filter(selectedSwg -> selectedSwg.getSignalpath().getId() == swgId)
                .findFirst()
                .orElse(null);
        if (Objects.isNull(selectedSignalpath)) {
            selectedSignalpath = createSelectedSignalpath(swgId);
            selectedSignalpaths.add(selectedSignalpath);
        }
        return selectedSignalpath;
    }

    private SelectedSignalpath createSelectedSignalpath(long swgId) throws SQLException {
        SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(getDatabase());
        PpvMethods ppvMethods = PpvMethods.getInstance(getDatabase());
        SignalPath signalPath = signalPathMethods.getSignalPathFromSwgId(swgId);
        // The result of getPpvsFromSignalPath is not used; the call is kept for its effect of
        // loading the PPVs into the signal path.
        signalPath.resetPpvs();
        ppvMethods.getPpvsFromSignalPath(signalPath);
        return new SelectedSignalpath(signalPath);
    }

    /**
     * Gets from a {@link Instance} transmitting {@link WirelessPortInstance}s.
     *
     * @param originInstance
     * @param options
     * @return
     * @throws java.sql.SQLException
     */
    private List<WirelessPortInstance> getWirelessPortInstances(Instance originInstance, CalculateSwgOptions options) throws SQLException {
        PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(getDatabase());
        return portInstanceMethods.getInstancePortInstances(originInstance).stream()
                .filter(predicateWirelessPortInstance(options))
                .map(WirelessPortInstance.class::cast)
                .collect(Collectors.toList());
    }

    private Predicate<PortInstance> predicateWirelessPortInstance(CalculateSwgOptions options) {
        return portInstance -> (portInstance instanceof WirelessPortInstance)
                && options.getPPVDirection().orElse(portInstance.getLocation()) == portInstance.getLocation();
    }

    /**
     * Gets Map of SwgIds and KeyValues of ClientInstances and WOPIs.
     *
     * @param clientInstance
     * @param accessPointWirelessPortInstance
     * @return
     * @throws SQLException
     */
    public Map<Long, List<KeyValue<Instance, PortInstance>>> getSignalPathMap(Instance clientInstance, WirelessPortInstance accessPointWirelessPortInstance) throws SQLException {
        Map<Long, List<KeyValue<Instance, PortInstance>>> signalPathMap = new HashMap<>(2);
        List<PortInstance> clientInstanceAccessPointTransitPortInstances;
        //Get ports which are linked by transitports to accesspoints
        TransitPortMethods transitPortMethods = TransitPortMethods.getInstance(getDatabase());
        //Get all transitports of the accesspoint and filter out transitports where the accesspoint port is not linked to a swgs path
        clientInstanceAccessPointTransitPortInstances = transitPortMethods.getTransitPorts(accessPointWirelessPortInstance)
                .stream()
                .filter(portInstance -> portInstance.getPortOccupy() != PortOccupy.FREE_FREE || getValidPortOfMesh(portInstance) != null)
                .collect(Collectors.toList());
        //Add signalpaths to signalpathmap alongside the client and the transit port
        for (PortInstance transitPortInstance : clientInstanceAccessPointTransitPortInstances) {
            //Get swgId of ppvs that portinstance is part of
            long swgId = getSwgIdFromTransitPortInstance(transitPortInstance);
            // A transit port that is in no PPV still gets a signal path through the port lookup;
            // get(0) assumes that lookup returns at least one path, and an empty result ends in an
            // exception here.
            if (swgId == 0) {
                SignalPathDatabaseMethods signalPathDatabaseMethods = SignalPathDatabaseMethods.getInstance(getDatabase());
                swgId = signalPathDatabaseMethods.getSignalPathsFromPortInstance(transitPortInstance).get(0).getId();
            }
            // Only positive ids are collected, so an id of 0 or a negative id never becomes a key
            // of the map.
            if (swgId > 0) {
                //Collect client instance and transit port per signal path
                List<KeyValue<Instance, PortInstance>> keyValues = signalPathMap.get(swgId);
                if (keyValues == null) {
                    keyValues = new ArrayList<>(2);
                    signalPathMap.put(swgId, keyValues);
                }
                keyValues.add(new KeyValue<>(clientInstance, transitPortInstance));
            }
        }
        return signalPathMap;
    }

    /**
     * Gets a valid {@link PortInstance} of the accesspointPortInstance. Valid
     * means the diagram connection of the accesspointPortInstance is part of a
     * mesh as the other accesspoint portinstance.
     *
     * @param accessPointPortInstance
     * @return
     */
    private PortInstance getValidPortOfMesh(PortInstance accessPointPortInstance) {
        SignalPathDatabaseMethods signalPathDatabaseMethods = SignalPathDatabaseMethods.getInstance(getDatabase());
        Collection<SignalPath> signalPathsFromPortInstance = signalPathDatabaseMethods.getSignalPathsFromPortInstance(accessPointPortInstance);
        for (SignalPath signalPath : signalPathsFromPortInstance) {
            try {
                // A failure on one signal path is logged and the next path is tried instead of
                // aborting.
                Collection<Ppv> ppvs = new ArrayList<>(getPpvsFromSignalPath(signalPath));
                PortInstance validPort = getValidMeshPortFromPpvs(ppvs);
                if (Objects.nonNull(validPort)) {
                    return validPort;
                }
            } catch (SQLException | RuntimeException ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        return null;
    }

    /**
     * Gets from all PpvS a valid PortInstance for a mesh, that means a
     * PortInstance which has a TransitPort to an accesspoint port.
     *
     * @param ppvs
     * @return
     * @throws SQLException
     */
    private PortInstance getValidMeshPortFromPpvs(Collection<Ppv> ppvs) throws SQLException {
        // Same test as checkIfPpvIsValidMesh, but returns the matching port; port 1 is checked
        // before port 2.
        for (Ppv ppv : ppvs) {
            PortInstance portInstance1 = ppv.getPortInstance1();
            PortInstance portInstance2 = ppv.getPortInstance2();
            if (getAccessPointWirlessTransitPortInstances(portInstance1).size() > 0) {
                return portInstance1;
            }
            if (getAccessPointWirlessTransitPortInstances(portInstance2).size() > 0) {
                return portInstance2;
            }
        }
        return null;
    }

    /**
     * Gets the swgId of a ppv the transitPortInstance is part of, or 0 if
     * there is none.
     *
     * @param transitPortInstance
     * @return
     * @throws SQLException
     */
    private long getSwgIdFromTransitPortInstance(PortInstance transitPortInstance) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        // Returns the SWG_ID of the first row only; a port in PPVs of several signal paths yields
        // just one of them, and no row yields 0, which callers treat as "not found".
        String sql = "select SWG_ID from INFOCABLE.SWG_PPV~ sp, INFOCABLE.PPV~ v where ? in (v.POI_ID_1, v.POI_ID_2) and v.PPV_ID=sp.PPV_ID";
        PreparedStatement ps = db.getPreparedStatement(WlanPpvMethods.class + "#getLanSignalPathFromPortInstance", db.prepareSql(sql));
        // The prepared statement is fetched by a fixed key, so it can be shared between threads;
        // binding and executing under its lock keeps a concurrent caller from overwriting the
        // parameter between setLong and executeQuery.
        synchronized (ps) {
            ps.setLong(1, transitPortInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return 0;
                }
                return rs.getLong(1);
            }
        }
    }
}
