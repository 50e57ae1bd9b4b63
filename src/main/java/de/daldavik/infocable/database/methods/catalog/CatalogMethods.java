package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.catalog.Use;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.records.SgArt;
import de.daldavik.infocable.model.records.UseType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CatalogMethods extends IfcaDatabaseMethods {


	public static CatalogMethods getInstance(Database database) {

		// Reuses the instance registered for this database, otherwise creates and registers one;
		// the cast relies on addDatabaseMethods returning the added instance.
		return Optional.ofNullable(database.getDatabaseMethods(CatalogMethods.class))
			.orElseGet(() -> database.addDatabaseMethods(new CatalogMethods(database)));
	}


	private CatalogMethods(Database database) {

		super(database);
	}

	/**
	 * Diese Methode dient der Bindung an SIGNALWEGTYP.
	 *
	 * @param sgId SG_ID des Signalwegtyps
	 * @return den mit SG_ID registrierten Signalwegtyp (Zeile
	 * in SIGNALWEGTYP) oder null, wenn es diesen nicht gibt
	 * @throws SQLException
	 */
	public SignalPathType getSignalPathType(long sgId)
			throws SQLException {


		IfcaDatabase ifcadb = getDatabase();
		CatalogFactory factory = CatalogFactory.getFactory(ifcadb, CatalogFactory.class);
		// Signal path types are cached in the factory; a missing id is not cached and returns
		// null.
		SignalPathType type = factory.getSignalPathType(sgId);

		if (type == null) {
			String sql = "select SG_ID, SG_NAME, SG_BESCHR, SG_ART from INFOCABLE.SIGNALWEGTYP where ?=SG_ID";
			PreparedStatement ps = ifcadb.getPreparedStatement("CatalogMethods.getSignalPathType", sql);
			// The named statement is shared, so binding and execution are locked on it.
			synchronized (ps) {
				ps.setLong(1, sgId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						type = new SignalPathType(rs.getLong(1), rs.getString(2), rs.getString(3),
								SgArt.getSgArt(rs.getString(4)));
						factory.putSignalPathType(type);
					}
				}
			}
		}

		return type;
	}

	/**
	 * Diese Methode sucht bei Kanalobjekten den Wert der Spalte
	 * KN_IHOE_MM*KN_IBREI_MM der Katalogzeile catalogObject
	 * und bei Rohren den Wert der Spalte
	 * (acos(0) / 2) * RO_IDM_MM * RO_IDM_MM.
	 *
	 * @param catalogObject Kanal- oder Rohr-Objekt
	 * @return Double.MAX_VALUE, wenn der Querschnitt nicht bestimmt werden konnte
	 * @throws SQLException
	 */
	public double innen(CatalogObject catalogObject)
			throws SQLException {

		return getPathWayArea(catalogObject.getId(), catalogObject.getStructure().getName(), true);
	}


	/**
	 * Diese Methode sucht bei Kanalobjekten den Wert der Spalte
	 * KN_AHOE_MM*KN_ABREI_MM der Katalogzeile <i>catalogObject</i>
	 * und bei Rohren den Wert der Spalte
	 * (acos(0) / 2) * RO_ADM_MM * RO_ADM_MM.
	 *
	 * @param catalogObject Katalogkanal
	 * @return Double.MAX_VALUE, wenn der Querschnitt nicht bestimmt werden konnte
	 * @throws SQLException
	 */
	public double aussen(CatalogObject catalogObject)
			throws SQLException {

		return getPathWayArea(catalogObject.getId(), catalogObject.getStructure().getName(), false);
	}

	/**
	 * Diese Methode liefert den Querschnitt (in mm^2) eines KANAL-, ROHR- bzw. DOPPELBODEN-Elements.
	 *
	 * @param ktId      KT_ID des Katalogobjekts
	 * @param type      KANAL, ROHR oder DOPPELBODEN (DOPPELBODEN hat keine Außendimension!)
	 * @param inside    true für innen und false für außen
	 * @return Double.MAX_VALUE bei unbekanntem Typ oder fehlender Katalogzeile
	 * @throws SQLException
	 */
	public double getPathWayArea(long ktId, String type, boolean inside)
			throws SQLException {

		IfcaDatabase ifcadb = getDatabase();
		CatalogFactory factory = CatalogFactory.getFactory(ifcadb, CatalogFactory.class);
		// Cached areas are kept separately for the inner and outer variant of the same catalog id.
		Double area = factory.getLineArea(ktId, inside);

		if (area == null) {
			// MAX_VALUE is the result for an unknown type or a missing row, so such a pathway
			// never appears too small.
			area = Double.MAX_VALUE;
			String sql = null;

			switch (type) {
				case "KANAL":
					if (inside) {
						sql = "select round(nvl(KN_IHOE_MM, 0) * nvl(KN_IBREI_MM, 0), 2) " +
								"from KANAL where KT_ID=%d";
					} else {
						sql = "select round(nvl(KN_AHOE_MM, 0) * nvl(KN_ABREI_MM, 0), 2) " +
								"from KANAL where KT_ID=%d";
					}
					break;

				case "ROHR":
					if (inside) {
						// acos(0)/2 equals pi/4, so the diameter term gives a circle area: a
						// diameter of 20 yields about 314.16.
						sql = "select round((acos(0)/2) * nvl(RO_IDM_MM, 0) * " +
								"nvl(RO_IDM_MM, 0), 2) from ROHR where KT_ID=%d";
					} else {
						sql = "select round((acos(0)/2) * nvl(RO_ADM_MM, 0) * " +
								"nvl(RO_ADM_MM, 0), 2) from ROHR where KT_ID=%d";
					}
					break;

				case "DOPPELBODEN":
					// DOPPELBODEN ignores the inside flag, so inner and outer area are the same
					// value.
					sql = "select round(nvl(DO_HOE_MM, 0) * nvl(DO_BREI_MM, 0), 2) from " +
							"DOPPELBODEN where KT_ID=%d";
					break;

				default: break;
			}

			if (sql != null) {
				// The id is a long formatted with %d, so only digits are inserted into the SQL.
				sql = String.format(sql, ktId);

				try (Statement s = ifcadb.createStatement();
					 ResultSet rs = s.executeQuery(sql)) {
					if (rs.next()) {
						area = rs.getDouble(1);
						// Only a found row is cached; unknown types and missing rows are
						// recomputed on every call.
						factory.putPathWayArea(ktId, inside, area);
					}
				}
			}
		}

		return area;
	}


	/**
	 * Diese Methode liefert die Nutzungen aus NUTZUNG, sortiert nach Beschreibung.
	 *
	 * @param useTypes Nutzungstypen, auf die eingeschränkt wird (keine Angabe: alle)
	 * @return die gefundenen Nutzungen
	 * @throws SQLException
	 */
	public Collection<Use> getUsage(UseType... useTypes) throws SQLException {

		Collection<Use> uses = new ArrayList<>(2);
		IfcaDatabase db = getDatabase();

		String sql = "select NZ_ID, NZ_BESCHR, NZ_TYP from INFOCABLE.NUTZUNG";

		if (useTypes.length > 0) {
			// The symbols are quoted and joined through List.toString with its brackets stripped,
			// so two types give 'A', 'B'.
			sql += String.format(" where NZ_TYP in (%s)",
					Stream.of(useTypes).map(t -> "'" + t.getSymbol() + "'")
							.collect(Collectors.toList())
							.toString().replaceAll("\\[|\\]", ""));
		}

		// Orders by the second column, the description.
		sql += " order by 2";

		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			if (rs.next()) {

				CatalogFactory factory = CatalogFactory.getFactory(db, CatalogFactory.class);

				do {
					uses.add(factory.createUse(rs.getLong(1), rs.getString(2), UseType.getUseType(rs.getString(3))));
				} while(rs.next());

			}

		}

		return uses;
	}

}
