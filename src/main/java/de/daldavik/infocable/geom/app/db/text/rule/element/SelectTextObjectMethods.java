/*
 * Loads the rule-driven text objects stored for instances and port instances, and passes each new
 * row to the inherited createRuleTextObject. The public entry points choose queries by scene type.
 * Net scenes read the texts of instances for one locality. Rack and Schacht scenes read both
 * instance front texts and port texts. A single scene object can be reloaded by wrapping its
 * element in a one-entry map. Each select method splits the map keys into batches with IdIterator,
 * runs one statement per batch, and sends every row not yet present through addRuleTextDbObject,
 * which resolves the style, the attribute and the rule id.
 */
package de.daldavik.infocable.geom.app.db.text.rule.element;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.text.factory.RuleAttributeFactory;
import de.daldavik.infocable.geom.app.db.text.rule.RuleAttributeMethods;
import de.daldavik.infocable.geom.app.db.text.rule.TextStyleMethods;
import de.daldavik.infocable.geom.app.model.text.PortTextDbObject;
import de.daldavik.infocable.geom.app.model.text.TextDbObjects;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.app.view.text.TextSymbolParent;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Get this helper through getInstance so that each IfcaDatabase holds one shared instance.
 */
public class SelectTextObjectMethods extends AbstractRuleTextObjectMethods
    implements TextDbObjects {

  public SelectTextObjectMethods(final IfcaDatabase database) {

    super(database);

  } // SelectTextObjectMethods

  /**
   * Looks the helper up in the database's registry of method objects. If none is registered yet,
   * it creates one and registers it, so later calls with the same database return the same object.
   */
  public static SelectTextObjectMethods getInstance(final IfcaDatabase database) {

    SelectTextObjectMethods selectRuleTextDbObjectMethods =
        database.getDatabaseMethods(SelectTextObjectMethods.class);

    if (Objects.isNull(selectRuleTextDbObjectMethods)) {

      selectRuleTextDbObjectMethods = new SelectTextObjectMethods(database);

      database.addDatabaseMethods(selectRuleTextDbObjectMethods);

    } // if

    return selectRuleTextDbObjectMethods;

  } // getInstance

  /**
   * Loads rule texts for a whole scene. A Net root uses the locality of the scene root. A Rack or
   * Schacht root runs both the front and the port query. Any other scene type loads nothing. The
   * map keys give the ids that are queried, and the values are the objects the rows are attached
   * to.
   */
  public void selectRuleTextDbObjects(
      final SceneObject sceneRoot,
      final Map<Long, Instance> instanceMap,
      final Map<Long, PortTextDbObject> portTextDbObjectMap)
      throws SQLException,
          InterruptedException {

    if (sceneRoot.getSceneType() == SceneType.Net) {

      final Locality locality = LocalityUtil.getSceneRootLocality(sceneRoot);

      selectNetInstanceRuleTextDbObjects(locality, instanceMap);

    } // if
    else if ((sceneRoot.getSceneType() == SceneType.Rack)
        || (sceneRoot.getSceneType() == SceneType.Schacht)) {

      selectFrontInstanceRuleTextDbObjects(sceneRoot, instanceMap);

      selectPortInstanceRuleTextDbObjects(sceneRoot, portTextDbObjectMap);

    } // if

  } // selectRuleTextDbObjects

  /**
   * Reloads the rule texts of one scene object, which must be a TextSymbolParent or the cast
   * fails. An Instance is wrapped in a one-entry map, and a PortInstance in a new
   * PortInstanceTextDbObject. Elements of any other type load nothing.
   */
  public void selectSceneObjectRuleTextDbObjects(final SceneObject sceneObject)
      throws SQLException,
          InterruptedException {

    final TextNetObject textNetObject = ((TextSymbolParent)sceneObject).getTextNetObject();

    if (textNetObject instanceof Instance) {

      final Map<Long, Instance> instanceMap =
          Collections.singletonMap(textNetObject.getId(), (Instance)textNetObject);

      // Net scenes take the locality from the scene model. Every other scene type, not only Rack
      // or Schacht, goes to the front query.
      if (sceneObject.getSceneType() == SceneType.Net) {

        selectNetInstanceRuleTextDbObjects(
            LocalityUtil.getSceneModelLocality(sceneObject.getSceneModel()), instanceMap);

      } // if
      else {

        selectFrontInstanceRuleTextDbObjects(sceneObject, instanceMap);

      } // else

    } // if
    else if (textNetObject instanceof PortInstance) {

      final PortTextDbObject portTextDbObject =
          new PortInstanceTextDbObject(sceneObject.getSceneType(), (PortInstance)textNetObject);

      final Map<Long, PortTextDbObject> portTextDbObjectMap =
          Collections.singletonMap(textNetObject.getId(), portTextDbObject);

      // The scale from the port instance text options is set on the wrapper before its texts are
      // selected.
      portTextDbObject.setScale(PortInstanceTextScale.getInstance().getScale());

      selectPortInstanceRuleTextDbObjects(sceneObject, portTextDbObjectMap);

    } // if

  } // selectSceneObjectRuleTextDbObjects

  /**
   * Reads located texts for the instances of one locality. The join with CPF_UOR divides the
   * stored coordinates by the UOR value inside the query. Only rows whose CPF_ID equals the
   * locality's cpfId are returned.
   */
  private void selectNetInstanceRuleTextDbObjects(
      final Locality locality, final Map<Long, Instance> instanceMap)
      throws SQLException,
          InterruptedException {

    final IfcaDatabase db = getDatabase();

    String format =
        "select i.KTI_ID, i.TXT_ID, i.ATT_ID, i.REG_ID, "
            + "        i.TXT_X/UOR, i.TXT_Y/UOR, i.TXT_Z/UOR, i.TXT_ANGLE, "
            + "       a.ATT_WERT, a.ATT_TSNAME, a.ATD_ID, a.ATT_NR, a.ATT_NL, i.PLV_TIME "
            + "from INFOCABLE.CPF_UOR cu, INFOCABLE.TEXT_REGEL_ATTRIB a, INFOCABLE.TEXT_KTI_BASE~ i "
            + "where i.KTI_ID in(%s) and i.ATT_ID=a.ATT_ID and i.CPF_ID is not null and i.CPF_ID=%d and i.CPF_ID=cu.CPF_ID";

    // IdIterator splits the ids into batches. Each nextIds() result is the comma-separated list
    // placed into the in(...) clause.
    IdIterator<Long> idIterator = new IdIterator<>(instanceMap.keySet().stream());

    long cpfId = locality.getCpfId();

    while (idIterator.hasNext()) {

      // %s takes the current id list and %d the cpfId, so a cpfId of 3 yields the condition
      // i.CPF_ID=3 for every batch.
      String sql = String.format(format, idIterator.nextIds(), cpfId);

      try (Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

        while (rs.next()) {

          // Checked for every row, so a long result can be stopped.
          ThreadUtil.checkCurrentThreadIsntInterrupted();

          long ktiId = rs.getLong(1);

          long txtId = rs.getLong(2);

          Instance instance = instanceMap.get(ktiId);

          // Rows whose text id existsRuleText already reports for this instance are skipped before
          // the remaining columns are read.
          if (!existsRuleText(instance, txtId)) {

            long attId = rs.getLong(3);

            long regId = rs.getLong(4);

            Point3d point3dMM = new Point3d(rs.getDouble(5), rs.getDouble(6), rs.getDouble(7));

            double andeg = rs.getDouble(8);

            String attWert = rs.getString(9);

            String txtStyleName = rs.getString(10);

            long atdId = rs.getLong(11);

            int attNr = rs.getInt(12);

            // Only the exact lower-case value j marks a new line here, while the front and port
            // queries also accept J.
            boolean newLine = Objects.equals("j", rs.getString(13));

            Date date = rs.getDate(14);

            addRuleTextDbObject(
                instance,
                txtId,
                cpfId,
                attId,
                regId,
                SceneType.Net,
                point3dMM,
                andeg,
                attWert,
                txtStyleName,
                atdId,
                attNr,
                newLine,
                date);

          } // if

        } // while

      } // try
      catch (RuntimeException ex) {

        // A RuntimeException in one batch is logged and the loop continues with the next batch.
        // SQLException and InterruptedException are checked exceptions, so they still propagate to
        // the caller.
        OdErrorLogger.logThrowable(ex);

      } // catch

    } // while

  } // selectNetInstanceRuleTextDbObjects

  /**
   * Reads instance texts that are not tied to a locality. Only rows with a null CPF_ID qualify,
   * the z column is fixed at 0, and x and y are read without UOR division.
   */
  private void selectFrontInstanceRuleTextDbObjects(
      final SceneObject sceneObject, final Map<Long, Instance> instanceMap)
      throws SQLException,
          InterruptedException {

    final IfcaDatabase db = getDatabase();

    String format =
        "select i.KTI_ID, i.TXT_ID, i.ATT_ID, i.REG_ID, "
            + "        i.TXT_X, i.TXT_Y, .0, i.TXT_ANGLE, "
            + "       a.ATT_WERT, a.ATT_TSNAME, a.ATD_ID, a.ATT_NR, a.ATT_NL, i.PLV_TIME "
            + "from INFOCABLE.TEXT_REGEL_ATTRIB a, INFOCABLE.TEXT_KTI_BASE~ i "
            + "where i.KTI_ID in(%s) and i.ATT_ID=a.ATT_ID and i.CPF_ID is null";

    IdIterator<Long> idIterator = new IdIterator<>(instanceMap.keySet().stream());

    while (idIterator.hasNext()) {

      String szKtiIds = idIterator.nextIds();

      // A comma in the id list means the batch holds more than one id. Only then is each row
      // checked for interruption, so a single-instance reload runs to its end.
      boolean multipleInstances = (-1 != szKtiIds.indexOf(',', 0));

      String sql = String.format(format, szKtiIds);

      try (Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

        while (rs.next()) {

          if (multipleInstances) {

            ThreadUtil.checkCurrentThreadIsntInterrupted();

          } // if

          long ktiId = rs.getLong(1);

          long txtId = rs.getLong(2);

          Instance instance = instanceMap.get(ktiId);

          if (!existsRuleText(instance, txtId)) {

            long attId = rs.getLong(3);

            long regId = rs.getLong(4);

            Point3d point3dMM = new Point3d(rs.getDouble(5), rs.getDouble(6), rs.getDouble(7));

            double andeg = rs.getDouble(8);

            String attWert = rs.getString(9);

            String txtStyleName = rs.getString(10);

            long atdId = rs.getLong(11);

            int attNr = rs.getInt(12);

            boolean newLine = "j".equalsIgnoreCase(rs.getString(13));

            Date date = rs.getDate(14);

            // Rack scenes scale the stored coordinates by 0.01, so an x of 1500 becomes 15.0.
            // Other scene types keep the stored values.
            if (sceneObject.getSceneType() == SceneType.Rack) {

              point3dMM.scale(0.01);

            } // if

            // cpfId is passed as 0 because these rows come only from texts with a null CPF_ID.
            addRuleTextDbObject(
                instance,
                txtId,
                0,
                attId,
                regId,
                sceneObject.getSceneType(),
                point3dMM,
                andeg,
                attWert,
                txtStyleName,
                atdId,
                attNr,
                newLine,
                date);

          } // if

        } // while

      } // try
      catch (RuntimeException ex) {

        OdErrorLogger.logThrowable(ex);

      } // catch

    } // while

  } // selectFrontInstanceRuleTextDbObjects

  /**
   * Reads the port texts for the port ids in the map, with no locality filter. z is fixed at 0,
   * and Rack coordinates get the same 0.01 scaling as the front texts.
   */
  private void selectPortInstanceRuleTextDbObjects(
      final SceneObject sceneObject, final Map<Long, PortTextDbObject> portTextDbObjectMap)
      throws SQLException,
          InterruptedException {

    final IfcaDatabase db = getDatabase();

    String format =
        "select i.POI_ID, i.TXT_ID, i.ATT_ID, i.REG_ID, "
            + "      i.TXT_X, i.TXT_Y, .0, i.TXT_ANGLE, "
            + "      a.ATT_WERT, a.ATT_TSNAME, a.ATD_ID, a.ATT_NR, a.ATT_NL, i.PLV_TIME "
            + "from TEXT_REGEL_ATTRIB a, INFOCABLE.TEXT_POI_BASE~ i "
            + "where i.POI_ID in(%s) and i.ATT_ID=a.ATT_ID ";

    IdIterator<Long> idIterator = new IdIterator<>(portTextDbObjectMap.keySet().stream());

    while (idIterator.hasNext()) {

      String sql = String.format(format, idIterator.nextIds());

      try (Statement s = db.createStatement();
          ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

        while (rs.next()) {

          ThreadUtil.checkCurrentThreadIsntInterrupted();

          long poiId = rs.getLong(1);

          long txtId = rs.getLong(2);

          // The query selects only ids taken from the map, so the lookup finds the wrapper for
          // each row. The wrapper's text net object is then cast to PortInstance.
          PortInstance portInstance =
              (PortInstance)portTextDbObjectMap.get(poiId).getTextNetObject();

          if (!existsRuleText(portInstance, txtId)) {

            long attId = rs.getLong(3);

            long regId = rs.getLong(4);

            Point3d point3dMM = new Point3d(rs.getDouble(5), rs.getDouble(6), rs.getDouble(7));

            double andeg = rs.getDouble(8);

            String attWert = rs.getString(9);

            String txtStyleName = rs.getString(10);

            long atdId = rs.getLong(11);

            int attNr = rs.getInt(12);

            boolean newLine = "j".equalsIgnoreCase(rs.getString(13));

            Date date = rs.getDate(14);

            if (sceneObject.getSceneType() == SceneType.Rack) {

              point3dMM.scale(0.01);

            } // if

            addRuleTextDbObject(
                portInstance,
                txtId,
                0,
                attId,
                regId,
                sceneObject.getSceneType(),
                point3dMM,
                andeg,
                attWert,
                txtStyleName,
                atdId,
                attNr,
                newLine,
                date);

          } // if

        } // while

      } // try
      catch (RuntimeException ex) {

        OdErrorLogger.logThrowable(ex);

      } // catch

    } // while

  } // selectPortInstanceRuleTextDbObjects

  /**
   * Builds one rule text from a row. The style is looked up by the ATT_TSNAME value, and the
   * RuleAttributeFactory builds the attribute from the attribute columns. The result goes to
   * createRuleTextObject together with the position, angle, scene type and date.
   */
  private void addRuleTextDbObject(
      final TextNetObject textNetObject,
      final long txtId,
      final long cpfId,
      final long attId,
      long regId,
      final SceneType sceneType,
      final Point3d point3dMM,
      final double andeg,
      final String attWert,
      final String txtStyleName,
      final long atdId,
      final int attNr,
      final boolean newLine,
      final Date date)
      throws SQLException {

    final IfcaDatabase db = getDatabase();

    final TextStyleMethods textStyleMethods = TextStyleMethods.getInstance(db);

    final TextStyle textStyle = textStyleMethods.getTextStyleByName(txtStyleName);

    final RuleAttributeFactory ruleAttributeFactory =
        RuleAttributeFactory.getFactory(db, RuleAttributeFactory.class);

    final RuleAttribute ruleAttribute =
        ruleAttributeFactory.createRuleAttribute(
            attId, attNr, attWert, atdId, textStyle, newLine);

    // JDBC getLong returns 0 for a NULL REG_ID, so a missing rule id is looked up from the
    // attribute id instead.
    if (regId == 0) {

      final RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(db);

      regId = ruleAttributeMethods.getRuleIdByAttId(attId);

    } // if

    createRuleTextObject(
        txtId, cpfId, point3dMM, andeg, textNetObject, regId, sceneType, date, ruleAttribute);

  } // addRuleTextDbObject

} // SelectTextObjectMethods
