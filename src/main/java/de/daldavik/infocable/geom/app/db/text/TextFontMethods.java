/*
 * Reads from the database the table that maps DGN font names to Java font names. One instance is
 * registered per database and reused.
 */
package de.daldavik.infocable.geom.app.db.text;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TextFontMethods extends IfcaDatabaseMethods {

  public TextFontMethods(IfcaDatabase database) {
    super(database);
  }

  /**
   * Looks up the instance registered on this database, and on first use creates one and registers
   * it.
   */
  public static TextFontMethods getInstance(IfcaDatabase database) {
    TextFontMethods textFontMethods = database.getDatabaseMethods(TextFontMethods.class);
    if (Objects.isNull(textFontMethods)) {
      textFontMethods = new TextFontMethods(database);
      database.addDatabaseMethods(textFontMethods);
    }
    return textFontMethods;
  }

  /* *************************************************************************
   *
   * font
   * dgn-schriftart -> java-schriftart
   */
  public Map<String, String> getDgnJavaFontNameMap() throws SQLException {
    // Each row maps column 1 to column 2. If a key repeats, the later row wins, and an empty table
    // gives an empty map.
    Map<String, String> fontNameMap = new HashMap<>(2);
    IfcaDatabase db = getDatabase();
    String sql = "select STY_SCHRIFTART, STY_SCHRIFTART_JAVA from TEXT_REGEL_TEXTSTYLE_FONT";
    // Try-with-resources closes the result set and the statement even if the query fails, and the
    // SQLException then propagates to the caller.
    try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        fontNameMap.put(rs.getString(1), rs.getString(2));
      }
    }
    return fontNameMap;
  }
}
