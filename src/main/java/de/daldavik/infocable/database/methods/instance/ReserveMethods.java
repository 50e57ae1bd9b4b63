/*
 * Loads reserves and their per-cable reserve entries from the RESERVE and RESERVE_KTI tables. Each
 * collection query selects only RES_ID values, by area, floor, planning variant or project, and
 * resolves every id through getReserve. getReserve answers from the InstanceFactory cache and
 * otherwise reads the row and has the factory build the object. getReserves(Reserve) fills a
 * reserve's cable list while its added flag is unset and then returns the Reserve's own
 * collection. Pooled statements are locked while parameters are set and results are read.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Reserve;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3d;

/**
 * Die Klasse kapselt den Datenbankzugriff für Reserven.
 *
 */
public class ReserveMethods extends IfcaDatabaseMethods {
    /**
     * Creates and registers an instance only when the database has none for this class yet;
     * otherwise it returns the registered one.
     */
    public static ReserveMethods getInstance(IfcaDatabase database) {
        ReserveMethods m = database.getDatabaseMethods( ReserveMethods.class );
        if( m == null )
            database.addDatabaseMethods( m = new ReserveMethods( database ) );
        return m;
    }

    public ReserveMethods( Database database ) {
        super( database );
    }

    /**
     * Filters on CPF_ID. Each id goes through getReserve, so reserves already in the cache are
     * reused rather than read again.
     */
    public Collection<Reserve> getReserves( Area area ) throws SQLException {
        Collection<Reserve> reserves = new ArrayList<>( 2 );
        IfcaDatabase ifcadb = getDatabase();
        String sql = "select RES_ID from INFOCABLE.RESERVE~ where CPF_ID=?";
        PreparedStatement ps = ifcadb.getPreparedStatement( "ReserveMethods.getReservesByArea", ifcadb.prepareSql( sql ) );
        synchronized ( ps ) {
            ps.setLong( 1, area.getId() );
            try ( ResultSet rs = ps.executeQuery() ) {
                while ( rs.next() ) {
                    reserves.add( getReserve( rs.getLong( 1 ) ) );
                }
            }
        }
        return reserves;
    }

	/**
	 * Same pattern as the area variant, filtering on the floor's ETG_ID.
	 */
	public Collection<Reserve> getReserves( Floor floor ) throws SQLException {
		Collection<Reserve> reserves = new ArrayList<>( 2 );
		IfcaDatabase ifcadb = getDatabase();
		String sql = "select RES_ID from INFOCABLE.RESERVE~ where ETG_ID=?";
		PreparedStatement ps = ifcadb.getPreparedStatement( "ReserveMethods.getReservesByFloor", ifcadb.prepareSql( sql ) );
		synchronized ( ps ) {
			ps.setLong( 1, floor.getId() );
			try ( ResultSet rs = ps.executeQuery() ) {
				while ( rs.next() ) {
					reserves.add( getReserve( rs.getLong( 1 ) ) );
				}
			}
		}
		return reserves;
	}

    /**
     * Matches on the planning's variant id from getPlvId, not on its getId.
     */
    public Collection<Reserve> getReserves( Planning planning ) throws SQLException {
        Collection<Reserve> reserves = new ArrayList<>( 2 );
        IfcaDatabase ifcadb = getDatabase();
        String sql = "select RES_ID from INFOCABLE.RESERVE~ where PLV_ID=?";
        PreparedStatement ps = ifcadb.getPreparedStatement( "ReserveMethods.getReservesByPlanning", ifcadb.prepareSql( sql ) );
        synchronized ( ps ) {
            ps.setLong( 1, planning.getPlvId() );
            try ( ResultSet rs = ps.executeQuery() ) {
                while ( rs.next() ) {
                    reserves.add( getReserve( rs.getLong( 1 ) ) );
                }
            }
        }
        return reserves;
    }

