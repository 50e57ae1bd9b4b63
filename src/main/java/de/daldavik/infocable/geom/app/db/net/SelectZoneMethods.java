/*
 * Reads the zones whose tkns appear in a given temporary tkn table for a floor, building or area,
 * and builds Zone objects with their tkns and text placement. One of three locality-specific
 * statements is fetched from the database's statement cache under a key built from the table name
 * and locality id, with its two parameters bound. selectNetZones walks the rows, which arrive
 * sorted by zone id and tkn number. It starts a new zone each time the zone id changes and hands
 * each finished zone to a consumer before locking its tkn list. selectZones reuses that walk to
 * gather every zone into a list.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.function.InterruptibleConsumer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.RaumnutzungsartMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknCpfTable;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.factory.ZoneFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.records.ZonAttr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * selects the zones whose tkns are listed in a tmp tkn table for a locality.
 */
public class SelectZoneMethods extends IfcaDatabaseMethods {
    
    protected SelectZoneMethods(Database database) {
        super(database);
    }
    
    /**
     * Returns the instance registered with the database, creating and registering one on first
     * use, so all callers on one database share it.
     */
    public static SelectZoneMethods getInstance(Database database) {
        SelectZoneMethods zoneMethods=database.getDatabaseMethods(SelectZoneMethods.class);
        if (zoneMethods==null) {
            zoneMethods=new SelectZoneMethods(database);
            database.addDatabaseMethods(zoneMethods);
        }
        return zoneMethods;
    }
    
    
    
