/*
 * Manages rule sets stored in INFOCABLE.TEXT_REGELSET and their memberships in
 * INFOCABLE.TEXT_SET_REG, keeping the CatalogFactory's copies in step with each write. The read
 * paths (getLabelRuleSet, selectRegelSets) build each set through createRuleSet, which loads the
 * member rules via TextRegelMethods.getTextRegel, cache first. The read methods throw
 * SQLException. The write methods and isRuleInSet catch it, log it at SEVERE and report failure
 * through a null or false result. Every prepared statement is cached on the database and used
 * inside a synchronized block on that statement.
 */
package de.daldavik.infocable.database.methods.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.rule.RuleTextSymbolGroupMethods;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.text.LabelRuleSetRule;
import de.daldavik.infocable.model.text.Regel;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TextRegelSetMethods extends IfcaDatabaseMethods {

  private TextRegelSetMethods(Database database) {
    super(database);
  }

  public static TextRegelSetMethods getInstance(Database db) {
    TextRegelSetMethods textRegelSetMethods = db.getDatabaseMethods(TextRegelSetMethods.class);
    if (Objects.isNull(textRegelSetMethods)) {
      textRegelSetMethods = new TextRegelSetMethods(db);
      db.addDatabaseMethods(textRegelSetMethods);
    }
    return textRegelSetMethods;
  }

  /**
   * Returns null if no row has this SET_ID; if several rows match, the last one read wins.
   */
  public TextRegelSet getLabelRuleSet(final long setId) throws SQLException {
    TextRegelSet rule = null;
    final String sql = "select SET_ID, SET_NAME, SET_DESC from INFOCABLE.TEXT_REGELSET where SET_ID = ?";

    final IfcaDatabase db = getDatabase();
    final PreparedStatement ps = db.getPreparedStatement(TextRegelSetMethods.class + ".getLabelRuleSet", db.prepareSql(sql));

    synchronized (ps) {
      ps.setLong(1, setId);
      try (final ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          rule = createRuleSetFromResultSet(rs);
        }
      }
    }

    return rule;
  }

  public List<Regel> selectRegelSets() throws SQLException {
    final List<Regel> regelSets = new ArrayList<>(2);
    // Sets that contain any rule with an attribute value starting with '181 ' are excluded. A set
    // with no member rules has nothing for the subquery to find, so it is always listed.
    final String sql = "select SET_ID, SET_NAME, SET_DESC"
        + " from INFOCABLE.TEXT_REGELSET s"
        + " where not exists ("
        + "select null from INFOCABLE.TEXT_SET_REG r, INFOCABLE.TEXT_REGEL_ATTRIB a"
        + " where s.SET_ID=r.SET_ID and r.REG_ID=a.REG_ID and SUBSTR(ATT_WERT, 1, 4)='181 ')"
        + "ORDER BY SET_NAME";

    final IfcaDatabase db = getDatabase();
    final PreparedStatement ps = db.getPreparedStatement(TextRegelSetMethods.class + ".getLabelingRuleSets", db.prepareSql(sql));

    synchronized (ps) {
      try (final ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          regelSets.add(createRuleSetFromResultSet(rs));
        }
      }
    }

    return regelSets;
  }

  /**
   * Returns null when the table has no KN_ID or when any SQL step fails; the failure is logged,
   * not thrown.
   */
  public TextRegelSet insertLabelRuleSet(final String name, final String description) {
    TextRegelSet labelRuleSet = null;

    try {
      final IfcaDatabase db = getDatabase();
      final String table = "TEXT_REGELSET";
      final String knId = db.getKnId(table);
      if (Objects.nonNull(knId)) {
        final long setId = db.getPrimaryKey(table);
        final String sql = "insert into INFOCABLE.TEXT_REGELSET(SET_ID, SET_NAME, SET_DESC, KN_ID, KN_STATUS) values(?, ?, ?, ?, ?)";

        final PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".insertLabelRuleSet", sql);

        synchronized (ps) {
          ps.setLong(1, setId);
          ps.setString(2, name);
          ps.setString(3, description);
          ps.setString(4, knId);
          ps.setString(5, "1000");
          ps.executeUpdate();

          // Katalog updaten
          final CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
          // The catalog object is created only after the insert succeeded, using the same
          // generated key as the row.
          labelRuleSet = catalogFactory.createTextRegelSet(setId, name, description);
        }
      }
    } catch (SQLException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }

    return labelRuleSet;
  }

  /**
   * The catalog copy is updated after the row, by copying the name and description into the
   * instance the catalog holds for this id, so that instance reflects the change even when it is
   * not the argument itself.
   */
  public boolean updateLabelRuleSet(final TextRegelSet labelRuleSet) {
    boolean success = true;

    try {
      final IfcaDatabase db = getDatabase();
      final String sql = "update INFOCABLE.TEXT_REGELSET set SET_NAME=?, SET_DESC=? where SET_ID=?";

      final PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".updateLabelRuleSet", sql);

      synchronized (ps) {
        ps.setString(1, labelRuleSet.getName());
        ps.setString(2, labelRuleSet.getDescription());
        ps.setLong(3, labelRuleSet.getId());
        ps.executeUpdate();
      }

      // Katalog aktualisieren
      final CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
      final TextRegelSet factoryRuleSet = catalogFactory.getLabelRuleSet(labelRuleSet.getId());
      factoryRuleSet.setName(labelRuleSet.getName());
      factoryRuleSet.setDescription(labelRuleSet.getDescription());
    } catch (SQLException e) {
      success = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }

    return success;
  }

  /**
   * Returns true as soon as at least one TEXT_SET_REG row references the rule's id; a query error
   * is logged and treated as false.
   */
  public boolean isRuleInSet(final TextRegel labelRule) {
    boolean inSet = false;

    try {
      final IfcaDatabase db = getDatabase();
      final String sql = "select NULL from INFOCABLE.TEXT_SET_REG where REG_ID = ? ";

      final PreparedStatement ps = db.getPreparedStatement(TextRegelSetMethods.class + ".isRuleInSet", sql);

      synchronized (ps) {
        ps.setObject(1, labelRule.getId());
        final ResultSet rs = ps.executeQuery();

        inSet = rs.next();
      }
    } catch (SQLException e) {
      inSet = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }

    return inSet;
  }

  public boolean deleteLabelRuleSet(final TextRegelSet labelRuleSet) {
    boolean success = true;

    try {
      final IfcaDatabase db = getDatabase();
      final String sql = "delete INFOCABLE.TEXT_REGELSET where SET_ID=?";

      final PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".deleteLabelRuleSet", sql);

      synchronized (ps) {
        ps.setLong(1, labelRuleSet.getId());
        ps.executeUpdate();

        // Katalog bereinigen
        final CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
        // The catalog entry is removed only after the delete statement returned, inside the same
        // synchronized block.
        catalogFactory.removeLabelRuleSet(labelRuleSet.getId());
      }
    } catch (SQLException e) {
      success = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }

    return success;
  }

  /**
   * Replaces a set's membership in full. All TEXT_SET_REG rows for the set are deleted, then one
   * row is inserted per rule in the argument, with its order in REG_NR and its forced flag as "j"
   * or "n". For example, a set holding two rules with orders 1 and 2 ends up with exactly two rows
   * and two new wrapper objects in the catalog.
   */
  public boolean exchangeRules(final TextRegelSet labelRuleSet) {
    boolean success = true;

    try {
      final IfcaDatabase db = getDatabase();
      final String sql_delete = "delete INFOCABLE.TEXT_SET_REG where SET_ID=?";

      final PreparedStatement ps_delete = db.getPreparedStatement(getClass().getSimpleName() + ".exchangeRules.delete", sql_delete);

      synchronized (ps_delete) {
        ps_delete.setLong(1, labelRuleSet.getId());
        ps_delete.executeUpdate();
      }

      final String sql = "insert into INFOCABLE.TEXT_SET_REG (SET_ID, REG_ID, REG_NR, REG_ERZWING) values (?, ?, ?, ?)";

      final PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".exchangeRules.insert", sql);

      synchronized (ps) {
        final CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);

        // Regelsatz aus der Factory holen und seine Regeln ersetzen
        final TextRegelSet factoryRuleSet = catalogFactory.getLabelRuleSet(labelRuleSet.getId());
        final List<LabelRuleSetRule> labelRuleSetRules = new ArrayList<>(2);

        for (final LabelRuleSetRule lrsr : labelRuleSet.getRules()) {
          ps.setLong(1, labelRuleSet.getId());
          ps.setLong(2, lrsr.getTextRegel().getId());
          ps.setLong(3, lrsr.getReihenfolge());
          ps.setString(4, lrsr.isErzwingung() ? "j" : "n");
          ps.executeUpdate();

          // Each wrapper points at the catalog's TextRegel for that id rather than at the
          // argument's object, so the cached set shares the cached rule instances.
          final LabelRuleSetRule labelRuleSetRule = new LabelRuleSetRule(catalogFactory.getTextRegel(lrsr.getTextRegel().getId()));
          labelRuleSetRule.setErzwingung(lrsr.isErzwingung());
          labelRuleSetRule.setReihenfolge(lrsr.getReihenfolge());
          labelRuleSetRules.add(labelRuleSetRule);
        }

        // The catalog's rule list is replaced only after every insert succeeded; an exception
        // inside the loop skips this line.
        factoryRuleSet.setRules(labelRuleSetRules);
      }
    } catch (SQLException e) {
      success = false;
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
    }

    return success;
  }

  private TextRegelSet createRuleSetFromResultSet(final ResultSet set) throws SQLException {
    final long id = set.getLong(1);
    final String name = set.getString(2);
    final String description = set.getString(3);

    return createRuleSet(id, name, description);
  }

  /**
   * Creates the set through the catalog factory and then fills it with its member rules. Each
   * REG_ID is resolved through TextRegelMethods.getTextRegel, which serves cached rules and loads
   * and caches missing ones with its own statement while this result set is still open.
   */
  protected TextRegelSet createRuleSet(final long setId, final String name, final String description) throws SQLException {
    final TextRegelMethods textRegelMethods = TextRegelMethods.getInstance(getDatabase());
    final CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(), CatalogFactory.class);
    final TextRegelSet textRegelSet = catalogFactory.createTextRegelSet(setId, name, description);

    final List<LabelRuleSetRule> rules = new ArrayList<>(2);
    final String sql = "select REG_ID, REG_NR, REG_ERZWING from INFOCABLE.TEXT_SET_REG where SET_ID = ?";

    final IfcaDatabase db = getDatabase();
    final PreparedStatement ps = db.getPreparedStatement(TextRegelSetMethods.class + ".createRuleSet", db.prepareSql(sql));

    synchronized (ps) {
      ps.setLong(1, setId);
      try (final ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          final long regId = rs.getLong(1);
          final long reihenfolge = rs.getLong(2);
          final String erzwingung = rs.getString(3);

          final LabelRuleSetRule labelRuleSetRule = new LabelRuleSetRule(textRegelMethods.getTextRegel(regId));
          labelRuleSetRule.setReihenfolge(reihenfolge);
          // As for rules, the forced flag is true only for exactly "j".
          labelRuleSetRule.setErzwingung(Objects.equals(erzwingung, "j"));

          rules.add(labelRuleSetRule);

        }
      } catch (SQLException ex) {
        // An error while reading memberships is logged, and the set keeps the rules read up to
        // that point.
        Logger.getLogger(RuleTextSymbolGroupMethods.class.getName()).log(Level.SEVERE, null, ex);
      }
    }

    textRegelSet.setRules(rules);

    return textRegelSet;
  }

}
