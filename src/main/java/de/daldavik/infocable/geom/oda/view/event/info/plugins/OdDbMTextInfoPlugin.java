package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObject;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbMText}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>text</li>
 * <li>color</li>
 * </ul>
 */
class OdDbMTextInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbMTextInfoPlugin}.
     * 
     * @param odaInformationPluginSupport - {@link AbstractOdaInformationPluginSupport}
     */
    OdDbMTextInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
    
    /**
     * {@inheritDoc}<br>
     * Overridden to append the text of the {@link OdDbMText}.
     */
    @Override
    public String getShortName(Object object) {
        // Extends the base short name with an arrow and the raw text, e.g. base name "X" and text
        // "abc" give "X ➜ abc".
        if (test(object) == true) {
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbMText odDbMText = OdDbMText.cast((OdDbObject) object);
                // return result
                return String.format("%s \u279C %s", super.getShortName(object), odDbMText.text());
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // Reached only after a logged exception; the base short name is not returned as
            // fallback.
            return null; 
        }
        // Null for non-MText input.
        return null;
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbMText}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Text comes before color; any failure gives null, not a partial string.
        if (test(object) == true) {
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbMText odDbMText = OdDbMText.cast((OdDbObject) object);
                // return result
                return getStringInfo("Text:", odDbMText.text()) + 
                       getOdaInformationPluginSupport().getInfo(odDbMText.color());
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            return null;
        }
        return null;
    }
    
    /**
     * True for OdDbMText and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbMText.desc());
    }
}