    /**
     * collects all zones of {@link #selectNetZones(InterruptibleConsumer, TmpTknCpfTable, Locality, boolean) }
     */
     public Collection<Zone> selectZones(TmpTknCpfTable tmpTknCpfTable,Locality locality) throws SQLException, InterruptedException {
     // The collecting lambda ignores the license flag, so the true passed here has no effect on
     // the result.
     Collection<Zone> zones=new ArrayList<>(2);  
    selectNetZones((zone,isChecked) -> zones.add(zone),tmpTknCpfTable, locality,true);
    return zones;
    }
     
     
     /**
         * selects all zones whose tkns are listed in {@code tmpTknCpfTable} at {@code locality}<br>
         * Each zone is transmitted to {@code consumer} as soon as all of its rows have been read.<br> 
         * The zones contain their {@link de.daldavik.infocable.model.instance.tkn.Tkn}-s with
         * a {@link de.daldavik.infocable.model.instance.tkn.TknLocation} (containing {@code cpfId} and {@code etgId}).<br>
         * @param consumer
         * @param tmpTknCpfTable
         * @param locality
     * @param isZoneLicenseCheckedOut passed on to {@code consumer}
     * @throws SQLException 
     * @throws InterruptedException 
     */
    public synchronized void selectNetZones(InterruptibleConsumer<Zone,Boolean> consumer,TmpTknCpfTable tmpTknCpfTable,Locality locality,boolean isZoneLicenseCheckedOut ) throws SQLException,InterruptedException {
        IfcaDatabase db=getDatabase();
        ZoneFactory zoneFactory=ZoneFactory.getFactory(db,ZoneFactory.class);
        TknFactory tknFactory=TknFactory.getFactory(db,TknFactory.class);
        
        // Throws NullPointerException for a null locality and IllegalArgumentException for any
        // other locality type, before any rows are read.
        PreparedStatement ps=getSelectZonesStatement(tmpTknCpfTable,locality);
        // try-with-resources closes the rows even if the consumer or a lookup throws. A zone still
        // being built at that point is not passed on.
        try (ResultSet rs=ps.executeQuery()) {
        ZoneMethods zoneMethods=ZoneMethods.getInstance(db);
        RaumnutzungsartMethods raumnutzungsartMethods=RaumnutzungsartMethods.getInstance(db);
        InfraStructureMethods infraStructureMethods=InfraStructureMethods.getInstance(db);
        Zone rv=null;
        while (rs.next()) {
            long zonId=rs.getLong(1);
            // Rows come ordered by ZON_ID, so a change in id means the previous zone has all its
            // tkns. Example: ids 5, 5, 7 give zone 5 with two tkns, which is passed on when the
            // row for 7 arrives, and zone 7 is passed on after the loop.
            if (rv==null || rv.getId()!=zonId) {
                if (rv!=null) {
                    consumer.accept(rv,isZoneLicenseCheckedOut);
                    // Locking after the handover marks the zone's tkn list as complete. A zone
                    // that reports itself locked takes no more tkns from later rows.
                    rv.lockZonTkns(true);
                }
                ZoneType zoneType=zoneMethods.getZoneType(rs.getLong(3));
                Raumnutzungsart rna=raumnutzungsartMethods.getRaumnutzungsartById(rs.getLong(15));
                // Enum.valueOf fails with IllegalArgumentException if ZON_ATTR is not the name of
                // a ZonAttr constant, and with NullPointerException if it is null.
                ZonAttr zonAttr=ZonAttr.valueOf(rs.getString(7));
                // Building queries span several floors, so each zone gets the floor of its row's
                // ETG_ID, a column only the building query returns. The other queries give the
                // queried locality as the zone's place.
                if (locality instanceof Building) {
                    rv=zoneFactory.createZone(zonId,
                        infraStructureMethods.getFloor(rs.getLong("ETG_ID")),
                        rs.getString(2), // name         
                        rs.getString(13),//beschreibung
                        rs.getString(14),//alias
                        zonAttr, 
                        zoneType,
                        rna,
                        zoneMethods.getZoneTypeLineStyle(zoneType)); 
                } else {
                    rv=zoneFactory.createZone(zonId,
                        locality,
                        rs.getString(2), // name         
                        rs.getString(13),//beschreibung
                        rs.getString(14),//alias
                        zonAttr, 
                        zoneType,
                        rna,
                        zoneMethods.getZoneTypeLineStyle(zoneType)); 
                }
             
                // Column 8, ZON_ID_VG, is looked up as the parent zone's id.
                rv.setParentZone(zoneMethods.getZoneById(rs.getLong(8)));
                // Text x and y come from the zone row, already divided by UOR in the SQL, while z
                // is the tkn row's Z column.
                Point3d textp=new Point3d(rs.getDouble(9),rs.getDouble(10),rs.getDouble(6)); //tx, ty, tz  
                rv.setZoneTextAttributes(textp,rs.getDouble(11),rs.getInt(12)); //trot, text height
            }
            // tkns are only added while the zone's tkns are not locked
             if (!rv.isLockZonTkns()) {
                // Column 16 is TKN_ID. Each row adds one tkn of kind ZONE with a single location
                // built from the row's X, Y and Z.
                Tkn tkn=tknFactory.createTkn(rs.getLong(16), null, TknArt.ZONE);
                // The location takes cpfId from the queried locality. For building queries etgId
                // comes from the row's ETG_ID, otherwise from the queried locality.
                long etgId=(locality instanceof Building) ? rs.getLong("ETG_ID") : locality.getEtgId();
                tkn.addTknLocation(new TknLocation(new Point3d(rs.getDouble(4),rs.getDouble(5),rs.getDouble(6)), locality.getCpfId(), etgId));
                rv.addTkn(tkn);
             }
        }
        // Flushes the last zone, which the loop never passes on because no later id change follows
        // it. An empty result passes nothing to the consumer.
        if (rv!=null) {
             consumer.accept(rv,isZoneLicenseCheckedOut);        
             rv.lockZonTkns(true);
        }
        }
    }

    
    
    
    /**
     * The type checks run in the order floor, building, area, and the first match wins.
     */
    private PreparedStatement getSelectZonesStatement(TmpTknCpfTable tmpTknCpfTable,Locality locality) throws SQLException {
        Objects.requireNonNull(locality);
        if (locality instanceof Floor) {
            return getFloorSelectZonesStatement(tmpTknCpfTable,(Floor)locality);
        } else if (locality instanceof Building) {
             return getBuildingSelectZonesStatement(tmpTknCpfTable,(Building)locality);
        } else if (locality instanceof Area){
        return getAreaSelectZonesStatement(tmpTknCpfTable,(Area)locality);
        }
        throw new  IllegalArgumentException(locality.getClass().getName()); 
    }
  
