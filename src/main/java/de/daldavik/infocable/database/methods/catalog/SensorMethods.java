package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.cafm.physics.Unit;
import de.daldavik.cafm.physics.UnitType;
import de.daldavik.cafm.physics.units.PhysicalUnit;
import de.daldavik.cafm.physics.units.PhysicalUnitUtil;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.BmsDevice;
import de.daldavik.infocable.model.catalog.Sensor;
import de.daldavik.infocable.model.catalog.SensorChannel;
import de.daldavik.infocable.model.catalog.SensorQuantity;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Diese Klasse stellt Datenbankmethoden für Sensoren bereit.
 */
public class SensorMethods extends IfcaDatabaseMethods {

    // Konstruktor
    private SensorMethods(Database database) {

        super(database);
    }

    /**
     * Liefert eine Object-spezifische Instanz von {@code SensorMethods} zurück.
     * @param database die betreffende Datenbankverbindung
     * @return Object-spezifische Instanz dieser Klasse
     */
    public static SensorMethods getInstance(Database database) {

        // Each Database keeps one SensorMethods; the cached instance is reused and only on a miss
        // is a new one created and registered, so all callers share the same prepared statements.
        return Optional.ofNullable(
                database.getDatabaseMethods(SensorMethods.class)).orElseGet(() ->
                database.addDatabaseMethods(new SensorMethods(database)));
    }

