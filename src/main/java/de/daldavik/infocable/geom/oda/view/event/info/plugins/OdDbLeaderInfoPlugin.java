package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.td.OdDbLeader;
import com.opendesign.td.OdDbObject;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;
import java.util.stream.IntStream;

/**
 * Default-{@link InformationPlugin} for {@link OdDbLeader}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>color</li>
 * <li>vertices</li>
 * </ul>
 */
class OdDbLeaderInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbLeaderInfoPlugin}.
     * @param odaInformationPluginSupport 
     */
    OdDbLeaderInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }

    /**
     * {@inheritDoc}<br>
     * Overridden to append more specific information about {@link OdDbLeader}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        // Color comes first, then one entry per vertex in index order 0 to numVertices minus 1;
        // zero vertices leave only the color.
        if (test(object) == true) {
            StringBuilder stringBuilder = new StringBuilder(2);
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbLeader odDbLeader = OdDbLeader.cast((OdDbObject) object);
                // add color information
                stringBuilder.append(getOdaInformationPluginSupport().getInfo(odDbLeader.color()));
                // add vertices information
                IntStream.range(0, odDbLeader.numVertices()).mapToObj(odDbLeader::vertexAt).map(getOdaInformationPluginSupport()::getInfo).forEach(stringBuilder::append);
            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            // return result
            return stringBuilder.toString();
        }
        // Null only for non-leader input; an exception returns what was appended so far.
        return null;
    }
    
    /**
     * True for OdDbLeader and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbLeader.desc());
    }
}