  private PreparedStatement getFloorSelectZonesStatement(TmpTknCpfTable tmpTknCpfTable,Floor floor) throws SQLException {
        IfcaDatabase db=getDatabase();
        // The key includes the table name and locality id, so each pair has its own cached
        // statement. The parameters are set on every call because a cached statement keeps the
        // values of the previous one.
        String key=SelectZoneMethods.class+"#"+tmpTknCpfTable.name()+"#getFloorSelectZonesStatement."+floor.getId();
        // Floor rows need ETG_ID equal to the floor's etgId and GEB_ID 0. The second parameter
        // picks the CPF_UOR row whose UOR divides the text coordinates and text height.
        String sql="select z.ZON_ID, z.ZON_NAME, z.ZOT_ID, "+ 
                "       tmp.X, tmp.Y, tmp.Z, "+ 
                "       z.ZON_ATTR, z.ZON_ID_VG, "+ 
                "      z.ZON_TX/UOR TX, z.ZON_TY/UOR TY, z.ZON_TROT, z.ZON_THOEHE/UOR, "+
                "      z.ZON_BESCHR, z.ZON_ALIAS, z.RN_ID, "+   
                "       tmp.TKN_ID "+
                "from INFOCABLE.CPF_UOR cu, INFOCABLE.ZONEN~ z, INFOCABLE.ZON_TKN~ tz, "+tmpTknCpfTable.name()+" tmp where ?=tmp.ETG_ID"+
                " and 0=tmp.GEB_ID"+
                " and tmp.TKN_ART='ZONE'"+
                " and tmp.TKN_ID=tz.TKN_ID"+
                " and tz.ZON_ID=z.ZON_ID "+ 
                "and cu.CPF_ID=? "+ 
                "order by ZON_ID, ZON_TKN_NR";

    PreparedStatement ps=db.getPreparedStatement(key,db.prepareSql(sql));
    ps.setLong(1,floor.getEtgId());
    ps.setLong(2,floor.getCpfId());
    return ps;
    }

  
    private PreparedStatement getBuildingSelectZonesStatement(TmpTknCpfTable tmpTknCpfTable,Building building) throws SQLException{
        IfcaDatabase db=getDatabase();
        String key=SelectZoneMethods.class+"#"+tmpTknCpfTable.name()+"#getBuildingSelectZonesStatement."+building.getId();
        // Adds tmp.ETG_ID as column 17 for the per-row floor lookup in selectNetZones, and matches
        // rows on GEB_ID, which is bound to the building's gebId.
        String sql="select z.ZON_ID, z.ZON_NAME, z.ZOT_ID, "+ 
                "       tmp.X, tmp.Y, tmp.Z, "+ 
                "       z.ZON_ATTR, z.ZON_ID_VG, "+ 
                "      z.ZON_TX/UOR TX, z.ZON_TY/UOR TY, z.ZON_TROT, z.ZON_THOEHE/UOR, "+
                "      z.ZON_BESCHR, z.ZON_ALIAS, z.RN_ID, "+   
                "       tmp.TKN_ID, tmp.ETG_ID "+
                "from INFOCABLE.CPF_UOR cu, INFOCABLE.ZONEN~ z, INFOCABLE.ZON_TKN~ tz, "+tmpTknCpfTable.name()+" tmp where ?=tmp.GEB_ID"+
                " and tmp.TKN_ART='ZONE'"+
                " and tmp.TKN_ID=tz.TKN_ID"+
                " and tz.ZON_ID=z.ZON_ID "+ 
                "and cu.CPF_ID=? "+ 
                "order by ZON_ID, ZON_TKN_NR";
            
        PreparedStatement ps=db.getPreparedStatement(key,db.prepareSql(sql));
      
        ps.setLong(1, building.getGebId());
        ps.setLong(2,building.getCpfId());
    
    return ps;
    }
    
    
    private PreparedStatement getAreaSelectZonesStatement(TmpTknCpfTable tmpTknCpfTable,Area area) throws SQLException{
        IfcaDatabase db=getDatabase();
        String key=SelectZoneMethods.class+"#"+tmpTknCpfTable.name()+"#getAreaSelectZonesStatement."+area.getId();
        // Matches rows on CPF_ID, bound to the area's id, with no floor or building condition.
        String sql="select z.ZON_ID, z.ZON_NAME, z.ZOT_ID, "+ 
                "       tmp.X, tmp.Y, tmp.Z, "+ 
                "       z.ZON_ATTR, z.ZON_ID_VG, "+ 
                "      z.ZON_TX/UOR TX, z.ZON_TY/UOR TY, z.ZON_TROT, z.ZON_THOEHE/UOR, "+
                "      z.ZON_BESCHR, z.ZON_ALIAS, z.RN_ID, "+   
                "       tmp.TKN_ID "+
                "from INFOCABLE.CPF_UOR cu, INFOCABLE.ZONEN~ z, INFOCABLE.ZON_TKN~ tz, "+tmpTknCpfTable.name()+" tmp where ?=tmp.CPF_ID"+
                " and tmp.TKN_ART='ZONE'"+
                " and tmp.TKN_ID=tz.TKN_ID"+
                " and tz.ZON_ID=z.ZON_ID "+ 
                "and cu.CPF_ID=? "+ 
                "order by ZON_ID, ZON_TKN_NR";
            
        PreparedStatement ps=db.getPreparedStatement(key,db.prepareSql(sql));
      
        ps.setLong(1, area.getId());
        ps.setLong(2,area.getCpfId());
    
    return ps;
    }
}
