package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbDatabase}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>filename</li>
 * </ul>
 */
class OdDbDatabaseInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbDatabaseInfoPlugin}.
     * 
     * @param odaInformationPluginSupport - {@link AbstractOdaInformationPluginSupport}
     */
    OdDbDatabaseInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
    
    /**
     * {@inheritDoc}<br>
     * Overridden to return filepath.
     */
    @Override
    public String getShortName(Object object) {
        // start transaction
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
            // The type check runs inside the transaction, so even non-matching input opens and
            // closes one.
            if (test(object) == true) {
                // Returns the path as the short name; a failure in cast or getFilename is logged
                // and gives null.
                return OdDbDatabase.cast((OdDbObject) object).getFilename(); 
            }
        } // handle exception    
        catch (Exception e) {
            // log exception
            OdErrorLogger.logThrowable(e); 
        }
        // Reached both for non-database input and after a logged exception, so null does not tell
        // them apart.
        return null;
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbDatabase}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // start transaction
        try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
            // Non-database input and errors both end in null below.
            if (test(object) == true) {
                return getStringInfo("Filename:", OdDbDatabase.cast((OdDbObject) object).getFilename());
            }
        } // handle exception    
        catch (Exception e) {
            // log exception
            OdErrorLogger.logThrowable(e);
        }
        return null;
    }
    
    /**
     * True for OdDbDatabase and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbDatabase.desc());
    }
}
