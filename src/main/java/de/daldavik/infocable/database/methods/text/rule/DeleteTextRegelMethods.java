/*
 * Deletes a text rule. It removes the TEXT_REGEL row by REG_ID, drops the rule from the
 * CatalogFactory cache, and then removes the rule's attributes and valid structures through the
 * same helper classes that AddTextRegelMethods uses to write them. Every step is keyed only by
 * textRegel.getId().
 */
package de.daldavik.infocable.database.methods.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.text.TextRegel;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

public class DeleteTextRegelMethods extends IfcaDatabaseMethods {
  
  private DeleteTextRegelMethods(Database database) {
    super(database);
  }
  
  public static DeleteTextRegelMethods getInstance(Database db) {
    DeleteTextRegelMethods textRegelDeleteMethods = db.getDatabaseMethods(DeleteTextRegelMethods.class);
    if (Objects.isNull(textRegelDeleteMethods)) {
      textRegelDeleteMethods = new DeleteTextRegelMethods(db);
      db.addDatabaseMethods(textRegelDeleteMethods);
    }
    return textRegelDeleteMethods;
  }

  /**
   * An SQLException from any step propagates, and the steps after it are not run.
   */
  public void deleteTextRegel(TextRegel textRegel) throws SQLException {
    // Löschmethoden für Regelattribute und für gültige Strukturen holen
    IfcaDatabase db = getDatabase();
    
    final RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(db);
    final TextRegelStructureMethods textRegelStructureMethods = TextRegelStructureMethods.getInstance(db);
    
    final String sql = "delete from INFOCABLE.TEXT_REGEL where REG_ID=?";

    // The prepared statement is cached per key on the database and shared, which is why its use is
    // synchronized below.
    final PreparedStatement ps = db.getPreparedStatement(DeleteTextRegelMethods.class + ".deleteTextRegel", sql);

    synchronized (ps) {
      ps.setObject(1, textRegel.getId());
      ps.executeUpdate();

      // Katalog bereinigen
      final CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
      // The catalog entry is removed only after executeUpdate returns, so a failed delete leaves
      // the cached rule in place.
      catalogFactory.removeTextRegel(textRegel.getId());
    }
    
    // Regelattribute entfernen
    ruleAttributeMethods.removeAllAttributes(textRegel.getId());
    
    // Gültige Strukturen entfernen
    textRegelStructureMethods.removeAllStructures(textRegel.getId());
  }
}
