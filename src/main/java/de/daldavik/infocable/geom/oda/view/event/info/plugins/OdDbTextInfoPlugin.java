package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbText;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbText}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>text</li>
 * <li>color</li>
 * </ul>
 */
class OdDbTextInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbTextInfoPlugin}.
     * 
     * @param odaInformationPluginSupport - {@link AbstractOdaInformationPluginSupport}
     */
    OdDbTextInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
    
    /**
     * {@inheritDoc}<br>
     * Overridden to append the text of the {@link OdDbText}.
     */
    @Override
    public String getShortName(Object object) {
        // Builds "base ➜ text" inside a transaction; an error is logged and yields null.
        if (test(object) == true) {
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbText odDbText = OdDbText.cast((OdDbObject) object);
                // return result
                return String.format("%s \u279C %s", super.getShortName(object), odDbText.textString());
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // Reached only after a logged exception.
            return null;
        }
        // Null for non-text input.
        return null;
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbText}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Runs without a memory transaction or catch block, so exceptions from textString or color
        // reach the caller.
        if (test(object) == true) {
            // wrap object
            OdDbText odDbText = OdDbText.cast((OdDbObject) object);
            // return result
            return getStringInfo("Text:", odDbText.textString()) + 
                   getOdaInformationPluginSupport().getInfo(odDbText.color());
        }
        // Null for non-text input.
        return null;
    }
    
    /**
     * True for OdDbText and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbText.desc());
    }
}
