/*
 * Inserts a new text rule into INFOCABLE.TEXT_REGEL, then stores its valid structures and its rule
 * attributes through TextRegelStructureMethods and RuleAttributeMethods. One instance per Database
 * is handed out by getInstance and registered on that database. Nothing is written unless the
 * database yields a KN_ID for the table. The generated key is written back into the given rule
 * before the structure and attribute steps run, because both are keyed by that id.
 */
package de.daldavik.infocable.database.methods.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

public class AddTextRegelMethods extends IfcaDatabaseMethods {
  
  private AddTextRegelMethods(Database database) {
    super(database);
  }
  
  /**
   * Looks up the instance registered on this database and creates and registers one on the first
   * request, so later calls share it.
   */
  public static AddTextRegelMethods getInstance(Database db) {
    AddTextRegelMethods addTextRegelMethods = db.getDatabaseMethods(AddTextRegelMethods.class);
    if (Objects.isNull(addTextRegelMethods)) {
      addTextRegelMethods = new AddTextRegelMethods(db);
      db.addDatabaseMethods(addTextRegelMethods);
    }
    return addTextRegelMethods;
  }
  
  public TextRegel addTextRegel(final TextRegel regel) throws SQLException {
    TextRegel labelRule = null;
    final String sql = "insert into INFOCABLE.TEXT_REGEL"
      + " (REG_ID, REG_NAME, REG_BASISPKT, REG_DX, REG_DY, REG_ANGLE, REG_ERZWING, REG_SONDER, REG_OBJ, REG_SONDER_ATT, REG_DESC, KN_ID, KN_STATUS) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    final IfcaDatabase ifcadb = getDatabase();
    final String table = "TEXT_REGEL";
    final String knId = ifcadb.getKnId(table);
    if (Objects.nonNull(knId)) {
      final long regId = ifcadb.getPrimaryKey(table);
      final String regName = regel.getName();
      final int regBasispkt = regel.getBasePoint().getDatabaseIndex();
      final double regDx = regel.getTranslateX();
      final double regDy = regel.getTranslateY();
      final double regAngle = regel.getAngle();
      // The boolean is stored as "j" or "n"; TextRegelMethods reads it back as true only for
      // exactly "j".
      final String regErzwing = regel.getEnforcePlacement() ? "j" : "n";
      final int regSonder = regel.getIntervalNamingType().getDatabaseIndex();
      // REG_OBJ is 1 for a port text rule and 0 for every other type;
      // TextRegelType.getTextRegelType maps it back on load.
      final int regObj = regel.getTextRegelType() == TextRegelType.PORT_TEXT_REGEL ? 1 : 0;
      // REG_SONDER_ATT holds the interval n used by the interval naming types when the rule is
      // read back.
      final int regSonderAtt = regel.getNameEveryNth();
      final String regDesc = regel.getDescription();
      // The statement is cached under this key and shared, so setting parameters and executing
      // must happen inside one synchronized block to keep other threads from interleaving.
      final PreparedStatement ps = ifcadb.getPreparedStatement(AddTextRegelMethods.class + ".addNewRule", sql);
      synchronized(ps) {
        ps.setLong(1, regId);
        ps.setString(2, regName);
        ps.setLong(3, regBasispkt);
        ps.setDouble(4, regDx);
        ps.setDouble(5, regDy);
        ps.setDouble(6, regAngle);
        ps.setString(7, regErzwing);
        ps.setLong(8, regSonder);
        ps.setLong(9, regObj);
        ps.setLong(10, regSonderAtt);
        ps.setString(11, regDesc);
        ps.setString(12, knId);
        ps.setString(13, "1000");

        ps.execute();
        // The id is set only after a successful execute; if the insert throws, the rule keeps its
        // old id and no structures or attributes are written.
        regel.setId(regId);
      }
      // Gültige Strukturen setzen
      final TextRegelStructureMethods textRegelStructureMethods = TextRegelStructureMethods.getInstance(ifcadb);
      textRegelStructureMethods.setStructures(regel.getId(), regel.getValidStructures());
      // Regelattribute setzen
      final RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(ifcadb);
      ruleAttributeMethods.updateAttributes(regel.getId(), regel.getRuleAttributes());
    }
    return labelRule;
  }
  
}
