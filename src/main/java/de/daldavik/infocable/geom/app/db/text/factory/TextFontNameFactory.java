/*
 * Process-wide singleton that translates DGN font names to Java font names. It loads the mapping
 * lazily from the current database and forgets it when that database disconnects. Names that are
 * not mapped fall back to DXFFontFactory. A static helper scales a DGN weight of 0..31 onto the
 * Java font weight range.
 */
package de.daldavik.infocable.geom.app.db.text.factory;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.dxf.core.factory.DXFFontFactory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.db.text.TextFontMethods;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
* singleton
*
*/
public class TextFontNameFactory implements IfcaDatabaseCompound {

  private IfcaDatabase ifcaDatabase;
  private Map<String, String> dgnJavaFontNameMap;
  private DatabaseListener databaseListener;

  private TextFontNameFactory() {

  }

  public static TextFontNameFactory getInstance() {
    return TextFontNameFactoryHolder.INSTANCE;
  }

  /**
   * Holder idiom: the instance is created on the first getInstance call, and class initialization
   * makes that thread-safe.
   */
  private static class TextFontNameFactoryHolder {
    private static final TextFontNameFactory INSTANCE = new TextFontNameFactory();
  }

  @Override
  public IfcaDatabase getDatabase() {
    return ifcaDatabase;
  }

  @Override
  public void setDatabase(IfcaDatabase database) {
    // Setting the same database is a no-op. Otherwise the listener moves from the old database to
    // the new one, so only the current database's disconnect clears the map.
    if (!Objects.equals(getDatabase(), database)) {
      Optional.ofNullable(ifcaDatabase).ifPresent(db -> db.removeDatabaseListener(getDatabaseListener()));
      ifcaDatabase = database;
      Optional.ofNullable(ifcaDatabase).ifPresent(db -> db.addDatabaseListener(getDatabaseListener()));
    }
  }

  /**
   * One listener instance is reused, so the remove call finds the same object that add registered.
   */
  private DatabaseListener getDatabaseListener() {
    if (Objects.isNull(databaseListener)) {
      databaseListener = new DatabaseListener() {
        @Override
        public void databaseDisconnected(Database database) {
          // Dropping the map makes the next lookup reload it from the database.
          dgnJavaFontNameMap = null;
        }
      };
    }
    return databaseListener;
  }

  /* *************************************************************************
   *
   * mapping
   *
   */
  public String getJavaFontName(String dgnFontName) {
    // When there is no map, no entry for the name, or an entry with a null value, the result comes
    // from DXFFontFactory. Because orElse is used, determineFontName runs on every call.
    return Optional.ofNullable(getDxfJavaFontNameMap())
            .map(textNameMap -> textNameMap.get(dgnFontName)).orElse(DXFFontFactory.determineFontName(dgnFontName));
  }

  private Map<String, String> getDxfJavaFontNameMap() {
    // Without a database this returns null. After an SQL error the field stays null, so the load
    // is retried on the next call.
    if (Objects.isNull(dgnJavaFontNameMap) && Objects.nonNull(getDatabase())) {
      try {
        TextFontMethods textFontMethods = TextFontMethods.getInstance(getDatabase());
        dgnJavaFontNameMap = textFontMethods.getDgnJavaFontNameMap();
      } catch (SQLException ex) {
        Logger.getLogger(TextFontNameFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      }
    }
    return dgnJavaFontNameMap;
  }

  /* *************************************************************************
   *
   * system schrift-weight
   * dgn-schriftstaerke (0..31) auf java-weight abbilden
   *
   */
  @SuppressWarnings("unchecked")
  public static Font setJavaFontWeight(Font font, float fontWeight) {
    // Fonts that do not support WEIGHT are returned unchanged.
    if (Arrays.stream(font.getAvailableAttributes()).anyMatch(attribute -> attribute == TextAttribute.WEIGHT)) {
      Map<TextAttribute, ?> textAttributes = font.getAttributes();
      // A weight of zero or less maps to WEIGHT_EXTRA_LIGHT.
      if (fontWeight <= 0) {
        ((Map<TextAttribute, Object>) textAttributes).put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_EXTRA_LIGHT);
      } else {
        // Linear scale with 31 at WEIGHT_ULTRABOLD (2.75f): 15.5 gives 1.375, 1 gives about 0.089,
        // and values above 31 are capped at 2.75.
        float weight = (fontWeight / 31f) * TextAttribute.WEIGHT_ULTRABOLD;
        ((Map<TextAttribute, Object>) textAttributes).put(TextAttribute.WEIGHT, Math.min(weight, TextAttribute.WEIGHT_ULTRABOLD));
      }
      return font.deriveFont(textAttributes);
    }
    return font;
  }

}
