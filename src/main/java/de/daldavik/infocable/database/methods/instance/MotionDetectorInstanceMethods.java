/*
 * Fills a motion detector's list of swivel angles from the catalog. addAngels joins
 * BEMELDER_SCHWENK with the value labels of the 'INSTALLATIONSART' attribute for the detector's
 * catalog object. It picks the label columns by the default locale's language, turns each row into
 * a MoDeAngle and sorts the list afterwards.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.instance.security.MoDeAngle;
import de.daldavik.infocable.model.instance.security.MotionDetector;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Locale;
import java.util.Optional;

public class MotionDetectorInstanceMethods extends IfcaDatabaseMethods {
	private MotionDetectorInstanceMethods(Database database) {
		super(database);
	}

	public static MotionDetectorInstanceMethods getInstance(Database database) {
		return Optional.ofNullable(database
				.getDatabaseMethods(MotionDetectorInstanceMethods.class))
				.orElseGet(() -> database
						.addDatabaseMethods(new MotionDetectorInstanceMethods(database)));
	}

	public void addAngels(MotionDetector motionDetector) throws SQLException {
		IfcaDatabase db = getDatabase();
		String lang = Locale.getDefault().getLanguage();
		// %1$s is filled twice with the same language code, so the title and name always come from
		// one language.
		String sql = "select w.WERT_ID, ATTRIBUT_%1$s TITLE, WERT_%1$s NAME, WERT,"
				+ " BES_HVON, BES_HBIS, BES_VVON, BES_VBIS"
				+ " from INFOCABLE.WERTATTRIBUTLABEL w,"
				+ " BEMELDER_SCHWENK bs where bs.KT_ID=? and bs.KT_ID=w.KT_ID and bs.WERT_ID=w.WERT_ID"
				+ " and w.NAME= 'INSTALLATIONSART'";
		// For a default locale of "de" this selects ATTRIBUT_DE and WERT_DE.
		sql = String.format(sql, lang.toUpperCase());
		PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + "#addAngels", sql);
		synchronized (ps) {
			// Binds KT_ID to the catalog object's id, not to the instance itself.
			ps.setLong(1, motionDetector.getCatalogObject().getId());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					long wert_id = rs.getLong(1);
					String title = rs.getString(2);
					String name = rs.getString(3);
					String wert = rs.getString(4);
					// getDouble yields 0 for SQL NULL, and the wasNull checks keep every missing
					// bound at 0.
					Double kt_schwenk_hmin = rs.getDouble(5);
					if (rs.wasNull())
						kt_schwenk_hmin = 0d;
					Double kt_schwenk_hmax = rs.getDouble(6);
					if (rs.wasNull())
						kt_schwenk_hmax = 0d;
					Double kt_schwenk_vmin = rs.getDouble(7);
					if (rs.wasNull())
						kt_schwenk_vmin = 0d;
					Double kt_schwenk_vmax = rs.getDouble(8);
					if (rs.wasNull())
						kt_schwenk_vmax = 0d;
					MoDeAngle angle = new MoDeAngle(wert_id, name, wert, title, kt_schwenk_hmin, kt_schwenk_hmax,
							kt_schwenk_vmin, kt_schwenk_vmax);
					// Rows are appended without clearing the list, so calling addAngels twice adds
					// each angle twice.
					motionDetector.getSchwenkList().add(angle);
				}
				// Sorting runs once after all rows are added, using MoDeAngle's natural order over
				// the whole list, including entries that were already there.
				Collections.sort(motionDetector.getSchwenkList());
			}
		}
	}

}
