/*
 * Resolves DXF external-reference names for one locality and looks them up in the `DXF_REFERENCE`
 * and `DXF_REF_LOGICAL` tables. Every lookup is restricted to the project of the current planning
 * variant. `getDocumentName` turns an xref name plus its parent drawing name into the dotted,
 * lower-case `.dxf` name under which drawings are stored. The load methods query by that name and
 * build `DxfReference` objects through the reference factory, taking visibility from the logical
 * row's flag. `collectDXFInsertEntities` walks nested inserts depth-first to gather drawing
 * references. The cpf and etg ids are read lazily from the locality and cached.
 */
package de.daldavik.infocable.geom.oda.model.net.referenceLoader;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFReferenceLoader;
import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.geom.oda.OdaReferenceDatabaseMethods;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderImpl;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaDxfReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class OdaReferenceLoaderImpl implements DXFReferenceLoader {
    
    private final IfcaDatabase ifcaDatabase;
    private final Locality locality;
    private Long cpfId;
    private Long etgId;
    /**
     * Reacts only to events whose new value is true. It then calls `loadDXFInsertEntity` with
     * empty document names and no reference.
     */
    private final PropertyChangeListener propertyChangeListener =   evt -> {
        if ((Boolean)evt.getNewValue()) {
            loadDXFInsertEntity(false, true, "", "", null);
        }
    };
    
    public OdaReferenceLoaderImpl(IfcaDatabase db, Locality locality) {
        this.ifcaDatabase   =   db;
        this.locality       =   locality;
    }
    
    
    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }


    /**
     * The first call copies the id from the locality into the nullable field; later calls return
     * the cached value.
     */
    @Override
    public long getCpfId() {
        if (Objects.isNull(this.cpfId)) {
            this.cpfId  =   this.locality.getCpfId();
        }
        return this.cpfId;
    }


    @Override
    public long getEtgId() {
        if (Objects.isNull(this.etgId)) {
            this.etgId   =   this.locality.getEtgId();
        }
        return this.etgId;
    }

    
    /**
     * A name that already contains `.dxf` is returned unchanged. Otherwise the parent name needs a
     * `.dxf` after position 0, or the result is empty. Example: `sub.dwg` under `proj.plan.dxf`
     * gives idx 9 and pIdx 4, so the name becomes `proj` + `.` + `sub.dxf`, which is
     * `proj.sub.dxf`.
     */
    public Optional<String> getDocumentName(String xRefDocName, String parentDocName) {
        Optional<String> docName    =   Optional.empty();
        if (xRefDocName.contains(".dxf")) {
            return Optional.of(xRefDocName);
        }
        int idx     =   parentDocName.lastIndexOf(".dxf");
        if (idx > 0) {
            int pIdx    =   parentDocName.lastIndexOf(".",idx-1);
            if (pIdx >= 0) {
                if (xRefDocName.startsWith("..")) {
                    docName =   getDocumentNamePP(parentDocName.substring(0, pIdx), xRefDocName);
                } else {
                    docName =   getDocumentNameSecond(parentDocName.substring(0, pIdx), xRefDocName);
                }
            } else {
                // With no earlier dot in the parent, the directory part is cut from the xref at
                // the platform's `File.separator`. For example, `dir/sub.dwg` under `plan.dxf`
                // becomes `plan.sub.dxf` on a system that uses `/`.
                int xRefIdx     =   xRefDocName.lastIndexOf(File.separator);
                if (xRefIdx >= 0) {
                    xRefDocName   =   xRefDocName.substring(xRefIdx+1, xRefDocName.length());
                }
                docName =   getDocumentNameSecond(parentDocName.substring(0, idx), xRefDocName);
            }
        }
        return docName;
    }
    
    
    /**
     * Each "..?" prefix of three characters removes one trailing dot segment of the parent; if the
     * parent runs out of dots the result is empty. The rest is appended to what is left of the
     * parent.
     */
    private Optional<String> getDocumentNamePP(String parentDocName, String docName) {
        // Example: parent `a.b` and doc `..\x.dwg` strip one segment, leaving `a` and `x.dwg`. The
        // result is then `a.x.dxf`.
        int pIdx    =   0;
        while (docName.startsWith("..") && pIdx >= 0) {
            pIdx    =   parentDocName.lastIndexOf(".");
            if (pIdx >= 0) {
                parentDocName   =   parentDocName.substring(0, pIdx);
                docName         =   docName.substring(3);
            }
        }
        if (pIdx >= 0) {
            return getDocumentNameSecond(parentDocName, docName);
        } else {
            return  Optional.empty();
        }
    }


    private Optional<String> getDocumentNameSecond(String parentDocName, String docName) {
        return Optional.of(parentDocName+"."+convertDocName(docName));
    }
    
    
    /**
     * Backslashes and slashes become dots, and lowercasing happens before the extension swap, so
     * `Dir\Plan.DWG` becomes `dir.plan.dxf`.
     */
    private String convertDocName(String docName) {
        return docName.replace("\\", ".").replace("/", ".").toLowerCase().replace(".dwg", ".dxf");
    }
    
    
    @Override
    public DxfReference getSubReferenceDrawing(String parentDocName, String docName, DxfReference reference) {
        // A null parent name or an empty document name yields no reference. A null `docName`
        // itself is not handled here.
        if (Objects.isNull(parentDocName) || docName.isEmpty()) {
            return null;
        }
        // The parent name is matched as a prefix, and `DR_NAME` without its last four characters
        // must end with the lower-cased document name. The project comes from the planning
        // variant's `PLV_ID_VG` when set, otherwise from its own `PLV_ID`.
        String sql          =   "select DRL_VISIBLE, DRL_LOGNAME, r.DR_ID, DRL_PARENTNAME, DR_NAME from DXF_REFERENCE r, DXF_REF_LOGICAL l "+ 
                                " where DRL_PARENTNAME like ?    and LOWER(SUBSTR(DR_NAME, 0, LENGTH(DR_NAME)-4)) like ?    and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v                  where v.PLV_ID=?                    and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG))"+
                                "   and r.DR_ID=l.DR_ID";
        try {
            PreparedStatement ps    =   getDatabase().getPreparedStatement("OdaReferenceLoader.getSubReferenceDrawing", sql);
            // The parameters are set and the query run under the statement's lock, so another
            // thread using the same statement object cannot interleave its parameters.
            synchronized (ps) {
                ps.setString(1, getParentDocName(parentDocName) +"%");
                String isLikeName   =   "%"+ docName.toLowerCase();
                ps.setString(2, isLikeName);
                ps.setLong(3, getDatabase().getPlanning().getPlvId());
                try(ResultSet rs  =   ps.executeQuery()) {
                    // the first row with a name without drive letter is taken
                    while (rs.next()) {
                        String dr_name  =   rs.getString(5);
                        if (!isDrNameCorrect(dr_name)) {
                            continue;
                        }
                        DxfReference newRef             =   OdaDxfReferenceFactory.getInstance().getDxfReference(rs.getLong(3));
                        // A reference that the factory already holds with layer names is returned
                        // as it is. Otherwise one is created if absent, and then linked to the
                        // parent, given its layer names, project directory and locality, and made
                        // visible when `DRL_VISIBLE` is above 0.
                        if (Objects.isNull(newRef) || newRef.getDxfRefLayernames().isEmpty()) {
                            if (Objects.isNull(newRef)) {
                                newRef   =   OdaDxfReferenceFactory.getInstance().createSubDrawingReference(rs.getLong(3), locality.getCpfId(), locality.getEtgId(), dr_name, rs.getString(2), reference);
                            }
                            newRef.setParentDxfReference(reference);
                            // `getDxfRefLayernames` may throw `SQLException`, which falls into
                            // this method's catch and makes it return null.
                            List<DxfRefLayername> layerEntries  =   getDxfRefLayernames(getDatabase(), newRef, rs.getLong(3));
                            newRef.setDxfRefLayernames(layerEntries);
                            newRef.setProjVerzeich(reference.getProj_verzeich());
                            newRef.setLocality(reference.getLocality());
                            if (rs.getInt(1) > 0) {
                                newRef.setVisible(true);
                            } else {
                                newRef.setVisible(false);                                
                            }
                        }
                        return newRef;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return null;
        }
        // Reached when no row survives the drive-letter filter.
        return null;
    }
    
    
    /**
     * Cuts everything from the last `.dxf` on, so `a.b.dxf` becomes `a.b`. A name that starts with
     * `.dxf` or lacks it is kept whole.
     */
    private String getParentDocName(String parentDocName) {
        String outName  =   parentDocName;
        int idx         =   parentDocName.lastIndexOf(".dxf");
        if (idx > 0) {
            outName =   parentDocName.substring(0, idx);
        }
        return outName;
    }
    
    
    private boolean isDrNameCorrect(String dr_name) {
        return !dr_name.contains(":");
    }
    
    
    /**
     * This is true for names like `C:\x`. A name shorter than two characters makes `charAt(1)`
     * throw.
     */
    private boolean modifyIsNeeded(String docN) {
        if (docN.charAt(1) == ':') {
            return true;            
        }
        return false;
    }
    
    
    private Optional<String> modify(String docN) {
        throw new UnsupportedOperationException("docN = OdaDxfFilePathUtil.getSubstringToBackslashTwice(docN)return Optional.of(docN)");
    }
    
    
    @Override
    public void loadReferenceIfNeeded(boolean loadChildren, String parentDocName, String docN, DxfReference reference, Point3d odaTranslation) {
        // Names that cannot be resolved are skipped silently.
        Optional<String> docName    =   getDocumentName(docN,  parentDocName);
        if (!docName.isPresent()) {
            return;
        }
        // This is an exact match on the resolved stored name, and only the first row is used.
        String sql          =   "select DRL_VISIBLE, DRL_LOGNAME, r.DR_ID from DXF_REFERENCE r, DXF_REF_LOGICAL l "+ 
                                " where DR_NAME=?    and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v                  where v.PLV_ID=?                    and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG))"+
                                "   and r.DR_ID=l.DR_ID";
        try {
            PreparedStatement ps    =   getDatabase().getPreparedStatement("OdaReferenceLoader.loadReferenceIfNeeded", sql);
            synchronized (ps) {
                ps.setString(1, docName.get());
                ps.setLong(2, getDatabase().getPlanning().getPlvId());
                try(ResultSet rs  =   ps.executeQuery()) {
                    if (rs.next()) {
                        // A drawing whose logical row is hidden is still loaded when
                        // `loadChildren` forces it. Inside this branch the flag passed on below is
                        // therefore always true.
                        if (rs.getInt(1) > 0 || loadChildren) {
                            // The factory gets both the resolved stored name and the raw xref
                            // name. The reference is tied to its parent and to the translation
                            // used to place it.
                            DxfReference newRef             =   OdaDxfReferenceFactory.getInstance().createDrawingReference(rs.getLong(3), locality.getCpfId(), locality.getEtgId(), docName.get(), docN);
                            newRef.setParentDxfReference(reference);
                            newRef.setChildTranslation(odaTranslation);
                            this.loadDXFInsertEntity(true, rs.getInt(1) > 0 || loadChildren, parentDocName, docN, newRef);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    
    @Override
    public void loadReference(DXFBlockEntry xRef) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    public void loadDXFInsertEntity(boolean setVisibility, boolean loadChildren, String parentDocName, String docN, DxfReference reference) {
        Optional<String> docName    =   getDocumentName(docN,  parentDocName);
        if (!docName.isPresent()) {
            return;
        }
        String parentName   =   "";
        parentName  =   parentDocName;
        // The parent matches if its name, with `.dxf` removed case-insensitively, occurs anywhere
        // in `DRL_PARENTNAME` ignoring case. An exact equality with the full parent name also
        // matches.
        String sql          =   "select DR_DATA, DRL_LEVELS, DRL_VISIBLE, DRL_LOGNAME, r.DR_ID from DXF_REFERENCE r, DXF_REF_LOGICAL l "+ 
                                " where DR_NAME=?    and (instr(lower(DRL_PARENTNAME),lower(REGEXP_REPLACE(?, '\\.dxf', '', 1, 0, 'i'))) > 0 "+
                                "    or DRL_PARENTNAME=?)    and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v                  where v.PLV_ID=?                    and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG))"+
                                "   and r.DR_ID=l.DR_ID";
        try {
            PreparedStatement ps    =   getDatabase().getPreparedStatement("OdaReferenceLoader.loadDXFInsertEntity", sql);
            synchronized (ps) {
                ps.setString(1, docName.get());
                ps.setString(2, parentName);
                ps.setString(3, parentName);
                ps.setLong(4, getDatabase().getPlanning().getPlvId());
                try(ResultSet rs  =   ps.executeQuery()) {
                    if (rs.next()) {
                        // The blob stream is closed by try-with-resources. An `IOException` from
                        // it is logged at `INFO` together with the resolved document name instead
                        // of propagating.
                        try(InputStream inputStream    =   rs.getBlob(1).getBinaryStream()) {
                            if (rs.getInt(3) > 0) {
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.INFO, ex.getLocalizedMessage(), this.getClass().getName()+" ==> "+docName.get());
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    
    @Override
    public void collectDXFInsertEntities(DXFInsertEntity dxfInsertEntity, Collection<DrawingReference> drawingReferences) {
        // The insert's block must refer to another DXF document, whose name is looked up as
        // `DR_NAME`.
        DXFBlockEntry dxfBlockEntry =   dxfInsertEntity.getDXFBlockEntry();
        DXFDocument dxfDocument     =   dxfBlockEntry.getDXFDocumentReference();
        String sql                  =   "select r.DR_ID from DXF_REFERENCE r, DXF_REF_LOGICAL l "+ 
                                        " where DR_NAME=?    and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v                  where v.PLV_ID=?                    and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG))"+
                                        "   and r.DR_ID=l.DR_ID";
        try {
            PreparedStatement ps    =   getDatabase().getPreparedStatement("OdaReferenceLoader.getDXFInsertEntities", sql);
            synchronized (ps) {
                ps.setString(1, dxfDocument.getName());
                ps.setLong(2, getDatabase().getPlanning().getPlvId());
                try(ResultSet rs  =   ps.executeQuery()) {
                    // Only a drawing stored for the current project is added. Its nested inserts
                    // that refer to further documents are then collected recursively, depth-first
                    // and in entity order. A drawing without a row ends that branch.
                    if (rs.next()) {
                        drawingReferences.add(new DrawingReference(rs.getLong(1), dxfDocument.getName(), "", null));
                        dxfDocument.getDXFEntities().stream().filter(e -> e instanceof DXFInsertEntity && ((DXFInsertEntity)e).getDXFBlockEntry().isDXFDocumentReference())
                                            .forEach(e -> collectDXFInsertEntities((DXFInsertEntity)e, drawingReferences));
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(OdaReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    
    /**
     * Reads `DRL_LEVELS` of the first logical row for the drawing id and leaves its parsing to the
     * reference database methods. No row yields an empty list, and SQL errors are passed to the
     * caller.
     */
    public static List<DxfRefLayername> getDxfRefLayernames(IfcaDatabase ifcaDatabase, DxfReference dxfReference, long drId)
                                                                                                                throws SQLException {
        List<DxfRefLayername> dxfRefLayernames  =   new ArrayList<>(2);
        String sql                              =   "select DRL_LEVELS from INFOCABLE.DXF_REF_LOGICAL where DR_ID=?";
        // The statement key is built from the class object's string form plus the method name, so
        // it differs from the keys of the instance methods.
        PreparedStatement ps                    =   ifcaDatabase.getPreparedStatement(OdaReferenceLoaderImpl.class+"#getDxfRefLayernames", sql);
        synchronized(ps) {
            ps.setLong(1, drId);
            try(  ResultSet rs  =   ps.executeQuery()) {
                if (rs.next()) {
                    OdaReferenceDatabaseMethods odaReferenceDatabaseMethods =   OdaReferenceDatabaseMethods.getInstance(ifcaDatabase);
                    dxfRefLayernames    =   odaReferenceDatabaseMethods.getDxfRefLayernames(drId, rs.getString(1));
                }
            }
        }
        return dxfRefLayernames;
    }

}
