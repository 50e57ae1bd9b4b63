package de.daldavik.infocable.geom.oda.model.net.referenceLoader;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.io.InputStream;
import java.util.Objects;
import java.util.Optional;

/**
 * Singleton that inserts drawing references into an OdDbDatabase and removes them again.
 */
public class ReferenceLoader {

    /**
     * Constructor
     */
    private ReferenceLoader() {}
    
    /**
     * Returns the singleton instance
     * @return ReferenceLoader instance
     */
    public static ReferenceLoader getInstance() {
        // The holder class is loaded on first call, so the instance is created lazily and
        // thread-safely by the class loader.
        return OdaReferenceLoaderHolder.INSTANCE;
    }
    
    /**
     * Static Nested Singleton holder class for ReferenceLoader
     */
    private static class OdaReferenceLoaderHolder {
        private static final ReferenceLoader INSTANCE = new ReferenceLoader();
    }
    
    /**
     * Load the Dxf reference to the OdDbDatabase and UI view
     * @param ifcaDatabase IFCA data base instance
     * @param odDbDatabase OdDbDatabse instance
     * @param dxfFileInputStream DXF file input stream to be loaded
     * @param dxfReference Dxf reference entity instance
     */
    public void loadDxfReference(IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase, InputStream dxfFileInputStream, DxfReference dxfReference){
        // Any exception during insertion or redraw is only logged, so the caller cannot tell
        // whether the reference was loaded.
        try{
            OdaReferenceFactory odaReferenceFactory = new OdaReferenceFactory();
            odaReferenceFactory.insertReferenceToOdDbDatabase(odDbDatabase, ifcaDatabase, dxfFileInputStream, dxfReference);
            // The open OpenGL views of this database are redrawn after insertion so the new
            // reference shows up.
            display(odDbDatabase);
        } catch(Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }
    
    /**
     * Delete the Dxf reference from the OdDbDatabase and mark it invisible in the IFCA database
     * @param odDbDatabase OdDbDatabse instance
     * @param logName the logName for the reference to be deleted
     * @param layerName the drawing name for the reference to be deleted
     */
    public void deleteReference(OdDbDatabase odDbDatabase, String logName, String layerName) {
        
        // The layerName parameter is compared with the drawing name; top-level references are
        // searched before their children.
        Optional<DxfReference> optionalDxfReference = OdaDxfReferenceFactory.getInstance().getDxfReferences().stream()
                .filter(ref -> ref.getDrName().equals(layerName) && ref.getLogName().equals(logName)).findFirst();
        
        if(!optionalDxfReference.isPresent()){
            optionalDxfReference = OdaDxfReferenceFactory.getInstance().getDxfReferences()
                    .stream()
                    .map((DxfReference ref) -> {
                        return ref.getChildOdaDxfReferences().stream().filter(child -> {
                            return child.getDrName().equals(layerName) && child.getLogName().equals(logName);
                        }).findFirst().orElse(null);
                    })
                    .filter(childReference -> Objects.nonNull(childReference)).findFirst();
        }
        
        if(optionalDxfReference.isPresent()){
            OdaReferenceFactory odaReferenceFactory = new OdaReferenceFactory();
            // The reference is removed from the OdDbDatabase first; only then is its visibility
            // stored as false.
            odaReferenceFactory.deleteDxfReference(odDbDatabase, optionalDxfReference.get(), false);
            OdaReferenceLoaderUtil.updateIfcaDatabaseReferenceVisiblity(optionalDxfReference.get(), false);
        }
    }
    
    /**
     * Display the open 3D Views for reference loading
     * @param odDbDatabase OdDbDatabase instance
     */
    private void display(OdDbDatabase odDbDatabase) {
        OpenGLPainted.getOpenGLPainted(odDbDatabase)
                .forEach(openGLPainted -> openGLPainted.getCanvas().display());
    }
}
