/*
 * Writes the position and angle of an edited rule text back to its table. It takes the text's
 * location and makes it relative to the parent by subtracting the parents' translation from the
 * root. For instance texts it divides by the area or floor symbol scale. For a moving node it also
 * applies the scaling factor of the component file. Instance texts update TEXT_KTI_BASE~, port
 * texts update TEXT_POI_BASE~, and each element class uses its own cached prepared statement.
 */
package de.daldavik.infocable.geom.app.db.text.rule.element;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.Rotatable;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.infocable.app.data.IfcaTextData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.j2d.model.node.text.rule.J2DRuleTextElementNodeMoving;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

import javax.vecmath.Point3d;

public class UpdateRuleTextObjectMethods extends AbstractRuleTextObjectMethods {

  public UpdateRuleTextObjectMethods(final IfcaDatabase database) {

    super(database);

  } // UpdateRuleTextObjectMethods

  /**
   * Returns the helper registered on the database, creating and registering one on first use so
   * later calls share it.
   */
  public static UpdateRuleTextObjectMethods getInstance(final IfcaDatabase database) {

    UpdateRuleTextObjectMethods updateRuleTextElementMethods =
        database.getDatabaseMethods(UpdateRuleTextObjectMethods.class);

    if (Objects.isNull(updateRuleTextElementMethods)) {

      updateRuleTextElementMethods = new UpdateRuleTextObjectMethods(database);

      database.addDatabaseMethods(updateRuleTextElementMethods);
    } // if

    return updateRuleTextElementMethods;

  } // getInstance

  /**
   * Only text data that is a RuleTextDbObject is written, and any other text data leaves the
   * method without effect.
   */
  public void updateRuleTextElement(final IfcaTextData ifcaTextData) throws SQLException {

    final IfcaDatabase db = getDatabase();

    if (ifcaTextData.getTextData() instanceof RuleTextDbObject) {

      final TextNetObject textNetObject = (TextNetObject)ifcaTextData.getData();

      final RuleTextDbObject ruleTextElement =
          (RuleTextDbObject)ifcaTextData.getTextData();

      final TextSymbol textSymbol = (TextSymbol)ifcaTextData.getSceneObject().get();

      final SceneObject parentObject = ifcaTextData.getSceneObjectParent().get();

      final Point3d textLocation;

      final double angle;

      // A moving node supplies its current translation and an angle in radians, which is converted
      // to degrees. Otherwise the stored translation and angle of the rule text are used
      // unchanged.
      if (textSymbol instanceof J2DRuleTextElementNodeMoving) {

        textLocation = new Point3d(((Translatable)textSymbol).getTranslation());

        angle = Math.toDegrees(((Rotatable)textSymbol).getAngle());

      } // if
      else {

        textLocation = new Point3d(ruleTextElement.getTranslation());

        angle = ruleTextElement.getAngle();

      } // else

      final Point3d translationOfParents = getTranslationFromRoot(parentObject);

      // Subtracting the parents' accumulated translation gives coordinates relative to the parent,
      // so text at (120,50) under parents at (100,40) becomes (20,10).
      textLocation.sub(translationOfParents);

      String sql = "";

      if (textNetObject instanceof Instance) {

        final Locality locality = LocalityUtil.getSceneModelLocality(textSymbol.getSceneModel());

        // Instance texts in an area or on a floor are divided by that symbol scale, so with scale
        // 2 the point (20,10) becomes (10,5). Other localities keep the value.
        if (locality instanceof Area) {

          textLocation.scale(1.0 / AreaComponentSymbolScale.getInstance().getScale());

        } // if
        else if (locality instanceof Floor) {

          textLocation.scale(1.0 / FloorComponentSymbolScale.getInstance().getScale());

        } // if

        sql =
            "update INFOCABLE.TEXT_KTI_BASE~ "
                + "  set TXT_X=?, TXT_Y=?, TXT_ANGLE=? where TXT_ID=?";

      } // if
      else if (textNetObject instanceof PortInstance) {

        sql =
            "update INFOCABLE.TEXT_POI_BASE~ "
                + "  set TXT_X=?, TXT_Y=?, TXT_ANGLE=? where TXT_ID=?";

      } // else if

      // Moving nodes are then multiplied by the component file's scaling factor over 100, so a
      // factor of 50 halves both coordinates.
      if (textSymbol instanceof J2DRuleTextElementNodeMoving) {

        final double scalingFactor =
            getScalingFactor(
                textSymbol,
                InfraStructureMethods.getInstance(db).getCompFile(getCpfId(textSymbol)));

        textLocation.scale(scalingFactor / 100.0);

      } // if

      // The statement is cached under a key built from this class, the method name and the element
      // class, so instance and port updates each reuse their own statement.
      final PreparedStatement ps =
          db.getPreparedStatement(
              this.getClass().getSimpleName()
                  + ".updateRuleTextElement."
                  + textNetObject.getClass().getSimpleName(),
              db.prepareSql(sql));

      // The cached statement is shared, so its four parameters are set and executed under its lock
      // to keep concurrent updates from mixing values. Only x and y are written, and z is not
      // stored.
      synchronized (ps) {

        ps.setDouble(1, textLocation.getX());

        ps.setDouble(2, textLocation.getY());

        ps.setDouble(3, angle);

        ps.setLong(4, ruleTextElement.getId());

        ps.execute();

      } // synchronized

    } // if

  } // updateRuleTextElement

} // UpdateRuleTextObjectMethods
