package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.core.util.function.KeyValue;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbBlockTableRecord}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>block name</li>
 * <li>references to this block</li>
 * <li>all objects contained in this {@link OdDbBlockTableRecord}</li>
 * </ul>
 */
class OdDbBlockTableRecordInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbBlockTableRecordInfoPlugin}.
     * 
     * @param odaInformationPluginSupport - {@link AbstractOdaInformationPluginSupport}
     */
    OdDbBlockTableRecordInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object up; the plugin reaches shared formatting and other plugins'
        // short names through getOdaInformationPluginSupport().
        super(odaInformationPluginSupport);
    }
       
    /**
     * Builds the short name of the given block table record from its name.
     * 
     * @param object- to get information for
     * @return short name of a table record
     */
    @Override
    public String getShortName(Object object) {
        // Returns null for anything that is not a block table record, so callers can try the next
        // plugin.
        if (test(object) == true) {
            // The name is read without opening a memory transaction, unlike getGeneralInfo.
            return String.format("\u1b5f %s", OdDbBlockTableRecord.cast((OdDbObject) object).getName());
        }
        return null;
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append the name, the references and all objects contained in the {@link OdDbBlockTableRecord}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        if (test(object) == true) {
            // The capacity of 2 is only a starting size; the builder grows as lines are appended.
            StringBuilder stringBuilder = new StringBuilder(2);
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast((OdDbObject) object);
                // wrap object
                OdDbBlockTableRecord blockRecord = OdDbBlockTableRecord.cast((OdDbObject) object);
                // get iterator to traverse the records
                OdDbObjectIterator odDbObjectIterator = blockRecord.newIterator();
                // The name line comes first, then the reference summary, then one line per
                // contained object, in that order.
                stringBuilder.append(getStringInfo("Name:", getShortName(object)));
                // Uses the first cast; both casts wrap the same object, so either would serve.
                stringBuilder.append(getReferenceInfo(odDbBlockTableRecord));
                // start with the first record
                odDbObjectIterator.start();
                // check for next record
                while (odDbObjectIterator.done() != true) {
                    // next record
                    object = odDbObjectIterator.objectId().safeOpenObject(OpenMode.kForRead);
                    // append to result
                    stringBuilder.append(String.format("\n%-25s %s\n", object.getClass().getSimpleName(), getOdaInformationPluginSupport().getShortName(object)));
                    // do next step
                    odDbObjectIterator.step();
                }
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // return result
            return stringBuilder.toString();
        }
        // Null for other types, distinct from the partial text returned when the loop throws after
        // some lines were appended.
        return null;
    }

    /**
     * Creates the String for reference information of the specified {@link OdDbBlockTableRecord}.
     * 
     * @param odDbBlockTableRecord - for which the info is needed
     * @return String with all the information included
     */
    private String getReferenceInfo(OdDbBlockTableRecord odDbBlockTableRecord) {
        // Filled by getBlockReferenceIds; an empty array yields "0 (0 erased, 0 without owner)".
        OdDbObjectIdArray referenceObjectIdArray = new OdDbObjectIdArray();
        // get all references (BlockReferences)
        odDbBlockTableRecord.getBlockReferenceIds(referenceObjectIdArray);
        // check the references
        KeyValue<Integer, Integer> keyValue = numErased(referenceObjectIdArray);
        // build String
        String info = String.format("%d (%d erased, %d without owner)", referenceObjectIdArray.size(), keyValue.getKey(), keyValue.getValue());
        // return String for this information
        return getStringInfo("Referenzen:", info);
    }

    /**
     * Goes through the given {@link OdDbObjectIdArray} and counts the erased objects and the not erased objects whose owner is missing or erased.
     * @param referenceObjectIdArray - {@link OdDbObjectIdArray}
     * @return number of erased objects as key and number of objects without owner as value
     */
    private KeyValue<Integer, Integer> numErased(OdDbObjectIdArray referenceObjectIdArray) {
        // Key counts erased references, value counts live references whose owner id is null or
        // erased; a reference is counted in at most one of them.
        KeyValue<Integer, Integer> keyValue = new KeyValue<Integer, Integer>(0, 0);
        // go through all references
        for (OdDbObjectId referenceId : referenceObjectIdArray) {
            // Erased references are not opened, so only live objects reach safeOpenObject below.
            if (referenceId.isErased() == true) {
                // increment key (erased) with value 1
                keyValue.setKey(keyValue.getKey() + 1);
                // check next object
                continue; 
            }
            // open object for information
            OdDbObject odDbObject = referenceId.safeOpenObject(OpenMode.kForRead);
            
            // get the owner
            OdDbObjectId ownerObjectId = odDbObject.ownerId();
            // skip if everything is fine
            if (Objects.isNull(ownerObjectId) == false && ownerObjectId.isErased() == false) {
               // A live reference with a live owner adds to neither count, so total minus both
               // counts gives the healthy references, e.g. 5 total, 1 erased, 1 orphan leaves 3.
               continue;
            }
            // increment value (orphans) with value 1
            keyValue.setValue(keyValue.getValue() + 1);
        }
        // Any exception from opening a reference propagates to the caller's try block and cuts the
        // reference line off.
        return keyValue;
    }
    
    /**
     * Matches subclasses too, since isKindOf follows the class hierarchy; null and non-OdDbObject
     * input yield false.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbBlockTableRecord.desc());
    }
}
