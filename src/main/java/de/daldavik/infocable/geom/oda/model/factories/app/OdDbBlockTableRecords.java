package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Chassis;
import de.daldavik.infocable.model.catalog.ElevatorFacility;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.catalog.Sensor;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbEntityIterable;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Block table records are told apart only by their names, "<ClassSimpleName>#<id>[#suffix]". All
 * the predicates below are prefix or suffix checks on that name.
 */
public interface OdDbBlockTableRecords extends OdDbEntityIterable, OdDbObjectEreaser {

    static String SEPARATOR = "#";

    /**
     *
     * @param odDbBlockTableRecord block table record that contains the entities
     * @return all entity object handles of the block table record
     */
    default List<OdDbHandle> getOdDbHandles(OdDbBlockTableRecord odDbBlockTableRecord) {

        // Null object ids are skipped, so the list holds only handles of live entries.
        List<OdDbHandle> odDbHandles = new ArrayList<OdDbHandle>(2);

        OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
        for(odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
            OdDbObjectId odDbObjectId = odDbObjectIterator.objectId();

            if(!odDbObjectId.isNull()) {
                odDbHandles.add(odDbObjectId.getHandle());
            }
        }

        return odDbHandles;
    }

    /**
     * Erases the block reference entities of the block table record.
     *
     * @param odaMemoryTransaction per erasement session
     * @param odDbBlockTableRecord block table record that contains the entities
     */
    default void ereaseOdDbBlockTableRecordEntities(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockTableRecord odDbBlockTableRecord) {

        //- for each entity of the block table record
        for(OdDbObjectId  odDbObjectId : getOdDbBlockTableRecordEntities(odDbBlockTableRecord)) {
            // Each entity is opened for write because references found among them may be erased.
            OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);

            if(odDbObject.isKindOf(OdDbBlockReference.desc())) {
                // This may recurse into the referenced record and erase it as well once nothing
                // points to it any more.
                eraseOdDbBlockReference(odaMemoryTransaction, OdDbBlockReference.cast(odDbObject));
            }
        }
    }

    /**
     *
     * @param odDbBlockTableRecord on entity object collection
     * @return entity object ids
     */
    default OdDbObjectIdArray getOdDbBlockTableRecordEntities(OdDbBlockTableRecord odDbBlockTableRecord) {

        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();

        OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
        for(odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
            OdDbObjectId odDbObjectId = odDbObjectIterator.objectId();

            if(!odDbObjectId.isNull()) {
                odDbObjectIdArray.add(odDbObjectId);
            }
        }

        return odDbObjectIdArray;
    }

    /**
     * Erases the block reference and, if no longer referenced, its net object or text block table record.
     *
     * @param odaMemoryTransaction for rollback
     * @param odDbBlockReference symbol
     */
    default void eraseOdDbBlockReference(OdaMemoryTransaction odaMemoryTransaction, OdDbBlockReference odDbBlockReference) {
        // The record is read before the reference is erased, since the reference is the only way
        // to reach it.
        OdDbBlockTableRecord odDbBlockTableRecord = getOdDbBlockTableRecord(odDbBlockReference, OpenMode.kForWrite);

        //- erase the block reference

        boolean isNetObjectRecord = isNetObjectRecord(odDbBlockTableRecord);
        eraseOdDbObject(odaMemoryTransaction, odDbBlockReference);

        // The record is removed only once no other live reference points to it. Only net object
        // records have their nested references erased, and only net object and text records are
        // erased themselves. Catalog records and other shared records stay.
        if(isUnReferenced(odDbBlockTableRecord)) {

            //- delete block table record entity members if necessary
            if(isNetObjectRecord) {
                ereaseOdDbBlockTableRecordEntities(odaMemoryTransaction,odDbBlockTableRecord);
            }

            if(isNetObjectRecord || isTextRecord(odDbBlockTableRecord)) {
                eraseOdDbObject(odaMemoryTransaction, odDbBlockTableRecord);
            }
        }
    }

    /**
     * The block table record can be erased if there are no valid elements that points to it.
     *
     * @param odDbBlockTableRecord which points to the possible valid elements.
     *
     * @return true if the block table record can be erased, otherwise false.
     */
    default boolean isUnReferenced(OdDbBlockTableRecord odDbBlockTableRecord) {

        // References that are already erased do not count, so the record is unreferenced when all
        // of its references are erased or when it has none.
        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
        // Fetches the block references for a block table record.
        odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray,true, false);

        for (OdDbObjectId odDbObjectId : odDbObjectIdArray) {
            OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForRead);

            if(odDbObject.isErased()) {
                continue;
            } else {
                return false;
            }
        }

        return true;
    }


    /**
     *
     * @param <T> type of the database object
     * @param databaseObject to create associated block table record for.
     * @return the associated block table record for instances and catalog items.
     */
    default <T extends IfcaDatabaseObject> OdDbBlockTableRecord createEmptyDatabaseObjectRecord(T databaseObject) {
        // The record is only created and named, not added to any block table; the caller has to
        // add it.
        String blockTableName = getBlockTableRecordName(databaseObject);

        OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
        blockTableRecord.setName(blockTableName);

        return blockTableRecord;
    }

    /**
     * The associated block table record  for the instances and catalog items.
     *
     * @param odDbBlockReference from which the the block table record can be open.
     * @param openMode to open the block table record.
     * @return the associated block table record.
     */
    default OdDbBlockTableRecord getOdDbBlockTableRecord(OdDbBlockReference odDbBlockReference, OpenMode openMode) {

        if(Objects.isNull(odDbBlockReference)) {
            return null;
        } else {
            return OdDbBlockReferenceUtil.getOdDbBlockTableRecord(odDbBlockReference, openMode);
        }
    }

    default <T extends IfcaDatabaseObject>  Predicate<OdDbBlockTableRecord> ifcaDatabaseObject(T databaseObject) {

        // Matches by exact name, so it only finds the record whose class and id both match, and no
        // record that carries a suffix.
        return odDbBlockTableRecord-> Objects.equals(
                        odDbBlockTableRecord.getName(),
                        getBlockTableRecordName(databaseObject));
    }


    default boolean isNetObjectRecord(OdDbBlockTableRecord blockTableRecord) {
        return Optional.ofNullable(blockTableRecord)
                .filter(predicateNetObject()).isPresent();
    }


    default Predicate<OdDbBlockTableRecord> predicateSymbol() {
        // A record counts as a symbol when it is neither a net object record nor a text record,
        // catalog records included. Unnamed or null records also count as symbols.
        return predicateNetObject().or(predicateTextDbObject()).negate();
    }


    /**
     * The network object represented by the block table record.
     *
     * @return predicate to check, if a block table record is containing instances, pathways, ports, slots, pins,
     * connections or htrTrs.
     */
    default Predicate<OdDbBlockTableRecord> predicateNetObject() {

        // Prefix matching on simple class names can give false positives, for example "Instance#"
        // does not match "PortInstance#1", but names that share a prefix would match.
        return predicateInstanceRecord().or(predicatePathWayRecord())
                .or(predicatePortInstanceRecord().or(predicateSlotInstanceRecord()).or(predicatePinRecord())
                        .or(predicatePpvRecord())).or(predicateHtrTrRecord());
    }

    /**
     * @return predicate to check, if a block table record contains an instance representation.
     */
    default Predicate<OdDbBlockTableRecord> predicateInstanceRecord() {
        return any(Instance.class);
    }

    /**
     * @return predicate to check, if a block table record contains a pathWay representation.
     */
    default Predicate<OdDbBlockTableRecord> predicatePathWayRecord() {

        return any(PathWay.class);
    }

    /**
     * @return predicate to check, if a block table record contains an htrTr representation.
     */
    default Predicate<OdDbBlockTableRecord> predicateHtrTrRecord() {

        return any(HtrTr.class);
    }


    default boolean isPortInstanceRecord(OdDbBlockTableRecord odDbBlockTableRecord) {
        return predicatePortInstanceRecord().test(odDbBlockTableRecord);
    }

    /**
     * @return predicate to check, if a block table record contains an port representation.
     */
    default Predicate<OdDbBlockTableRecord> predicatePortInstanceRecord() {
        return any(PortInstance.class);
    }

    /**
     * @return predicate to check, if a block table record contains an slot representation.
     */
    default Predicate<OdDbBlockTableRecord> predicateSlotInstanceRecord() {
        return any(SlotInstance.class);
    }

    /**
     * @return predicate to check, if a block table record contains a connection representation.
     */
    default Predicate<OdDbBlockTableRecord> predicatePpvRecord() {
        return any(Ppv.class);
    }

    /**
     * @param odDbBlockTableRecord to analyze
     * @return true if the odDbBlockTableRecord represents a catalog item.
     */
    default boolean isCatalogRecord(OdDbBlockTableRecord odDbBlockTableRecord) {
        return Optional.ofNullable(odDbBlockTableRecord).filter(predicateCatalogRecord()).isPresent();
    }

    default Predicate<OdDbBlockTableRecord> predicateCatalogRecord() {
        return predicateCatalogObjectRecord().or(predicateSlotRecord()).or(predicatePortRecord()).or(predicatePinRecord());
    }

    default Predicate<OdDbBlockTableRecord> predicateCatalogObjectRecord() {
        // This tests the exact simple names; subclasses of CatalogObject produce their own
        // prefixes, which is why they are listed one by one.
        return any(CatalogObject.class).or(any(Rack.class)).or(any(Chassis.class)).or(any(Sensor.class))
                .or(any(ElevatorFacility.class));
    }

    /**
     * @return predicate to check, if a block table record contains a slot representation.
     */
    default Predicate<OdDbBlockTableRecord> predicateSlotRecord() {
        return any(Slot.class);
    }

    /**
     * @return predicate to check, if a block table record contains a port representation.
     */
    default Predicate<OdDbBlockTableRecord> predicatePortRecord() {
        return any(Port.class);
    }

    /**
     * @return predicate to check, if a block table record contains a pin representation.
     */
    default Predicate<OdDbBlockTableRecord> predicatePinRecord() {
        return any(Pin.class);
    }


    default boolean isTextRecord(OdDbBlockTableRecord odDbBlockTableRecord) {
        return Objects.nonNull(odDbBlockTableRecord) && predicateTextDbObject().test(odDbBlockTableRecord);
    }

    default Predicate<OdDbBlockTableRecord> predicateTextDbObject() {

        // Zone text records are not part of this set. The reduce never runs on an empty stream
        // here, so the always-false fallback is never used.
        return Stream.of(
                predicateInstanceTextDbObject(),
                predicareInstanceFreeTextDbObject(),
                predicatePortInstanceTextDbObject(),
                predicatePortFreeTextDbObject(),
                predicateRuleTextDbObject())
                .reduce((textPredicate, ofSameType) -> textPredicate.or(ofSameType))
                .orElseGet(()-> odDbBlockTableRecord -> false);
    }


    default Predicate<OdDbBlockTableRecord> predicateInstanceTextDbObject() {
        return any(InstanceTextDbObject.class);
    }

    default Predicate<OdDbBlockTableRecord> predicareInstanceFreeTextDbObject() {
        return any(InstanceFreeTextDbObject.class);
    }

    default Predicate<OdDbBlockTableRecord> predicatePortInstanceTextDbObject() {
        return any(PortInstanceTextDbObject.class);
    }

    default Predicate<OdDbBlockTableRecord> predicatePortFreeTextDbObject() {
        return any(PortFreeTextDbObject.class);
    }

    default Predicate<OdDbBlockTableRecord> predicateRuleTextDbObject() {
        return any(RuleTextDbObject.class);
    }

    default Predicate<OdDbBlockTableRecord> predicateZoneTextDbObject() {
        return any(ZoneTextDbObject.class);
    }

    default <T> Predicate<OdDbBlockTableRecord> any(Class<T> classT) {
        return (odDbBlockTableRecord) -> {
            // A null record or a null name never matches.
            return Objects.nonNull(odDbBlockTableRecord) && Objects.nonNull(odDbBlockTableRecord.getName()) &&
                    odDbBlockTableRecord.getName().startsWith(getClassPrefix(classT));
        };

    }

    static String getClassSeparator() {
        return SEPARATOR;
    }

    default <T> String getClassPrefix(Class<T> classT) {
        return classT.getSimpleName() + getClassSeparator();
    }

    default <T extends IfcaDatabaseObject> String getBlockTableRecordName(T databaseObject) {
        return getClassPrefix(databaseObject.getClass()) + databaseObject.getId();
    }

    default SceneType getSceneType(OdDbBlockTableRecord odDbBlockTableRecord) {

        // The scene type is the third part of the name split on "#", for example
        // "Instance#7#SELECTED" gives "SELECTED". Names with fewer than three parts give null, and
        // so does any suffix that is not a SceneType constant.
        String suffix = Optional.ofNullable(odDbBlockTableRecord.getName())
                .map(blockName->blockName.split(OdDbBlockTableRecords.SEPARATOR))
                .filter((array) -> array.length>2)
                .map((array)-> array[2]).orElse(null);

        if(Objects.nonNull(suffix)) {

            try {
                return SceneType.valueOf(suffix);

            } catch(IllegalArgumentException e) {
                return null;
            }
        }

        return null;
    }


    /**
     *
     * @param odDbDatabase  which contains the block table records
     * @return the handles of the block table records within the  document
     */
    default List<OdDbHandle> getOdDbBlockTableRecordHandles(OdDbDatabase odDbDatabase) {

        List<OdDbHandle> odDbHandles = new ArrayList<OdDbHandle>(2);

        // get the block table from database
        OdDbObjectId odDbObjectId = odDbDatabase.getBlockTableId();
        OdDbBlockTable odDbBlockTable = OdDbBlockTable.cast(odDbObjectId.safeOpenObject(OpenMode.kForRead));

        OdDbSymbolTableIterator odDbSymbolTableIterator = odDbBlockTable.newIterator();
        for(odDbSymbolTableIterator.start(); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step()) {

            // Names that start with "*" are skipped, so model and paper space and anonymous blocks
            // are left out.
            if(!odDbSymbolTableIterator.getRecord().getName().startsWith("*")) {
                odDbHandles.add(odDbSymbolTableIterator.getRecord().getDbHandle());
            }
        }

        return odDbHandles;
    }

    static Predicate<OdDbBlockTableRecord> predicateHighlightedOrSelected() {
        return predicateHighlighted().or(predicateSelected());
    }

    static Predicate<OdDbBlockTableRecord> predicateHighlighted() {
        // The name is matched against the suffix "#" plus the layer constant's string form. These
        // static predicates throw on a null record or a null name.
        return odDbBlockTableRecord-> odDbBlockTableRecord.getName().endsWith(SEPARATOR + OdaLayer.HighlightLayer);
    }

    static Predicate<OdDbBlockTableRecord> predicateSelected() {
        return odDbBlockTableRecord-> odDbBlockTableRecord.getName().endsWith(SEPARATOR + OdaLayer.SelectionLayer);
    }


}
