package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbLayerTableRecord}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>layer name</li>
 * <li>whether the layer is off</li>
 * <li>all model space entities on this layer</li>
 * </ul>
 */
class OdDbLayerTableRecordInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbLayerTableRecordInfoPlugin}.
     * @param odaInformationPluginSupport 
     */
    OdDbLayerTableRecordInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
       
    /**
     * Builds the short name of the given layer table record from its name.
     * 
     * @param object- to get information for
     * @return short name of a table record
     */
    @Override
    public String getShortName(Object object) {
        // Returns null for non-layer records so the caller can fall back.
        if (test(object) == true) {
            // Read outside a transaction, unlike getGeneralInfo.
            return String.format("\u2261 %s", OdDbLayerTableRecord.cast((OdDbObject) object).getName());
        }
        return null;
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about the {@link OdDbLayerTableRecord} and the model space entities on it.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Scans only the model space of the layer's own database; entities in other blocks or
        // layouts are not counted.
        if (test(object) == true) {
            // The three header lines are inserted at index 0 in reverse order, so the final text
            // reads name, isOff, count, then the entities.
            StringBuilder stringBuilder = new StringBuilder(2);
            // start transaction 
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast((OdDbObject) object);
                // get model space id
                OdDbObjectId odDbObjectId = odDbLayerTableRecord.database().getModelSpaceId();
                // wrap OdDbBlockTableRecord
                OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForRead));
                // get iterator to traverse the records
                OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
                // counter initialisation
                int countChildren = 0;
                // start with the first record
                odDbObjectIterator.start();
                // check for next record
                while (odDbObjectIterator.done() != true) {
                    // next record                    
                    OdDbEntity odDbEntity = odDbObjectIterator.entity(OpenMode.kForRead);
                    // check for layer
                    if (odDbEntity.layer().equals(odDbLayerTableRecord.getName()) == true) {
                        // append information to result
                        stringBuilder.append(String.format("\n%-25s %s\n", odDbEntity.getClass().getSimpleName(), getOdaInformationPluginSupport().getShortName(odDbObjectIterator.objectId().safeOpenObject(OpenMode.kForRead))));
                        // increase counter by 1
                        ++countChildren;
                    }
                    // do next step
                    odDbObjectIterator.step();
                }
                // insert number of children
                stringBuilder.insert(0, String.format("%-25s %s\n", "Number of children:", countChildren));
                // insert boolean isOff
                stringBuilder.insert(0, getBooleanInfo("isOff:", odDbLayerTableRecord.isOff()));
                // insert name of the object
                stringBuilder.insert(0, getStringInfo("Name:", getShortName(object)));
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // return result
            return stringBuilder.toString();
        }
        // After an exception the entity lines gathered so far are returned without the header
        // lines.
        return null;
    }
    
    /**
     * True for OdDbLayerTableRecord and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbLayerTableRecord.desc());
    }
}
