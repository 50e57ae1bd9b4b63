/*
 * Turns picked database handles into scene objects for a net view, handling drawing references
 * specially. A handle whose object is a block reference to a block named with the REFERENCE_ID_
 * prefix is taken out of the caller's list. A sub-entity pick then runs on the reference layer
 * around the mouse, and each picked wrapper inside that handle becomes an OdaReferenceSymbol. That
 * symbol carries the number ending the block name and the drawing and log names found for it.
 * Remaining handles map to the scene root's symbols if pickable. Each sub-entity pick builds a
 * small device-coordinate box, runs under a memory transaction, and logs and swallows errors.
 */
package de.daldavik.infocable.geom.oda.view.net.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGsDCPoint;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaRootObject;
import de.daldavik.cafm.geom.oda.model.object.primitive.OdaReferenceSymbol;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.util.string.StringHelper;
import de.daldavik.infocable.geom.app.view.controller.snappoints.KeySnapPoint;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.picking.OdGiPathNodeWrapper;
import de.daldavik.oda.core.picking.OdaSelectionReactor;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OdaReferencePicking extends OdaPicking {

    /**
     * Matches the run of digits at the end of a block name, which getReferenceId turns into the
     * reference id.
     */
    private static final Pattern    ENDING_NUMBER = StringHelper.compileRegex("[0-9]{1,}$");

    public OdaReferencePicking(JOdaSceneViewPanel<?,?> jOdaSceneViewPanel) {
        super(jOdaSceneViewPanel);
    }

    /**
     * When references are included, reference symbols come first, then ordinary symbols in handle
     * order. The reference handles are removed from odDbHandles beforehand, so the caller's list
     * is changed and those handles are not looked up again as ordinary symbols.
     */
    @Override
    public List<SceneObject> getOdaSceneSymbols(JOdaSceneViewPanel<?,?> jOdaSceneViewPanel, List<OdDbHandle> odDbHandles, int mouseX, int mouseY){
        List<SceneObject> sceneObjects = new ArrayList<>(2);
        // An empty handle list returns an empty result without touching the scene root.
        if(!odDbHandles.isEmpty()){
            AbstractOdaRootObject<?> odaSceneRoot = (AbstractOdaRootObject<?>) ((OdaSceneModel<?>) jOdaSceneViewPanel.getSceneModel()).getSceneRoot();
            if(includeReferences()){
                addOdaReferenceSymbolDbHandles(odaSceneRoot, odDbHandles, mouseX, mouseY, sceneObjects);
            }
            for(int i = 0 ; i < odDbHandles.size() ; i++){
                if(odaSceneRoot.isPickableOdDbHandle(odDbHandles.get(i))){
                    // A null symbol for a pickable handle is skipped rather than added.
                    Optional.ofNullable(odaSceneRoot.getOdaSceneSymbol(odDbHandles.get(i)))
                            .ifPresent(sceneObjects::add);
                }

            }
        }
        return sceneObjects;
    }

    private boolean includeReferences() {
        return KeySnapPoint.includeReferences();
    }

    private void addOdaReferenceSymbolDbHandles(AbstractOdaRootObject<?> odaSceneRoot, List<OdDbHandle> odDbHandles, int mouseX, int mouseY, List<SceneObject> outPickedSceneObjects) {
        Iterable<OdGiPathNodeWrapper> odGiPathNodeWrappers = null;
        // The index only advances past kept handles, because remove(i) shifts the next one into
        // slot i. For example, with [A, R1, B, R2] and R1, R2 references: i=0 keeps A, i=1 removes
        // R1, B moves to 1 and is kept, i=2 removes R2, leaving [A, B].
        for (int i = 0; i < odDbHandles.size(); ) {
            OdDbHandle odDbHandle = odDbHandles.get(i);
            if (!isDrawingReference(odDbHandle)) {
                i++;
                continue;
            }
            odDbHandles.remove(i);
            // The sub-entity pick runs once, at the first reference handle; a picked wrapper gets
            // the name of the reference handle that contains it.
            if (odGiPathNodeWrappers == null) {
                odGiPathNodeWrappers = getOdGiPathNodeWrappers(odaSceneRoot, mouseX, mouseY);
            }
            // A wrapper whose container handles hold several reference handles yields one symbol
            // per such handle; a reference handle with no matching wrapper yields none.
            odGiPathNodeWrappers.forEach(odGiPathNodeWrapper -> {
                if (odGiPathNodeWrapper.getContainerHandles().contains(odDbHandle)) {
                    final OdaReferenceSymbol odaReferenceSymbol = createOdaReferenceSymbol(odaSceneRoot, odGiPathNodeWrapper, getDrawingName(odDbHandle));
                    outPickedSceneObjects.add(odaReferenceSymbol);
                }
            });
        }
    }


    /**
     * Returns the full block name, e.g. REFERENCE_ID_42, for a block reference to a REFERENCE_ID_
     * block; any other object gives an empty string, which getReferenceId turns into id 0.
     */
    private String getDrawingName(OdDbHandle odDbHandle) {
        OdDbObjectId odDbObjectId = getOdDbDatabase().getOdDbObjectId(odDbHandle);
        OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);
        if (odDbObject.isKindOf(OdDbBlockReference.desc())) {
            final OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbObject);
            final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForRead));
            if (odDbBlockTableRecord.getName().startsWith("REFERENCE_ID_")) {
                return odDbBlockTableRecord.getName();
            }
        }
        return "";
    }

    /**
     * Same test as getDrawingName(OdDbHandle), but it returns whether the name matched; both open
     * the object and its block record read-only.
     */
    private boolean isDrawingReference(OdDbHandle odDbHandle) {
        OdDbObjectId odDbObjectId = getOdDbDatabase().getOdDbObjectId(odDbHandle);
        OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);
        if(odDbObject.isKindOf(OdDbBlockReference.desc())) {
            final OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbObject);
            final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbBlockReference.blockTableRecord().safeOpenObject(OpenMode.kForRead));
            return odDbBlockTableRecord.getName().startsWith("REFERENCE_ID_");
        }
        return false;
    }


    /**
     * An active Key snap point sends the pick through pickAllSubEntities; any other type, or none
     * (null), uses the point pick. Either path yields zero or one wrapper, and an empty list makes
     * the caller add nothing.
     */
    private Iterable<OdGiPathNodeWrapper> getOdGiPathNodeWrappers(AbstractOdaRootObject<?> odaSceneRoot, int mouseX, int mouseY) {
        final SnapPointType snapPointType = SceneViewConstants.getSnapPoint()
                .map(SnapPoint::getSnapPointType)
                .orElse(null);
        if(snapPointType == SnapPointType.Key){
            return pickAllSubEntities(odaSceneRoot.getOdDbDatabase(), mouseX, mouseY);
        }
        // bei allen anderen Symbolen kann man das SubEntity einfach am MouseClick Punkt anpicken.
        return Optional.ofNullable(pickAtPointSubEntity(odaSceneRoot.getOdDbDatabase(), mouseX, mouseY))
                .map(Collections::singletonList)
                .orElse(Collections.emptyList());
    }

    /**
     * Locks the database passed in, then delegates to selectSubEntityWrapper, which takes no lock
     * itself; an exception while opening or closing the lock is logged and gives null.
     */
    public OdGiPathNodeWrapper pickAtPointSubEntityWrapper(OdDbDatabase odDbDatabase, int mousePointX, int mousePointY) {
        try (final AutoCloseable lock = OdaLock.weakLock(odDbDatabase)) {
            int tolerancePx = SceneViewConstants.getPixelPickTolerance(this.getJOdaSceneViewPanel());
            return selectSubEntityWrapper(mousePointX, mousePointY, tolerancePx, tolerancePx);
        } catch (Exception e) {
            OdErrorLogger.logThrowable(e);
            return null;
        }
    }

    public OdGiPathNodeWrapper selectSubEntityWrapper(int mousePointX, int mousePointY, int toleranceX, int toleranceY) {
        // The transaction closes when selection ends, whether or not a wrapper was found; any
        // Throwable is logged and null is returned.
        try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            final OdGsDCPoint[] gsPoints = getSelectionPointsInDeviceCoordinateSpace(mousePointX, mousePointY, toleranceX, toleranceY);
            // Each pick method builds its reactor with the ReferenceLayer name and reads back at
            // most one path node wrapper from it.
            final OdaSelectionReactor odaSelectionReactor = new OdaSelectionReactor(OdaLayer.ReferenceLayer.name(),false);
            getMainOdGsView().select(gsPoints, odaSelectionReactor, 16);
            final OdGiPathNodeWrapper wrapper = odaSelectionReactor.getOdGiPathNodeWrapper();
            if (wrapper != null) {
                return wrapper;
            }
        } catch (Throwable e) {
            OdErrorLogger.logThrowable(e);
        }
        return null;
    }

    /**
     * The lock here is taken inside selectSubEntity, on this picker's own database rather than the
     * one passed in.
     */
    public OdGiPathNodeWrapper pickAtPointSubEntity(OdDbDatabase odDbDatabase, int mousePointX, int mousePointY) {
        int tolerancePx = SceneViewConstants.getPixelPickTolerance(this.getJOdaSceneViewPanel());
        return selectSubEntity(mousePointX, mousePointY, tolerancePx, tolerancePx);
    }

    public OdGiPathNodeWrapper selectSubEntity(int mousePointX, int mousePointY, int toleranceX, int toleranceY) {
        // The lock opens before the memory transaction and closes after it, since
        // try-with-resources closes in reverse order.
        try (final AutoCloseable lock = OdaLock.weakLock(this.getOdDbDatabase())) {
            try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                final OdGsDCPoint[] gsPoints = getSelectionPointsInDeviceCoordinateSpace(mousePointX, mousePointY, toleranceX, toleranceY);
                final OdaSelectionReactor odaSelectionReactor = new OdaSelectionReactor(OdaLayer.ReferenceLayer.name(),false);
                getMainOdGsView().select(gsPoints, odaSelectionReactor, 16);
                return odaSelectionReactor.getOdGiPathNodeWrapper();
            }
        } catch (Throwable e) {
            OdErrorLogger.logThrowable(e);
        }
        return null;
    }

    private List<OdGiPathNodeWrapper> pickAllSubEntities(OdDbDatabase odDbDatabase, int mousePointX, int mousePointY) {
        int tolerancePx = SceneViewConstants.getPixelPickTolerance(this.getJOdaSceneViewPanel());
        return selectAllSubEntities(mousePointX, mousePointY, tolerancePx, tolerancePx);
    }

    /**
     * Yields a one-element list when the reactor reports a wrapper and an empty list otherwise,
     * including on any error.
     */
    private List<OdGiPathNodeWrapper> selectAllSubEntities(int mousePointX, int mousePointY, int toleranceX, int toleranceY) {
        try (final AutoCloseable lock = OdaLock.weakLock(this.getOdDbDatabase())) {
            try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                final OdGsDCPoint[] gsPoints = getSelectionPointsInDeviceCoordinateSpace(mousePointX, mousePointY, toleranceX, toleranceY);
                final OdaSelectionReactor odaSelectionReactor = new OdaSelectionReactor(OdaLayer.ReferenceLayer.name(),false);
                getMainOdGsView().select(gsPoints, odaSelectionReactor, 16);
                final OdGiPathNodeWrapper wrapper = odaSelectionReactor.getOdGiPathNodeWrapper();
                if (wrapper != null) {
                    return Collections.singletonList(wrapper);
                }
            }
        } catch (Throwable e) {
            OdErrorLogger.logThrowable(e);
        }
        return Collections.emptyList();
    }

    /**
     * Builds the opposite corners of a pick box centred on the mouse, using integer halving. With
     * mouse (100, 50) and tolerance 5, the half is 2, giving (98, 48) and (102, 52); an odd
     * tolerance thus gives a box one pixel narrower.
     */
    private OdGsDCPoint[] getSelectionPointsInDeviceCoordinateSpace(int mousePointX, int mousePointY, int toleranceX, int toleranceY){
        return new OdGsDCPoint[]{new OdGsDCPoint(mousePointX - (toleranceX / 2),  mousePointY - (toleranceY / 2)),
                                 new OdGsDCPoint(mousePointX + (toleranceX / 2),  mousePointY + (toleranceY / 2))};
    }

    /**
     * The root is cast to OdaSceneRoot, so a root of any other type fails here with a
     * ClassCastException.
     */
    private OdaReferenceSymbol createOdaReferenceSymbol(AbstractOdaRootObject<?> odaSceneRoot, OdGiPathNodeWrapper odGiPathNodeWrapper, String blockTableRecordName) {
        long refId = getReferenceId(blockTableRecordName);
        return new OdaReferenceSymbol((OdaSceneRoot) odaSceneRoot, refId, odGiPathNodeWrapper,
                                      blockTableRecordName,
                                      getDrawingName(refId),
                                      getLogName(refId));
    }

    /**
     * "REFERENCE_ID_42" gives 42; a name with no trailing digits, including the empty string,
     * gives 0. A digit run too large for a long throws NumberFormatException.
     */
    private Long getReferenceId(String blockTableRecordName) {
        Matcher matcher = ENDING_NUMBER.matcher(blockTableRecordName);
        if(matcher.find()){
            String someNumberStr = blockTableRecordName.substring(matcher.start());
            return Long.parseLong(someNumberStr);
        } else {
            return 0L;
        }
    }

    /**
     * If the factory has no DxfReference for the id, the drawing name is empty.
     */
    private String getDrawingName(long refId) {
        return Optional.ofNullable(OdaDxfReferenceFactory.getInstance().getDxfReference(refId))
                       .map(DxfReference::getDrName)
                       .orElse("");
    }

    /**
     * Same lookup as getDrawingName(long) but for the log name, so each symbol creation queries
     * the factory twice.
     */
    private String getLogName(long refId) {
        return Optional.ofNullable(OdaDxfReferenceFactory.getInstance().getDxfReference(refId))
                       .map(DxfReference::getLogName)
                       .orElse("");
    }



}
