package de.daldavik.infocable.geom.oda.model.object.instance;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.math.Math3D;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.front.AbstractOdaFrontViewSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.oda.model.object.pin.OdaPin;
import de.daldavik.infocable.geom.oda.model.object.port.OdaPortInstance;
import de.daldavik.infocable.geom.oda.model.object.slot.OdaSlotInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

/**
 * This type represents an oda installation.
 */
public class OdaFrontInstance extends AbstractOdaFrontViewSymbol<Instance> implements OdaTextSymbolParent{

    private Collection<OdaTextSymbol> odaTextSceneSymbols;

    /**
     * Instantiates a new Oda installation.
     *
     * @param odaSceneCategory the oda scene category
     * @param odDbHandle       the od db handle
     * @param netObject        the net object
     */
    public OdaFrontInstance(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, Instance netObject) {
        super(odaSceneCategory, odDbHandle, netObject);
    }

    /**
     * Only visible symbols are refreshed. Translation and angle each trigger onModified only when
     * their setter reports a change. Any failure is logged and swallowed, so text symbols and
     * attachments are skipped after an error.
     */
    @Override
    public void invalidate() {
        if(isVisible()) {
            try (AutoCloseable autoCloseable = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
                if (setTranslation(getInstanceLocation())) {
                    onModified();
                }
                // A root symbol keeps its angle; only the translation follows the instance.
                if(!isRoot() && setAngle(getInstanceRotation())){
                    onModified();
                }
                getTextSymbols().forEach(Invalidatable::invalidate);
                getOdaAttachments().forEach(OdaAttachments::invalidate);
            } catch (Throwable ire) {
                OdErrorLogger.logThrowable(ire);
            }
        }
    }

    /**
     * Is root boolean.
     *
     * @return the boolean
     */
    protected boolean isRoot(){
        return false;
    }

    /**
     * Gets geom extents.
     *
     * @return the geom extents
     */
    public OdGeExtents3d getGeomExtents() {
        OdGeExtents3d geomExtents = new OdGeExtents3d();
        getOdDbBlockReference(OpenMode.kForRead).ifPresent(odDbBlockReference -> odDbBlockReference.getGeomExtents(geomExtents));
        return geomExtents;
    }


    /**
     * Move this installation to the new location denoted by the given position.
     *
     * @param position the new position
     * @return true if the installation moved, else false
     * @throws Exception the exception
     */
    public boolean moveTo(OdGePoint3d position) throws Exception {
        // A null position moves the symbol to the origin, since a new OdGePoint3d is used.
        if (setPosition(Optional.ofNullable(position).orElseGet(OdGePoint3d::new))) {
            onModified();
            return true;
        }
        return false;
    }

    /**
     * Refreshes the text symbols and children after the base update, so that they follow the
     * parent's new placement.
     */
    @Override
    public void onModified() {
        super.onModified();
        getTextSymbols().forEach(OdaTextSymbol::invalidate);
        getChildren().forEach(Invalidatable::invalidate);
    }

    @Override
    public TextNetObject getTextNetObject() {
        return (TextNetObject)getInstance();
    }

    @Override
    public void setPickable(boolean pickable) {
        // Children and text symbols are handled before the symbol itself; an exception is logged,
        // and the rest of the chain is skipped.
        try {
            Stream.concat(getTextSymbols().stream(), getChildren().stream())
                    .filter(Pickable.class::isInstance)
                    .map(Pickable.class::cast)
                    .forEach(pickable1 -> pickable1.setPickable(pickable));
            getOdaAttachments().forEach(odaAttachments -> odaAttachments.setPickable(pickable));
            super.setPickable(pickable);
        } catch (Exception e) {
            OdErrorLogger.logThrowable(e);
        }
    }

    /**
     * Created lazily, so after removeAllTextSymbols a later call starts a new empty list.
     */
    @Override
    public Collection<OdaTextSymbol> getTextSymbols() {
        if (Objects.isNull(odaTextSceneSymbols)) {
            odaTextSceneSymbols = new ArrayList<>(2);
        }
        return odaTextSceneSymbols;
    }

    /**
     * Returns a copy and drops the field, so the caller owns the returned symbols; when nothing
     * was ever created, it returns an immutable empty list.
     */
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
        // The instance angle is in degrees; the scene uses radians, so 90 becomes about 1.5708.
        return Math.toRadians(getInstance().getAngle());
    }


    /**
     * Gets instance location.
     *
     * @return the instance location
     */
    public Point3d getInstanceLocation() {
        // The mounting point is in millimetres and is scaled to metres; a missing point gives the
        // origin.
        return Optional.ofNullable(getInstance().getMountingPoint())
                .map(mountingPointMM -> Math3D.scale(mountingPointMM, SceneViewConstants.SCALE_MILLI_TO_METER))
                .orElseGet(Point3d::new);
    }


    /**
     * Gets oda installations.
     *
     * @return the oda installations
     * @throws Exception the exception
     */
    public List<OdaFrontInstance> getOdaInstallations() throws Exception {
        return getOdaFrontViewSymbols(OdaFrontInstance.class);
    }

    /**
     * Gets oda port instances.
     *
     * @return the oda port instances
     * @throws Exception the exception
     */
    public List<OdaPortInstance> getOdaPortInstances() throws Exception {
        return getOdaFrontViewSymbols(OdaPortInstance.class);
    }

    /**
     * Gets oda slot instances.
     *
     * @return the oda slot instances
     * @throws Exception the exception
     */
    public List<OdaSlotInstance> getOdaSlotInstances() throws Exception {
        return getOdaFrontViewSymbols(OdaSlotInstance.class);
    }

    /**
     * Gets oda pins.
     *
     * @return the oda pins
     * @throws Exception the exception
     */
    public List<OdaPin> getOdaPins() throws Exception {
        return getOdaFrontViewSymbols(OdaPin.class);
    }

    /**
     * Keeps only direct children of the requested class, in the order of the children.
     */
    private <T extends AbstractOdaFrontViewSymbol<?>> List<T> getOdaFrontViewSymbols(Class<T> clazz) {
        return getChildren().stream().filter(clazz::isInstance).map(clazz::cast).collect(Collectors.toList());
    }
}
