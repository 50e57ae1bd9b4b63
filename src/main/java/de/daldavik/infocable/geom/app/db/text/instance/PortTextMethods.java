/*
 * Sets the display text of port text objects according to the port instance text type currently
 * selected: the port name, cable names, occupation counts or signal path names.
 * updatePortTextDbObjects dispatches on the selection. Each database-backed variant first builds a
 * PortTextDbObjectWrapping that filters the ports by side and, for some types, by occupation. For
 * back-side types it also files front ports under the ids of POIs linked to them in POI_POI. It
 * then queries the database in batches of POI ids and writes the text of every wrapped object
 * whose POI id matches a returned row, checking for thread interruption before each batch.
 */
package de.daldavik.infocable.geom.app.db.text.instance;

import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Provides database methods to configure port instance texts.
 */
public class PortTextMethods extends IfcaDatabaseMethods {

    public PortTextMethods(IfcaDatabase database) {
        super(database);
    }

    /**
     * Reuses the instance registered with the database, or creates and registers one if none
     * exists, so later calls with the same database return that object.
     */
    public static PortTextMethods getInstance(IfcaDatabase database) {
        PortTextMethods portInstanceTextMethods = database.getDatabaseMethods(PortTextMethods.class);
        if (Objects.isNull(portInstanceTextMethods)) {
            portInstanceTextMethods = new PortTextMethods(database);
            database.addDatabaseMethods(portInstanceTextMethods);
        }
        return portInstanceTextMethods;
    }

