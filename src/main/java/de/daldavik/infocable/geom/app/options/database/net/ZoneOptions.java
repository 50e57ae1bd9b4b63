/*
 * Loads and saves zone display settings in the profile table for one application: one boolean per
 * zone text type, an all-zone-classes flag, and a numbered list of visible zone class IDs. The
 * text-type flags are loaded into the ZoneTextType enum and the all-classes flag into the zone
 * class factory. On save, the flag decides whether the ID list is written. isZonClassVisible reads
 * the flag and the list back from the profile for the current user.
 */
package de.daldavik.infocable.geom.app.options.database.net;

import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.ZoneClassMethods;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.model.ZoneTextType;
import de.daldavik.infocable.model.factory.ZoneClassFactory;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * 
 * Zone settings.
 * 
 * 
 *
 */
public class ZoneOptions extends AbstractDatabaseOptions {

	private ZoneOptions() {
		// The application name comes from the current version, and the option group is the simple
		// class name "Zone".
		super(Version.getCurrentVersion().getAppName(), Zone.class.getSimpleName());
	}
	
	/**
	 * @return
	 */
	public static ZoneOptions getInstance() {
		return ZoneOptionsHolder.INSTANCE;
	}

	private static class ZoneOptionsHolder {
		private static final ZoneOptions INSTANCE = new ZoneOptions();
	}
	
	/**
	 * 
	 * @param database
	 * @param zkId
	 * @return
	 * @throws SQLException 
	 */
	public boolean isZonClassVisible(Database database, long zkId) throws SQLException {
		// When the all-classes flag is set, which is the default, the class is visible without
		// querying the stored IDs.
		boolean visible = this.isVisAllZoneClasses(database);
		if(!visible) {
			String format = "select PF_WERTCHAR from INFOCABLE.PROFILE where PF_USER='%s' and PF_NAME='%s' and PF_VARIABLE like 'ng->zk4Vis%%'";
			// The user is lowercased and single quotes are doubled for the SQL literal; the "%%"
			// in the format becomes the LIKE wildcard "%".
			String sql = String.format(format, database.getUser().toLowerCase().replace("'", "''"), this.getApplicationName().replace("'", "''"));
			try (
				Statement s = database.createStatement();
				ResultSet rs = s.executeQuery(sql)
			) {
				NumberFormat numberFormat = NumberFormat.getInstance();
				// The loop stops at the first stored ID equal to zkId; with rows 12 and 40 and
				// zkId 40, the second row gives true.
				while(!visible && rs.next()) {
					// Values are parsed with the default-locale NumberFormat, and a parse failure
					// is rethrown as SQLException.
					visible = numberFormat.parse(rs.getString(1)).longValue() == zkId;
				}
				
			} catch (ParseException ex) {
				throw new SQLException(ex);
			}
		}
		return visible;
	}

	@Override
	public void loadOptions(Database database, String applicationName, String optionKey) {
		try {
			this.loadBooleanOptions(
					database, applicationName, optionKey);
		} catch (SQLException ex) {
			// A failed load is only logged, so any flags already set before the failure stay in
			// effect.
			Logger.getLogger(ZoneOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * @param database
	 * @param applicationName
	 * @param optionKey
	 * @throws SQLException
	 */
	private void loadBooleanOptions(Database database, String applicationName, String optionKey) throws SQLException {
		ProfileMethods profileMethods = ProfileMethods.getInstance(database);
		ZoneClassFactory zoneClassFactory = ZoneClassFactory.getFactory((IfcaDatabase) database, ZoneClassFactory.class);
		
		for(ZoneTextType zoneTextType : ZoneTextType.values()) {
			// Each text type is stored under optionKey + "." + its constant name, and its current
			// value serves as the default.
			zoneTextType.setVisible(
					profileMethods.loadBooleanOption(optionKey + "." + zoneTextType.name(), applicationName, zoneTextType.getVisible()));
		}
		zoneClassFactory.setVisAllZoneClasses(this.isVisAllZoneClasses(database));
	}

	/**
	 * @param database
	 * @return
	 * @throws SQLException
	 */
	public boolean isVisAllZoneClasses(Database database) throws SQLException {
		ProfileMethods profileMethods = ProfileMethods.getInstance(database);
		// A missing profile entry counts as true, meaning all zone classes are shown.
		return profileMethods.loadBooleanOption("ng->bVisAlleZonenkl", this.getApplicationName(), true);
	}

	@Override
	public void saveOptions(Database database, String applicationName, String optionKey) {
		try {
			ZoneClassFactory zoneClassFactory = ZoneClassFactory.getFactory((IfcaDatabase) database, ZoneClassFactory.class);
			this.saveBooleanOptions(database, applicationName, optionKey);
			// Old IDs are deleted before new ones are written; otherwise, when 3 IDs were saved
			// and only 2 remain visible, the entry ng->zk4Vis[2] would survive.
			this.deleteVisibleZoneClassIDs(database, applicationName);
			// When all classes are visible, no ID entries are written, so the list stays empty
			// after the delete.
			if(!zoneClassFactory.isVisAllZoneClasses()) {
				this.saveVisibleZoneClassIDs(database, applicationName);
			}
		} catch (SQLException ex) {
			Logger.getLogger(ZoneOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * @param database
	 * @param applicationName
	 * @param optionKey
	 * @throws SQLException
	 */
	private void saveBooleanOptions(Database database, String applicationName, String optionKey) throws SQLException {
		ProfileMethods profileMethods = ProfileMethods.getInstance(database);
		ZoneClassFactory zoneClassFactory = ZoneClassFactory.getFactory((IfcaDatabase) database, ZoneClassFactory.class);
		
		for(ZoneTextType zoneTextType : ZoneTextType.values()) {
			profileMethods.saveBooleanOption(optionKey + "." + zoneTextType.name(), applicationName, zoneTextType.getVisible());
		}
		
		profileMethods.saveBooleanOption("ng->bVisAlleZonenkl", applicationName, zoneClassFactory.isVisAllZoneClasses());
	}
	
	/**
	 * 
	 * @param database
	 * @param applicationName
	 * @throws SQLException 
	 */
	private void deleteVisibleZoneClassIDs(Database database, String applicationName) throws SQLException {
		String format = "delete INFOCABLE.PROFILE where PF_USER='%s' and PF_NAME='%s' and PF_VARIABLE like 'ng->zk4Vis%%'";
		String sql = String.format(format, database.getUser().toLowerCase().replace("'", "''"), applicationName.replace("'", "''"));
		try(Statement s = database.createStatement();) {
			s.execute(sql);
		}
	}
	
	/**
	 * 
	 * @param database
	 * @param applicationName
	 * @throws SQLException 
	 */
	private List<Long> saveVisibleZoneClassIDs(Database database, String applicationName) throws SQLException {
		ProfileMethods profileMethods = ProfileMethods.getInstance(database);
		ZoneClassMethods zoneClassMethods = ZoneClassMethods.getInstance(database);
		Collection<ZoneClass> zoneClasses = zoneClassMethods.getZoneClasses();
		List<Long> visibleZoneClassIDs = zoneClasses.stream()
				.filter(ZoneClass::isVisible)
				.map(ZoneClass::getId)
				.collect(Collectors.toList());
		for(int index = 0; index < visibleZoneClassIDs.size(); index++) {
			// Entries are numbered from zero in the order of getZoneClasses, giving ng->zk4Vis[0],
			// ng->zk4Vis[1] and so on.
			profileMethods.saveLongOption(String.format("ng->zk4Vis[%d]", index), applicationName, visibleZoneClassIDs.get(index));	
		}
		return visibleZoneClassIDs;
	}
}
