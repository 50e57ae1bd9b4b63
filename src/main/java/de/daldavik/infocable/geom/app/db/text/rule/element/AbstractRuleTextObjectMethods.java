/*
 * Builds rule-driven text objects for instances and ports and links them into symbol groups. The
 * text comes from evaluating a rule attribute against the target object. The group is passed
 * through a database-scoped factory before the new object is added to it. The object is also
 * registered with the target's text support. When no creation time is supplied, it is read from
 * the text table matching the target's kind.
 */
package de.daldavik.infocable.geom.app.db.text.rule.element;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.TextDataUtil;
import de.daldavik.infocable.geom.app.db.text.factory.RuleTextSymbolGroupFactory;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

abstract class AbstractRuleTextObjectMethods extends IfcaDatabaseMethods implements TextDataUtil {

  AbstractRuleTextObjectMethods(IfcaDatabase database) {
    super(database);
  }

  /**
   * The object ends up in two places: the symbol group returned by the factory and the text
   * support of textNetObject. A non-null date is used as given; a null date triggers a lookup by
   * txtId.
   */
  protected RuleTextDbObject createRuleTextObject(long txtId,
                                                  long cpfId,
                                                  Point3d point3dMM,
                                                  double textAngle,
                                                  TextNetObject textNetObject,
                                                  long ruleId,
                                                  SceneType sceneType,
                                                  Date date,
                                                  RuleAttribute ruleAttribute) {
    RuleTextDbObject ruleTextDbObject = new RuleTextDbObject(textNetObject,
                                                             txtId,
                                                             cpfId,
                                                             ruleAttribute);
    RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(getDatabase());
    RuleTextSymbolGroupFactory ruleTextElementGroupFactory = RuleTextSymbolGroupFactory.getFactory(getDatabase(),
                                                                                                   RuleTextSymbolGroupFactory.class);

    ruleTextDbObject.setText(ruleAttributeMethods.processRuleAttribute(textNetObject,
                                                                       ruleAttribute));
    // Only non-static attributes copy the evaluated text into the wildcard; static rule text
    // leaves the wildcard as the constructor set it.
    if (!ruleAttribute.isStatic()) {
      ruleTextDbObject.setWildcard(ruleTextDbObject.getText());
    }
    ruleTextDbObject.setTranslation(point3dMM);

    // Only a missing time costs a database query, and that query may itself yield null.
    if (Objects.isNull(date)) {
      date = getRuleTextObjectCreationTime(textNetObject,
                                           txtId);
    }
    RuleTextSymbolGroup ruleTextElementGroup = new RuleTextSymbolGroup(ruleId,
                                                                       sceneType,
                                                                       textNetObject,
                                                                       textAngle,
                                                                       date);
    // The group returned by the factory, not the freshly built one, receives the object.
    ruleTextElementGroup = ruleTextElementGroupFactory.getRuleTextElementGroup(ruleTextElementGroup);
    ruleTextElementGroup.addRuleTextDbObject(ruleTextDbObject);

    TextDbObjectSupportFactory.getTextDbObjectSupport(textNetObject).addTextDbObject(ruleTextDbObject);
    return ruleTextDbObject;
  }

  /**
   * Reads PLV_TIME for txtId and returns null when no row matches or the query fails. A failure is
   * logged at SEVERE, not thrown. If several rows match, the last row read wins.
   */
  private Date getRuleTextObjectCreationTime(TextNetObject textNetObject,
                                             long txtId) {
    Date creationTime = null;
    IfcaDatabase db = getDatabase();
    String sql = null;
    String key = null;
    // The port test comes first, so an object that is both a PortInstance and an Instance uses the
    // port table.
    if (textNetObject instanceof PortInstance) {
      sql = "select PLV_TIME from INFOCABLE.TEXT_POI_BASE~ where TXT_ID = ?";
      // The key names the cached prepared statement, so each of the two queries keeps its own
      // statement.
      key = this.getClass().getSimpleName() + ".getRuleTextElementCreationTime.Port";
    } else if (textNetObject instanceof Instance) {
      sql = "select PLV_TIME from INFOCABLE.TEXT_KTI_BASE~ where TXT_ID = ? ";
      key = this.getClass().getSimpleName() + ".getRuleTextElementCreationTime.Instance";
    }
    try {
      PreparedStatement ps = db.getPreparedStatement(key,
                                                     db.prepareSql(sql));
      // The statement is cached on the database and can be shared, so binding and executing happen
      // under its lock. Without it, another caller could overwrite the parameter between set and
      // execute.
      synchronized (ps) {
        ps.setObject(1,
                     txtId);
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            creationTime = rs.getTimestamp(1);
          }
        }
      }
    } catch (SQLException ex) {
      Logger.getLogger(AbstractRuleTextObjectMethods.class.getName()).log(Level.SEVERE,
              ex.getLocalizedMessage(),
              ex);
    }
    return creationTime;
  }

}
