/*
 * Stores new free text objects in the instance or port text table and attaches them to their
 * owner. insert opens a transaction, dispatches on the object type, hands the object to the
 * owner's TextDbObjectSupport and commits; a failure at any step, SQL or runtime, rolls back and
 * is rethrown. Each insert is an anonymous PL/SQL block that takes TXT_ID from a sequence and
 * returns it through an out parameter, which is written back with setTxtId. Instance texts in the
 * Net scene have their coordinates scaled in SQL by the CPF_UOR factor; all others are scaled in
 * Java by getMdlDrawingScale.
 */
package de.daldavik.infocable.database.methods.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.FreeTextAngle;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import javax.vecmath.Point3d;

public class InsertFreeTextDbObjectMethods extends FreeTextDbObjectMethods {

    private InsertFreeTextDbObjectMethods(IfcaDatabase db) {
        super(db);
    }

    /**
     * Returns the object already registered for db, or creates and registers one;
     * FreeTextDbObjectFactory reaches the label query through this.
     */
    public static InsertFreeTextDbObjectMethods getInstance(IfcaDatabase db) {
        InsertFreeTextDbObjectMethods insertFreeTextDbObjectMethods = db.getDatabaseMethods(InsertFreeTextDbObjectMethods.class);
        if (Objects.isNull(insertFreeTextDbObjectMethods)) {
            insertFreeTextDbObjectMethods = new InsertFreeTextDbObjectMethods(db);
            db.addDatabaseMethods(insertFreeTextDbObjectMethods);
        }
        return insertFreeTextDbObjectMethods;
    }

    public void insert(SceneType sceneType, AbstractFreeTextDbObject freeTextDbObject) throws SQLException {
        getDatabase().startTransaction();
        try {
            if (freeTextDbObject instanceof InstanceFreeTextDbObject) {
                insertIntoTextKti(sceneType, (InstanceFreeTextDbObject) freeTextDbObject);
            }
            else if (freeTextDbObject instanceof PortFreeTextDbObject) {
                insertIntoTextPoi(sceneType, (PortFreeTextDbObject) freeTextDbObject);
            }
            else {
                throw new IllegalArgumentException(Objects.toString(freeTextDbObject));
            }
            // Runs after the row insert, so the object already carries its sequence id when the
            // owner's support receives it. A runtime failure here still undoes the inserted row.
            TextDbObjectSupportFactory.getTextDbObjectSupport(freeTextDbObject.getTextNetObject()).addTextDbObject(freeTextDbObject);
            getDatabase().commitTransaction();
        }
        catch(SQLException | RuntimeException ex) {
            getDatabase().rollbackTransaction();
            throw ex;
        }
    }

    /**
     * Net scenes use the CPF-based block; every other scene type goes to insertRackOrFrontTextKti.
     */
    public void insertIntoTextKti(SceneType sceneType, InstanceFreeTextDbObject instanceFreeTextDbObject) throws SQLException {
        if (sceneType == SceneType.Net) {
            insertNetTextKti(instanceFreeTextDbObject);
        }
        else {
            insertRackOrFrontTextKti(sceneType, instanceFreeTextDbObject);
        }
    }

