package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.Antenne;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.ElevatorFacility;
import de.daldavik.infocable.model.constants.AttwertConstants;
import de.daldavik.infocable.model.constants.StructureConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogAdditionalDataMethods extends IfcaDatabaseMethods {
	private CatalogAdditionalDataMethods(Database database) {
		super(database);
	}

	/**
	 * Returns the current instance.
	 * <!-- Returns the current instance. -->
	 * 
	 * @param database the data base
	 * @return the current instance
	 */
	public static CatalogAdditionalDataMethods getInstance(Database database) {
		// One instance per Database: the first call creates it and registers it with the database,
		// and later calls get that registered instance back.
		CatalogAdditionalDataMethods catalogAdditionalDataMethods = database.getDatabaseMethods(CatalogAdditionalDataMethods.class);

		if (catalogAdditionalDataMethods == null) {
			catalogAdditionalDataMethods = new CatalogAdditionalDataMethods(database);
			database.addDatabaseMethods(catalogAdditionalDataMethods);
		}

		return catalogAdditionalDataMethods;
	}

	/**
	 * Determines the {@code wertId} to show the endsymbol of a {@code Trasse}.
	 * <!-- Determines the {@code wertId} to show the endsymbol of a {@code Trasse}. --
	 * >
	 * 
	 * @param catalogObject the {@code Trasse} to connect
	 */
	public void setWertIdTrassenEndsymbol(CatalogObject catalogObject) throws SQLException {

		// default value if no matching value is assigned
		long wertIdTrassenEndsymbol = AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_N;
		// Only TRASSEN objects are looked up. Every other object keeps the default of 500 without
		// a database round trip.
		if (StructureConstants.testCatalogObject(catalogObject, "TRASSEN")) {
			IfcaDatabase db = getDatabase();

			// The query returns a row only if the object has value 501 or 500 assigned. With no
			// row, the default 500 stays in place.
			String sql = "select WERT_ID from INFOCABLE.KTWERT where KT_ID=? and WERT_ID in (?, ?)";
			PreparedStatement ps = db.getPreparedStatement(CatalogAdditionalDataMethods.class + "#setWertIdTrassenEndsymbol", sql);

			// The prepared statement comes from a cache shared under its key. Binding and
			// executing must happen under one lock so another thread cannot rebind parameters in
			// between.
			synchronized (ps) {
				ps.setLong(1, catalogObject.getId());
				ps.setLong(2, AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_J);
				ps.setLong(3, AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_N);

				synchronized (ps) {
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							wertIdTrassenEndsymbol = rs.getLong(1);
						}
					}
				}
			}
		}
		// This always sets the value, so callers can rely on it after the call, even when nothing
		// matched.
		catalogObject.setWertIdTrassenEndsymbol(wertIdTrassenEndsymbol);
	}

	/**
	 * Fetches the data of the class {@code AUFZUGSANLAGE}.
	 * <!-- Fetches the data of the class {@code AUFZUGSANLAGE}. -->
	 * 
	 * @param catalogObject the catalog object
	 */
	public void getElevatorFacilityData(ElevatorFacility catalogObject) throws SQLException {
		// A negative value marks a field as not loaded yet. The query runs only while at least one
		// of the three is still unset.
		if ((catalogObject.getMaxPersons() < 0) || (catalogObject.getMaxSpeed() < 0.0) || (catalogObject.getNominalLoad() < 0.0)) {
			IfcaDatabase db = getDatabase();

			String sql = "select MAX_GESCHW, MAX_NENNLAST, MAX_PERSONEN from AUFZUGSANLAGE where kt_id = ?";
			PreparedStatement ps = db.getPreparedStatement(CatalogAdditionalDataMethods.class + ".getElevatorFacilityData", sql);

			synchronized (ps) {
				ps.setLong(1, catalogObject.getId());

				try (ResultSet rs = ps.executeQuery()) {
					// If no AUFZUGSANLAGE row exists, the fields stay negative, so the next call
					// queries again.
					if (rs.next()) {
						// getDouble and getInt return 0 for SQL NULL. A NULL column therefore ends
						// up as 0 and counts as loaded.
						catalogObject.setMaxSpeed(rs.getDouble(1));
						catalogObject.setNominalLoad(rs.getDouble(2));
						catalogObject.setMaxPersons(rs.getInt(3));
					}
				}
			}
		}
	}

	/**
	 * Fetches the column with material remarks from the catalog.
	 * <!-- Fetches the column with material remarks from the catalog. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the remarks
	 */
	public String getRemark(CatalogObject catalogObject) throws SQLException {
		// Returned as is when no row exists, so callers get an empty string rather than null.
		String note = "";

		// Each structure keeps its remark in its own table and column. MOEBEL and INZUBEHOER use a
		// type column instead of a description.
		String sql = "";
		if (StructureConstants.testCatalogObject(catalogObject, "EGZUBEHOER")) {
			sql = "select EZ_BESCHR from EGZUBEHOER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "KUPPELELE")) {
			sql = "select KU_BESCHR from KUPPELELE where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "SPLBOX")) {
			sql = "select SP_BESCHR from SPLBOX where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "VTZUBEHOER")) {
			sql = "select VZ_BESCHR from VTZUBEHOER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "ADAPTER")) {
			sql = "select AD_BESCHR from ADAPTER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "CONCENTRATOR")) {
			sql = "select CO_BESCHR from CONCENTRATOR where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "GATEWAY")) {
			sql = "select GA_BESCHR from GATEWAY where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "HUB")) {
			sql = "select HB_BESCHR from HUB where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "MULTIPLEXER")) {
			sql = "select MP_BESCHR from MULTIPLEXER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "REPEATER")) {
			sql = "select RP_BESCHR from REPEATER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "ACCESSPOINT")) {
			sql = "select AC_DESC from ACCESSPOINT where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "AKZUBEHOER")) {
			sql = "select AZ_BESCHR from AKZUBEHOER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "WANDLER")) {
			sql = "select WD_BESCHR from WANDLER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "TRANSCEIVER")) {
			sql = "select TC_BESCHR from TRANSCEIVER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "UMZUBEHOER")) {
			sql = "select UZ_BESCHR from UMZUBEHOER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "MOEBEL")) {
			sql = "select MB_TYP from MOEBEL where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "INZUBEHOER")) {
			sql = "select IZ_TYP from INZUBEHOER where KT_ID=?";
		} else if (StructureConstants.testCatalogObject(catalogObject, "SRZUBEHOER")) {
			sql = "select SZ_BESCHR from SRZUBEHOER where KT_ID=?";
		}

		// The structure name is part of the cache key because the SQL text differs per structure.
		// Reusing one key for different SQL would hand back a statement prepared for another
		// table.
		String key = CatalogAdditionalDataMethods.class + "#getOtherActiveComponentData." + catalogObject.getStructure().getName();
		PreparedStatement ps = getDatabase().getPreparedStatement(key, sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					note = rs.getString(1);
					// getString returns null for SQL NULL. The wasNull check turns that into an
					// empty string.
					if (rs.wasNull()) {
						note = "";
					}
				}
			}
		}

		return note;
	}

	/**
	 * Fetches the data of the classes {@code AKKOMP}.
	 * <!-- Fetches the data of the classes {@code AKKOMP}. -->
	 * 
	 * @param catalogObject the catalog object
	 */
	public Map<String, Number> getGeneralActiveComponentData(CatalogObject catalogObject) throws SQLException {
		// Stays empty when the object has no AKKOMP row, so callers must handle missing keys.
		Map<String, Number> values = new HashMap<>(2);

		String sql = "select AK_WAERMAB_W, AK_LEISAUF,HRM_MM,HRZ,AK_MASSE_KG from AKKOMP where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getGeneralActiveComponentData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// Numeric columns read with getDouble or getInt give 0 for SQL NULL, so a NULL
					// cannot be told apart from a stored 0 in the map.
					values.put("AK_WAERMAB_W", rs.getDouble(1));
					values.put("AK_LEISAUF", rs.getDouble(2));
					values.put("HRM_MM", rs.getDouble(3));
					// HRZ is read as an integer, while the other values are read as doubles.
					values.put("HRZ", rs.getInt(4));
					values.put("AK_MASSE_KG", rs.getDouble(5));
				}
			}
		}
		return values;
	}

	/**
	 * Fetches the data of the objects of the class {@code BRIDGE}.
	 * <!-- Fetches the data of the objects of the class {@code BRIDGE}. -->
	 * 
	 * @param catalogObject the catalog object
	 */
	public Map<String, Object> getBridgeData(CatalogObject catalogObject) throws SQLException {
		// The map is empty if no BRIDGE row exists. Otherwise all three keys are present.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select BR_PROT, BR_FILTER, BR_TRANSFER from BRIDGE where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getBridgeData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// A NULL protocol is first stored as null, then replaced by an empty string,
					// so the final map never holds null for this key.
					values.put("BR_PROT", rs.getString(1));
					if (rs.wasNull()) {
						values.put("BR_PROT", "");
					}

					values.put("BR_FILTER", rs.getDouble(2));
					values.put("BR_TRANSFER", rs.getDouble(3));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the objects of the class {@code ROUTER}.
	 * <!-- Fetches the data of the objects of the class {@code ROUTER}. -->
	 * 
	 * @param catalogObject the catalog object
	 */
	public Map<String, Object> getRouterData(CatalogObject catalogObject) throws SQLException {
		// The map is empty if no ROUTER row exists. Otherwise all four keys are present, with
		// strings never null.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select RT_ALG, RT_PROT, RT_FILTER, RT_TRANSFER from ROUTER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getRouterData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("RT_ALG", rs.getString(1));
					if (rs.wasNull()) {
						values.put("RT_ALG", "");
					}

					values.put("RT_PROT", rs.getString(2));
					if (rs.wasNull()) {
						values.put("RT_PROT", "");
					}

					values.put("RT_FILTER", rs.getDouble(3));
					values.put("RT_TRANSFER", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the objects of the class {@code TERMINALSERVER}.
	 * <!-- Fetches the data of the objects of the class {@code TERMINALSERVER}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the terminalserver protocol
	 */
	public String getTerminalserverData(CatalogObject catalogObject) throws SQLException {
		// Stays empty when no TERMINALSERVER row exists or the column is NULL.
		String protocol = "";

		String sql = "select TS_PROT from TERMINALSERVER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTerminalserverData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					protocol = rs.getString(1);
					if (rs.wasNull()) {
						protocol = "";
					}
				}
			}
		}

		return protocol;
	}

	/**
	 * Fetches the data of the objects of the class {@code TKANLAGE}.
	 * <!-- Fetches the data of the objects of the class {@code TKANLAGE}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, String> getTkanlageData(CatalogObject catalogObject) throws SQLException {
		// Both values are strings. A NULL column is stored as an empty string.
		Map<String, String> values = new HashMap<>(2);

		String sql = "select TA_BESCHR, TA_TYP from TKANLAGE where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTkanlageData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("TA_BESCHR", rs.getString(1));
					if (rs.wasNull()) {
						values.put("TA_BESCHR", "");
					}

					values.put("TA_TYP", rs.getString(2));
					if (rs.wasNull()) {
						values.put("TA_TYP", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code DRUCKER}.
	 * <!-- Fetches the data of the class {@code DRUCKER}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getPrinterData(CatalogObject catalogObject) throws SQLException {
		// The map mixes Integer, Double and String values, so callers must cast by key.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select DR_TYP, DR_WAERMAB_W, DR_LEISAUF_W, DR_MASSE_KG, DR_FORMAT, DR_SPRACHEN, DR_AUFLOES_MAX, DR_RAM_MBYTE from DRUCKER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getPrinterData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("DR_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("DR_TYP", "");
					}

					// Heat output and power draw are read as integers here, while mass and RAM are
					// read as doubles.
					values.put("DR_WAERMAB_W", rs.getInt(2));
					values.put("DR_LEISAUF_W", rs.getInt(3));
					values.put("DR_MASSE_KG", rs.getDouble(4));

					values.put("DR_FORMAT", rs.getString(5));
					if (rs.wasNull()) {
						values.put("DR_FORMAT", "");
					}

					values.put("DR_SPRACHEN", rs.getString(6));
					if (rs.wasNull()) {
						values.put("DR_SPRACHEN", "");
					}

					values.put("DR_AUFLOES_MAX", rs.getString(7));
					if (rs.wasNull()) {
						values.put("DR_AUFLOES_MAX", "");
					}
					values.put("DR_RAM_MBYTE", rs.getDouble(8));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code MODEM}.
	 * <!-- Fetches the data of the class {@code MODEM}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getModemData(CatalogObject catalogObject) throws SQLException {
		// Only MD_GESCHW_BPS is numeric. A NULL there becomes 0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select MD_TYP, MD_STANDARD, MD_GESCHW_BPS, MD_UEBERTRG, MD_SIGNAL from MODEM where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getModemData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("MD_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("MD_TYP", "");
					}

					values.put("MD_STANDARD", rs.getString(2));
					if (rs.wasNull()) {
						values.put("MD_STANDARD", "");
					}

					values.put("MD_GESCHW_BPS", rs.getInt(3));

					values.put("MD_UEBERTRG", rs.getString(4));
					if (rs.wasNull()) {
						values.put("MD_UEBERTRG", "");
					}

					values.put("MD_SIGNAL", rs.getString(5));
					if (rs.wasNull()) {
						values.put("MD_SIGNAL", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code STATION}.
	 * <!-- Fetches the data of the class {@code STATION}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getStationData(CatalogObject catalogObject) throws SQLException {
		// Heat output and power draw are read as integers. Mass, disk and RAM are read as doubles.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select ST_TYP, ST_WAERMAB_W, ST_LEISAUF_W, ST_MASSE_KG, ST_FESTPL_MBYTE, ST_RAM_MBYTE, ST_GRAPHIK, ST_MONITOR from STATION where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getStationData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("ST_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("ST_TYP", "");
					}

					values.put("ST_WAERMAB_W", rs.getInt(2));
					values.put("ST_LEISAUF_W", rs.getInt(3));
					values.put("ST_MASSE_KG", rs.getDouble(4));
					values.put("ST_FESTPL_MBYTE", rs.getDouble(5));
					values.put("ST_RAM_MBYTE", rs.getDouble(6));

					values.put("ST_GRAPHIK", rs.getString(7));
					if (rs.wasNull()) {
						values.put("ST_GRAPHIK", "");
					}

					values.put("ST_MONITOR", rs.getString(8));
					if (rs.wasNull()) {
						values.put("ST_MONITOR", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code TELEFAX}.
	 * <!-- Fetches the data of the class {@code TELEFAX}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, String> getTelefaxData(CatalogObject catalogObject) throws SQLException {
		// All four values are strings, with NULL mapped to an empty string.
		Map<String, String> values = new HashMap<>(2);

		String sql = "select FX_TYP, FX_STANDARD, FX_PAPIERZF, FX_DRUCKVERF from TELEFAX where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTelefaxData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("FX_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("FX_TYP", "");
					}

					values.put("FX_STANDARD", rs.getString(2));
					if (rs.wasNull()) {
						values.put("FX_STANDARD", "");
					}

					values.put("FX_PAPIERZF", rs.getString(3));
					if (rs.wasNull()) {
						values.put("FX_PAPIERZF", "");
					}

					values.put("FX_DRUCKVERF", rs.getString(4));
					if (rs.wasNull()) {
						values.put("FX_DRUCKVERF", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code TELEFON}.
	 * <!-- Fetches the data of the class {@code TELEFON}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, String> getTelephoneData(CatalogObject catalogObject) throws SQLException {
		// All seven values are strings, with NULL mapped to an empty string. The map is empty only
		// when no TELEFON row exists.
		Map<String, String> values = new HashMap<>(2);

		String sql = "select TE_TYP, TE_SIGNAL, TE_WAHL, TE_LAUTSP, TE_FREISP, TE_DATEN, TE_KANAL from TELEFON where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTelephoneData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("TE_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("TE_TYP", "");
					}

					values.put("TE_SIGNAL", rs.getString(2));
					if (rs.wasNull()) {
						values.put("TE_SIGNAL", "");
					}

					values.put("TE_WAHL", rs.getString(3));
					if (rs.wasNull()) {
						values.put("TE_WAHL", "");
					}

					values.put("TE_LAUTSP", rs.getString(4));
					if (rs.wasNull()) {
						values.put("TE_LAUTSP", "");
					}

					values.put("TE_FREISP", rs.getString(5));
					if (rs.wasNull()) {
						values.put("TE_FREISP", "");
					}

					values.put("TE_DATEN", rs.getString(6));
					if (rs.wasNull()) {
						values.put("TE_DATEN", "");
					}

					values.put("TE_KANAL", rs.getString(7));
					if (rs.wasNull()) {
						values.put("TE_KANAL", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the objects of the object class {@code AKZUBEHOER}.
	 * <!-- Fetches the data of the objects of the object class {@code AKZUBEHOER}.
	 * -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the remarks
	 */
	public String getTerminalAccessoriesData(CatalogObject catalogObject) throws SQLException {
		// Returns an empty string when no row exists or the column is NULL.
		String note = "";

		String sql = "select AZ_BESCHR from AKZUBEHOER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTerminalAccessoriesData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					note = rs.getString(1);
					if (rs.wasNull()) {
						note = "";
					}
				}
			}
		}

		return note;
	}

	/**
	 * Fetches the data of the class {@code INVENTAR}.
	 * <!-- Fetches the data of the class {@code INVENTAR}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, String> getGeneralInventoryData(CatalogObject catalogObject) throws SQLException {
		// Both values are strings, including IN_WARTZYKLUS, with NULL mapped to an empty string.
		Map<String, String> values = new HashMap<>(2);

		String sql = "select IN_MATERIAL, IN_WARTZYKLUS from INVENTAR where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getGeneralInventoryData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("IN_MATERIAL", rs.getString(1));
					if (rs.wasNull()) {
						values.put("IN_MATERIAL", "");
					}

					values.put("IN_WARTZYKLUS", rs.getString(2));
					if (rs.wasNull()) {
						values.put("IN_WARTZYKLUS", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code ELEKGERAET}.
	 * <!-- Fetches the data of the class {@code ELEKGERAET}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getElectricApplianceData(CatalogObject catalogObject) throws SQLException {
		// The map is empty without an ELEKGERAET row. The two power values are doubles.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select EL_TYP, EL_WAERMAB_W, EL_LEISAUF_W from ELEKGERAET where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getElectricApplianceData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("EL_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("EL_TYP", "");
					}

					values.put("EL_WAERMAB_W", rs.getDouble(2));
					values.put("EL_LEISAUF_W", rs.getDouble(3));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the objects of the class {@code KKABEL}.
	 * <!-- Fetches the data of the objects of the class {@code KKABEL}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getPrefabricatedCableData(CatalogObject catalogObject) throws SQLException {
		// A NULL KK_SOLLDAEMPF becomes 0.0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select KK_BESCHR, KK_SOLLDAEMPF from KKABEL where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getPrefabricatedCableData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("KK_BESCHR", rs.getString(1));
					if (rs.wasNull()) {
						values.put("KK_BESCHR", "");
					}

					values.put("KK_SOLLDAEMPF", rs.getDouble(2));
				}
			}
		}

		return values;
	}

	/**
	 * Returns the general data for cabinet racks.
	 * <!-- Returns the general data for cabinet racks. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the mass in kg
	 */
	public Double getGeneralCabinetRackData(CatalogObject catalogObject) throws SQLException {
		// null means no SCHRANKTYP row exists. A row with a NULL mass gives 0.0 instead, so the
		// two cases differ.
		Double mass = null;

		String sql = "select SR_MASSE_KG from SCHRANKTYP where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getCabinetAccessoriesData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					mass = rs.getDouble(1);
				}
			}
		}

		return mass;
	}

	/**
	 * Fetches the data of the class {@code GESTELL}.
	 * <!-- Fetches the data of the class {@code GESTELL}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getRackData(CatalogObject catalogObject) throws SQLException {
		// Heights and widths in mm are doubles. HRZ and BRZ are integers.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select GS_ART, HRM_MM, BRM_MM, HRZ, BRZ from GESTELL where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getRackData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("GS_ART", rs.getString(1));
					if (rs.wasNull()) {
						values.put("GS_ART", "");
					}

					values.put("HRM_MM", rs.getDouble(2));
					values.put("BRM_MM", rs.getDouble(3));
					values.put("HRZ", rs.getInt(4));
					values.put("BRZ", rs.getInt(5));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code SCHRANK}.
	 * <!-- Fetches the data of the class {@code SCHRANK}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getCabinetData(CatalogObject catalogObject) throws SQLException {
		// SH_HKGENAU is read as a double. A NULL there becomes 0.0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select SH_TYP, HRM_MM, HRZ, SH_HKGENAU from SCHRANK where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getCabinetData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("SH_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("SH_TYP", "");
					}

					values.put("HRM_MM", rs.getDouble(2));
					values.put("HRZ", rs.getInt(3));
					values.put("SH_HKGENAU", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the general data for the class {@code TRASSEN}.
	 * <!-- Fetches the general data for the class {@code TRASSEN}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getGeneralPathWayData(CatalogObject catalogObject) throws SQLException {
		// Load rating and mass are doubles. Material and colour are strings that are never null.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select TR_BELASTBAR, TR_MAT, TR_FARBE, TR_MASSE_KG from TRASSEN where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getGeneralPathWayData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("TR_BELASTBAR", rs.getDouble(1));

					values.put("TR_MAT", rs.getString(2));
					if (rs.wasNull()) {
						values.put("TR_MAT", "");
					}

					values.put("TR_FARBE", rs.getString(3));
					if (rs.wasNull()) {
						values.put("TR_FARBE", "");
					}

					values.put("TR_MASSE_KG", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code DOPPELBODEN}.
	 * <!-- Fetches the data of the class {@code DOPPELBODEN}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getHollowFloorData(CatalogObject catalogObject) throws SQLException {
		// Height and width in mm are doubles. A NULL there becomes 0.0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select DO_HOE_MM, DO_BREI_MM, DO_TYP from DOPPELBODEN where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getHollowFloorData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("DO_HOE_MM", rs.getDouble(1));
					values.put("DO_BREI_MM", rs.getDouble(2));

					values.put("DO_TYP", rs.getString(3));
					if (rs.wasNull()) {
						values.put("DO_TYP", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data for the class {@code KANAL}.
	 * <!-- Fetches the data for the class {@code KANAL}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Number> getChannelData(CatalogObject catalogObject) throws SQLException {
		// All four dimensions are doubles in mm. The map is empty when no KANAL row exists.
		Map<String, Number> values = new HashMap<>(2);

		String sql = "select KN_IHOE_MM, KN_IBREI_MM, KN_AHOE_MM, KN_ABREI_MM from KANAL where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getChannelData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("KN_IHOE_MM", rs.getDouble(1));
					values.put("KN_IBREI_MM", rs.getDouble(2));
					values.put("KN_AHOE_MM", rs.getDouble(3));
					values.put("KN_ABREI_MM", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data for the class {@code ROHR}.
	 * <!-- Fetches the data for the class {@code ROHR}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Number> getDuctData(CatalogObject catalogObject) throws SQLException {
		// Holds the inner and outer diameter in mm, or nothing when no ROHR row exists.
		Map<String, Number> values = new HashMap<>(2);

		String sql = "select RO_IDM_MM, RO_ADM_MM from ROHR where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getDuctData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("RO_IDM_MM", rs.getDouble(1));
					values.put("RO_ADM_MM", rs.getDouble(2));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code UMSETZER}.
	 * <!-- Fetches the data of the class {@code UMSETZER}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getGeneralConverterData(CatalogObject catalogObject) throws SQLException {
		// HRM_MM is a double and HRZ an integer.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select HRM_MM, HRZ from UMSETZER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getGeneralConverterData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("HRM_MM", rs.getDouble(1));

					values.put("HRZ", rs.getInt(2));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code VERTEILER}.
	 * <!-- Fetches the data of the class {@code VERTEILER}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getGeneralDistributorData(CatalogObject catalogObject) throws SQLException {
		// VT_SCHIRM is read as an integer. A NULL there becomes 0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select VT_MASSE_KG, VT_SOLLDAEMPF, VT_SCHIRM from VERTEILER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getGeneralDistributorData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("VT_MASSE_KG", rs.getDouble(1));

					values.put("VT_SOLLDAEMPF", rs.getDouble(2));

					values.put("VT_SCHIRM", rs.getInt(3));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the socket data.
	 * <!-- Fetches the data of the id of the class {@code DOSE}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the socket "built in" value
	 */
	public String getSocketData(CatalogObject catalogObject) throws SQLException {
		// Returns an empty string when no DOSE row exists or the column is NULL.
		String builtIn = "";

		String sql = "select DS_BEFEST from DOSE where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getSocketData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					builtIn = rs.getString(1);
					if (rs.wasNull()) {
						builtIn = "";
					}
				}
			}
		}

		return builtIn;
	}

	/**
	 * Fetches the data of the class {@code LEISTE}.
	 * <!-- Fetches the data of the class {@code LEISTE}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getStripData(CatalogObject catalogObject) throws SQLException {
		// The two mm values are doubles. A NULL there becomes 0.0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select LS_TYP, LS_FARBE, LS_EINBAU_MM, LS_BEFEST_MM from LEISTE where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getStripData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("LS_TYP", rs.getString(1));
					if (rs.wasNull()) {
						values.put("LS_TYP", "");
					}

					values.put("LS_FARBE", rs.getString(2));
					if (rs.wasNull()) {
						values.put("LS_FARBE", "");
					}

					values.put("LS_EINBAU_MM", rs.getDouble(3));

					values.put("LS_BEFEST_MM", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code PPANEL}.
	 * <!-- Fetches the data of the class {@code PPANEL}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getPatchPanelData(CatalogObject catalogObject) throws SQLException {
		// Columns and rows are integers. A NULL there becomes 0.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select PP_BESCHR, PP_SPALTEN, PP_ZEILEN, HRM_MM, HRZ from PPANEL where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getPatchPanelData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("PP_BESCHR", rs.getString(1));
					if (rs.wasNull()) {
						values.put("PP_BESCHR", "");
					}

					values.put("PP_SPALTEN", rs.getInt(2));
					values.put("PP_ZEILEN", rs.getInt(3));
					values.put("HRM_MM", rs.getDouble(4));
					values.put("HRZ", rs.getInt(5));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code RINGLVERT}.
	 * <!-- Fetches the data of the class {@code RINGLVERT}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getTokenRingConnectorData(CatalogObject catalogObject) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// Both PORT joins are outer joins in the (+) notation. A connector without an in or out
		// port still returns a row, with that port name NULL.
		String sql = "select RI_BESCHR, HRM_MM, HRZ, pi.PO_NAME RING_IN, po.PO_NAME RING_OUT  "
				+ "from PORT po, PORT pi, RINGLVERT r  " + "where r.KT_ID=?  " + "and RI_RI_PO_ID=pi.PO_ID(+)  "
				+ "and RI_RO_PO_ID=po.PO_ID(+)";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTokenRingConnectorData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("RI_BESCHR", rs.getString(1));
					if (rs.wasNull()) {
						values.put("RI_BESCHR", "");
					}

					values.put("HRM_MM", rs.getDouble(2));
					values.put("HRZ", rs.getInt(3));

					// The port names come from the outer joins and are NULL when the port is
					// missing, so they are mapped to an empty string.
					values.put("RING_IN", rs.getString(4));
					if (rs.wasNull()) {
						values.put("RING_IN", "");
					}

					values.put("RING_OUT", rs.getString(5));
					if (rs.wasNull()) {
						values.put("RING_OUT", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code ANTENNE}.
	 * <!-- Fetches the data of the class {@code ANTENNE}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getAntennaData(CatalogObject catalogObject) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// AT_BANDWIDTH is read as a string, unlike the other numeric antenna values.
		String sql = "select AT_DESC, AT_TYP, AT_RANGEIN, AT_RANGEOUT, AT_BEAMANGLEH, AT_BEAMANGLEV, AT_GAIN, AT_BANDWIDTH  from ANTENNE where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getAntennaData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("AT_DESC", rs.getString(1));
					if (rs.wasNull()) {
						values.put("AT_DESC", "");
					}

					values.put("AT_TYP", rs.getString(2));
					if (rs.wasNull()) {
						values.put("AT_TYP", "");
					}

					values.put("AT_RANGEIN", rs.getDouble(3));
					values.put("AT_RANGEOUT", rs.getDouble(4));
					values.put("AT_BEAMANGLEH", rs.getDouble(5));
					values.put("AT_BEAMANGLEV", rs.getDouble(6));
					values.put("AT_GAIN", rs.getDouble(7));

					values.put("AT_BANDWIDTH", rs.getString(8));
					if (rs.wasNull()) {
						values.put("AT_BANDWIDTH", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code KABEL}.
	 * <!-- Fetches the data of the class {@code KABEL}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return a map with the data
	 */
	public Map<String, Object> getGeneralCableData(CatalogObject catalogObject) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// MA_ID is the material id that the getLWLData, getKoaxialData, getTwistedPairData,
		// getTelecomCableData and getElectroCableData methods take. A NULL there becomes 0.
		String sql = "select MA_ID, KA_STDBEZ, KA_DM_MM, KA_MANTELMAT, KA_MANTELFAR, KA_MASSE_KGKM, KA_SCHUTZGR, KA_BRANDLAST_KW_M  from KABEL where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getGeneralCableData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("MA_ID", rs.getLong(1));

					values.put("KA_STDBEZ", rs.getString(2));
					if (rs.wasNull()) {
						values.put("KA_STDBEZ", "");
					}

					values.put("KA_DM_MM", rs.getDouble(3));

					values.put("KA_MANTELMAT", rs.getString(4));
					if (rs.wasNull()) {
						values.put("KA_MANTELMAT", "");
					}

					values.put("KA_MANTELFAR", rs.getString(5));
					if (rs.wasNull()) {
						values.put("KA_MANTELFAR", "");
					}

					values.put("KA_MASSE_KGKM", rs.getDouble(6));

					values.put("KA_SCHUTZGR", rs.getString(7));
					if (rs.wasNull()) {
						values.put("KA_SCHUTZGR", "");
					}

					values.put("KA_BRANDLAST_KW_M", rs.getDouble(8));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code LWL}.
	 * <!-- Fetches the data of the class {@code LWL}. -->
	 * 
	 * @param materialId the material's id
	 * @return a map with the data
	 */
	public Map<String, Object> getLWLData(long materialId) throws SQLException {
		// Keyed by material id rather than by catalog object id.
		Map<String, Object> values = new HashMap<>(2);

		// upper() makes LW_BAUART uppercase, so callers can compare it without caring about case.
		String sql = "select LW_DAEMPF_850, LW_DAEMPF_1300, LW_DAEMPF_1550, upper(LW_BAUART) LW_BAUART from LWL where MA_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getLWLData", sql);

		synchronized (ps) {
			ps.setLong(1, materialId);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("LW_DAEMPF_850", rs.getDouble(1));
					values.put("LW_DAEMPF_1300", rs.getDouble(2));
					values.put("LW_DAEMPF_1550", rs.getDouble(3));

					values.put("LW_BAUART", rs.getString(4));
					if (rs.wasNull()) {
						values.put("LW_BAUART", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code KOAX}.
	 * <!-- Fetches the data of the class {@code KOAX}. -->
	 * 
	 * @param materialId the material's id
	 * @return a map with the data
	 */
	public Map<String, Object> getKoaxialData(long materialId) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// Keyed by material id. All four values are doubles, with NULL giving 0.0.
		String sql = "select KO_WWID_OHM, KO_WWID_BEZFR_MHZ, KO_WDAEMPF_DBKM, KO_WDBEZFR_MHZ from KOAX where MA_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getKoaxialData", sql);

		synchronized (ps) {
			ps.setLong(1, materialId);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("KO_WWID_OHM", rs.getDouble(1));
					values.put("KO_WWID_BEZFR_MHZ", rs.getDouble(2));
					values.put("KO_WDAEMPF_DBKM", rs.getDouble(3));
					values.put("KO_WDBEZFR_MHZ", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code TPAIR}.
	 * <!-- Fetches the data of the class {@code TPAIR}. -->
	 * 
	 * @param materialId the material's id
	 * @return a map with the data
	 */
	public Map<String, Object> getTwistedPairData(long materialId) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// Keyed by material id. The first eight values are doubles and the last three are strings
		// that are never null.
		String sql = "select TP_QUER_MM2, TP_QUER_AWG, TP_WWID_OHM, TP_WWIDBEZFR_MHZ, TP_WDAEMPF_DBKM, TP_WDBEZFR_MHZ, TP_NEXT_DB, TP_NEXTBEZFR_MHZ, TP_CATEGORY, TP_LEVEL, TP_TYP from TPAIR where MA_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTwistedPairData", sql);

		synchronized (ps) {
			ps.setLong(1, materialId);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("TP_QUER_MM2", rs.getDouble(1));
					// The AWG cross-section is read as a double like the mm² value.
					values.put("TP_QUER_AWG", rs.getDouble(2));

					values.put("TP_WWID_OHM", rs.getDouble(3));
					values.put("TP_WWIDBEZFR_MHZ", rs.getDouble(4));

					values.put("TP_WDAEMPF_DBKM", rs.getDouble(5));
					values.put("TP_WDBEZFR_MHZ", rs.getDouble(6));

					values.put("TP_NEXT_DB", rs.getDouble(7));
					values.put("TP_NEXTBEZFR_MHZ", rs.getDouble(8));

					values.put("TP_CATEGORY", rs.getString(9));
					if (rs.wasNull()) {
						values.put("TP_CATEGORY", "");
					}

					values.put("TP_LEVEL", rs.getString(10));
					if (rs.wasNull()) {
						values.put("TP_LEVEL", "");
					}

					values.put("TP_TYP", rs.getString(11));
					if (rs.wasNull()) {
						values.put("TP_TYP", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code FERNMELDE}.
	 * <!-- Fetches the data of the class {@code FERNMELDE}. -->
	 * 
	 * @param materialId the material's id
	 * @return a map with the data
	 */
	public Map<String, Object> getTelecomCableData(long materialId) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// Keyed by material id. Both cross-sections are doubles.
		String sql = "select FM_QUER_MM2, FM_QUER_AWG from FERNMELDE where MA_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getTelecomCableData", sql);

		synchronized (ps) {
			ps.setLong(1, materialId);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("FM_QUER_MM2", rs.getDouble(1));
					values.put("FM_QUER_AWG", rs.getDouble(2));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code ELEKTROKAB}.
	 * <!-- Fetches the data of the class {@code ELEKTROKAB}. -->
	 * 
	 * @param materialId the material's id
	 * @return the values
	 */
	public Map<String, Object> getElectroCableData(long materialId) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// All four lookups are outer joins in the (+) notation. A cable without a norm, marking,
		// test rule or special feature still yields a row, with those names NULL.
		String sql = "select EK_BIEGE_R, EK_CU_KGKM, EK_SCHIRM, " + "  EK_SCHIRM_MM2, EK_INTERN, EK_HALOGEN, "
				+ "  EK_MAX_CEL, EK_MIN_CEL, EK_U, EK_VERLEGUNG, "
				+ "  EK_UMGEBUNG, EK_STROM, " + "  NORM_NAME, KEN_NAME, PV_NAME, BIA_NAME  "
				+ "from EBESONDERHEIT b, PRUEFVORSCHRIFT p, EKENNZEICHNUNG k, NORM n, ELEKTROKAB e  "
				+ "where e.MA_ID=? " + "and e.NORM_ID=n.NORM_ID(+)  "
				+ "and e.KEN_ID=k.KEN_ID(+) " + "and e.PV_ID=p.PV_ID(+)  "
				+ "and e.BIA_ID=b.BIA_ID(+)";

		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getElectroCableData", sql);

		synchronized (ps) {
			ps.setLong(1, materialId);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("EK_BIEGE_R", rs.getDouble(1));
					values.put("EK_CU_KGKM", rs.getDouble(2));

					values.put("EK_SCHIRM", rs.getString(3));
					if (rs.wasNull()) {
						values.put("EK_SCHIRM", "");
					}

					values.put("EK_SCHIRM_MM2", rs.getDouble(4));

					values.put("EK_INTERN", rs.getString(5));
					if (rs.wasNull()) {
						values.put("EK_INTERN", "");
					}

					values.put("EK_HALOGEN", rs.getString(6));
					if (rs.wasNull()) {
						values.put("EK_HALOGEN", "");
					}

					values.put("EK_MAX_CEL", rs.getDouble(7));
					values.put("EK_MIN_CEL", rs.getDouble(8));

					values.put("EK_U", rs.getString(9));
					if (rs.wasNull()) {
						values.put("EK_U", "");
					}

					values.put("EK_VERLEGUNG", rs.getString(10));
					if (rs.wasNull()) {
						values.put("EK_VERLEGUNG", "");
					}

					values.put("EK_UMGEBUNG", rs.getString(11));
					if (rs.wasNull()) {
						values.put("EK_UMGEBUNG", "");
					}

					values.put("EK_STROM", rs.getDouble(12));

					// The joined names are NULL when the reference is missing, so they are mapped
					// to an empty string.
					values.put("NORM_NAME", rs.getString(13));
					if (rs.wasNull()) {
						values.put("NORM_NAME", "");
					}

					values.put("KEN_NAME", rs.getString(14));
					if (rs.wasNull()) {
						values.put("KEN_NAME", "");
					}

					values.put("PV_NAME", rs.getString(15));
					if (rs.wasNull()) {
						values.put("PV_NAME", "");
					}

					values.put("BIA_NAME", rs.getString(16));
					if (rs.wasNull()) {
						values.put("BIA_NAME", "");
					}
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code LAUTSPRECHER}.
	 * <!-- Fetches the data of the class {@code LAUTSPRECHER}. -->
	 * 
	 * @param catalogObject the loudspeaker object
	 * @return the values
	 */
	public Map<String, Object> getSpeakerData(CatalogObject catalogObject) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// All four values are doubles. The map is empty when no LAUTSPRECHER row exists.
		String sql = "select NENNLEISTUNG, IMPEDANZ, SCHALLDRUCK11, SCHALLDRUCKM1 from LAUTSPRECHER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getSpeakerData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("NENNLEISTUNG", rs.getDouble(1));
					values.put("IMPEDANZ", rs.getDouble(2));
					values.put("SCHALLDRUCK11", rs.getDouble(3));
					values.put("SCHALLDRUCKM1", rs.getDouble(4));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code KAMERA}.
	 * <!-- Fetches the data of the class {@code KAMERA}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the values
	 */
	public Map<String, Object> getCameraData(CatalogObject catalogObject) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// The pixel counts are integers. Every other camera value is a double.
		String sql = "select ALPHA_MIN, ALPHA_MAX, BRENNW_VON, BRENNW_BIS, CHIP_X, CHIP_Y,    "
				+ "PIXEL_X, PIXEL_Y, ANZ_PIXEL_X, ANZ_PIXEL_Y, PAN_VON, PAN_BIS, TILT_VON, TILT_BIS from KAMERA where kt_id = ?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getCameraData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("ALPHA_MIN", rs.getDouble(1));
					values.put("ALPHA_MAX", rs.getDouble(2));
					values.put("BRENNW_VON", rs.getDouble(3));
					values.put("BRENNW_BIS", rs.getDouble(4));
					values.put("CHIP_X", rs.getDouble(5));
					values.put("CHIP_Y", rs.getDouble(6));
					values.put("PIXEL_X", rs.getDouble(7));
					values.put("PIXEL_Y", rs.getDouble(8));
					values.put("ANZ_PIXEL_X", rs.getInt(9));
					values.put("ANZ_PIXEL_Y", rs.getInt(10));
					values.put("PAN_VON", rs.getDouble(11));
					values.put("PAN_BIS", rs.getDouble(12));
					values.put("TILT_VON", rs.getDouble(13));
					values.put("TILT_BIS", rs.getDouble(14));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code BEMELDER}.
	 * <!-- Fetches the data of the class {@code BEMELDER}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the values
	 */
	public Map<String, Object> getMotionDetectorData(CatalogObject catalogObject) throws SQLException {
		Map<String, Object> values = new HashMap<>(2);

		// All five values are doubles, with NULL giving 0.0.
		String sql = "select MHOEHE, EBEREICH_F, EBEREICH_Q, EBEREICH_W_MAX, EBEREICH_W_MIN from BEMELDER where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getMotionDetectorData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("MHOEHE", rs.getDouble(1));
					values.put("EBEREICH_F", rs.getDouble(2));
					values.put("EBEREICH_Q", rs.getDouble(3));
					values.put("EBEREICH_W_MAX", rs.getDouble(4));
					values.put("EBEREICH_W_MIN", rs.getDouble(5));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code SENSOR}.
	 * <!-- Fetches the data of the class {@code SENSOR}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @param sensorId      the sensor ID
	 * @return the values
	 */
	public Map<String, Object> getSensorData(CatalogObject catalogObject, Integer sensorId) throws SQLException {
		// A sensor is identified by the catalog object id and the sensor id together.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select SE_NAME, SE_UNITTYPE, SE_UNIT, SE_THRESHOLD_ALERT_MIN, SE_THRESHOLD_ALERT_MAX from SENSOR where KT_ID=? and SE_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getSensorData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());
			// The Integer is unboxed and widened to long. A null sensorId throws a
			// NullPointerException before the query runs.
			ps.setLong(2, sensorId.intValue());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("SE_NAME", rs.getString(1));
					if (rs.wasNull()) {
						values.put("SE_NAME", "");
					}
					// Unit type and unit are integer codes. A NULL there becomes 0.
					values.put("SE_UNITTYPE", rs.getInt(2));
					values.put("SE_UNIT", rs.getInt(3));
					values.put("SE_THRESHOLD_ALERT_MIN", rs.getDouble(4));
					values.put("SE_THRESHOLD_ALERT_MAX", rs.getDouble(5));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code SENSOR}.
	 * <!-- Fetches the data of the class {@code SENSOR}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the values
	 */
	public List<Integer> getSensorIds(CatalogObject catalogObject) throws SQLException {
		// Returns every sensor id of the object in database order. The list is empty when there
		// are none.
		List<Integer> values = new ArrayList<>(2);

		String sql = "select SE_ID from SENSOR where KT_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getSensorIds", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(Integer.valueOf(rs.getInt(1)));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code SENSOR_CHANNEL}.
	 * <!-- Fetches the data of the class {@code SENSOR_CHANNEL}. -->
	 * 
	 * @param sensorId the id of the sensor
	 * @return the number of channels
	 */
	public Integer getCountChannels(Integer sensorId) throws SQLException {
		// Stays 0 if nothing is read. count(*) returns one row, so the value normally comes from
		// the query.
		Integer count = 0;

		String sql = "select count(*) from SENSOR_CHANNEL where SE_ID=?";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getCountChannels", sql);

		synchronized (ps) {
			// A null sensorId throws a NullPointerException here.
			ps.setLong(1, sensorId.intValue());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					count = rs.getInt(1);
				}
			}
		}

		return count;
	}

	/**
	 * Fetches the data of the class {@code KT_RATIO}.
	 * <!-- Fetches the data of the class {@code KT_RATIO}. -->
	 * 
	 * @param catalogObject the catalog object
	 * @return the x and y ratios
	 */
	public Map<String, Object> getSpeakerKtRatioData(CatalogObject catalogObject) throws SQLException {
		// Both ratios are integers. The map is empty when no KT_RATIO row exists.
		Map<String, Object> values = new HashMap<>(2);

		String sql = "select RATIO_X, RATIO_Y from KT_RATIO where KT_ID=? ";
		PreparedStatement ps = getDatabase().getPreparedStatement(CatalogAdditionalDataMethods.class + ".getSpeakerKtRatioData", sql);

		synchronized (ps) {
			ps.setLong(1, catalogObject.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					values.put("RATIO_X", rs.getInt(1));
					values.put("RATIO_Y", rs.getInt(2));
				}
			}
		}

		return values;
	}

	/**
	 * Fetches the data of the class {@code ANTENNE}.
	 * <!-- Fetches the data of the class {@code ANTENNE}. -->
	 * 
	 * @param antenne the antenna
	 */
	public void setAntenneData(Antenne antenne) throws SQLException {
		// Fills the antenna in place. Without a matching row, it is left unchanged.
		IfcaDatabase db = getDatabase();
		String sql = "select AT_DESC, AT_TYP, AT_RANGEIN, AT_RANGEOUT, "
				+ "      AT_BEAMANGLEH, AT_BEAMANGLEV, AT_GAIN, AT_BANDWIDTH "
				+ "from INFOCABLE.ANTENNE a where KT_ID=?";

		PreparedStatement ps = db.getPreparedStatement(CatalogAdditionalDataMethods.class + "#getWlanAntennas", sql);

		synchronized (ps) {
			ps.setLong(1, antenne.getId());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// Unlike the map-based methods, there is no wasNull check here, so NULL string
					// columns are passed on as null and NULL numbers as 0.0.
					antenne.setAtDesc(rs.getString(1));
					antenne.setAtTyp(rs.getString(2));
					antenne.setAtRangein(rs.getDouble(3));
					antenne.setAtRangeout(rs.getDouble(4));
					antenne.setAtBeamangleh(rs.getDouble(5));
					antenne.setAtBeamanglev(rs.getDouble(6));
					antenne.setAtGain(rs.getDouble(7));
					antenne.setAtBandwidth(rs.getString(8));
				}
			}
		}
	}
}