    /**
     * Fills the texts with a config from {@link PortInstanceTextType}.
     * @param portTextDbObjects the objects whose texts are set
     */
    public void updatePortTextDbObjects(Collection<PortTextDbObject> portTextDbObjects) {
        // Any InterruptedException, SQLException or RuntimeException is logged and not rethrown,
        // so callers never see it, and texts set before the failure keep their new values.
        try {
            // Each FRONT/BACK pair shares one method; the side is decided inside, in
            // getPortTextDbObjectWrapping, which reads the selection again.
            switch (PortInstanceTextType.getSelected()) {
            case NONE: break;
            case NAME: setName(portTextDbObjects); break;
            case CABLE_FRONT:
            case CABLE_BACK:   setCableName(portTextDbObjects); break;
            case PORT_OCCUPY_FRONT:
            case PORT_OCCUPY_BACK: setTextPortOccupy(portTextDbObjects); break;
            case SIGNALPATH_FRONT:
            case SIGNALPATH_BACK:   setSignalPathName(portTextDbObjects); break;
            // A type without a case here throws UnsupportedOperationException, which the catch
            // below only logs.
            default: throw new UnsupportedOperationException(PortInstanceTextType.getSelected().name());
            }
        } catch (InterruptedException | SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Takes the name of the port instance as text.
     */
    private void setName(Collection<PortTextDbObject> portTextDbObjects) {
        // Needs no database access and no filtering: every object gets its own port instance's
        // name.
        portTextDbObjects.forEach(portTextDbObject -> {
            TextNetObject textNetObject = portTextDbObject.getTextNetObject();
            portTextDbObject.setText(textNetObject.getName());
        });
    }

    /**
     * Writes the number of port connections (PPV) of the POI, if it counts as occupied, followed by
     * the maximum occupation of the POI, e.g. 2/4.
     */
    private void setTextPortOccupy(Collection<PortTextDbObject> portTextDbObjects) throws SQLException, InterruptedException {
        // Objects whose POI id returns no row keep their previous text.
        IfcaDatabase db = getDatabase();
        PortTextDbObjectWrapping portTextDbObjectWrapping = getPortTextDbObjectWrapping(PortInstanceTextType.getSelected(), portTextDbObjects);
        IdIterator<Long> poiIds = portTextDbObjectWrapping.poiIds();
        Predicate<String> predicatePoiBelegt = predicatePoiBelegt(PortInstanceTextType.getSelected());
        while (poiIds.hasNext()) {
            ThreadUtil.checkCurrentThreadIsntInterrupted();

            // Each batch costs one query here, plus one count query for every returned row that
            // counts as occupied.
            final String sql = String.format("select POI_ID, POI_BELEGT, POI_MAXBELEGT from INFOCABLE.POI~ where POI_ID in (%s)", poiIds.nextIds());
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql)))
            {
                while (rs.next()) {
                    ThreadUtil.checkCurrentThreadIsntInterrupted();
                    int ppvs = 0;
                    // A POI_BELEGT value that is empty or null throws, which ends the whole update
                    // through the catch in updatePortTextDbObjects. Example: an occupied POI with
                    // 2 connections and POI_MAXBELEGT "4" gives "2/4"; an unoccupied one gives
                    // "0/4".
                    if (predicatePoiBelegt.test(rs.getString(2)))
                        ppvs = countPortConnections(rs.getLong(1));
                    // Every wrapper under this POI id gets the same text, including front ports
                    // filed under a linked POI.
                    for(PortTextDbObject portTextDbObject : portTextDbObjectWrapping.getPortTextDbObjects(rs.getLong(1)))
                        portTextDbObject.setText(ppvs + "/" + rs.getString(3));
                }
            }
        }

    }

    /**
     * Only the first character of POI_BELEGT is compared. For PORT_OCCUPY_FRONT, both the
     * CONN_CONN and CONN_FREE symbols count as occupied; for any other type, only CONN_CONN does.
     */
    private Predicate<String> predicatePoiBelegt(PortInstanceTextType portInstanceTextType) {

        Predicate<String> predicate = poiBelegt -> poiBelegt.charAt(0) == PortOccupy.CONN_CONN.getSymbol();

        if (portInstanceTextType == PortInstanceTextType.PORT_OCCUPY_FRONT)
            predicate = predicate.or(poiBelegt -> poiBelegt.charAt(0) == PortOccupy.CONN_FREE.getSymbol());

        return predicate;
    }

    /**
     * Counts the number of poi-poi-connections (PPV) of a POI id
     */
    private int countPortConnections(long poiId) throws SQLException {
        // A connection counts if the POI is at either end of it. Because an aggregate count always
        // yields one row, the zero branch below only guards an empty result.
        final IfcaDatabase db = getDatabase();

        final String sql = "select count(PPV_ID) from INFOCABLE.PPV~ where ? in (POI_ID_1, POI_ID_2)";
        // The statement is cached by the database under this key, so repeated calls reuse one
        // prepared statement.
        final PreparedStatement ps = db.getPreparedStatement(PortTextMethods.class.getName() + "#countPortConnections", db.prepareSql(sql));
        // Locking the shared statement keeps setting the parameter and executing the query
        // together, so concurrent callers cannot swap each other's POI id.
        synchronized (ps) {
            ps.setLong(1, poiId);
            try (final ResultSet rs = ps.executeQuery()) {
                if ( ! rs.next()) return 0;
                return rs.getInt(1);
            }
        }
    }

    /**
     * Select all names of signal paths for a specific port instance/poi. If no signal path is
     * found, it is skipped. If the signal path has more than one entry it adds ", ..." to the
     * text.
     *
     * @param portTextDbObjects of which signal path names were requested
     */
    private void setSignalPathName(Collection<PortTextDbObject> portTextDbObjects) throws SQLException, InterruptedException {
        // Objects whose POI id matches no signal path keep their previous text.
        IfcaDatabase db = getDatabase();
        PortTextDbObjectWrapping portTextDbObjectWrapping = getPortTextDbObjectWrapping(PortInstanceTextType.getSelected(), portTextDbObjects);
        IdIterator<Long> poiIds = portTextDbObjectWrapping.poiIds();

        // The derived table lists each connection under both of its end POIs. The distinct keyword
        // drops a path that is reached through several connections, and sorting by POI id puts all
        // rows of one POI next to each other.
        final String format = "select distinct POI_ID, SWG_BEZ from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sv,"
                + "     (select POI_ID_1 POI_ID, PPV_ID from INFOCABLE.PPV~"
                + "      where POI_ID_1 in (%s)"
                + "      union all"
                + "      select POI_ID_2 POI_ID, PPV_ID from INFOCABLE.PPV~"
                + "      where POI_ID_2 in (%s)) pv"
                + " where pv.PPV_ID=sv.PPV_ID and sv.SWG_ID=s.SWG_ID"
                + " order by 1,2";

        // Carries the last row's POI id, even across batches, to tell the first row of a POI from
        // the rows that follow it.
        long previousPoiId = 0;
        while (poiIds.hasNext()) {
            ThreadUtil.checkCurrentThreadIsntInterrupted();

            String sql = poiIds.nextIds();
            // The same id list fills both in-lists, one for each end column of PPV.
            sql = String.format(format, sql, sql);
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) {
                    ThreadUtil.checkCurrentThreadIsntInterrupted();
                    // The if/else below is the loop's only body. Example: POI 7 with paths A, B
                    // and C gives "A", then "A, ...", and the third row sees the trailing "..."
                    // and changes nothing.
                    for(PortTextDbObject portTextDbObject : portTextDbObjectWrapping.getPortTextDbObjects(rs.getLong(1)))
                        // Combine multiple signal paths with ", ..."
                        if (previousPoiId == rs.getLong(1)) {
                            // The check keeps ", ..." from being appended more than once; a path
                            // name that already ends in "..." therefore gets nothing appended.
                            if ( ! portTextDbObject.getText().endsWith("...")) {
                                String text = portTextDbObject.getText() + ", ...";
                                portTextDbObject.setText(text);
                            }
                        } else
                            portTextDbObject.setText(rs.getString(2));

                    // Updated only after all objects under this id are handled, so each of them
                    // compares against the same previous id.
                    previousPoiId = rs.getLong(1);
                }
            }
        }
    }

    /**
     * Takes the cable name if a cable is inserted in a port. This also includes cables that are
     * connected with a wire or fibre (LTI_AEI). The related POI is found with PPV.
     *
     * @param portTextDbObjects elements from the database that needs the cable name
     */
    private void setCableName(Collection<PortTextDbObject> portTextDbObjects) throws SQLException, InterruptedException {
        // Sorting by POI id and then by name makes each POI's cables consecutive, which the
        // joining below relies on.
        IfcaDatabase db = getDatabase();
        PortTextDbObjectWrapping portTextDbObjectWrapping = getPortTextDbObjectWrapping(PortInstanceTextType.getSelected(), portTextDbObjects);
        IdIterator<Long> poiIds = portTextDbObjectWrapping.poiIds();

        // The two halves differ in the PPV_TYP code and in the join path: direct cable links
        // versus links through wire or fibre records.
        final String format = "select distinct POI_ID, i.KTI_NAME from INFOCABLE.KTI~ i, INFOCABLE.PPV_KTI~ pk,"
                + "     (select POI_ID_1 POI_ID, PPV_ID from INFOCABLE.PPV~"
                + "      where POI_ID_1 in (%s) and PPV_TYP='k'"
                + "      union all"
                + "      select POI_ID_2 POI_ID, PPV_ID from INFOCABLE.PPV~"
                + "      where POI_ID_2 in (%s) and PPV_TYP='k') pv"
                + " where pv.PPV_ID=pk.PPV_ID and pk.KTI_ID=i.KTI_ID" // cables inserted directly in the port
                + " union all"
                // cables connected to the port with a wire or fibre
                + " select distinct POI_ID, i.KTI_NAME from INFOCABLE.KTI~ i, INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la, INFOCABLE.PPV_LTI~ pl,"
                + "     (select POI_ID_1 POI_ID, PPV_ID from INFOCABLE.PPV~"
                + "      where POI_ID_1 in (%s) and PPV_TYP='l'"
                + "      union all"
                + "      select POI_ID_2 POI_ID, PPV_ID from INFOCABLE.PPV~"
                + "      where POI_ID_2 in (%s) and PPV_TYP='l') pv"
                + " where pv.PPV_ID=pl.PPV_ID and pl.LTI_ID=la.LTI_ID and la.AEI_ID=a.AEI_ID and a.KTI_ID=i.KTI_ID"
                + " order by 1,2";

        long previousPoiId = 0;
        while (poiIds.hasNext()) {
            ThreadUtil.checkCurrentThreadIsntInterrupted();

            String sql = poiIds.nextIds();
            // All four in-lists receive the same batch of ids.
            sql = String.format(format, sql, sql, sql, sql);
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) {
                    // Example: POI 5 with cables K1 and K2 gives "K1" and then "K1/K2"; the first
                    // row of a POI overwrites any older text.
                    String text = rs.getString(2);
                    for(PortTextDbObject portTextDbObject : portTextDbObjectWrapping.getPortTextDbObjects(rs.getLong(1))) {
                        String objectText = text;
                        // if an object has more than one cable, it writes "cable 1/cable 2"
                        if (previousPoiId == rs.getLong(1)) objectText = portTextDbObject.getText() + "/" + text;
                        portTextDbObject.setText(objectText);
                    }
                    // Remembered after the loop, so every object under this POI sees the same
                    // previous id.
                    previousPoiId = rs.getLong(1);
                }
            }
        }
    }

    /**
     * Reading POI ids and reducing the {@link PortTextDbObject}s if needed.
     */
    private PortTextDbObjectWrapping getPortTextDbObjectWrapping(PortInstanceTextType portInstanceTextType, Collection<PortTextDbObject> portTextDbObjects) throws InterruptedException, SQLException {
        // CABLE and SIGNALPATH keep only occupied ports of one side, while PORT_OCCUPY keeps every
        // port of its side. Any other type keeps all objects.
        if (portInstanceTextType == PortInstanceTextType.CABLE_FRONT || portInstanceTextType == PortInstanceTextType.SIGNALPATH_FRONT)
            return getOccupiedFrontPorts(portTextDbObjects);
        else if (portInstanceTextType == PortInstanceTextType.CABLE_BACK || portInstanceTextType == PortInstanceTextType.SIGNALPATH_BACK)
            return getOccupiedBackPorts(portTextDbObjects);
        else if (portInstanceTextType == PortInstanceTextType.PORT_OCCUPY_FRONT)
            return getFrontPorts(portTextDbObjects);
        else if (portInstanceTextType == PortInstanceTextType.PORT_OCCUPY_BACK)
            return getBackPorts(portTextDbObjects);
        else
            return new PortTextDbObjectWrapping(portTextDbObjects, p -> true);
    }

    /** Only returns POI that are occupied */
    private PortTextDbObjectWrapping getOccupiedFrontPorts(Collection<PortTextDbObject> portTextDbObjects) {
        // Keeps front ports whose own occupation is CONN_CONN or CONN_FREE.
        Predicate<PortInstance> predicate = portInstance -> portInstance.getLocation() == Location.FRONT
                && Stream.of(PortOccupy.CONN_CONN, PortOccupy.CONN_FREE).anyMatch(portOccupy -> portInstance.getPortOccupy() == portOccupy);

        return new PortTextDbObjectWrapping(portTextDbObjects, predicate);
    }

    /** Only returns POI that are occupied */
    private PortTextDbObjectWrapping getOccupiedBackPorts(Collection<PortTextDbObject> portTextDbObjects) throws SQLException {
        // Back ports that pass the predicate keep their own ids. Front ports are also added under
        // the ids of linked POIs that meet the query's POI_LAGE and POI_BELEGT codes.
        IfcaDatabase db = getDatabase();
        Predicate<PortInstance> predicate = portInstance -> portInstance.getLocation() == Location.BACK
                && Stream.of(PortOccupy.CONN_CONN, PortOccupy.CONN_FREE).anyMatch(portOccupy -> portInstance.getPortOccupy() == portOccupy);
        PortTextDbObjectWrapping portTextDbObjectWrapping = new PortTextDbObjectWrapping(portTextDbObjects, predicate);
        // Every front port is queried here, whatever its own occupation.
        IdIterator<Long> frontPoiIds = new IdIterator<>(portTextDbObjects.stream().filter(txtObj -> ((PortInstance) txtObj.getTextNetObject()).getLocation() == Location.FRONT).map(txtObj -> txtObj.getTextNetObject().getId()));

        // The row-value comparison matches a POI_POI link in either column order, so the front POI
        // may stand in POI_ID_1 or POI_ID_2.
        final String format = "select p1.POI_ID,  p2.POI_ID from INFOCABLE.POI_POI~ pp, INFOCABLE.POI~ p2, INFOCABLE.POI~ p1"
                + " where p1.POI_ID in (%s) and (p1.POI_ID, p2.POI_ID) in ((pp.POI_ID_1, pp.POI_ID_2), (pp.POI_ID_2, pp.POI_ID_1))"
                + " and p2.POI_LAGE='h' and p2.POI_BELEGT in ('j', 'p')";
        while (frontPoiIds.hasNext()) {
            final String sql = String.format(format, frontPoiIds.nextIds());
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) { // stmt query returns back POI for each iteration on the pulled front POI id
                    long textPoiId    = rs.getLong(1);
                    long transitPoiId = rs.getLong(2);
                    // Only the first object with this id is added. A front port linked to two
                    // matching POIs gets two wrappers, and the text written later in the calling
                    // method's row order overwrites the earlier one.
                    portTextDbObjects.stream()
                            .filter(portTextDbObject -> portTextDbObject.getTextNetObject().getId() == textPoiId)
                            .findFirst()
                            .ifPresent(portTextDbObject -> portTextDbObjectWrapping.addPortTextDbObject(transitPoiId, portTextDbObject));
                }
            }
        }
        return portTextDbObjectWrapping;
    }

    /** Returns all types of port occupation */
    private PortTextDbObjectWrapping getFrontPorts(Collection<PortTextDbObject> portTextDbObjects) {
        // Any occupation counts; only the side is checked.
        Predicate<PortInstance> predicate = portInstance -> portInstance.getLocation() == Location.FRONT;
        return new PortTextDbObjectWrapping(portTextDbObjects, predicate);
    }

    /** Returns all types of port occupation */
    private PortTextDbObjectWrapping getBackPorts(Collection<PortTextDbObject> portTextDbObjects) throws SQLException {
        // Works like getOccupiedBackPorts, but without occupation filters: every back port keeps
        // its own id, and front ports are filed under every linked POI that meets the POI_LAGE
        // code.
        IfcaDatabase db = getDatabase();
        Predicate<PortInstance> predicate = portInstance -> portInstance.getLocation() == Location.BACK;
        PortTextDbObjectWrapping portTextDbObjectWrapping = new PortTextDbObjectWrapping(portTextDbObjects, predicate);
        IdIterator<Long> frontPoiIds = new IdIterator<>(portTextDbObjects.stream().filter(txtObj -> ((PortInstance) txtObj.getTextNetObject()).getLocation() == Location.FRONT).map(txtObj -> txtObj.getTextNetObject().getId()));

        // The only difference from the query in getOccupiedBackPorts is that POI_BELEGT is not
        // checked.
        final String format = "select p1.POI_ID,  p2.POI_ID from INFOCABLE.POI_POI~ pp, INFOCABLE.POI~ p2, INFOCABLE.POI~ p1"
                + " where p1.POI_ID in (%s) and (p1.POI_ID, p2.POI_ID) in ((pp.POI_ID_1, pp.POI_ID_2), (pp.POI_ID_2, pp.POI_ID_1))"
                + " and p2.POI_LAGE='h'";

        while (frontPoiIds.hasNext()) {
            final String sql = String.format(format, frontPoiIds.nextIds());
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) { // stmt query returns back POI for each iteration on the pulled front POI id
                    long textPoiId    = rs.getLong(1);
                    long transitPoiId = rs.getLong(2);
                    portTextDbObjects.stream()
                            .filter(portTextDbObject -> portTextDbObject.getTextNetObject().getId() == textPoiId)
                            .findFirst()
                            .ifPresent(portTextDbObject -> portTextDbObjectWrapping.addPortTextDbObject(transitPoiId, portTextDbObject));
                }
            }
        }

        // Objects that match neither the predicate nor a link are absent, so the calling method
        // leaves their text unchanged.
        return portTextDbObjectWrapping;
    }

}