    /**
     * Liefert alle in der Liste der BMS-Geräte vorhandenen und nicht
     * an einem KTI benutzten BMS-Geräte zurück.
     * @return Liste von {@code BmsDevice}s oder leere Liste, falls keine
     * Ergebnisse
     * @throws SQLException
     */
    public List<BmsDevice> getUnusedBmsDevices() throws SQLException {

        List<BmsDevice> bmsDevices = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        CatalogFactory catalogFactory = CatalogFactory.getFactory(
                getDatabase(), CatalogFactory.class);
        // Only devices whose address is not referenced by any KTI_SENSOR~ row are returned; the
        // sort is case-insensitive, so "a1" and "A1" sort next to each other.
        String sql = "select * " +
                "from BMS_DEVICES " +
                "where not exists " +
                "  (select KTI_ID " +
                "from INFOCABLE.KTI_SENSOR~ " +
                "where SEI_BMS_ADDRESS=BMS_ADDRESS) " +
                "order by NLSSORT(BMS_ADDRESS, 'NLS_SORT=BINARY_CI')";

        // The SQL goes through prepareSql because it names KTI_SENSOR~, which is passed through
        // prepareSql before execution; the same holds for every statement below that uses a ~
        // name.
        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

            while (rs.next()) {

                // A factory object is created per row, so the result holds one BmsDevice per
                // unused address in sort order.
                bmsDevices.add(catalogFactory.createBmsDevice(rs.getString("BMS_ADDRESS")));
            }
        }
        return bmsDevices;
    }

    /**
     * Liefert alle in der Liste der BMS-Geräte vorhandenen
     * und nicht unter den KTI_SENSOR~s vergebenen Adressen
     * zurück.
     * @return Liste der BMS-Adressen oder leere Liste, wenn
     * keine Ergebnisse
     * @throws SQLException
     */
    public List<String> getUnusedBmsAddresses() throws SQLException {

        List<String> bmsAddresses = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        CatalogFactory catalogFactory = CatalogFactory.getFactory(
                getDatabase(), CatalogFactory.class);
        // Unlike getUnusedBmsDevices, both sides are trimmed here, so an address stored with
        // trailing blanks still counts as used; the two methods can therefore return different
        // sets.
        String sql = "select trim(BMS_ADDRESS) " +
                "from BMS_DEVICES " +
                "where not exists " +
                "  (select KTI_ID " +
                "from INFOCABLE.KTI_SENSOR~ " +
                "where trim(SEI_BMS_ADDRESS)=trim(BMS_ADDRESS)) " +
                "order by NLSSORT(1, 'NLS_SORT=BINARY_CI')";

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

            while (rs.next()) {

                // The address is taken back from the created device rather than from the column,
                // so the list holds whatever the factory stores as the address.
                BmsDevice bmsDevice = catalogFactory.createBmsDevice(rs.getString(1));
                bmsAddresses.add(bmsDevice.getBmsAddress());
            }
        }
        return bmsAddresses;
    }

    /**
     * Liefert zur Adresse {@code bmsAddress} das {@code BmsDevice}
     * zurück oder den Wert {@code null}, falls kein solches Gerät
     * definiert ist.
     * @param bmsAddress BMS-Adresse
     * @return {@code BmsDevice} oder {@code null}
     */
    public BmsDevice getBmsDevice(String bmsAddress) {

        BmsDevice bmsDevice;
        IfcaDatabase db = getDatabase();
        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);

        // The factory cache is consulted first; the database is queried only when no device is
        // cached for this address.
        bmsDevice = catalogFactory.getBmsDevice(bmsAddress);

        if (bmsDevice == null) {

            try {
                String sql = "select BMS_ADDRESS " +
                        "from INFOCABLE.BMS_DEVICES " +
                        "where BMS_ADDRESS=? ";
                // The prepared statement is shared per connection under this key, so it is locked
                // while parameters are set and results read, to keep concurrent callers from
                // mixing parameters.
                PreparedStatement ps = db.getPreparedStatement(SensorMethods.class +
                        ".getBmsDevice", sql);

                synchronized (ps) {

                    ps.setString(1, bmsAddress);

                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            bmsDevice = catalogFactory.createBmsDevice(rs.getString(1));
                        }
                    }
                }
            } catch (SQLException | RuntimeException ex) {
                // Errors are logged and swallowed, so null means either "not defined" or "lookup
                // failed".
                OdErrorLogger.logThrowable(ex);
            }
        }
        return bmsDevice;
    }

    /**
     * Fügt ein neues BMS-Gerät {@code newBmsAddress} in die
     * Liste der BMS-Geräte ein.
     * @param newBmsAddress neue BMS-Adresse
     * @return {@code true}, falls erfolgreich
     * @throws SQLException
     */
    public boolean insertBmsDevices(String newBmsAddress) throws SQLException {

        IfcaDatabase db = getDatabase();
        // The PL/SQL block reports the inserted row count through the out parameter; the address
        // is trimmed on the database side only.
        String sql = "begin " +
                " insert into INFOCABLE.BMS_DEVICES (BMS_ADDRESS)" +
                " values (trim(?)); " +
                " ? := SQL%ROWCOUNT;" +
                "end;";
        CallableStatement cs = db.prepareCall(SensorMethods.class +
                ".insertBmsDevice", db.prepareSql(sql));

        synchronized (cs) {

            cs.setString(1, newBmsAddress);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();

            // Only after a row was actually inserted is the device also created in the factory;
            // the untrimmed input string is passed there.
            if (cs.getInt(2) > 0) {

                CatalogFactory catalogFactory = CatalogFactory.getFactory(db,
                        CatalogFactory.class);
                catalogFactory.createBmsDevice(newBmsAddress);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Aktualisiert ein BMS-Gerät in der Liste der BMS-Geräte.
     * @param oldBmsAddress bisherige BMS-Adresse
     * @param newBmsAddress neue BMS-Adresse
     * @return {@code true}, falls erfolgreich
     * @throws SQLException
     */
    public boolean updateBmsDevices(String oldBmsAddress,
                                    String newBmsAddress)
    throws SQLException {

        IfcaDatabase db = getDatabase();
        // Matching trims both sides, so an old address given with or without surrounding blanks
        // finds the row; the count shows whether any row changed.
        String sql = "begin " +
                " update INFOCABLE.BMS_DEVICES" +
                " set BMS_ADDRESS=trim(?)" +
                " where trim(BMS_ADDRESS)=trim(?); " +
                " ? := SQL%ROWCOUNT;" +
                "end;";
        CallableStatement cs = db.prepareCall(SensorMethods.class +
                ".updateBmsDevice", db.prepareSql(sql));

        synchronized (cs) {

            cs.setString(1, newBmsAddress);
            cs.setString(2, oldBmsAddress);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.execute();
            // The factory cache is not touched here, so a cached device keeps its old address.
            return cs.getInt(3) > 0;
        }
    }

    /**
     * Löscht ein BMS-Gerät, sofern es ohne Referenzen an
     * Sensoren (KTI_SENSOR~s) ist.
     * @param bmsDevice zu löschendes BMS-Gerät
     * @return {@code true}, falls erfolgreich
     */
    public boolean deleteBmsDevices(BmsDevice bmsDevice) {

        try {
            IfcaDatabase db = getDatabase();
            // The not-exists clause makes the delete a no-op while any KTI_SENSOR~ still
            // references the address; a count of 0 then yields false.
            String sql = "begin " +
                    " delete INFOCABLE.BMS_DEVICES " +
                    " where trim(BMS_ADDRESS)=trim(?) " +
                    " and not exists " +
                    "   (select KTI_ID" +
                    " from INFOCABLE.KTI_SENSOR~" +
                    " where trim(SEI_BMS_ADDRESS)=trim(BMS_ADDRESS));" +
                    " ? := SQL%ROWCOUNT;" +
                    "end;";
            CallableStatement cs = db.prepareCall(SensorMethods.class +
                    ".deleteBmsDevice", db.prepareSql(sql));

            synchronized (cs) {

                cs.setString(1, bmsDevice.getBmsAddress());
                cs.registerOutParameter(2, Types.INTEGER);
                cs.execute();

                if (cs.getInt(2) > 0) {

                    CatalogFactory catalogFactory = CatalogFactory.getFactory(db,
                            CatalogFactory.class);
                    // The factory entry is removed only when the row was deleted, keeping cache
                    // and table in step.
                    catalogFactory.removeBmsDevice(bmsDevice.getBmsAddress());
                    return true;
                }
            }
        } catch (SQLException | RuntimeException ex) {

            // SQL errors and runtime errors such as a null device are logged, and false is
            // returned.
            OdErrorLogger.logThrowable(ex);
        }
        return false;
    }

    /**
     * Liefert alle {@code SensorChannel} des Eintrags SENSOR
     * {@code sensorQuantity}.
     * @param sensorQuantity Sensor
     * @return Kanäle zum Sensor
     * @throws SQLException
     */
    public Collection<SensorChannel> getSensorChannels(
            SensorQuantity sensorQuantity) throws SQLException {

        // Channels are loaded once per SensorQuantity; afterwards the channels already held by the
        // object are returned without a query.
        if (!sensorQuantity.isChannelsAdded()) {

            Database db = getDatabase();
            CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(),
                    CatalogFactory.class);
            String sql = "select SC_NAME, SC_NUMBER from SENSOR_CHANNEL where SE_ID=?";
            PreparedStatement ps = db.getPreparedStatement(SensorMethods.class +
                    ".getSensorChannels", sql);

            synchronized (ps) {

                ps.setLong(1, sensorQuantity.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    while (rs.next()) {

                        // Column 2 is SC_NUMBER and column 1 is SC_NAME, matching the select
                        // order.
                        SensorChannel channel = catalogFactory.createSensorChannel(
                                rs.getLong(2), rs.getString(1), sensorQuantity);
                        sensorQuantity.addChannel(channel);
                    }
                }
            }
        }
        return sensorQuantity.getChannels();
    }

    /**
     * Liefert alle Messgrößen des Sensors {@code Sensor}.
     * @param sensor betreffender Sensor
     * @return Liste von {@code SensorQuantity}s oder leere Liste,
     * wenn keine ermittelt
     * @throws SQLException
     */
    public Collection<SensorQuantity> getSensorQuantities(
            Sensor sensor) throws SQLException {

        // Quantities are read from the database only once per sensor; later calls return the
        // sensor's stored collection.
        if (!sensor.isSensorQuantitiesAdded()) {

            Database db = getDatabase();
            CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(),
                    CatalogFactory.class);
            String sql = "select " +
                    "SE_ID, SE_NAME, SE_UNITTYPE, SE_UNIT, SE_THRESHOLD_ALERT_MIN, SE_THRESHOLD_ALERT_MAX " +
                    " from SENSOR where KT_ID=?";
            PreparedStatement ps = db.getPreparedStatement(SensorMethods.class +
                    ".getSensorQuantities", sql);

            synchronized (ps) {

                ps.setLong(1, sensor.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    while (rs.next()) {

                        long id = rs.getLong(1);
                        SensorQuantity sensorQuantity = catalogFactory
                                .getSensorQuantity(id);

                        // A quantity already known to the factory is reused as is, so unit and
                        // thresholds from the row are ignored for it.
                        if (Objects.isNull(sensorQuantity)) {

                            // SE_UNITTYPE holds the ordinal of UnitType and SE_UNIT the index of
                            // the unit within the units of that type's physical unit class;
                            // reordering either enum or list changes the meaning of stored rows.
                            UnitType unitType = UnitType
                                    .getUnitTypeByOrdinal(rs.getInt(3));
                            Unit unit = new Unit(unitType,
                                    getPhysicalUnit(unitType.getMagnitude().getPhysicalUnit(),
                                            rs.getInt(4)));
                            sensorQuantity = catalogFactory.createSensorQuantity(
                                    id,
                                    rs.getString(2),
                                    rs.getDouble(5),
                                    rs.getDouble(6),
                                    unit,
                                    sensor);
                        }
                        // Channels are loaded before the quantity is added to the sensor, so every
                        // returned quantity has its channels.
                        getSensorChannels(sensorQuantity);
                        sensor.addSensorQuantity(sensorQuantity);
                    }
                }
            }
        }
        return sensor.getSensorQuantities();
    }

    /**
     * Liefert zu Messgrößen {@code UnitType} alle Kanalnamen
     * der definierten Sensoren.
     * @param unitType Messgrößentyp
     * @return Liste der verwertbaren Kanalnamen
     * @throws SQLException
     */
    public List<String> getDistinctSensorChannelNames(
            UnitType unitType) throws SQLException {

        List<String> channelNames = new ArrayList<>(2);
        Database db = getDatabase();
        // SE_UNITTYPE is compared with the enum ordinal, so it must match the encoding used when
        // sensors are read.
        String sql = "select distinct SC_NAME from SENSOR_CHANNEL sc, SENSOR s " +
                "where sc.SE_ID=s.SE_ID and s.SE_unittype=? ";
        PreparedStatement ps = db.getPreparedStatement(SensorMethods.class +
                ".getDistinctSensorChannelNames", sql);

        synchronized (ps) {

            ps.setInt(1, unitType.ordinal());

            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {

                    channelNames.add(rs.getString(1));
                }
            }
        }
        return channelNames;
    }

    // ermittelt eine PhysicalUnit nach ihrem Index innerhalb der Einheiten ihrer Klasse
    private <T extends PhysicalUnit> PhysicalUnit getPhysicalUnit(
            PhysicalUnit physicalUnit, int index) {

        // The index is used directly, so a value outside the list raises
        // IndexOutOfBoundsException.
        return (PhysicalUnit) PhysicalUnitUtil.getUnits(physicalUnit.getClass()).get(index);
    }

    /**
     * Prüft, ob die Instanz selbst oder eine ihrer untergeordneten
     * Instanzen ein SENSOR ist.
     * @param instance zu prüfende Instanz
     * @return {@code true}, falls in der Hierarchie der Instanz
     * mindestens ein Element mit CHILD='SENSOR' enthalten ist.
     * @throws SQLException
     */
    public boolean isOrContainsSensors(Instance instance) throws SQLException {

        IfcaDatabase db = getDatabase();
        // Counts the instances in the hierarchy returned by p_get.getHierarchy for this instance
        // and the current planning variant whose catalog type has structure CHILD 'SENSOR'.
        String sql = "select count(i.KTI_ID) " +
                "from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i, " +
                "    TABLE(p_get.getHierarchy(kti_id_in => ?, plvId => ?)) " +
                "where column_value=i.KTI_ID " +
                "and i.KT_ID=ks.KT_ID " +
                "and ks.ST_ID=s.ST_ID " +
                "and s.CHILD=?";
        PreparedStatement ps = db.getPreparedStatement(SensorMethods.class +
                "#isOrContainsSensors", db.prepareSql(sql));

        synchronized (ps) {

            ps.setLong(1, instance.getId());
            ps.setLong(2, db.getPlanning().getPlvId());
            ps.setString(3, "SENSOR");

            try (ResultSet rs = ps.executeQuery()) {

                // No row or a count of 0 both yield false.
                return rs.next() && rs.getLong(1) > 0L;
            }
        }
    }
}
