/*
 * Creates and removes text symbols. Adding a text runs inside a validated memory transaction. It
 * picks a symbol constructor by the text object's kind and ensures a layer for that kind. It then
 * finds or creates a named block, appends a new multiline text to it, and places a reference to
 * the block on the layer. Finally it wraps the reference's handle in a symbol that is registered
 * in the object's category and then in the parent. Block names come from a lazily created static
 * naming object, with a suffix for rule and zone texts; failures are logged and yield null.
 */
package de.daldavik.infocable.geom.oda.model.factories.text;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.oda.model.object.text.OdaInstanceFreeTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.text.OdaInstanceTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.text.OdaRuleTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.text.OdaZoneTextSymbol;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.function.BiFunction;

public class OdaTextSymbolFactory {

    /**
     * Static, so every caller in the process shares the one instance created by
     * getIfcaOdDbBlockTableRecords.
     */
    private static OdDbBlockTableRecords ifcaOdDbBlockTableRecords;


    private OdaTextSymbolFactory() {}


    public static boolean removeOdaTextSymbol(OdaTextSymbol odaTextSymbol) {
        // A symbol without a parent is reported as not removed, and nothing else is touched.
        OdaTextSymbolParent odaTextSymbolParent = (OdaTextSymbolParent) odaTextSymbol.getTextSymbolParent();
        if (Objects.nonNull(odaTextSymbolParent)) {
            return odaTextSymbolParent.removeTextSymbol(odaTextSymbol);
        }
        return false;
    }


    public static OdaTextSymbol addTextSymbol(OdaTextSymbolParent odaTextSceneParent, TextDbObject textDbObject) {
        // The transaction is closed when the block exits, whether it returns normally or throws,
        // and before the catch below runs.
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
            OdaIfcaSceneRootObject<?> odaSceneRoot = (OdaIfcaSceneRootObject<?>) odaTextSceneParent.getSceneModel().getSceneRoot();
            OdaTextSymbol odaTextSceneSymbol =
                addOdaTextSymbol(odaSceneRoot, textDbObject, createOdaTextSymbol(textDbObject));
            // Null means the text kind has no symbol constructor. The parent is left unchanged and
            // null is returned, although the text entity and block reference have already been
            // written to the database.
            if (Objects.nonNull(odaTextSceneSymbol)) {
                odaTextSceneParent.addTextSymbol(odaTextSceneSymbol);
            }
            return odaTextSceneSymbol;
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return null;
    }


    private static OdaTextSymbol addOdaTextSymbol(OdaIfcaSceneRootObject<?> odaSceneRoot, TextDbObject textDbObject,
        BiFunction<OdaSceneCategory, OdDbHandle, OdaTextSymbol> biFunction) {
        OdaTextSymbol odaTextSceneSymbol = null;
        OdDbDatabase odDbDatabase = odaSceneRoot.getOdDbDatabase();
        // The layer is created if missing, so the first text of a kind also sets up its layer.
        OdDbObjectId layerOdDbObjectId = getTextLayerObjectId(odDbDatabase, textDbObject);
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(
            odaSceneRoot, textDbObject, true);
        // Records are looked up by name, so texts that produce the same block name share one
        // record, and each call appends another text entity to it.
        OdDbBlockTableRecord blockTableRecord = getTextOdDbBlockTableRecord(odDbDatabase, textDbObject);
        OdDbMText odDbMText = OdDbMTextFactory.createOdDbMText(odaSceneRoot, textDbObject);
        blockTableRecord.appendOdDbEntity(odDbMText);
        // The block reference, not the text entity, is placed on the layer and supplies the handle
        // that the symbol wraps.
        OdDbBlockReference blockReference = OdDbBlockReferenceUtil.createOdDbBlockReference(blockTableRecord);
        blockReference.setLayer(layerOdDbObjectId);

        // The symbol is registered in the category only when one was built; the category is
        // fetched beforehand in either case.
        if (Objects.nonNull(biFunction)) {
            odaTextSceneSymbol = biFunction.apply(odaSceneCategory, blockReference.getDbHandle());
            odaSceneCategory.addOdaSceneSymbol(odaTextSceneSymbol);
        }
        return odaTextSceneSymbol;
    }


