/*
 * Loads drawing references into an OdDbDatabase through OdaReferenceDatabaseMethods and stores
 * their visibility in the application database. An instance binds a locality, an
 * OdaReferenceLoaderImpl built from the given IfcaDatabase, and a target OdDbDatabase. With these,
 * loadVisibleOdaDxfReferences walks the locality's drawing references and reads each visible one.
 * The static methods serve clicks by drawing name and log name: they look in
 * OdaDxfReferenceFactory, first at top-level references and then at their children. They mark the
 * match visible, read it into the given OdDbDatabase, and save the visibility inside a transaction
 * unless the locality's comp file is write protected.
 */
package de.daldavik.infocable.geom.oda.model.net.referenceLoader;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.core.app.Application;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.db.net.reference.res.DxfReferenceLoaderResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table.OdaProgress;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

public class OdaReferenceLoaderUtil {
    
    private final Locality locality;
    
    /**
     * Supplies both the database used for instance reads and the cpf id that gates
     * loadVisibleOdaDxfReferences.
     */
    private final OdaReferenceLoaderImpl odadxfReferenceLoader;
    
    /**
     * Target of every instance-level read; the static methods take their OdDbDatabase as a
     * parameter instead.
     */
    private final OdDbDatabase odDbDatabase;
    
    public OdaReferenceLoaderUtil(Locality locality, IfcaDatabase ifcaDatabase, OdDbDatabase odDbDatabase){
        this.odDbDatabase = odDbDatabase;
        this.locality = locality;
        odadxfReferenceLoader = new OdaReferenceLoaderImpl(ifcaDatabase, locality);
    }
    
    public OdaReferenceLoaderImpl getDXFReferenceLoader(){
        return  odadxfReferenceLoader;
    }
    
