/*
 * Reads text rules from INFOCABLE.TEXT_REGEL and turns them into TextRegel objects. getTextRegel
 * checks the CatalogFactory cache first, queries only on a miss and caches what it loads.
 * selectTextRegeln always queries and does not call putTextRegel itself. Both paths pass each row
 * through createTextRegelFromResultSet, which reads columns by position, and then createTextRegel,
 * which decodes the stored codes and pulls in valid structures and rule attributes from their
 * helper classes.
 */
package de.daldavik.infocable.database.methods.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.geom.j2d.model.node.text.util.TextElementUtil;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.text.IntervalNamingType;
import de.daldavik.infocable.model.text.Regel;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TextRegelMethods extends IfcaDatabaseMethods {

  private TextRegelMethods(Database database) {
    super(database);
  }

  public static TextRegelMethods getInstance(Database db) {
    TextRegelMethods textRegelMethods = db.getDatabaseMethods(TextRegelMethods.class);
    if (Objects.isNull(textRegelMethods)) {
      textRegelMethods = new TextRegelMethods(db);
      db.addDatabaseMethods(textRegelMethods);
    }
    return textRegelMethods;
  }

  // Regel-Instanz mit gegebener ID
  public TextRegel getTextRegel(final long regId) throws SQLException {
    final IfcaDatabase db = getDatabase();
    final CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
    // A cache hit returns immediately without touching the database; on a miss the query below
    // runs, and if no row matches, the method returns null.
    TextRegel textRegel = catalogFactory.getTextRegel(regId);

    if (Objects.isNull(textRegel)) {
      final String sql = "select REG_ID, REG_NAME, REG_BASISPKT, REG_DX, REG_DY, REG_ANGLE, REG_ERZWING, REG_SONDER, REG_OBJ, REG_DESC, REG_SONDER_ATT"
          + " from INFOCABLE.TEXT_REGEL"
          + " where REG_ID = ?";

      final PreparedStatement ps = db.getPreparedStatement(TextRegelMethods.class + ".getTextRegel", db.prepareSql(sql));

      synchronized (ps) {
        ps.setLong(1, regId);

        try (final ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            // Each row read is put into the catalog, so a second call with the same id is served
            // from the cache.
            textRegel = createTextRegelFromResultSet(rs);

            catalogFactory.putTextRegel(textRegel);
          }
        }
      }
    }

    return textRegel;
  }

  public List<Regel> selectTextRegeln() throws SQLException {
    final List<Regel> regeln = new ArrayList<>(2);
    // Rules that have any attribute whose value begins with the four characters '181 ' are left
    // out; the rest come back sorted by name.
    final String sql = "select REG_ID, REG_NAME, REG_BASISPKT, REG_DX, REG_DY, REG_ANGLE, REG_ERZWING, REG_SONDER, REG_OBJ, REG_DESC, REG_SONDER_ATT"
        + " from INFOCABLE.TEXT_REGEL r"
        + " where not exists ("
        + "select null from INFOCABLE.TEXT_REGEL_ATTRIB a"
        + " where r.REG_ID=a.REG_ID and SUBSTR(ATT_WERT, 1, 4)='181 ')"
        + "ORDER BY REG_NAME";

    final IfcaDatabase db = getDatabase();
    final PreparedStatement ps = db.getPreparedStatement(TextRegelMethods.class + ".getLabelingRules", db.prepareSql(sql));

    synchronized (ps) {
      try (final ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          regeln.add(createTextRegelFromResultSet(rs));
        }
      }
    }

    return regeln;
  }

  /**
   * The columns are read by position, so the select lists in both queries must keep this order.
   * REG_DESC is column 10 and REG_SONDER_ATT is column 11, which differs from the column order of
   * the insert in AddTextRegelMethods.
   */
  private TextRegel createTextRegelFromResultSet(final ResultSet rs) throws SQLException {
    final long id = rs.getLong(1);
    final String name = rs.getString(2);
    final int basePoint = rs.getInt(3);
    final double transX = rs.getDouble(4);
    final double transY = rs.getDouble(5);
    final double angle = rs.getDouble(6);
    final String enforcePlacement = rs.getString(7);
    final int regSonder = rs.getInt(8);
    final int isPortLabel = rs.getInt(9);
    final String description = rs.getString(10);
    final int nameEveryNth = rs.getInt(11);

    return createTextRegel(id, name, basePoint, transX, transY, angle, enforcePlacement, regSonder, isPortLabel, description, nameEveryNth);
  }

  /**
   * databaseConstant is the REG_OBJ value, and regSonder is the REG_SONDER code that selects the
   * interval naming settings below.
   */
  protected TextRegel createTextRegel(final long id, final String name, final int basePoint, final double transX,
      final double transY, final double angle, final String enforcePlacement, final int regSonder, final int databaseConstant, final String description,
      final int nameEveryNth)
      throws SQLException {

    final TextRegelStructureMethods ruleStructureMethods = TextRegelStructureMethods.getInstance(getDatabase());
    final RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(getDatabase());
    final CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(), CatalogFactory.class);

    // The instance comes from the catalog factory, which supplies the object that the fields below
    // are filled in on.
    final TextRegel textRule = catalogFactory.createTextRegel(id, name);

    // A NULL REG_DESC becomes an empty string, so callers never see a null description.
    textRule.setDescription(description == null ? "" : description);
    textRule.setBasePoint(TextElementUtil.getBasePoint(basePoint));
    textRule.setTranslateX(transX);
    textRule.setTranslateY(transY);
    textRule.setAngle(angle);
    // Only exactly "j" enables forced placement; "n", NULL or any other value gives false.
    textRule.setEnforcePlacement(Objects.equals(enforcePlacement, "j"));
    textRule.setTextRegelType(TextRegelType.getTextRegelType(databaseConstant));

    // REG_SONDER auswerten
    switch (regSonder) {
      // Alle Elemente beschriften
      case 10:
        // Code 10 labels every element: the interval is 1 and labelling starts at element 1,
        // whatever REG_SONDER_ATT holds.
        textRule.setIntervalNamingType(IntervalNamingType.ALL);
        textRule.setNameEveryNth(1);
        textRule.setFirstNamedElement(1);
        textRule.setInheritAngle(false);
        break;

      // Jedes x. Element beschriften
      case 11:
        // Code 11 uses the stored interval but always starts at element 1; with REG_SONDER_ATT =
        // 3, the interval is 3 and the first named element is 1.
        textRule.setIntervalNamingType(IntervalNamingType.INTERVAL);
        textRule.setNameEveryNth(nameEveryNth);
        textRule.setFirstNamedElement(1);
        textRule.setInheritAngle(false);
        break;

      // Jedes x. AB Element beschriften
      case 12:
        // Code 12 uses the stored value both as interval and as start; with REG_SONDER_ATT = 3,
        // both are set to 3.
        textRule.setIntervalNamingType(IntervalNamingType.INTERVAL_AFTER);
        textRule.setNameEveryNth(nameEveryNth);
        textRule.setFirstNamedElement(nameEveryNth);
        textRule.setInheritAngle(false);
        break;

      // Winkel der Geometrie übernehmen
      case 16:
        // Code 16 labels all elements like code 10 but takes over the geometry's angle.
        textRule.setIntervalNamingType(IntervalNamingType.ALL);
        textRule.setNameEveryNth(1);
        textRule.setFirstNamedElement(1);
        textRule.setInheritAngle(true);
        break;

      // Als Standardwert wird 'ALL' genutzt.
      default:
        // Any other code falls back to ALL. This includes 0, which JDBC getInt returns for a NULL
        // REG_SONDER.
        textRule.setIntervalNamingType(IntervalNamingType.ALL);
        textRule.setNameEveryNth(1);
        textRule.setFirstNamedElement(1);
        textRule.setInheritAngle(false);
        break;
    }

    // An SQLException from loading structures or attribute ids propagates out of this method.
    textRule.setValidStructures(ruleStructureMethods.getStructures(id));

    final List<RuleAttribute> ruleAttributes = new ArrayList<>(2);
    // The lambda cannot throw the checked SQLException, so each failing attribute is logged and
    // skipped, and the rule keeps a partial attribute list instead of failing.
    ruleAttributeMethods.getTextRuleAttributeIds(id).forEach(attributeId -> {
      try {
        ruleAttributes.add(ruleAttributeMethods.getRuleAttributeFromId(attributeId.longValue()));
      } catch (SQLException ex) {
        OdErrorLogger.logThrowable(ex);
      }
    });
    textRule.setRuleAttribute(ruleAttributes);

    return textRule;
  }
}
