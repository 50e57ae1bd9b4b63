package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObject;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbLine}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>color</li>
 * <li>start and end point</li>
 * </ul>
 */
class OdDbLineInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbLineInfoPlugin}.
     * @param odaInformationPluginSupport 
     */
    OdDbLineInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
    
    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbLine}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Unlike the builder-based plugins, a failure here returns null rather than partial text,
        // because the result is one expression.
        if (test(object) == true) {
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbLine odDbLine = OdDbLine.cast((OdDbObject) object); 
                // return result
                return getOdaInformationPluginSupport().getInfo(odDbLine.color()) + 
                       getOdaInformationPluginSupport().getInfo(odDbLine.startPoint()) + 
                       getOdaInformationPluginSupport().getInfo(odDbLine.endPoint());
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // return result
            return null;
        }
        // Null for non-line input.
        return null;
    }
    
    /**
     * True for OdDbLine and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbLine.desc());
    }
}
