/*
 * Writes edited free texts back to TEXT_KTI~ or TEXT_POI~. update wraps the write in one
 * transaction, chooses the table by the object's class, and rolls back and rethrows on any SQL or
 * runtime failure. Net instance texts have X, Y and Z multiplied by the CPF's UOR inside the
 * statement. Rack, front and port texts have height, X and Y multiplied by the drawing scale of
 * the given scene type, and Z is left as stored. Each cached prepared statement is locked while
 * its parameters are bound and it runs, so callers sharing it cannot mix their parameters.
 */
package de.daldavik.infocable.database.methods.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.FreeTextAngle;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * One instance is shared per database through getInstance and holds no state beyond the
 * superclass's database.
 */
public class UpdateFreeTextDbObjectMethods extends FreeTextDbObjectMethods {

    private UpdateFreeTextDbObjectMethods(IfcaDatabase database) {
        super(database);
    }

    public static UpdateFreeTextDbObjectMethods getInstance(IfcaDatabase database) {
        UpdateFreeTextDbObjectMethods updateFreeTextDbObjectMethods = database.getDatabaseMethods(UpdateFreeTextDbObjectMethods.class);
        if (Objects.isNull(updateFreeTextDbObjectMethods)) {
            updateFreeTextDbObjectMethods = new UpdateFreeTextDbObjectMethods(database);
            database.addDatabaseMethods(updateFreeTextDbObjectMethods);
        }
        return updateFreeTextDbObjectMethods;
    }

    // **************************************************
    // ***** update *****
    // **************************************************

    public void update(SceneType sceneType, AbstractFreeTextDbObject freeTextDbObject) throws SQLException {
        // If the object is neither an instance text nor a port text, the transaction commits
        // without writing anything.
        getDatabase().startTransaction();
        try {
            if (freeTextDbObject instanceof InstanceFreeTextDbObject) {
                updateTextKti(sceneType, (InstanceFreeTextDbObject) freeTextDbObject);
            }
            if (freeTextDbObject instanceof PortFreeTextDbObject) {
                updateTextPoi(sceneType, (PortFreeTextDbObject) freeTextDbObject);
            }
            getDatabase().commitTransaction();
        } catch (SQLException | RuntimeException ex) {
            // Rolling back before rethrowing discards a partially applied update on the
            // connection, and the original exception still reaches the caller.
            getDatabase().rollbackTransaction();
            throw ex;
        }
    }

    // ***** TEXT_KTI~

    /**
     * Aktualisiert ein Instance-Text-Element.
     *
     * @param instanceFreeTextDbObject Freitext von Instance.
     *
     * @throws SQLException Bei einem SQL-Fehler.
     */
    public void updateTextKti(SceneType sceneType, InstanceFreeTextDbObject instanceFreeTextDbObject) throws SQLException {
        // Only SceneType.Net uses the UOR form; every other scene type, Schacht included, goes
        // through the drawing-scale form.
        if (sceneType == SceneType.Net) {
            updateNetTextKti(instanceFreeTextDbObject);
        } else {
            updateRackOrFrontTextKti(sceneType, instanceFreeTextDbObject);
        }
    }

