package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbPolyline;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 * Default-{@link InformationPlugin} for {@link OdDbPolyline}-objects.<br>
 * This plugin collects the following informations:<br>
 * <ul>
 * <li>color</li>
 * <li>vertices</li>
 * </ul>
 */
class OdDbPolyLineInfoPlugin extends AbstractOdDbObjectInfoPlugin {
    
    /**
     * Constructor.
     * <p>
     * Instantiates a new {@link OdDbPolyLineInfoPlugin}.
     * @param odaInformationPluginSupport 
     */
    OdDbPolyLineInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
        // Passes the support object to the shared base class.
        super(odaInformationPluginSupport);
    }
    
    /**
     * {@inheritDoc}<br>
     * Overridden to append the color and all vertices of the {@link OdDbPolyline}.
     */
    @Override
    protected String getGeneralInfo(Object object) {
        if (test(object) == true) {
            // Returned even after an exception, so the caller may get the color and only some
            // vertices.
            StringBuilder stringBuilder = new StringBuilder(2);
            // start transaction
            try (AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction();) {
                // wrap object
                OdDbPolyline odDbPolyline = OdDbPolyline.cast((OdDbObject) object);

                // point reused for every vertex
                OdGePoint3d odGePoint3d = new OdGePoint3d();

                // Color is appended before any vertex.
                stringBuilder.append(getOdaInformationPluginSupport().getInfo(odDbPolyline.color()));
                // numVerts is re-read on every pass; a zero count leaves only the color.
                for (long i = 0; i < odDbPolyline.numVerts(); i = i + 1) {
                    // The same point object is overwritten each pass, so getInfo must format it
                    // before the next call.
                    odDbPolyline.getPointAt(i, odGePoint3d);
                    // The formatted text is appended at once, before the point is reused.
                    stringBuilder.append(getOdaInformationPluginSupport().getInfo(odGePoint3d));
                }

            } // handle exception    
            catch (Exception e) {
                // log exception
                OdErrorLogger.logThrowable(e); 
            }
            return stringBuilder.toString(); 
        }
        // Null for non-polyline input.
        return null;
    }

    /**
     * True for OdDbPolyline and its subclasses only.
     */
    @Override
    public boolean test(Object object) {
        return Objects.nonNull(object) && object instanceof OdDbObject && ((OdDbObject) object).isKindOf(OdDbPolyline.desc());
    }
}