    public void loadVisibleOdaDxfReferences() throws InterruptedException {
         // A cpf id of zero or less skips loading entirely, with nothing read and nothing logged.
         if(odadxfReferenceLoader.getCpfId() > 0){
            try {
                final OdaReferenceDatabaseMethods infrastructureMethods =  OdaReferenceDatabaseMethods.getInstance(this.odadxfReferenceLoader.getDatabase());
                // An SQLException while getting the methods or the reference list is logged at
                // SEVERE and ends loading. Read failures of single drawings are absorbed by
                // readDXFDocument, so they do not stop this loop.
                for (DxfReference dxfReference : infrastructureMethods.getDrawingReferences(locality)) {
                    loadVisibleDrawingInstantly(dxfReference);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
    }
    
    private void loadVisibleDrawingInstantly(DxfReference dxfReference) {
        if(dxfReference.isVisible()){
            readDXFDocument(dxfReference);
        }
    }
    
    /**
     * Returns false instead of throwing when the read fails with an IOException, SQLException or
     * NullPointerException. The visible-reference loop ignores this result and goes on to the next
     * reference.
     */
    public boolean readDXFDocument(DxfReference dxfReference) {
        try{

            final Database db = this.odadxfReferenceLoader.getDatabase();
            final OdaReferenceDatabaseMethods infrastructureMethods =  OdaReferenceDatabaseMethods.getInstance(db);
            // Passes a localized resource string and the literal "Default" as the last two
            // arguments; the static click path passes "Manager" in that place.
            infrastructureMethods.readDXFDocument(dxfReference, odDbDatabase, DxfReferenceLoaderResourceUtil.getString("8e151fdb-628c-4e13-a908-77a6d44314ee"), "Default");
        }catch(IOException | NullPointerException | SQLException ex){
            return false;
        }
        return true;
    }
    
    /**
     * Returns the matched reference, made visible, even when reading it failed, or null when
     * nothing matches. The stored visibility is updated in both the success and the failure case.
     */
    public static DxfReference loadReferenceWhenClicked(String drawingName, String logName, OdDbDatabase odaDatabase) {
            DxfReference odaRef = OdaDxfReferenceFactory
                    .getInstance()
                    .getDxfReferences()
                    .stream()
                    .filter(ref -> ref.getDrName().equals(drawingName) && ref.getLogName().equals(logName)).findFirst().orElse(null);

            // not found at top level: search the child references
            if(Objects.isNull(odaRef)){
                // Maps each top-level reference to its first matching child or null, then keeps
                // the first non-null one. When several parents hold a matching child, the earliest
                // parent in factory order wins.
                odaRef = OdaDxfReferenceFactory.getInstance().getDxfReferences().stream().map((DxfReference ref) -> {
                    return ref.getChildOdaDxfReferences().stream().filter(child -> {
                        return child.getDrName().equals(drawingName) && child.getLogName().equals(logName);
                    }).findFirst().orElse(null);
                }).filter(childReference -> {
                    return Objects.nonNull(childReference);
                }).findFirst().orElse(null);
            }
            
            if(Objects.nonNull(odaRef)){
                odaRef.setVisible(true);
                // A failed read only shows an error dialog; the visibility is still saved below.
                if(!loadDXFDocumentWhenActivated(odaRef, odaDatabase)){
                    showErrorMessage(odaRef);
                }
                updateIfcaDatabaseReferenceVisiblity(odaRef, true);
                return odaRef;
            }
            return null;
        }
    
    private static void showErrorMessage(DxfReference odaRef) {
        final String title = DxfReferencesResourceUtil.getString("8805163d-f433-4b11-8f98-4f857075dc4c");
        // The resource format string receives the drawing name as its only argument.
        final String message = String.format(DxfReferencesResourceUtil.getString("081539da-6950-4adc-81a0-3d0af23f7b1a"), odaRef.getDrName());
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);

    }
    
    /**
     * Searches only top-level references, unlike loadReferenceWhenClicked, and uses the first
     * match when several share the drawing name and log name.
     */
    public static void deactivateReferenceWhenClicked(String drawingName, String logName, OdDbDatabase odaDatabase) {
            List<DxfReference> listofReferences = OdaDxfReferenceFactory.getInstance().getDxfReferences()
                    .stream()
                    .filter(reference -> reference.getDrName().equals(drawingName))
                    .filter(reference -> reference.getLogName().equals(logName))
                    .collect(Collectors.toList());
            if(!listofReferences.isEmpty()){
                DxfReference dxfReference = listofReferences.get(0);
                deactivateLayers(dxfReference, odaDatabase);
            }
        }
             
    private static void deactivateLayers(DxfReference dxfReference, OdDbDatabase odaDatabase) {
    }
    
    public static boolean loadDXFDocumentWhenActivated(DxfReference dxfReference, OdDbDatabase odaDatabase) {
        try{

            // Uses the application-wide database rather than an instance's loader, so this method
            // needs no OdaReferenceLoaderUtil.
            final Database db = getDatabase();
            final OdaReferenceDatabaseMethods infrastructureMethods =  OdaReferenceDatabaseMethods.getInstance(db);
            infrastructureMethods.readDXFDocument(dxfReference, odaDatabase, DxfReferenceLoaderResourceUtil.getString("8e151fdb-628c-4e13-a908-77a6d44314ee"), "Manager");
        }catch(IOException | NullPointerException | SQLException ex){
            OdaProgress.setProgress(null);
            return false;
        }
        return true;
                            
    }
    
    public static void updateIfcaDatabaseReferenceVisiblity(DxfReference dxfReference, boolean visible){
        final IfcaDatabase ifcaDatabase =  getDatabase();
        // When the comp file of the reference's own locality is write protected, nothing is stored
        // and the call returns silently.
        if(!LocalityUtil.getCompFile(dxfReference.getLocality()).isWriteProtected()){
            final OdaReferenceDatabaseMethods infrastructureMethods =  OdaReferenceDatabaseMethods.getInstance(ifcaDatabase);
            // The single update runs inside its own transaction, started and committed here.
            ifcaDatabase.startTransaction();
            infrastructureMethods.updateDxfReferenceVisibility(dxfReference, visible);
            ifcaDatabase.commitTransaction();
        }
    }
    
    /**
     * Uses the same write-protection check and transaction steps as the visibility update, but
     * stores the reference's layer visibility.
     */
    public static void updateIfcaDatabaseLayerVisibility(DxfReference dxfReference){
        final IfcaDatabase ifcaDatabase =  getDatabase();
        if(!LocalityUtil.getCompFile(dxfReference.getLocality()).isWriteProtected()){
            final OdaReferenceDatabaseMethods odaReferenceDatabaseMethods =  OdaReferenceDatabaseMethods.getInstance(ifcaDatabase);
            ifcaDatabase.startTransaction();
             odaReferenceDatabaseMethods.updateDxfReferenceLayerVisibility(dxfReference);
            ifcaDatabase.commitTransaction();
        }
    }
    
    public static IfcaDatabase getDatabase(){
        // The running Application must be an IfcaDatabaseCompound; otherwise this cast throws
        // ClassCastException.
        return ((IfcaDatabaseCompound)Application.getInstance()).getDatabase();
    }

    public OdDbDatabase getOdDbDatabase() {
        return odDbDatabase;
    }
    
}
