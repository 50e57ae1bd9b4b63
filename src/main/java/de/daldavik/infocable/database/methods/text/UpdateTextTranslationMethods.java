/*
 * Writes edited text positions (translations) back to the database, both for free texts and for
 * rule-based texts. update handles all the given objects in one transaction: it commits only after
 * every object has been processed, and on any SQLException or RuntimeException it rolls back and
 * rethrows. Free texts are passed to UpdateFreeTextDbObjectMethods according to whether they
 * belong to an instance or a port. Rule texts update TEXT_KTI_BASE for instances or TEXT_POI_BASE
 * for ports. Coordinates are scaled into stored units in one of two places: in SQL through the
 * CPF_UOR factor for instance texts with a cpf id, or in Java with the scene type's drawing scale.
 */
package de.daldavik.infocable.database.methods.text;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.text.free.UpdateFreeTextDbObjectMethods;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

public class UpdateTextTranslationMethods extends IfcaDatabaseMethods implements MdlDrawingConstants {

  /**
   * Private constructor: callers obtain the per-database instance through getInstance.
   */
  private UpdateTextTranslationMethods(Database database) {
    super(database);
  }

  /**
   * Returns the instance registered with the database, creating and registering one on the first
   * call.
   */
  public static UpdateTextTranslationMethods getInstance(IfcaDatabase database) {
    UpdateTextTranslationMethods updateTextDbObjectMethods
            = database.getDatabaseMethods(UpdateTextTranslationMethods.class);
    if (Objects.isNull(updateTextDbObjectMethods)) {
      updateTextDbObjectMethods = new UpdateTextTranslationMethods(database);
      database.addDatabaseMethods(updateTextDbObjectMethods);
    }
    return updateTextDbObjectMethods;
  }

  public void update(SceneType sceneType, TextDbObject... textDbObjects) throws SQLException {
    IfcaDatabase db = getDatabase();
    try {
      db.startTransaction();
      for (TextDbObject textDbObject : textDbObjects) {
        // An object that is neither a free text nor a rule text is skipped without error and does
        // not stop the transaction.
        if (textDbObject instanceof AbstractFreeTextDbObject) {
          updateFreeTextDbObject(sceneType, (AbstractFreeTextDbObject) textDbObject);
        } else {
          if (textDbObject instanceof RuleTextDbObject) {
            updateRuleTextDbObject(sceneType, (RuleTextDbObject) textDbObject);
          }
        }
      }
      db.commitTransaction();
    } catch (SQLException | RuntimeException ex) {
      db.rollbackTransaction();
      throw ex;
    }
  }

  private void updateFreeTextDbObject(SceneType sceneType, AbstractFreeTextDbObject freeTextDbObject) throws SQLException {
    IfcaDatabase db = getDatabase();
    UpdateFreeTextDbObjectMethods updateFreeTextDbObjectMethods = UpdateFreeTextDbObjectMethods.getInstance(db);
    // The two checks are independent, so an object matching both types gets both updates, and one
    // matching neither gets none.
    if (freeTextDbObject instanceof InstanceFreeTextDbObject) {
      updateFreeTextDbObjectMethods.updateTextKti(sceneType, (InstanceFreeTextDbObject) freeTextDbObject);
    }
    if (freeTextDbObject instanceof PortFreeTextDbObject) {
      updateFreeTextDbObjectMethods.updateTextPoi(sceneType, (PortFreeTextDbObject) freeTextDbObject);
    }
  }

  private void updateRuleTextDbObject(SceneType sceneType, RuleTextDbObject ruleTextDbObject) throws SQLException {
    // The text's owning net object decides the table; an owner that is neither an Instance nor a
    // PortInstance leaves the database unchanged.
    if (ruleTextDbObject.getTextNetObject() instanceof Instance) {
      updateTextKtiBase(sceneType, ruleTextDbObject);
    }
    if (ruleTextDbObject.getTextNetObject() instanceof PortInstance) {
      updateTextPoiBase(sceneType, ruleTextDbObject);
    }
  }

  private void updateTextKtiBase(SceneType sceneType, RuleTextDbObject ruleTextDbObject) throws SQLException {
    // A positive cpf id selects the path that scales by that CPF's UOR in SQL. Otherwise the scene
    // type's drawing scale is used.
    if (ruleTextDbObject.getCpfId() > 0) {
      updateNetTextKtiBase(ruleTextDbObject);
    } else {
      updateRackOrFrontTextKtiBase(sceneType, ruleTextDbObject);
    }
  }

  private void updateNetTextKtiBase(RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = getDatabase();
    // The scalar subquery multiplies both coordinates by the UOR of the given CPF. For example, a
    // translation of (2.5, 4) with UOR 1000 is stored as (2500, 4000). If no CPF_UOR row matches,
    // Oracle sets both columns to null.
    String sql = "update INFOCABLE.TEXT_KTI_BASE~ "
            + "set (TXT_X, TXT_Y)=(select ?*UOR, ?*UOR from INFOCABLE.CPF_UOR "
            + "where ?=CPF_ID)"
            + "where TXT_ID=?";
    PreparedStatement ps = db.getPreparedStatement(UpdateTextTranslationMethods.class + "#updateNetTextKtiBase", db.prepareSql(sql));
    synchronized (ps) {
      // Parameters follow placeholder order: X, Y, then the cpf id in the subquery, then the text
      // id in the where clause.
      ps.setDouble(1, ruleTextDbObject.getTranslation().getX());
      ps.setDouble(2, ruleTextDbObject.getTranslation().getY());
      ps.setLong(3, ruleTextDbObject.getCpfId());
      ps.setLong(4, ruleTextDbObject.getId());
      // The affected row count is not checked, so an unknown TXT_ID updates nothing without any
      // error.
      ps.execute();
    }
  }

  private void updateRackOrFrontTextKtiBase(SceneType sceneType, RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "update INFOCABLE.TEXT_KTI_BASE~ "
            + "set TXT_X=?, TXT_Y=? "
            + "where TXT_ID=?";
    PreparedStatement ps = db.getPreparedStatement(UpdateTextTranslationMethods.class + "#updateRackTextKtiBase", db.prepareSql(sql));
    synchronized (ps) {
      // The scale is applied in Java here. For example, X = 2.5 with a scene scale of 100 stores
      // 250.
      ps.setDouble(1, ruleTextDbObject.getTranslation().getX() * getMdlDrawingScale(sceneType));
      ps.setDouble(2, ruleTextDbObject.getTranslation().getY() * getMdlDrawingScale(sceneType));
      ps.setLong(3, ruleTextDbObject.getId());
      ps.execute();
    }
  }

  private void updateTextPoiBase(SceneType sceneType, RuleTextDbObject ruleTextDbObject) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "update INFOCABLE.TEXT_POI_BASE~ "
            + "set TXT_X=?, TXT_Y=? "
            + "where TXT_ID=?";
    // Port rule texts have no CPF branch: in this method they are always scaled by the scene
    // type's drawing scale.
    PreparedStatement ps = db.getPreparedStatement(UpdateTextTranslationMethods.class + "#updateTextPoiBase", db.prepareSql(sql));
    synchronized (ps) {
      ps.setDouble(1, ruleTextDbObject.getTranslation().getX() * getMdlDrawingScale(sceneType));
      ps.setDouble(2, ruleTextDbObject.getTranslation().getY() * getMdlDrawingScale(sceneType));
      ps.setLong(3, ruleTextDbObject.getId());
      ps.execute();
    }
  }
}