    public Collection<Reserve> getReserves( Project project) throws SQLException {
        Collection<Reserve> reserves = new ArrayList<>( 2 );
        IfcaDatabase ifcadb = getDatabase();
        // Collects the reserves of every planning variant that PVARIANT lists for the project.
        String sql = "select RES_ID from INFOCABLE.RESERVE~ where PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";
        PreparedStatement ps = ifcadb.getPreparedStatement("ReserveMethods.getReservesByProject", ifcadb.prepareSql( sql ) );
        synchronized ( ps ) {
            ps.setLong( 1, project.getId() );
            try ( ResultSet rs = ps.executeQuery() ) {
                while ( rs.next() ) {
                    reserves.add( getReserve( rs.getLong( 1 ) ) );
                }
            }
        }
        return reserves;
    }

    public Reserve getReserve( long ktiId ) throws SQLException {
        IfcaDatabase ifcadb = getDatabase();
        // A cached reserve is returned without a query.
        InstanceFactory f = InstanceFactory.getFactory( ifcadb, InstanceFactory.class );
        Reserve reserve = f.getReserve( ktiId );
        if ( reserve == null ) {
            // The coordinates are divided by the UOR value of the reserve's CPF_ID row in CPF_UOR;
            // for example, RES_X 2500 with UOR 1000 gives x = 2.5. Because of the join, a reserve
            // without a CPF_UOR row is not found, and null is returned.
            String sql = "select RES_ID, RES_NAME, RES_X/UOR, RES_Y/UOR, RES_Z/UOR, r.CPF_ID, ETG_ID " +
                    "  from CPF_UOR cu, INFOCABLE.RESERVE~ r where RES_ID=? and r.CPF_ID=cu.CPF_ID";
            PreparedStatement ps = ifcadb.getPreparedStatement( getClass().getName() + "#getReserve", ifcadb.prepareSql( sql ) );
            synchronized ( ps ) {
                ps.setLong( 1, ktiId );
                try ( ResultSet rs = ps.executeQuery() ) {
                    if ( rs.next() ) {
                        Point3d location = new Point3d( rs.getDouble( 3 ), rs.getDouble( 4 ), rs.getDouble( 5 ) );
                        // The factory builds the reserve from its id, name, scaled point, CPF_ID
                        // and ETG_ID.
                        reserve = f.createReserve( rs.getLong( 1 ), rs.getString( 2 ), location, rs.getLong( 6 ), rs.getLong(7) );
                    }
                }
            }
        }
        return reserve;
    }

    public Collection<Reserve.ReserveKti> getReserves( Reserve reserve ) throws SQLException {
        // Rows are read only while isRervesAdded is false; otherwise the reserve's existing list
        // is returned unchanged.
        if ( !reserve.isRervesAdded() ) {
            IfcaDatabase db = getDatabase();
            InstanceFactory f = IfcaFactory.getFactory( db, InstanceFactory.class );
            InstanceMethods im = InstanceMethods.getInstance( db );
            String sql = "select KTI_ID, RES_BESCHR, RES_LAE_M from INFOCABLE.RESERVE_KTI~ where RES_ID=?";
            sql = db.prepareSql( sql );
            PreparedStatement ps = db.getPreparedStatement( getClass().getName() + "#getReserves", sql );
            synchronized ( ps ) {
                ps.setLong( 1, reserve.getId() );
                try ( ResultSet rs = ps.executeQuery() ) {
                    while ( rs.next() ) {
                        long ktiId = rs.getLong( 1 );
                        // Each cable comes from the factory cache and falls back to
                        // InstanceMethods.getInstanceById on a miss.
                        Instance cable = f.getInstance( ktiId );
                        if ( cable == null ) {
                            cable = im.getInstanceById( ktiId );
                        }
                        // Each RESERVE_KTI row becomes a ReserveKti that holds the cable, its
                        // RES_BESCHR text and its RES_LAE_M value.
                        reserve.addReserve( new Reserve.ReserveKti( cable, rs.getString( 2 ), rs.getDouble( 3 ) ) );
                    }
                }
            }
        }

        return reserve.getReserves();
    }
}
