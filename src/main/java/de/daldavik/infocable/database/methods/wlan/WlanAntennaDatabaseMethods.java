/*
 * Loads the WLAN antennas below a parent instance and fills each one with data taken from that
 * parent. The query finds the parent's child KTI rows in KTI_KTI~ whose KT_ID has an ANTENNE row.
 * Each child is loaded as an instance, cast to WlanAntenna and gets the parent set on it. The
 * parent's radio cells and WPO channels are read once and applied to every antenna.
 */
package de.daldavik.infocable.database.methods.wlan;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.WpoChannel;
import de.daldavik.infocable.model.wlan.WlanAntenna;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WlanAntennaDatabaseMethods extends IfcaDatabaseMethods {

    private WlanAntennaDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Returns the object already registered with db, or creates and registers one on first use.
     */
    public static WlanAntennaDatabaseMethods getInstance(IfcaDatabase db) {
        WlanAntennaDatabaseMethods wlanAntennaDatabaseMethods = db.getDatabaseMethods(WlanAntennaDatabaseMethods.class);
        if (Objects.isNull(wlanAntennaDatabaseMethods)) {
            wlanAntennaDatabaseMethods = new WlanAntennaDatabaseMethods(db);
            db.addDatabaseMethods(wlanAntennaDatabaseMethods);
        }
        return wlanAntennaDatabaseMethods;
    }

    /**
     * Returns an empty list when the parent has no child that is an antenna.
     */
    public List<WlanAntenna> getWlanAntennas(Instance parentInstance) throws SQLException {
        List<WlanAntenna>wlanAntennas = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        AccessPointDatabaseMethods accessPointDatabaseMethods = AccessPointDatabaseMethods.getInstance(db);

        String sql =  "select i.KTI_ID "+
                     "from INFOCABLE.ANTENNE a, INFOCABLE.KTI~ i, INFOCABLE.KTI_KTI~ ii "+
                  "where ii.KTI_ID=? and ii.KTI_ID_CH=i.KTI_ID and i.KT_ID=a.KT_ID";
        PreparedStatement ps = db.getPreparedStatement(getClass()+"#getWlanAntennas", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, parentInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                RadiocellDatabaseMethods radiocellMethods = RadiocellDatabaseMethods.getInstance(db);
                // Radio cells and channels depend only on the parent, so they are read once before
                // the loop rather than for each row.
                List<Radiocell>radiocells = radiocellMethods.getInstanceRadiocells(parentInstance);
                List<WpoChannel> wpoChannels = accessPointDatabaseMethods.getWpoChannels(parentInstance);
                while (rs.next()) {
                    // The cast fails with ClassCastException if getInstanceById returns something
                    // other than a WlanAntenna.
                    WlanAntenna wlanAntenna = (WlanAntenna)instanceMethods.getInstanceById(rs.getLong(1));
                    wlanAntenna.setParentInstance(parentInstance);
                    wlanAntenna.setRadiocells(radiocells);
                    // Each antenna gets only the first WPO channel; when there are none, the
                    // antenna's channel is left as it was loaded.
                    if (wpoChannels.size() > 0) {
                        wlanAntenna.setWpoChannel(wpoChannels.get(0));
                    }
                    wlanAntennas.add(wlanAntenna);
                }
            }
        }
        return wlanAntennas;
    }
}
