/*
 * Finds, for a floor, building or area, the instances in TMP_TKN_KTI_3D that have a point of
 * interest whose WPOI entry has the access-point type, and turns each one into its WLAN antennas.
 * The public method picks one of three locality-specific queries, reads the KTI_ID column and asks
 * InstanceMethods and WlanAntennaDatabaseMethods to resolve each id. Each query uses a prepared
 * statement that the database keeps under a fixed key, so its parameters are set and the query run
 * inside a lock on that statement.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.wlan.WlanAntennaDatabaseMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.records.WpoTyp;
import de.daldavik.infocable.model.wlan.WlanAntenna;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SelectWlanAntennaMethods extends IfcaDatabaseMethods {
     
    private SelectWlanAntennaMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance already registered with the database, or creates and registers one, so
     * later calls on the same database share one object and its synchronized methods.
     */
    public static SelectWlanAntennaMethods getInstance(IfcaDatabase ifcadb) {
        SelectWlanAntennaMethods selectWlanAntennaMethods=ifcadb.getDatabaseMethods(SelectWlanAntennaMethods.class);
        if (Objects.isNull(selectWlanAntennaMethods)) {
            selectWlanAntennaMethods=new SelectWlanAntennaMethods(ifcadb);
            ifcadb.addDatabaseMethods(selectWlanAntennaMethods);
        }
        return selectWlanAntennaMethods;
        } 
    
    /**
     * Each KTI_ID row is resolved to an instance, and all of that instance's antennas are
     * appended, so an instance with three antennas adds three entries. A locality that is not a
     * floor, building or area yields an empty list.
     */
    public synchronized List<WlanAntenna> getWlanAntennasAtLocality(Locality locality) throws SQLException {
        List<WlanAntenna> wlanAntennas=new ArrayList<>(2); 
        ResultSet rs=getWlanAntennas(locality);
            
        if (Objects.nonNull(rs)) {
            try {
                IfcaDatabase db=getDatabase();
                InstanceMethods instanceMethods=InstanceMethods.getInstance(db);
                WlanAntennaDatabaseMethods wlanAntennaDatabaseMethods=WlanAntennaDatabaseMethods.getInstance(db);
                while (rs.next()) {
                    wlanAntennas.addAll(wlanAntennaDatabaseMethods.getWlanAntennas(instanceMethods.getInstanceById(rs.getLong(1))));
                }

            } finally {
                // Closed in finally so the result set is released even when resolving an id
                // throws.
                rs.close();
            }
        }
        return wlanAntennas;
    }
    
    
   /**
    * Dispatches on the runtime type in the order floor, building, area. Any other type, and null,
    * gets null, so the caller runs no query.
    */
   private ResultSet getWlanAntennas(Locality locality) throws SQLException{
        if (locality instanceof Floor) {
            return getFloorWlanAntennas((Floor)locality);
        } else if (locality instanceof Building) {
            return getBuildingWlanAntennas((Building)locality);
        } else if (locality instanceof Area) {
            return getAreaWlanAntennas((Area)locality);
        }
        return null;
    }

    private ResultSet getFloorWlanAntennas(Floor floor) throws SQLException {
    IfcaDatabase db=getDatabase();
     // Selects only floor-level rows, where ETG_ID matches and GEB_ID is 0. The EXISTS clause
     // keeps a KTI_ID only if one of its POIs has a WPOI row of the bound type.
     String sql="select tmp.KTI_ID from TMP_TKN_KTI_3D tmp where ?=tmp.ETG_ID and 0=tmp.GEB_ID"+
            " and exists " +
            " (select wp.POI_ID from INFOCABLE.WPOI~ wp, INFOCABLE.POI~ p  "+
            " where tmp.KTI_ID=p.KTI_ID and p.POI_ID=wp.POI_ID "+
            " and wp.WPO_TYP=?)";
    PreparedStatement ps=db.getPreparedStatement(SelectWlanAntennaMethods.class+"#getFloorWlanAntennas",db.prepareSql(sql));
    // The statement is shared under its key, so the parameters are set and the query run while
    // holding its lock. The returned ResultSet is read while the caller holds the instance lock.
    synchronized (ps) {
        ps.setLong(1, floor.getEtgId());
        ps.setString(2, WpoTyp.ACCESSPOINT.toString());
        return ps.executeQuery();
    }
    }
    
    
    private ResultSet getBuildingWlanAntennas(Building building) throws SQLException {
    IfcaDatabase db=getDatabase();
     // Matches rows on GEB_ID, bound below to the building's id, with the same access-point filter
     // as the floor query.
     String sql="select tmp.KTI_ID from TMP_TKN_KTI_3D tmp where ?=tmp.GEB_ID"+
            " and exists " +
            " (select wp.POI_ID from INFOCABLE.WPOI~ wp, INFOCABLE.POI~ p  "+
            " where tmp.KTI_ID=p.KTI_ID and p.POI_ID=wp.POI_ID "+
            " and wp.WPO_TYP=?)";
    PreparedStatement ps=db.getPreparedStatement(SelectWlanAntennaMethods.class+"#getBuildingWlanAntennas",db.prepareSql(sql));
    synchronized (ps) {
        ps.setLong(1, building.getId());
        ps.setString(2, WpoTyp.ACCESSPOINT.toString());
        return ps.executeQuery();
    }
    }
    
    private ResultSet getAreaWlanAntennas(Area area) throws SQLException {
    IfcaDatabase db=getDatabase();
     // Matches rows on CPF_ID, bound below to the area's id.
     String sql="select tmp.KTI_ID from TMP_TKN_KTI_3D tmp where ?=tmp.CPF_ID"+
            " and exists " +
            " (select wp.POI_ID from INFOCABLE.WPOI~ wp, INFOCABLE.POI~ p  "+
            " where tmp.KTI_ID=p.KTI_ID and p.POI_ID=wp.POI_ID "+
            " and wp.WPO_TYP=?)";
    PreparedStatement ps=db.getPreparedStatement(SelectWlanAntennaMethods.class+"#getCompfileWlanAntennas",db.prepareSql(sql));
    synchronized (ps) {
        ps.setLong(1, area.getId());
        ps.setString(2, WpoTyp.ACCESSPOINT.toString());
        return ps.executeQuery();
    }
    }
}
