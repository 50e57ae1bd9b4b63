/*
 * Reads and writes the per-instance sensor data of INFOCABLE: the channel threshold rows in
 * KTI_SENSOR_THRESHOLD~, the BMS address rows in KTI_SENSOR~ and the slot links in SLI_KTI.
 * Callers obtain the object through getInstance, which reuses the one already registered on the
 * Database. Each method that runs SQL passes the text through db.prepareSql and fetches a cached
 * PreparedStatement under a string key. It then sets parameters and executes inside a block
 * synchronized on that statement, so concurrent callers of the shared statement do not interleave.
 * Threshold rows are created from catalog defaults or from another instance, loaded into
 * ChannelInstance objects and written back, while the BMS methods look up, upsert and delete the
 * KTI_SENSOR~ row keyed by KTI_ID.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.cafm.physics.UnitType;
import de.daldavik.cafm.physics.units.PhysicalUnit;
import de.daldavik.cafm.physics.units.PhysicalUnitUtil;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.SensorMethods;
import de.daldavik.infocable.model.catalog.BmsDevice;
import de.daldavik.infocable.model.catalog.SensorChannel;
import de.daldavik.infocable.model.catalog.SensorQuantity;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.factory.ChannelInstanceFactory;
import de.daldavik.infocable.model.instance.ChannelInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.sensor.SensorInstance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class SensorInstanceMethods extends IfcaDatabaseMethods {


    /**
     * Private so that objects are created only inside getInstance, where they are registered with
     * the database.
     */
    private SensorInstanceMethods(Database database) {
        super(database);
    }

    /**
     * Returns the object already registered for this class on the database; only when none exists
     * is a new one built and the result of addDatabaseMethods returned, so repeated calls share
     * the registered object.
     */
    public static SensorInstanceMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(SensorInstanceMethods.class))
                .orElseGet(()-> database.addDatabaseMethods(new SensorInstanceMethods(database)));
    }



    /**
     * complete a SensorInstance by its ChannelInstances.
     * sensorInstance.catalogObject must be a valid Catalog Object.
     * @param sensorInstance
     * @throws SQLException
     */
     public Collection<ChannelInstance> getChannelInstances(SensorInstance sensorInstance) throws SQLException {
         // The query runs only while the instance does not report its channels as added; otherwise
         // the collection it already holds is returned with no database access.
         if (!sensorInstance.isChannelsAdded()) {
             IfcaDatabase db = getDatabase();
             SensorMethods sensorMethods = SensorMethods.getInstance(db);
             // The returned channel collections are not kept: these calls only run SensorMethods'
             // loading for every quantity of the catalog object before the rows below are resolved
             // to SensorChannel objects.
             Collection<SensorQuantity> x = sensorMethods.getSensorQuantities(sensorInstance.getCatalogObject());
             for (SensorQuantity q : x) {
                 sensorMethods.getSensorChannels(q);
             }

             // Rows are ordered by SE_ID, then SC_NUMBER, so channel instances are added grouped
             // by quantity and in channel number order within each quantity.
             String sql = "select KTI_ID, SE_ID, SC_NUMBER, SEI_UNIT, SEI_DESCRIPTION, " +
                     "SEI_THRESHOLD_ALERT_MIN, SEI_THRESHOLD_ALERT_MAX from INFOCABLE.KTI_SENSOR_THRESHOLD~ where KTI_ID=?" +
                     " order by SE_ID, SC_NUMBER";

             PreparedStatement ps = db.getPreparedStatement(this.getClass()+".getChannelInstances",
                     db.prepareSql(sql) );
             // Parameter binding and execution must happen under the same lock, because the
             // statement object is shared through the database's cache and another thread could
             // rebind parameter 1 in between.
             synchronized (ps) {
                 ps.setLong(1, sensorInstance.getId());

                 try(ResultSet rs = ps.executeQuery()) {
                     ChannelInstanceFactory channelInstanceFactory = ChannelInstanceFactory.getFactory(db,
                             ChannelInstanceFactory.class);
                     CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(), CatalogFactory.class);
                     while(rs.next()) {
                         // Column 2 is SE_ID and column 3 is SC_NUMBER; together they identify the
                         // catalog channel this threshold row belongs to.
                         SensorChannel sensorChannel = catalogFactory.getSensorChannel(rs.getLong(2), rs.getLong(3));
                         UnitType baseUnit = sensorChannel.getSensorQuantity().getSeUnit().getBase();
                         // SEI_UNIT is stored as an index into the unit list of the quantity's
                         // base unit class; for example, a stored 2 selects the third unit of that
                         // class.
                         PhysicalUnit unit = getPhysicalUnit(baseUnit.getMagnitude().getPhysicalUnit(), rs.getInt(4));
                         // Column 5 is the description and columns 6 and 7 the alert minimum and
                         // maximum; per JDBC, getDouble yields 0.0 when the column is SQL NULL.
                         ChannelInstance channelInstance = channelInstanceFactory.createChannelInstance(sensorChannel,
                                 rs.getString(5),
                                 rs.getDouble(6),
                                 rs.getDouble(7),
                                 unit,
                                 sensorInstance);
                         sensorInstance.addChannelInstance(channelInstance);
                     }
                 }
             }
         }
         return sensorInstance.getChannelInstances();
    }

    /**
     * Resolves a unit by position: the class of the given unit selects the list from
     * PhysicalUnitUtil, and index picks its entry, so an index beyond the list size throws from
     * List.get.
     */
    private PhysicalUnit getPhysicalUnit(PhysicalUnit physicalUnit, int index) {
        return PhysicalUnitUtil.getUnits(physicalUnit.getClass()).get(index);
    }


    /**
     * Update the channel instance parameters in DB. Currently messing with the type
     * and with the sensor quantity is not possible.
     * @param channelInstance
     */
    public boolean updateChannelInstance(ChannelInstance channelInstance) {
        // Stays true unless an SQLException occurs; failures are logged and reported through the
        // return value instead of being thrown.
        boolean b = true;
        try {
            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.KTI_SENSOR_THRESHOLD~ set SEI_UNIT=?, SEI_DESCRIPTION=?, " +
                    "SEI_THRESHOLD_ALERT_MIN=?, SEI_THRESHOLD_ALERT_MAX=? where KTI_ID=? and SE_ID=? and " +
                    "SC_NUMBER=?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass()+".updateChannelInstance", sql);
            synchronized (ps) {
                // Parameters 1 to 4 are the values written; the unit goes in as its ordinal, which
                // getChannelInstances later uses as the list index in getPhysicalUnit.
                ps.setLong(1, channelInstance.getSeiUnit().getOrdinal());
                ps.setString(2, channelInstance.getSeiDescription());
                ps.setObject(3, channelInstance.getSeiThresholdAlertMin());
                ps.setObject(4, channelInstance.getSeiThresholdAlertMax());

                // Parameters 5 to 7 form the row key: the owning sensor instance id, the quantity
                // id as SE_ID and the channel number.
                ps.setLong(5, channelInstance.getSensorInstance().getId());
                ps.setLong(6, channelInstance.getSensorChannel().getSensorQuantity().getId());
                ps.setLong(7, channelInstance.getSensorChannel().getScNumber());
                ps.executeUpdate();
            }
        }
        catch(SQLException sqlEx) {
            b = false;
            OdErrorLogger.logThrowable(sqlEx);
        }
        return b;
    }

    /**
     * dump the new sensor instance by insertion into INFOCABLE.KTI_SENSOR~ if the sensor instance
     * has an assigned BMS_DEVICE with a non-blank BMS-Address that is not yet stored there
     * @param sensorInstance
     */
    public void insertIntoKtiSensor(SensorInstance sensorInstance) throws SQLException {
        // Yields null both when no BmsDevice is assigned and when the device has no address, so
        // neither case reaches the database.
        String bmsAddress = Optional.ofNullable(sensorInstance.getBmsDevice())
                .map(BmsDevice::getBmsAddress)
                .orElse(null);
        // An address of only whitespace, such as "  ", counts as blank and nothing is inserted;
        // the untrimmed value is what gets stored.
        if(Objects.nonNull(bmsAddress) && bmsAddress.trim().length()>0) {
            IfcaDatabase db = getDatabase();
            // The insert-select adds the row only when no KTI_SENSOR~ row already carries this
            // address, so calling it again for an address already present inserts nothing and
            // raises no error.
            String sql = "insert into INFOCABLE.KTI_SENSOR~ (KTI_ID, SEI_BMS_ADDRESS) " +
                    "select  ?, ? from dual where not exists " +
                    " (select KTI_ID from INFOCABLE.KTI_SENSOR~ where ?=SEI_BMS_ADDRESS)";
            PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#insertIntoKtiSensor",
                    db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, sensorInstance.getId());
                // The address is bound twice: once as the value inserted and once for the NOT
                // EXISTS check.
                ps.setString(2, bmsAddress);
                ps.setString(3, bmsAddress);
                ps.execute();
            }
        }
    }

    public void insertKtiSensorThreshold(SensorInstance sensorInstance) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Creates one threshold row per SENSOR_CHANNEL row of the catalog sensor, copying the
        // catalog unit and alert limits as the instance's starting values; SEI_DESCRIPTION is not
        // set.
        String sql = "insert into INFOCABLE.KTI_SENSOR_THRESHOLD~ (KTI_ID, SE_ID, SC_NUMBER, SEI_UNIT," +
                " SEI_THRESHOLD_ALERT_MIN, SEI_THRESHOLD_ALERT_MAX) " +
                "(select ?, s.SE_ID, SC_NUMBER, SE_UNIT, SE_THRESHOLD_ALERT_MIN, SE_THRESHOLD_ALERT_MAX " +
                " from INFOCABLE.SENSOR_CHANNEL sc, INFOCABLE.SENSOR s " +
                "where KT_ID=? and s.SE_ID=sc.SE_ID)";
        PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#insertKtiSensorThreshold",
                db.prepareSql(sql));
        synchronized (ps) {
            // Parameter 1 is the new instance id written into each row and parameter 2 the catalog
            // object id matched against KT_ID.
            ps.setLong(1, sensorInstance.getId());
            ps.setLong(2, sensorInstance.getCatalogObject().getId());
            ps.execute();
        }
    }

    public void copyKtiSensorThreshold(long ktiIdOrigin, long ktiIdCopy) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Duplicates every threshold row of the origin instance under the copy's id, keeping
        // SE_ID, SC_NUMBER, unit and limits; descriptions are not copied.
        String sql = "insert into INFOCABLE.KTI_SENSOR_THRESHOLD~ " +
                "  (KTI_ID, SE_ID, SC_NUMBER, SEI_UNIT, SEI_THRESHOLD_ALERT_MIN, SEI_THRESHOLD_ALERT_MAX) " +
                "(select ?, SE_ID, SC_NUMBER, SEI_UNIT, SEI_THRESHOLD_ALERT_MIN, SEI_THRESHOLD_ALERT_MAX " +
                " from INFOCABLE.KTI_SENSOR_THRESHOLD~ " +
                " where ?=KTI_ID)";
        PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#copyKtiSensorThreshold",
                db.prepareSql(sql));
        synchronized (ps) {
            // The copy id is bound first because it is the selected value; the origin id is the
            // filter in the WHERE clause.
            ps.setLong(1, ktiIdCopy);
            ps.setLong(2, ktiIdOrigin);
            ps.execute();
        }
    }


    /**
     * load the BmsDevice for an existing sensor instance from the database and store it in the instance.
     * @param instance an existing instance
     * @return the loaded bms device instance. Note: if instance already had a BmsDevice instance this
     * old object shall be overwritten once this method has executed successfully.
     */
    public BmsDevice getBmsDevice(Instance instance) {
        try {
            IfcaDatabase db = getDatabase();
            String sql = "select SEI_BMS_ADDRESS from INFOCABLE.KTI_SENSOR~ where KTI_ID=? ";
            PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#getSensorBmsAddress",
                    db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, instance.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    // With no KTI_SENSOR~ row the instance keeps whatever BmsDevice it held
                    // before; only a found row replaces it.
                    if(rs.next()) {
                        String bmsAddress = rs.getString("SEI_BMS_ADDRESS");
                        // The stored address is resolved to a catalog BmsDevice through
                        // SensorMethods before being set on the instance.
                        BmsDevice bmsDevice = SensorMethods.getInstance(db).getBmsDevice(bmsAddress);
                        instance.setBmsDevice(bmsDevice);
                    }
                }
            }
        }
        catch(SQLException|RuntimeException ex) {
            // SQL and runtime errors are only logged, and the method still returns the BmsDevice
            // the instance currently holds.
            OdErrorLogger.logThrowable(ex);
        }
        return instance.getBmsDevice();
    }

    /**
     * update the assigned BMS Address (BMS-device) for a given instance of any type.
     */
    public boolean updateSensorBmsAddress(Instance instance, String newBmsAddress) {
        // True unless an SQLException occurs, covering both the update and the fallback insert.
        boolean b = true;

        try {
            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.KTI_SENSOR~ set SEI_BMS_ADDRESS=? where KTI_ID=? ";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".updateSensorBmsAddress",
                    sql);
            synchronized (ps) {
                ps.setString(1, newBmsAddress);
                ps.setLong(2, instance.getId());
                // Works as an upsert: when the update matched no row for this KTI_ID, a new
                // KTI_SENSOR~ row is inserted with the address.
                if(ps.executeUpdate()==0) {
                    String sql_insert = "insert into INFOCABLE.KTI_SENSOR~ (SEI_BMS_ADDRESS, KTI_ID) " +
                            "values (?, ?)";
                    sql_insert = db.prepareSql(sql_insert);
                    PreparedStatement ps_insert = db.getPreparedStatement(this.getClass().getSimpleName()+
                            ".updateSensorBmsAddress_insert", db.prepareSql(sql_insert));
                    synchronized (ps_insert) {
                        ps_insert.setString(1, newBmsAddress);
                        ps_insert.setLong(2, instance.getId());
                        ps_insert.executeUpdate();
                    }
                }
            }
        }
        catch(SQLException ex) {
            b = false;
            OdErrorLogger.logThrowable(ex);
        }
        return b;
    }

    /**
     * delete assigned BMS address from all KTI_SENSOR~ for the gived instance (any type allowed, sensor or not,
     * anyway)
     * @param instance
     * @return false if the deletion failed
     */
    public boolean deleteSensorBmsAddress(Instance instance) {
        boolean b = true;
        try {
            IfcaDatabase db = getDatabase();
            // Removes the whole KTI_SENSOR~ row for the instance, not just the address column; an
            // instance without such a row still returns true.
            String sql = "delete INFOCABLE.KTI_SENSOR~ where KTI_ID=? ";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".deleteSensorBmsAddress",
                    sql);
            synchronized (ps) {
                ps.setLong(1, instance.getId());
                ps.executeUpdate();
            }

        }
        catch(SQLException ex) {
            b = false;
            OdErrorLogger.logThrowable(ex);
        }
        return b;
    }


    /**
     * Get the Instance having the specific KTI_SENSOR~.SEI_BMS_ADDRESS
     * @param seiBmsAddress - the KTI_SENSOR~.SEI_BMS_ADDRESS string - must correspond to some
     *                      entry in KTI_SENSOR~.SEI_BMS_ADDRESS.
     * @return The instance with the corresponding KTI_ID, or null if there is none.
     */
    public Instance getPduInstance(String seiBmsAddress) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select KTI_ID from INFOCABLE.KTI_SENSOR~ where SEI_BMS_ADDRESS=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass()+"#getSensorInstance", db.prepareSql(sql));
        synchronized (ps) {
            ps.setString(1, seiBmsAddress);
            try(ResultSet rs = ps.executeQuery()) {
               // Only the first matching row is used, so if several rows share the address one
               // arbitrary KTI_ID is resolved.
               if(rs.next()) {
                   InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                   return instanceMethods.getInstanceById(rs.getLong(1));
               }
            }
        }
        // Reached when no row has the address.
        return null;
    }

    public Collection<Instance> getSensorInstances(Instance pduInstance, String... slotNames) throws SQLException {
        // Results follow the order of slotNames, one entry at most per slot.
        List<Instance> sensorInstances = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
        String sql = "select SLI_KTI.KTI_ID_SLOBJ from SLI_KTI, SLOT, SLI where SLI.KTI_ID=? and " +
                "SLI.SL_ID=SLOT.SL_ID and SLOT.SL_NAME=? and SLI.SLI_ID=SLI_KTI.SLI_ID";

        PreparedStatement ps = db.getPreparedStatement(this.getClass() + "#getSensorInstances", db.prepareSql(sql));
        synchronized (ps) {
            // The instance id is bound once, and the statement is then re-executed with parameter
            // 2 changed for each slot name.
            ps.setLong(1, pduInstance.getId());
            for (String slotName : slotNames) {
                ps.setString(2, slotName);
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first linked object of each slot is taken; a slot with no link adds
                    // nothing, so the list can be shorter than slotNames and is empty when no
                    // names are passed.
                    if (rs.next()) {
                        sensorInstances.add(instanceMethods.getInstanceById(rs.getLong(1)));
                    }
                }
            }
        }
        return sensorInstances;
    }

    /**
     * get the name of another instance ( = PDU) to which the given sensor (given by its BMS address)
     * is already linked. This is not allowed and must be checked.
     * Returns an empty string if there is no such instance.
     */
    public String getAssignedSensorInstanceName(String guiBmsDevice, SensorInstance sensorInstance) {

        try {
            IfcaDatabase db = getDatabase();
            //todo check, what happens when there is no BMS Device already?
            String sql = "select KTI_NAME from KTI~ i, KTI_SENSOR~ ks where SEI_BMS_ADDRESS=? and " +
                    "ks.KTI_ID=i.KTI_ID and ks.KTI_ID!=?";
            PreparedStatement ps = db.getPreparedStatement(SensorInstanceMethods.class+".getAssignedSensorInstanceName",
                    db.prepareSql(sql));
            synchronized (ps) {
                ps.setObject(1, guiBmsDevice);
                // Excluding the sensor's own id means an address already stored for this same
                // instance is not reported as a conflict.
                ps.setLong(2, sensorInstance.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    // Returns the name of the first other instance found using the address.
                    if(rs.first()) {
                        return rs.getString(1);
                    }
                }
            }
        }
        catch(SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        // Also returned when the query fails, since errors are only logged.
        return "";
    }





}
