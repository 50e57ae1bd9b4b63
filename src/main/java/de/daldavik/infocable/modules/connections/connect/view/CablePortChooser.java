package de.daldavik.infocable.modules.connections.connect.view;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.Sex;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.model.PatchCable;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.PlausiMask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class CablePortChooser {

    /**
     * This is a lazy singleton without synchronisation. The parameters of the first call to
     * getInstance stay in effect, and later arguments are ignored.
     */
    private static CablePortChooser INSTANCE;
    private final CablePortChoosing cablePortChoosing;
    private final IfcaDatabase database;

    protected CablePortChooser(CablePortChoosing cablePortChoosing, IfcaDatabase database) {
        this.cablePortChoosing = cablePortChoosing;
        this.database = database;
    }

    public static CablePortChooser getInstance(CablePortChoosing cablePortChoosing, IfcaDatabase database) {
        if (Objects.isNull(INSTANCE)) {
            INSTANCE = new CablePortChooser(cablePortChoosing, database);
        }
        return INSTANCE;
    }

    /**
     * Ermittelt die passenden Kabel-Ports beider Seiten und lässt bei Bedarf
     * auswählen.
     *
     * @param signalData SignalData
     * @return List&lt;Port&gt;[]
     */
    public List<Port>[] getKKabelPorts(SignalData signalData) {
        List<Port> left = getMatchingCablePortsLeft(signalData);
        List<Port> right = getMatchingCablePortsRight(signalData);
        return chooseCablePorts(signalData, left, right);
    }

    /**
     * Ermittelt die möglichen Kabel-Ports beider Seiten. Die ausgewählten
     * Ports werden als {@code SELECTED} markiert.
     *
     * @param signalData SignalData
     * @param leftPorts List&lt;PatchCable.CablePort&gt;
     * @param rightPorts List&lt;PatchCable.CablePort&gt;
     */
    public void getCablePorts(SignalData signalData, List<PatchCable.CablePort> leftPorts, List<PatchCable.CablePort> rightPorts) {
        // LinkedHashMap keeps the ports in query order, so the output lists keep the order of
        // PO_NAME.
        Map<Port, PatchCable.CablePort> leftMap = new LinkedHashMap<>(), rightMap = new LinkedHashMap<>();
        getMatchingCablePortsLeft(signalData).forEach(p -> {
            leftMap.put(p, new PatchCable.CablePort(p));
        });
        getMatchingCablePortsRight(signalData).forEach(p -> {
            rightMap.put(p, new PatchCable.CablePort(p));
        });
        List<Port>[] choosen = chooseCablePorts(signalData, new ArrayList<>(leftMap.keySet()), new ArrayList<>(rightMap.keySet()));
        if (choosen != null) {
            // Each chosen port must be one of the keys built above, or get returns null and this
            // throws a NullPointerException.
            choosen[0].forEach(p -> leftMap.get(p).setState(PatchCable.CablePort.State.SELECTED));
            choosen[1].forEach(p -> rightMap.get(p).setState(PatchCable.CablePort.State.SELECTED));
        }
        leftPorts.addAll(leftMap.values());
        rightPorts.addAll(rightMap.values());
    }

    /**
     * Liste mit allen auf der linken Seite infrage kommenden Ports.
     *
     * @param signalData SignalData
     * @return List&lt;Port&gt;
     */
    private List<Port> getMatchingCablePortsLeft(SignalData signalData) {
        Location poLage = signalData.getProduct().getPoLage();
        long kt_id = signalData.getProduct().getId();
        // The left side only uses the first PortType of list 0.
        return getMatchingPorts(signalData.getPatchOptions(), signalData.getPtList(0).get(0), poLage, kt_id);
    }

    /**
     * Liste mit allen auf der rechten Seite infrage kommenden Ports.
     *
     * @param signalData SignalData
     * @return List&lt;Port&gt;
     */
    private List<Port> getMatchingCablePortsRight(SignalData signalData) {
        // The right side uses the opposite location of the same product. For T1N, all PortTypes of
        // list 1 are used; otherwise only the first one is.
        Location poLage = signalData.getProduct().getPoLage().getOpposite();
        long kt_id = signalData.getProduct().getId();
        List<Port> ports;
        if (signalData.getConnType().equals(ConnType.T1N)) {
            ports = getMatchingPorts(signalData.getPatchOptions(), signalData.getPtList(1), poLage, kt_id);
        } else {
            ports = getMatchingPorts(signalData.getPatchOptions(), signalData.getPtList(1).get(0), poLage, kt_id);
        }
        return ports;
    }

    /**
     * Sucht unter allen Ports des Produkts mit Nummer ktId und Lage poLage
     * die zum PortType passenden heraus.
     *
     * @param options ConnectOptions
     * @param pt PortType
     * @param poLage Location
     * @param ktId long
     * @return List&lt;Port&gt;
     */
    private List<Port> getMatchingPorts(ConnectOptions options, PortType pt, Location poLage, long ktId) {
        List<Port> list = new ArrayList<>(2);
        String sql = getPPQuery(options, pt, poLage, ktId);
        PortMethods pm = PortMethods.getInstance(database);
        try (Statement s = database.createStatement();
                ResultSet rs = s.executeQuery(database.prepareSql(sql))) {
            if (rs != null) {
                // The column index is looked up once, outside the loop.
                int index_po_id = rs.findColumn("PO_ID");
                while (rs.next()) {
                    Port port = pm.getPort(rs.getLong(index_po_id));
                    list.add(port);
                }
            }
        } catch (SQLException ex) {
            // SQL errors are only logged, and the method returns whatever was collected so far,
            // possibly an empty list.
            Logger.getLogger(CablePortChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Passende Ports für mehrere PortTypes, ohne Duplikate.
     *
     * @param options ConnectOptions
     * @param ptList List&lt;PortType&gt;
     * @param poLage Location
     * @param ktId long
     * @return List&lt;Port&gt;
     */
    private List<Port> getMatchingPorts(ConnectOptions options, List<PortType> ptList, Location poLage, long ktId) {
        return ptList.stream()
                .flatMap(pt -> getMatchingPorts(options, pt, poLage, ktId).stream())
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Erzeugt die Abfrage der Ports des Produkts mit Nummer ktId und Lage
     * poLage, je nach Plausi-Einstellung gefiltert nach PortType und Geschlecht.
     *
     * @param options ConnectOptions
     * @param pt PortType
     * @param poLage Location
     * @param ktId long
     * @return String
     */
    private static String getPPQuery(ConnectOptions options, PortType pt, Location poLage, long ktId) {
        StringBuilder query = new StringBuilder("select p.PO_ID, min(pp.PT_ID), min(p.PO_NAME) PO_NAME");
        String subQuery;
        if (PlausiMask.test(options.getPlausi(), PlausiMask.SEX, PlausiMask.PT)) {
            // PORTTYP is only joined when a PortType or sex check is active, because both filters
            // read columns of pt.
            subQuery = "from PORTTYP pt, PO_PT pp, PORT p where p.KT_ID=%d and p.PO_LAGE='%c' and p.PO_ID=pp.PO_ID and pp.PT_ID=pt.PT_ID";
        } else {
            subQuery = "from PO_PT pp, PORT p where p.KT_ID=%d and p.PO_LAGE='%c' and p.PO_ID=pp.PO_ID";
        }
        query.append(" ").append(String.format(subQuery, ktId, poLage.getSymbol()));
        if (PlausiMask.test(options.getPlausi(), PlausiMask.PT)) {
            // Single quotes are doubled so that a quote in the type name does not end the SQL
            // string early.
            query.append(" ").append(String.format("and pt.PT_TYP='%s'", pt.getName().replaceAll("'", "''")));
        }
        if (PlausiMask.test(options.getPlausi(), PlausiMask.SEX)) {
            // The filter uses the partner sex of pt, so only mating ports are matched.
            query.append(" ").append(String.format("and pt.PT_SEX='%c'", Sex.getSexPartner(pt.getSex()).getSymbol()));
        }
        // The result is ordered by the third column, min(PO_NAME). Grouping by PO_ID leaves one
        // row per port even when it has several PT_IDs.
        query.append(" ").append("group by p.PO_ID order by 3");
        return query.toString();
    }

    /**
     * Gibt die beiden Sublisten der Ports links und rechts zurück. Gibt es
     * mehr Ports als benötigt, wird die Auswahl an {@code CablePortChoosing}
     * übergeben. Ist eine Seite leer, wird null geliefert.
     *
     * @param signalData SignalData
     * @param left List&lt;Port&gt;
     * @param right List&lt;Port&gt;
     * @return List&lt;Port&gt;[]
     */
    protected List<Port>[] chooseCablePorts(SignalData signalData, List<Port> left, List<Port> right) {
        List<Port>[] kkPorts = null;
        // If either side is empty, the result is null and no dialog is shown.
        if (left.size() > 0 && right.size() > 0) {
            // Only TNN needs more than one port on the left, namely one per entry in POI list 0.
            // Only T11 needs exactly one port on the right.
            int reqLeft = signalData.getConnType().equals(ConnType.TNN) ? signalData.getPoiList(0).size() : 1;
            int reqRight = signalData.getConnType().equals(ConnType.T11) ? 1 : signalData.getPoiList(1).size();
            // When there are no more candidates than needed, the lists are taken as they are
            // without asking. This includes the case of fewer than needed.
            if (left.size() <= reqLeft && right.size() <= reqRight) {
                kkPorts = new List[]{left, right};
            } else {
                // If the user cancels the choice, the result may be null.
                kkPorts = cablePortChoosing.getCablePortSubLists(signalData, left, right, reqLeft, reqRight);
            }
        }
        return kkPorts;
    }

    /**
     * Schnittstelle für die Auswahl der Kabel-Ports.
     */
    public static interface CablePortChoosing {

        List<Port>[] getCablePortSubLists(SignalData signalData, List<Port> left, List<Port> right, int reqLeft, int reqRight);

    }
}