    public void updateNetTextKti(InstanceFreeTextDbObject instanceFreeTextDbObject) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The subselect reads the UOR of the CPF row bound as parameter 9 and multiplies X, Y and
        // Z by it in the database. Only the rotation parts TXT_QUAT0 and TXT_QUAT3 are written, as
        // ints taken from FreeTextAngle, so TXT_QUAT1 and TXT_QUAT2 keep their stored values.
        String sql = "update INFOCABLE.TEXT_KTI~ set (TXT_HOEHE, TXT_FREITEXT, TXT_FARBE, "
                + "    TXT_QUAT0, TXT_QUAT3, "
                + "    TXT_X, TXT_Y, TXT_Z)"
                + "= (select ?, ?, ?, ?, ?, ?*UOR, ?*UOR, ?*UOR from INFOCABLE.CPF_UOR where ?=CPF_ID)"
                + "where TXT_ID=? and KTI_ID=?";
        // The prepared statement is cached on the database under this class plus a method key, so
        // the SQL is prepared once per database and then reused.
        PreparedStatement ps = db.getPreparedStatement(UpdateFreeTextDbObjectMethods.class + "#updateNetTextKti", db.prepareSql(sql));
        synchronized (ps) {
            FreeTextAngle freeTextAngle = instanceFreeTextDbObject.getFreeTextAngle();
            Point3d translation = instanceFreeTextDbObject.getTranslation();
            ps.setDouble(1, instanceFreeTextDbObject.getTxtHeight());
            ps.setString(2, instanceFreeTextDbObject.getText());
            ps.setInt(3, getColorIndex(instanceFreeTextDbObject.getTxtColor()));
            ps.setInt(4, freeTextAngle.getTxtQuat0());
            ps.setInt(5, freeTextAngle.getTxtQuat3());
            ps.setDouble(6, translation.getX());
            ps.setDouble(7, translation.getY());
            ps.setDouble(8, translation.getZ());
            ps.setLong(9, instanceFreeTextDbObject.getCpfId());
            ps.setLong(10, instanceFreeTextDbObject.getId());
            ps.setLong(11, instanceFreeTextDbObject.getTextNetObject().getId());
            ps.execute();
        }
    }

    /**
     * Height, X and Y are multiplied by the drawing scale of sceneType; for example, with a
     * drawing scale of 10 a height of 5 is written as 50. TXT_Z is not part of this update.
     */
    public void updateRackOrFrontTextKti(SceneType sceneType, InstanceFreeTextDbObject instanceFreeTextDbObject) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "update INFOCABLE.TEXT_KTI~ set "
                + "TXT_HOEHE=?, TXT_FREITEXT=?, TXT_FARBE=?, "
                + "   TXT_QUAT0=?, TXT_QUAT3=?, TXT_X=?, TXT_Y=? "
                + "where TXT_ID=? and KTI_ID=?";
        PreparedStatement ps = db.getPreparedStatement(UpdateFreeTextDbObjectMethods.class + "#updateRackTextKti", db.prepareSql(sql));
        synchronized (ps) {
            FreeTextAngle freeTextAngle = instanceFreeTextDbObject.getFreeTextAngle();
            Point3d translation = instanceFreeTextDbObject.getTranslation();
            ps.setDouble(1, instanceFreeTextDbObject.getTxtHeight() * getMdlDrawingScale(sceneType));
            ps.setString(2, instanceFreeTextDbObject.getText());
            ps.setInt(3, getColorIndex(instanceFreeTextDbObject.getTxtColor()));
            ps.setInt(4, freeTextAngle.getTxtQuat0());
            ps.setInt(5, freeTextAngle.getTxtQuat3());
            ps.setDouble(6, translation.getX() * getMdlDrawingScale(sceneType));
            ps.setDouble(7, translation.getY() * getMdlDrawingScale(sceneType));
            ps.setLong(8, instanceFreeTextDbObject.getId());
            ps.setLong(9, instanceFreeTextDbObject.getTextNetObject().getId());
            ps.execute();
        }
    }

    /**
     * Aktualisiert ein Port-Text-Element.
     *
     * @param portFreeTextDbObject Freitext von PortInstance.
     *
     * @throws SQLException Bei einem SQL-Fehler.
     */
    public void updateTextPoi(SceneType sceneType, PortFreeTextDbObject portFreeTextDbObject) throws SQLException {
        // Uses the same drawing-scale conversion as updateRackOrFrontTextKti, and likewise leaves
        // TXT_Z unchanged. The row is identified by the text id together with its port's id.
        IfcaDatabase db = getDatabase();
        String sql = "update INFOCABLE.TEXT_POI~ set TXT_HOEHE=?, TXT_FREITEXT=?, TXT_FARBE=?, "
                + "   TXT_QUAT0=?, TXT_QUAT3=?, "
                + "   TXT_X=?, TXT_Y=? "
                + "where TXT_ID=? and POI_ID=?";
        PreparedStatement ps = db.getPreparedStatement(UpdateFreeTextDbObjectMethods.class + "#updateTextPoi", db.prepareSql(sql));
        synchronized (ps) {
            FreeTextAngle freeTextAngle = portFreeTextDbObject.getFreeTextAngle();
            Point3d translation = portFreeTextDbObject.getTranslation();
            ps.setDouble(1, portFreeTextDbObject.getTxtHeight() * getMdlDrawingScale(sceneType));
            ps.setString(2, portFreeTextDbObject.getText());
            ps.setInt(3, getColorIndex(portFreeTextDbObject.getTxtColor()));
            ps.setInt(4, freeTextAngle.getTxtQuat0());
            ps.setInt(5, freeTextAngle.getTxtQuat3());
            ps.setDouble(6, translation.getX() * getMdlDrawingScale(sceneType));
            ps.setDouble(7, translation.getY() * getMdlDrawingScale(sceneType));
            ps.setDouble(8, portFreeTextDbObject.getId());
            ps.setDouble(9, portFreeTextDbObject.getTextNetObject().getId());
            ps.execute();
        }
    }
}