    /**
     * Coordinates are multiplied by UOR from CPF_UOR for the given cpfId. If no row has that
     * CPF_ID, the insert writes no row and the call fails with NO_DATA_FOUND.
     */
    public void insertNetTextKti(InstanceFreeTextDbObject instanceFreeTextDbObject) throws SQLException {
        // Placeholders are bound by position, 1 to 17 for input and 18 for the returned id, so
        // adding a column means renumbering every binding after it. The height is stored unscaled
        // here, unlike in the rack and front block, and TXT_FONT is fixed at 1.
        IfcaDatabase db = getDatabase();
        String sql = """
begin 
 insert into INFOCABLE.TEXT_KTI~
  (TXT_ID,
   TXT_LABEL, TXT_FREITEXT,
   TXT_X, TXT_Y, TXT_Z,
   TXT_ABSETZPUNKT, TXT_HOEHE, TXT_ANZEIGEN,
   TXT_FREITEXTAN, TXT_SKALIERUNG, TXT_FARBE,
   TXT_FONT, TXT_QUAT0, TXT_QUAT1, TXT_QUAT2, TXT_QUAT3,
   TXT_WEIGHT, TXT_FONTTYP,
   KTI_ID, CPF_ID)
  select S_TEXT_KTI.nextval, 
        ? TXT_LABEL, ? TXT_FREITEXT, 
        ?*UOR TXT_X, ?*UOR TXT_Y, ?*UOR TXT_Z, 
        ? TXT_ABSETZPUNKT, ? TXT_HOEHE, ? TXT_ANZEIGEN,
        ? TXT_FREITEXTAN, ? TXT_SKALIERUNG, ? TXT_FARBE, 
        1 TXT_FONT, 
        ? TXT_QUAT0, 0 TXT_QUAT1, 0 TXT_QUAT2, ? TXT_QUAT3,
        ? TXT_WEIGHT, ? TXT_FONTTYP,
        ? KTI_ID, CPF_ID
  from INFOCABLE.CPF_UOR where CPF_ID=?; 
 if SQL%ROWCOUNT = 0 then raise NO_DATA_FOUND; end if;
 ? := S_TEXT_KTI.currval;
end;""";
        CallableStatement cs = db.prepareCall(InsertFreeTextDbObjectMethods.class + "#" + "insertNetTextKti", db.prepareSql(sql));
        synchronized (cs) {
            Point3d translation = instanceFreeTextDbObject.getTranslation();
            FreeTextAngle freeTextAngle = instanceFreeTextDbObject.getFreeTextAngle();
            cs.setString(1, instanceFreeTextDbObject.getTxtLabel());
            cs.setString(2, instanceFreeTextDbObject.getText());
            cs.setDouble(3, translation.getX());
            cs.setDouble(4, translation.getY());
            cs.setDouble(5, translation.getZ());
            cs.setInt(6, instanceFreeTextDbObject.getTxtAbsetzpunkt());
            cs.setDouble(7, instanceFreeTextDbObject.getTxtHeight());
            cs.setString(8, cnvBooleanToString(instanceFreeTextDbObject.isTxtAnzeigen()));
            cs.setString(9, cnvBooleanToString(instanceFreeTextDbObject.isTxtFreitextan()));
            cs.setObject(10, instanceFreeTextDbObject.getScale());
            cs.setInt(11, getColorIndex(instanceFreeTextDbObject.getTxtColor()));
            // Only quaternion components 0 and 3 come from the angle; the SQL writes components 1
            // and 2 as 0.
            cs.setInt(12, freeTextAngle.getTxtQuat0());
            cs.setInt(13, freeTextAngle.getTxtQuat3());
            cs.setInt(14, instanceFreeTextDbObject.getTxtWeight());
            cs.setInt(15, instanceFreeTextDbObject.getTxtFontType());
            cs.setLong(16, instanceFreeTextDbObject.getTextNetObject().getId());
            cs.setLong(17, instanceFreeTextDbObject.getCpfId());

            // S_TEXT_KTI.currval, read after the insert in the same session, is the nextval just
            // used for TXT_ID, so this parameter returns the new row's id.
            cs.registerOutParameter(18, Types.INTEGER);
            cs.execute();
            // Stores the new TXT_ID on the object, where the following addTextDbObject call in
            // insert will see it.
            instanceFreeTextDbObject.setTxtId(cs.getLong(18));
        }
    }

