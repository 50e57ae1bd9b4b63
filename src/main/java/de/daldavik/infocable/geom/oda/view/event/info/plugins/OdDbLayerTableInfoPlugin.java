package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbSymbolTableIterator;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbLayerTable}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>number of layers</li>
 * <li>all layer records of this {@link OdDbLayerTable}</li>
 * </ul>
 */
class OdDbLayerTableInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbLayerTableInfoPlugin}.
     * 
     * @param odaInformationPluginSupport - {@link AbstractOdaInformationPluginSupport}
     */
    OdDbLayerTableInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
       
    /**
     * {@inheritDoc}<br/>
     * Overridden to return the number of layers and the short names of all layer records.
     * 
     * @param object- to get information for
     * @return information about the layer table
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Non-layer-table input returns null instead of an empty string.
        if (test(object) == true) {
            // Records are appended first and the count is inserted at the front afterwards,
            // because it is known only after the loop.
            StringBuilder stringBuilder = new StringBuilder(2);
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast((OdDbObject) object);
                // get iterator to traverse the records
                OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();
                // start with the first record
                odDbSymbolTableIterator.start();
                // counter initialisation
                int countLayers = 0;
                // check for next record
                while (odDbSymbolTableIterator.done() != true) {
                    // next record
                    object = odDbSymbolTableIterator.getRecord();
                    // append to result
                    stringBuilder.append(String.format("\n%-25s %s\n", object.getClass().getSimpleName(), getOdaInformationPluginSupport().getShortName(object)));
                    // increase counter by 1
                    ++countLayers;
                    // do next step
                    odDbSymbolTableIterator.step();
                }
                // insert number of layers
                stringBuilder.insert(0, String.format("%-25s %s\n", "Number of layers:", countLayers));
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // return result
            return stringBuilder.toString();
        }
        // Null marks a non-matching type; after an exception the partially built text is returned
        // instead.
        return null;
    }
      
    /**
     * True for OdDbLayerTable and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbLayerTable.desc());
    }
}
