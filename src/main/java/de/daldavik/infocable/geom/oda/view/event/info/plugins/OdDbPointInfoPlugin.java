package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbPoint;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbPoint}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>Position</li>
 * <li>color</li>
 * </ul>
 */
class OdDbPointInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbPointInfoPlugin}.
     * @param odaInformationPluginSupport 
     */
    OdDbPointInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbPoint}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Position comes before color; a failure gives null rather than partial text.
        if (test(object) == true) {
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbPoint odDbPoint = OdDbPoint.cast((OdDbObject) object);
                // return result
                return getOdaInformationPluginSupport().getInfo(odDbPoint.position()) + 
                       getOdaInformationPluginSupport().getInfo(odDbPoint.color());
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
           }
            return null;
        }
        // Null for non-point input.
        return null;
    }
    
    /**
     * True for OdDbPoint and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbPoint.desc());
    }
}
