/*
 * Loads the installation types (Installationsart) that apply to a speaker's catalog object and
 * adds them to the speaker. getInstance reuses the object registered on the Database, and
 * addInstallationArt builds language-specific SQL whose column names depend on the JVM's default
 * locale.
 */
package de.daldavik.infocable.database.methods.instance;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.instance.security.Installationsart;
import de.daldavik.infocable.model.instance.security.Speaker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Optional;

public class SpeakerInstanceMethods extends IfcaDatabaseMethods {

    private SpeakerInstanceMethods(Database database) {
        super(database);
    }

    public static SpeakerInstanceMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(SpeakerInstanceMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new SpeakerInstanceMethods(database)));
    }

    /**
     * add to the speaker all installation types available for its catalog object
     */
    public void addInstallationArt(Speaker speaker) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The default locale's language chooses the label columns; for example, "de" becomes
        // ATTRIBUT_DE and WERT_DE in the query.
        String lang = Locale.getDefault().getLanguage();
        String sql = "select WERT_ID, ATTRIBUT_%1$s TITLE, WERT_%1$s NAME, WERT from INFOCABLE.WERTATTRIBUTLABEL w where KT_ID=? and NAME = 'INSTALLATIONSART'";
        sql = String.format(sql, lang.toUpperCase());
        // The language is part of the cache key because each language produces different SQL text,
        // so each needs its own prepared statement.
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getName()+"#addInstallationsArt."+lang,
                sql);
        synchronized (ps) {
            ps.setLong(1, speaker.getCatalogObject().getId());
            try(ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    // Arguments are WERT_ID, the localized value name, the raw WERT and the
                    // localized attribute title, in that order.
                    Installationsart installationsart = new Installationsart(rs.getLong(1), rs.getString(3),
                            rs.getString(4), rs.getString(2));
                    // Entries are appended to the existing list, so calling this twice for the
                    // same speaker adds every installation type again.
                    speaker.getInstallationsarts().add(installationsart);
                }
            }
        }
    }

}
