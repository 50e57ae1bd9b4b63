/*
 * Keeps a net-view block symbol for an Instance in step with its model: invalidate copies
 * location, rotation and scale into the symbol and refreshes its text symbols and attachments. For
 * DoWi instances it also remembers the last Zustand seen. When a SCHOTT instance's Zustand
 * changes, it erases the symbol and re-creates it with a new database handle under a write lock.
 * Text symbols live in a list that is created lazily and that removeAllTextSymbols copies out and
 * drops.
 */
package de.daldavik.infocable.geom.oda.model.object.instance;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.net.AbstractOdaNetViewSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaNetInstance extends AbstractOdaNetViewSymbol<Instance> implements OdaTextSymbolParent {


    private Collection<OdaTextSymbol> odaTextSceneSymbols;

    /**
     * Last Zustand seen; set in the constructor only when the instance is a DoWi and null
     * otherwise, which turns off change tracking in setZustand.
     */
    private Zustand zustand;

    public OdaNetInstance(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, Instance instance) {
        super(odaSceneCategory, odDbHandle, instance);
        this.zustand = Optional.ofNullable(instance).filter(DoWi.class::isInstance)
                .map(kti -> ((DoWi) kti).getZustand())
                .orElse(null);
    }


    @Override
    public void setPickable(boolean pickable) {
        try {
            // Only text symbols are forwarded here, not children; attachments come next and the
            // symbol itself last.
            getTextSymbols().stream().filter(Pickable.class::isInstance).map(Pickable.class::cast)
                    .forEach(pickable1 -> pickable1.setPickable(pickable));
            getOdaAttachments().forEach(odaAttachments -> odaAttachments.setPickable(pickable));
            super.setPickable(pickable);
        } catch (Exception e) {
            OdErrorLogger.logThrowable(e);
        }
    }


    @Override
    public void invalidate() {
        // Hidden symbols are not updated at all, and the Zustand check is skipped too.
        if(isVisible()) {
            try (AutoCloseable autoCloseable = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
                // Each setter returns true only when its value changed, so onModified runs zero to
                // three times in one pass.
                if (setTranslation(getInstanceLocation())) {
                    onModified();
                }
                if (setAngle(getInstanceRotation())) {
                    onModified();
                }
                if (setScale(getComponentSymbolScale())) {
                    onModified();
                }
                getTextSymbols().forEach(Invalidatable::invalidate);
                getOdaAttachments().forEach(OdaAttachments::invalidate);
            } catch (Throwable ire) {
                OdErrorLogger.logThrowable(ire);
            }

            // Runs outside the memory transaction above; a rebuild opens its own lock and
            // transaction.
            setZustand();
        }
    }

    private OdGeScale3d getComponentSymbolScale(){
        // Uses the scale from TknLocationSupport when one exists, otherwise the fixed scale (1, 1,
        // 0.001).
        return Optional.ofNullable(getTknLocationSupport())
                .map(TknLocationSupport::getOdGeScale3d)
                .orElseGet(()-> new OdGeScale3d(1d, 1d, 0.001d));
    }

    @Override
    public TextNetObject getTextNetObject() {
        return (TextNetObject) getInstance();
    }


    @Override
    public Collection<OdaTextSymbol> getTextSymbols() {
        if (Objects.isNull(odaTextSceneSymbols)) {
            odaTextSceneSymbols = new ArrayList<>(2);
        }
        return odaTextSceneSymbols;
    }

    @Override
    public Collection<OdaTextSymbol> removeAllTextSymbols() {
        if (Objects.nonNull(odaTextSceneSymbols)) {
            Collection<OdaTextSymbol> odaTextSymbols = new ArrayList<>(odaTextSceneSymbols);
            odaTextSceneSymbols = null;
            return odaTextSymbols;
        }
        return Collections.emptyList();
    }

    /**
     * Gets instance rotation.
     *
     * @return the instance rotation
     */
    public double getInstanceRotation() {
        return Math.toRadians(getInstance().getAngle());
    }


    /**
     * Gets instance location.
     *
     * @return the instance location
     */
    public Point3d getInstanceLocation() {
        // Schacht symbols sit at the mounting point, given in millimetres and scaled to metres;
        // every other scene type takes its position from the instance's tkn through
        // TknLocationSupport. A missing mounting point or tkn yields the origin.
        if (getSceneType() == SceneType.Schacht) {
            return Optional.ofNullable(getInstance().getMountingPoint())
                    .map(mountingPointMM -> Math3D.scale(mountingPointMM, SceneViewConstants.SCALE_MILLI_TO_METER))
                    .orElseGet(Point3d::new);
        } else {
            return Optional.ofNullable(getInstance().getTkn())
                    .map(tkn -> getTknLocationSupport().getLocationInMeter(tkn, false))
                    .orElseGet(Point3d::new);
        }
    }

    private boolean setZustand() {
        // The cast holds because zustand is non-null only when the constructor's instance was a
        // DoWi. The stored value is updated on every change, even for instances that are not
        // SCHOTT, so each change leads to at most one rebuild.
        if (Objects.nonNull(zustand) && !Objects.equals(zustand, ((DoWi) getInstance()).getZustand())) {
            zustand = ((DoWi) getInstance()).getZustand();
            if (StructureConstants.testInstance(getInstance(), "SCHOTT")) {
                updateDoWiSymbol();
                return true;
            }
        }
        return false;
    }

    /**
     * Update do wi symbol.
     */
    protected void updateDoWiSymbol() {
        // The symbol is erased first; addOdDbHandle then creates a new handle and registers the
        // symbol again.
        getOdaSceneCategory().eraseOdaSceneSymbol(this, false, false);
        addOdDbHandle();
    }


    private void addOdDbHandle() {
        try {
            // The write lock on the database and the memory transaction are both closed on leaving
            // the block, in reverse order of opening.
            try (AutoCloseable autoCloseable = OdaLock.writeLock(getOdDbDatabase());
                 OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                OdaNetInstanceOdDbHandleFactory odaInstanceOdDbHandleFactory = createOdaNetInstanceOdDbHandleFactory(odaMemoryTransaction);
                // The factory works inside this memory transaction; its new handle replaces the
                // old one before the symbol is added back to its category.
                OdDbHandle newOdDbHandle = odaInstanceOdDbHandleFactory.createLocalityOdDbHandle((OdaIfcaSceneRootObject) getOdaSceneRoot(), getInstance());
                setOdDbHandle(newOdDbHandle);
                getOdaSceneCategory().addOdaSceneSymbol(this);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown.
            OdErrorLogger.logThrowable(e);
        } finally {
            // The display is refreshed even when creating the handle failed.
            OpenGLPainted.display(getOdDbDatabase());
        }
    }

    /**
     * Create oda net instance od db handle factory.
     *
     * @param odaMemoryTransaction the oda memory transaction
     * @return the oda net instance od db handle factory
     */
    protected OdaNetInstanceOdDbHandleFactory createOdaNetInstanceOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        // Protected, so a subclass can return its own factory bound to the given transaction.
        return new OdaNetInstanceOdDbHandleFactory(odaMemoryTransaction);
    }
}
