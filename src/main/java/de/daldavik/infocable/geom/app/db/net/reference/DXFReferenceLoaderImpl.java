/*
 * Resolves, fetches and parses DXF drawings that other drawings reference as external blocks,
 * reading zipped drawing data and display settings from DXF_REFERENCE and DXF_REF_LOGICAL for the
 * project of the current planning variant. loadReference defers work by hiding inserts and letting
 * a shared listener load a drawing once its insert becomes visible. getDocumentName maps a
 * reference's file name onto the dotted database name, and loadDXFInsertEntity and
 * loadReferenceIfNeeded call each other to descend into nested references. The checked flag of a
 * referenced document's entity list records that it was handled, and collectDXFInsertEntities
 * walks the same tree to gather DrawingReference rows.
 */
package de.daldavik.infocable.geom.app.db.net.reference;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFReferenceLoader;
import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.tables.table.DXFLayerTable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DXFReferenceLoaderImpl implements DXFReferenceLoader {

    private final IfcaDatabase ifcaDatabase;

    private final SceneObject userModelData;

    /**
     * Boxed so that null means not yet computed; getCpfId and getEtgId fill these from the scene
     * root locality of userModelData on first use and reuse them afterwards.
     */
    private Long cpfId;

    private Long etgId;

    /**
     * Registered on the "visible" property by loadReference; a true new value loads the referenced
     * drawing with its children but without touching visibility again, and loadDXFInsertEntity
     * unregisters the listener so this happens once per insert.
     */
    private final PropertyChangeListener propertyChangeListener
            = (evt) -> {
                if ((Boolean) evt.getNewValue()) {
                    loadDXFInsertEntity((DXFInsertEntity) evt.getSource(), false, true);
                }
            };


    public DXFReferenceLoaderImpl(IfcaDatabase db, SceneObject userModelData) {
        ifcaDatabase = db;
        this.userModelData = userModelData;
    }

    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    public long getCpfId() {
        if (Objects.isNull(cpfId)) {
            cpfId = LocalityUtil.getSceneRootLocality(userModelData)
                    .getCpfId();
        }
        return cpfId;
    }

    public long getEtgId() {
        if (Objects.isNull(etgId)) {
            etgId = LocalityUtil.getEtgId(LocalityUtil.getSceneRootLocality(userModelData)
            );
        }
        return etgId;
    }

    /**
     * Only inserts in the block's own document that point at this block are touched: each is
     * hidden and given the listener, so no drawing data is read until something makes an insert
     * visible again.
     */
    public void loadReference(DXFBlockEntry dxfBlockEntry) {
        // Minimal solution to avoid too much to be loaded at a time...
        dxfBlockEntry.getDXFDocument()
                .getDXFEntities()
                .stream()
                .filter((dxfEntity) -> (dxfEntity instanceof DXFInsertEntity
                        && ((DXFInsertEntity) dxfEntity).getDXFBlockEntry() == dxfBlockEntry))
                .forEach((dxfEntity) -> {
                    ((DXFInsertEntity) dxfEntity).setVisible(false);
                    ((DXFInsertEntity) dxfEntity).addPropertyChangeListener("visible", propertyChangeListener);
                });
    }

    /**
     * Example: parent "a.b.c.dxf" and reference "X\Y.DWG" give idx 5 and pIdx 3, so the prefix is
     * "a.b", and convertDocName turns the reference into "x.y.dxf", giving "a.b.x.y.dxf". A parent
     * name without ".dxf" after its first character yields empty.
     */
    public Optional<String> getDocumentName(DXFBlockEntry xRef) {
        Optional<String> docName = Optional.empty();

        DXFDocument parentDoc = xRef.getDXFDocument();
        DXFDocument doc = xRef.getDXFDocumentReference();

        String parentDocName = parentDoc.getName();
        String xRefDocName = doc.getName();

        // The check is case-sensitive, and a matching name is returned as it is, without the
        // parent prefix or conversion.
        if (xRefDocName.contains(".dxf")) {
            return Optional.of(xRefDocName);
        }

        int idx = parentDocName.lastIndexOf(".dxf");
        if (idx > 0) {
            // Looks for a dot before the ".dxf" suffix; the text before that dot becomes the
            // prefix that replaces the parent's last name segment.
            int pIdx = parentDocName.lastIndexOf(".", idx-1);
            if (pIdx >= 0) {
                // Relative names starting with ".." climb one dotted segment of the prefix per
                // level.
                if (doc.getName().startsWith("..")) {
                    docName = getDocumentNamePP(parentDocName.substring(0, pIdx), xRefDocName);
                } else {
                    docName = getDocumentName(parentDocName.substring(0, pIdx), xRefDocName);
                }
            } else {
                // The parent has no other dot, e.g. "plan.dxf": only the reference's last path
                // part is kept, split on the platform's File.separator, so "dir/sub.dwg" on a '/'
                // system becomes "plan.sub.dxf".
                int xRefIdx = xRefDocName.lastIndexOf(File.separator);
                if (xRefIdx >= 0) {
                    xRefDocName = xRefDocName.substring(xRefIdx+1, xRefDocName.length());
                }
                docName = getDocumentName(parentDocName.substring(0, idx), xRefDocName);
            }
        }
        return docName;
    }

    // Resolves leading ".." segments of docName by stripping parts from the parent name
    private Optional<String> getDocumentNamePP(String parentDocName, String docName) {
        // Example: prefix "a.b.c" and "..\x.dwg" drop ".c" and the first three characters, leaving
        // "a.b" and "x.dwg", which becomes "a.b.x.dxf". Three characters are cut per level, so a
        // separator is expected after each "..". If the prefix runs out of dots while ".."
        // remains, pIdx turns negative and empty is returned.
        int pIdx = 0;
        while (docName.startsWith("..") && pIdx >= 0) {
            pIdx = parentDocName.lastIndexOf(".");
            if (pIdx >= 0) {
                parentDocName = parentDocName.substring(0, pIdx);
                docName = docName.substring(3);
            }
        }
        if (pIdx >= 0) {
            return getDocumentName(parentDocName, docName);
        }
        return Optional.empty();
    }


    private Optional<String> getDocumentName(String parentDocName, String docName) {
        return Optional.of(parentDocName+"."+convertDocName(docName));
    }

    /**
     * Path separators become dots and the name is lower-cased before ".dwg" is swapped, so
     * "Sub\Plan.DWG" yields "sub.plan.dxf".
     */
    private String convertDocName(String docName) {
        return docName.replace("\\", ".")
               .replace("/", ".")
               .toLowerCase()
               .replace(".dwg", ".dxf");
    }

    /**
     * Does nothing for a drawing already checked. Only the first matching row is used: the
     * document takes the resolved and logical names, and it is fully loaded when DRL_VISIBLE is
     * positive or loadChildren is set, in which case its children are loaded too.
     */
    public void loadReferenceIfNeeded(DXFInsertEntity insert, boolean loadChildren) {
        DXFBlockEntry dxfBlockEntry = insert.getDXFBlockEntry();

        if (!dxfBlockEntry.getDXFDocumentReference().getDXFEntities().isChecked()) {
            Optional<String> docName = getDocumentName(dxfBlockEntry);
            if (docName.isPresent()) {
                // The project is found through the planning variant: DECODE picks PLV_ID_VG when
                // it is set, otherwise the variant's own PLV_ID.
                String sql = "select DRL_VISIBLE, DRL_LOGNAME " +
                             "from DXF_REFERENCE r, DXF_REF_LOGICAL l " +
                             " where DR_NAME=? " +
                             "   and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v " +
                             "                 where v.PLV_ID=? " +
                             "                   and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG)) " +
                             "  and r.DR_ID=l.DR_ID";

                try {
                    PreparedStatement ps = getDatabase().getPreparedStatement("ReferenceLoader.loadReferenceIfNeeded", sql);
                    // The statement is fetched by a fixed key, so binding and executing are locked
                    // on the object to keep another thread from changing its parameters in
                    // between.
                    synchronized(ps) {
                        ps.setString(1, docName.get());
                        ps.setLong(2, getDatabase().getPlanning().getPlvId());

                        try (ResultSet rs = ps.executeQuery()) {
                            DXFDocument doc = dxfBlockEntry.getDXFDocumentReference();
                            if (rs.next()) {
                                doc.setName(docName.get());
                                doc.setLogicalName(rs.getString(2));
                                if ((rs.getInt(1) > 0) || (loadChildren)) {
                                    loadDXFInsertEntity(insert, true, (rs.getInt(1) > 0) || (loadChildren));
                                }
                            } else {
                                // No database entry: marking the drawing checked stops repeated
                                // lookups for it.
                                doc.getDXFEntities().setChecked(true);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }
            }
        }

    }

    /**
     * Loads the referenced drawing of insert at most once: the checked flag is set at the end even
     * when the name cannot be resolved, no row matches or reading fails. setVisibility applies
     * DRL_VISIBLE to the insert; loadChildren continues into nested references.
     */
    public void loadDXFInsertEntity(DXFInsertEntity insert, boolean setVisibility, boolean loadChildren) {
        // Removed first so a later visibility change on this insert does not trigger another load.
        insert.removePropertyChangeListener("visible", propertyChangeListener);

        DXFBlockEntry xRef = insert.getDXFBlockEntry();
        DXFDocument dxfDocument = insert.getDXFDocument();

        if (!xRef.getDXFDocumentReference().getDXFEntities().isChecked()) {
            Optional<String> docName = getDocumentName(xRef);
            if (docName.isPresent()) {
                DXFDocument doc = xRef.getDXFDocumentReference();
                doc.setReferenceLoader(this);

                String parentName = "";
                if (Objects.nonNull(dxfDocument)) {
                    parentName  = dxfDocument.getName();
                }

                // Rows are also filtered by parent drawing: DRL_PARENTNAME must contain the
                // parent's name with ".dxf" removed case-insensitively, or equal it exactly.
                String sql = "select DR_DATA, DRL_LEVELS, DRL_VISIBLE, DRL_LOGNAME " +
                             "from DXF_REFERENCE r, DXF_REF_LOGICAL l " +
                             " where DR_NAME=? " +
                             "   and (instr(lower(DRL_PARENTNAME),lower(REGEXP_REPLACE(?, '\\.dxf', '', 1, 0, 'i'))) > 0 " +
                             "    or DRL_PARENTNAME=?) " +
                             "   and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v " +
                             "                 where v.PLV_ID=? " +
                             "                   and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG)) " +
                             "  and r.DR_ID=l.DR_ID";
                try {
                    PreparedStatement ps = getDatabase().getPreparedStatement("ReferenceLoader.loadDXFInsertEntity", sql);
                    synchronized(ps) {
                        ps.setString(1, docName.get());
                        ps.setString(2, parentName);
                        ps.setString(3, parentName);
                        ps.setLong(4,  getDatabase().getPlanning().getPlvId());

                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next()) {
                                // DR_DATA holds a zip archive; the first entry whose name ends in
                                // ".dxf" is parsed into doc and later entries are skipped. Layer
                                // visibility (DRL_LEVELS), logical name and insert visibility then
                                // come from the same row.
                                try (ZipInputStream inputStream = new ZipInputStream(rs.getBlob(1).getBinaryStream())) {
                                    ZipEntry entry = inputStream.getNextEntry();
                                    while (entry != null) {
                                        if (entry.getName().endsWith(".dxf")) {
                                            doc.read(inputStream, docName.get(), 16);
                                            break;
                                        }
                                        entry = inputStream.getNextEntry();
                                    }
                                    ((DXFLayerTable) doc.getTable("LAYER")).setVisibleLayers(rs.getString(2));

                                    doc.setLogicalName(rs.getString(4));
                                    if (setVisibility) {
                                        insert.setVisible(rs.getInt(3)>0);
                                    }

                                    // Each nested insert that refers to another document goes
                                    // through loadReferenceIfNeeded, which may call back into this
                                    // method; documents already marked checked are skipped there.
                                    if (loadChildren) {
                                        // needs to be loaded to see next and children
                                        doc.getDXFEntities()
                                                .stream()
                                                .filter((e) -> (e instanceof DXFInsertEntity &&
                                                ((DXFInsertEntity) e).getDXFBlockEntry().isDXFDocumentReference()
                                                ))
                                                .forEach((e) -> {
                                                    loadReferenceIfNeeded((DXFInsertEntity) e, loadChildren);
                                                });
                                    }
                                } catch (IOException ex) {
                                    Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.INFO, ex.getLocalizedMessage(),
                                            this.getClass().getName() + " ==> "
                                            + docName.get());
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                }

            }

            // Set outside the database block so that a failed or empty lookup is not retried.
            xRef.getDXFDocumentReference().getDXFEntities().setChecked(true);
        }
    }

    /**
     * Depth-first walk: for each referenced document found in the database by its current name, a
     * DrawingReference with its DR_ID is added and the document's nested references are visited. A
     * document without a row is skipped along with everything below it; the checked flag is not
     * consulted, so a document reached twice is passed to add twice.
     */
    public void collectDXFInsertEntities(DXFInsertEntity dxfInsertEntity,
            Collection<DrawingReference> drawingReferences) {
        DXFBlockEntry dxfBlockEntry = dxfInsertEntity.getDXFBlockEntry();
        DXFDocument dxfDocument = dxfBlockEntry.getDXFDocumentReference();
        String sql = "select r.DR_ID " +
                     "from DXF_REFERENCE r, DXF_REF_LOGICAL l " +
                     " where DR_NAME=? " +
                     "   and r.PRO_ID=(select p.PRO_ID from PROJEKT p, PVARIANT v " +
                     "                 where v.PLV_ID=? " +
                     "                   and p.PLV_ID=DECODE(v.PLV_ID_VG, null, v.PLV_ID, v.PLV_ID_VG)) " +
                     "  and r.DR_ID=l.DR_ID";
        try {
            PreparedStatement ps = getDatabase().getPreparedStatement("ReferenceLoader.getDXFInsertEntities", sql);
            synchronized(ps) {
                ps.setString(1, dxfDocument.getName());
                ps.setLong(2, getDatabase().getPlanning().getPlvId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        drawingReferences.add(new DrawingReference(rs.getLong(1), dxfDocument.getName(), "", null));
                        dxfDocument.getDXFEntities()
                                    .stream()
                                    .filter((e) -> (e instanceof DXFInsertEntity
                                        && ((DXFInsertEntity) e).getDXFBlockEntry().isDXFDocumentReference()))
                                    .forEach((e) -> {
                                        collectDXFInsertEntities((DXFInsertEntity) e, drawingReferences);
                                    });
                    }
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceLoaderImpl.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }

    }

}