    private static BiFunction<OdaSceneCategory, OdDbHandle, OdaTextSymbol> createOdaTextSymbol(TextDbObject textDbObject) {
        // The checks run in this order, and the first match wins; a kind that matches none of them
        // yields null.
        if (textDbObject instanceof AbstractInstanceTextDbObject)
            return (odaSceneCategory, odDbHandle) -> new OdaInstanceTextSymbol(odaSceneCategory, odDbHandle, (AbstractInstanceTextDbObject) textDbObject);
        if (textDbObject instanceof AbstractFreeTextDbObject)
            return (odaSceneCategory, odDbHandle) -> new OdaInstanceFreeTextSymbol(odaSceneCategory, odDbHandle, (AbstractFreeTextDbObject) textDbObject);
        if (textDbObject instanceof RuleTextDbObject)
            return (odaSceneCategory, odDbHandle) -> new OdaRuleTextSymbol(odaSceneCategory, odDbHandle, (RuleTextDbObject) textDbObject);
        if (textDbObject instanceof ZoneTextDbObject)
            return (odaSceneCategory, odDbHandle) -> new OdaZoneTextSymbol(odaSceneCategory, odDbHandle, (ZoneTextDbObject) textDbObject);
        return null;
    }


    private static OdDbObjectId getTextLayerObjectId(OdDbDatabase odDbDatabase, TextDbObject textDbObject) {
        OdaLayer odaLayer = getOdaLayer(textDbObject);
        return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, odaLayer.name());
    }


    private static OdaLayer getOdaLayer(TextDbObject textDbObject) {
        // Any text that is not a free, rule or zone text lands on the instance text layer,
        // including kinds for which createOdaTextSymbol builds no symbol.
        if (textDbObject instanceof AbstractFreeTextDbObject) return OdaLayer.FreeTextLayer;
        if (textDbObject instanceof RuleTextDbObject) return OdaLayer.RuleTextLayer;
        if (textDbObject instanceof ZoneTextDbObject) return OdaLayer.ZoneTextLayer;
        return OdaLayer.InstanceTextLayer;
    }


    private static OdDbBlockTableRecord getTextOdDbBlockTableRecord(OdDbDatabase odDbDatabase, TextDbObject textDbObject) {
        String blockTableRecordName = getBlockTableRecordName(textDbObject);
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForWrite);
        // An existing record is opened for write so that the new entity can be appended to it.
        if (odDbBlockTable.has(blockTableRecordName)) {
            return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(blockTableRecordName).safeOpenObject(OpenMode.kForWrite));
        }

        OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
        blockTableRecord.setName(blockTableRecordName);
        // Once the record is added to the table, the has check on later calls finds this name, and
        // those texts reuse the record.
        odDbBlockTable.add(blockTableRecord);

        return blockTableRecord;
    }


    private static String getBlockTableRecordName(TextDbObject textDbObject) {
        // The base name comes from the shared helper and gets a '#' suffix. For a rule text it is
        // the simple class name of the net object, so a PortInstance gives base#PortInstance; for
        // a zone text it is the zone text type.
        String blockTableRecordName = getIfcaOdDbBlockTableRecords().getBlockTableRecordName(textDbObject);
        if (textDbObject instanceof RuleTextDbObject) {
            blockTableRecordName += "#" + textDbObject.getTextNetObject().getClass().getSimpleName();
        } else if (textDbObject instanceof ZoneTextDbObject) {
            blockTableRecordName += "#" + ((ZoneTextDbObject) textDbObject).getZoneTextType();
        }
        return blockTableRecordName;
    }


    private static OdDbBlockTableRecords getIfcaOdDbBlockTableRecords() {
        if (Objects.isNull(ifcaOdDbBlockTableRecords)) {
            // Built once, on the first call, and reused afterwards; the empty anonymous body adds
            // no behaviour of its own.
            ifcaOdDbBlockTableRecords = new OdDbBlockTableRecords() {};
        }
        return ifcaOdDbBlockTableRecords;
    }

}
