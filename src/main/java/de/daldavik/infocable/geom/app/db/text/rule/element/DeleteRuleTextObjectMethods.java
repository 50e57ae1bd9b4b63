/*
 * Deletes the stored row of a rule text object inside a transaction. The rule type, found through
 * the rule id of the object's symbol group, decides whether the instance or the port text table is
 * targeted.
 */
package de.daldavik.infocable.geom.app.db.text.rule.element;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.text.rule.TextRegelMethods;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

public class DeleteRuleTextObjectMethods extends IfcaDatabaseMethods {

  public DeleteRuleTextObjectMethods(IfcaDatabase database) {
    super(database);
  }

  /**
   * Returns the helper registered on the database, creating and registering one on first use.
   */
  public static DeleteRuleTextObjectMethods getInstance(IfcaDatabase database) {
    DeleteRuleTextObjectMethods deleteRuleTextElementMethods = database.getDatabaseMethods(DeleteRuleTextObjectMethods.class);
    if (Objects.isNull(deleteRuleTextElementMethods)) {
      deleteRuleTextElementMethods = new DeleteRuleTextObjectMethods(database);
      database.addDatabaseMethods(deleteRuleTextElementMethods);
    }
    return deleteRuleTextElementMethods;
  }

  public void deleteRuleTextElement(RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    // The type is resolved before the transaction starts, so a failing lookup throws with no
    // rollback. A null or other type deletes nothing, but the empty transaction is still
    // committed.
    TextRegelType textRuleType = getTextRuleType(ruleTextDbObject);
    db.startTransaction();
    try {
      if (textRuleType == TextRegelType.INSTANCE_TEXT_REGEL) {
        deleteTextKtiBase(ruleTextDbObject);
      } else if (textRuleType == TextRegelType.PORT_TEXT_REGEL) {
        deleteTextPoiBase(ruleTextDbObject);
      }
      db.commitTransaction();
    } catch (SQLException | RuntimeException ex) {
      db.rollbackTransaction();
      throw ex;
    }
  }

  /**
   * Checks the catalog first and falls back to a direct database read. Returns null if neither
   * finds the rule.
   */
  public TextRegelType getTextRuleType(RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    CatalogFactory catalogFactory = CatalogFactory.getFactory(getDatabase(),
                                                              CatalogFactory.class);
    TextRegel textRegel = catalogFactory.getTextRegel(ruleTextDbObject.getRuleTextSymbolGroup().getRegId());
    if (Objects.isNull(textRegel)) {
      textRegel = TextRegelMethods.getInstance(db).getTextRegel(ruleTextDbObject.getRuleTextSymbolGroup().
              getRegId());
    }
    return Optional.ofNullable(textRegel)
            .map(TextRegel::getTextRegelType)
            .orElse(null);
  }

  public void deleteTextKtiBase(RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    String sql = "delete from INFOCABLE.TEXT_KTI_BASE~ where TXT_ID=?";
    // Concatenating a Class with a String uses Class.toString, so the cache key is "class " plus
    // the qualified name plus the method suffix.
    PreparedStatement ps = db.getPreparedStatement(DeleteRuleTextObjectMethods.class + "#deleteTextKtiBase",
                                                   db.prepareSql(sql));
    // The lock guards the shared cached statement; the row is matched only by the object's text
    // id.
    synchronized (ps) {
      ps.setLong(1,
                 ruleTextDbObject.getId());
      ps.execute();
    }

  }

  public void deleteTextPoiBase(RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = this.getDatabase();
    String sql = "delete from INFOCABLE.TEXT_POI_BASE~ where TXT_ID=?";
    PreparedStatement ps = db.getPreparedStatement(DeleteRuleTextObjectMethods.class + "#deleteTextPoiBase",
                                                   db.prepareSql(sql));
    synchronized (ps) {
      ps.setLong(1,
                 ruleTextDbObject.getId());
      ps.execute();
    }
  }

}
