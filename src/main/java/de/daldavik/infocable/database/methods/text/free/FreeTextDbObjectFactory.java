/*
 * Builds unsaved free text objects for an instance or a port, filling the fixed display settings
 * from FreeTextDbObjectConstants. createFreeTextDbObject dispatches on the runtime type of the
 * text owner. Both builders take a value from NegativeUnique.nextLong() and a label read from the
 * database, so every call runs a query. The rotation is passed on as the quaternion from
 * FreeTextAngle.getQuat4d().
 */
package de.daldavik.infocable.database.methods.text.free;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.FreeTextAngle;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Objects;

import javax.vecmath.Point3d;

public class FreeTextDbObjectFactory extends IfcaFactory implements FreeTextDbObjectConstants {

    public FreeTextDbObjectFactory(IfcaDatabase db) {
        super(db);
    }

    public AbstractFreeTextDbObject createFreeTextDbObject(TextNetObject textNetObject, long cpfId, SceneType sceneType, String txtFreitext, double txtHoehe,
            FreeTextAngle freeTextAngle, Color txtColor, Point3d translationMM) throws SQLException {
        if (textNetObject instanceof Instance) {
            return createInstanceFreeTextDbObject((Instance) textNetObject, cpfId, sceneType, txtFreitext, txtHoehe, freeTextAngle, txtColor, translationMM);
        }
        else if (textNetObject instanceof PortInstance) {
            // cpfId and sceneType are not passed on for ports; the port builder always uses
            // SceneType.Rack.
            return createPortFreeTextDbObject((PortInstance) textNetObject, txtFreitext, txtHoehe, freeTextAngle, txtColor, translationMM);
        }
        // Any owner that is neither an Instance nor a PortInstance, null included, ends up here,
        // because instanceof is false for null.
        throw new IllegalArgumentException(Objects.toString(textNetObject));
    }

    public InstanceFreeTextDbObject createInstanceFreeTextDbObject(Instance instance, long cpfId, SceneType sceneType, String txtFreitext, double txtHoehe,
            FreeTextAngle freeTextAngle, Color txtColor, Point3d translationMM) throws SQLException {
        return new InstanceFreeTextDbObject(
                instance, NegativeUnique.nextLong(), cpfId, getNextExtraTxtLabel(instance),
                translationMM, freeTextAngle.getQuat4d(), TXT_ABSETZPUNKT, txtHoehe, TXT_ANZEIGEN,
                txtFreitext, TXT_FREITEXTAN, TXT_SKALIERUNG, txtColor,
                sceneType, TXT_WEIGHT, TXT_FONT_TYPE);
    }

    public PortFreeTextDbObject createPortFreeTextDbObject(PortInstance portInstance, String txtFreitext, double txtHoehe,
            FreeTextAngle freeTextAngle, Color txtColor, Point3d translationMM) throws SQLException {
        return new PortFreeTextDbObject(
                portInstance, NegativeUnique.nextLong(), getNextExtraTxtLabel(portInstance),
                translationMM, freeTextAngle.getQuat4d(), TXT_ABSETZPUNKT, txtHoehe, TXT_ANZEIGEN,
                txtFreitext, TXT_FREITEXTAN, TXT_SKALIERUNG, txtColor,
                SceneType.Rack, TXT_WEIGHT, TXT_FONT_TYPE);
    }

    /**
     * Delegates to this database's registered InsertFreeTextDbObjectMethods. The label is derived
     * only from rows already stored for the owner, so objects built before any of them is inserted
     * get the same label; for example, two built in a row for an owner holding EXTRA2 both become
     * EXTRA3.
     */
    private String getNextExtraTxtLabel(TextNetObject textNetObject) throws SQLException {
        InsertFreeTextDbObjectMethods insertFreeTextDbObjectMethods = InsertFreeTextDbObjectMethods.getInstance(getDatabase());
        return insertFreeTextDbObjectMethods.getNextExtraTxtLabel(textNetObject);
    }

}
