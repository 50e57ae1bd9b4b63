/*
 * Resolves the location, in meters, of a text symbol's parent, choosing by the parent's scene
 * type. The public getter reads the parent inside an ODA memory transaction and hands off to one
 * of two private readers. Any exception is logged, and every case left unhandled falls back to the
 * origin point.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.parent;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaTextSymbolParentLocationAdapter implements OdaTextSymbolParentLocation, OdaConverter {

    private final OdaTextSymbolParent odaTextSymbolParent;

    public OdaTextSymbolParentLocationAdapter(OdaTextSymbolParent odaTextSymbolParent) {
        this.odaTextSymbolParent = Objects.requireNonNull(odaTextSymbolParent);
    }

    @Override
    public Point3d getTextParentLocationInMeter() {
        // The transaction closes automatically once a branch returns, and failures while opening
        // or closing it are caught below as well.
        try (AutoCloseable ac = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            if (odaTextSymbolParent.getSceneType() == SceneType.Net) {
                return getNetLocationInMeter();
            }
            if (odaTextSymbolParent.getSceneType() == SceneType.Rack || odaTextSymbolParent.getSceneType() == SceneType.Schacht) {
                return getFrontLocationInMeter();
            }
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
        // Reached for any scene type other than Net, Rack or Schacht, or after a logged exception,
        // and yields (0, 0, 0).
        return new Point3d();
    }

    private Point3d getNetLocationInMeter() {
        if (odaTextSymbolParent instanceof Translatable) {
            // Returns the parent's own translation point when the parent is Translatable;
            // otherwise it returns the origin.
            return ((Translatable) odaTextSymbolParent).getTranslation();
        }
        return new Point3d();
    }

    private Point3d getFrontLocationInMeter() {
        // The cast assumes that Rack and Schacht parents are OdaSceneSymbols; if one is not, the
        // exception is logged by the caller and the origin is returned.
        return cnvToPoint3d(((OdaSceneSymbol) odaTextSymbolParent).position());
    }
}