    /**
     * Used for every scene except Net. X, Y and height are multiplied in Java by
     * getMdlDrawingScale(sceneType), Z is always 0 and no CPF_ID is written; for example, an X of
     * 120 with a scale of 10 is stored as 1200.
     */
    public void insertRackOrFrontTextKti(SceneType sceneType, InstanceFreeTextDbObject instanceFreeTextDbObject) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = """
begin 
 insert into INFOCABLE.TEXT_KTI~
  (TXT_ID, 
   TXT_LABEL, TXT_FREITEXT, 
   TXT_X, TXT_Y, TXT_Z, 
   TXT_ABSETZPUNKT, TXT_HOEHE, TXT_ANZEIGEN,
   TXT_FREITEXTAN, TXT_SKALIERUNG, TXT_FARBE, 
   TXT_QUAT0, TXT_QUAT1, TXT_QUAT2, TXT_QUAT3,
   TXT_WEIGHT, TXT_FONTTYP, 
   TXT_FONT, 
   KTI_ID)
  select S_TEXT_KTI.nextval, 
         ? TXT_LABEL, ? TXT_FREITEXT,
        ? TXT_X, ? TXT_Y, 0 TXT_Z,
        ? TXT_ABSETZPUNKT, ? TXT_HOEHE, ? TXT_ANZEIGEN,
        ? TXT_FREITEXTAN, ? TXT_SKALIERUNG, ? TXT_FARBE, 
        ? TXT_QUAT0, 0 TXT_QUAT1, 0 TXT_QUAT2, ? TXT_QUAT3,
        ? TXT_WEIGHT, ? TXT_FONTTYP, 
        ? TXT_FONT,
        ? KTI_ID
  from dual; 
 ? := S_TEXT_KTI.currval;
end;""";
        // Rack and front scenes share this one cached statement, since the SQL is the same and
        // only the bound values differ.
        CallableStatement cs = db.prepareCall(InsertFreeTextDbObjectMethods.class + "#" + "insertRackTextKti", db.prepareSql(sql));
        synchronized (cs) {
            Point3d translation = instanceFreeTextDbObject.getTranslation();
            FreeTextAngle freeTextAngle = instanceFreeTextDbObject.getFreeTextAngle();
            cs.setString(1, instanceFreeTextDbObject.getTxtLabel());
            cs.setString(2, instanceFreeTextDbObject.getText());
            cs.setDouble(3, translation.getX() * getMdlDrawingScale(sceneType));
            cs.setDouble(4, translation.getY() * getMdlDrawingScale(sceneType));
            cs.setInt(5, instanceFreeTextDbObject.getTxtAbsetzpunkt());
            cs.setDouble(6, instanceFreeTextDbObject.getTxtHeight() * getMdlDrawingScale(sceneType));
            cs.setString(7, cnvBooleanToString(instanceFreeTextDbObject.isTxtAnzeigen()));
            cs.setString(8, cnvBooleanToString(instanceFreeTextDbObject.isTxtFreitextan()));
            cs.setObject(9, instanceFreeTextDbObject.getScale());
            cs.setInt(10, getColorIndex(instanceFreeTextDbObject.getTxtColor()));
            cs.setInt(11, freeTextAngle.getTxtQuat0());
            cs.setInt(12, freeTextAngle.getTxtQuat3());
            cs.setInt(13, instanceFreeTextDbObject.getTxtWeight());
            cs.setInt(14, instanceFreeTextDbObject.getTxtFontType());
            // TXT_FONT receives the scene type id here, whereas the Net block writes the constant
            // 1.
            cs.setLong(15, sceneType.getSceneTypeId());
            cs.setLong(16, instanceFreeTextDbObject.getTextNetObject().getId());

            // Position 17 returns the new id through S_TEXT_KTI.currval, as in the Net block.
            cs.registerOutParameter(17, Types.INTEGER);
            cs.execute();
            instanceFreeTextDbObject.setTxtId(cs.getLong(17));
        }
    }

    /**
     * Port texts follow the rack and front layout, scaled by getMdlDrawingScale(sceneType) with Z
     * fixed at 0. They go to TEXT_POI~ instead, with the S_TEXT_POI sequence and POI_ID as the
     * owner column. sceneType decides only the scale and the TXT_FONT value.
     */
    public void insertIntoTextPoi(SceneType sceneType, PortFreeTextDbObject portFreeTextDbObject) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = """
begin 
 insert into INFOCABLE.TEXT_POI~
  (TXT_ID, 
   TXT_LABEL, TXT_FREITEXT, 
   TXT_X, TXT_Y, TXT_Z, 
   TXT_ABSETZPUNKT, TXT_HOEHE, TXT_ANZEIGEN,
   TXT_FREITEXTAN, TXT_SKALIERUNG, TXT_FARBE, 
   TXT_QUAT0, TXT_QUAT1, TXT_QUAT2, TXT_QUAT3,
   TXT_WEIGHT, TXT_FONTTYP, 
   TXT_FONT, 
   POI_ID)
  select S_TEXT_POI.nextval, 
         ? TXT_LABEL, ? TXT_FREITEXT,
        ? TXT_X, ? TXT_Y, 0 TXT_Z,
        ? TXT_ABSETZPUNKT, ? TXT_HOEHE, ? TXT_ANZEIGEN,
        ? TXT_FREITEXTAN, ? TXT_SKALIERUNG, ? TXT_FARBE, 
        ? TXT_QUAT0, 0 TXT_QUAT1, 0 TXT_QUAT2, ? TXT_QUAT3,
        ? TXT_WEIGHT, ? TXT_FONTTYP, 
        ? TXT_FONT,
        ? POI_ID
  from dual; 
 ? := S_TEXT_POI.currval;
end;""";
        CallableStatement cs = db.prepareCall(InsertFreeTextDbObjectMethods.class + "#" + "insertIntoTextPoi", db.prepareSql(sql));
        synchronized (cs) {
            Point3d translation = portFreeTextDbObject.getTranslation();
            FreeTextAngle freeTextAngle = portFreeTextDbObject.getFreeTextAngle();
            cs.setString(1, portFreeTextDbObject.getTxtLabel());
            cs.setString(2, portFreeTextDbObject.getText());
            cs.setDouble(3, translation.getX() * getMdlDrawingScale(sceneType));
            cs.setDouble(4, translation.getY() * getMdlDrawingScale(sceneType));
            cs.setInt(5, portFreeTextDbObject.getTxtAbsetzpunkt());
            cs.setDouble(6, portFreeTextDbObject.getTxtHeight() * getMdlDrawingScale(sceneType));
            cs.setString(7, cnvBooleanToString(portFreeTextDbObject.isTxtAnzeigen()));
            cs.setString(8, cnvBooleanToString(portFreeTextDbObject.isTxtFreitextan()));
            cs.setObject(9, portFreeTextDbObject.getScale());
            cs.setInt(10, getColorIndex(portFreeTextDbObject.getTxtColor()));
            cs.setInt(11, freeTextAngle.getTxtQuat0());
            cs.setInt(12, freeTextAngle.getTxtQuat3());
            cs.setInt(13, portFreeTextDbObject.getTxtWeight());
            cs.setInt(14, portFreeTextDbObject.getTxtFontType());
            // As for instance texts, TXT_FONT receives the scene type id.
            cs.setLong(15, sceneType.getSceneTypeId());
            cs.setLong(16, portFreeTextDbObject.getTextNetObject().getId());

            cs.registerOutParameter(17, Types.INTEGER);
            cs.execute();
            // The S_TEXT_POI id returned at position 17 becomes the object's TXT_ID.
            portFreeTextDbObject.setTxtId(cs.getLong(17));
        }
    }
}
