/*
 * Stores DXF drawing references and loads them back, using the tables DXF_REFERENCE (zipped file
 * blob), DXF_REF_LOGICAL (placement, logical name, parent name, visible layers), DXF_REF_LAYERNAME
 * (numbered layer names) and CPF_DXF (plan and floor link). getDrawingReferences builds references
 * from metadata rows through the DrawingReferenceFactory cache, and readDXFDocument later fills a
 * reference's document from its blob and applies the stored layer visibility. createDXFReference
 * writes a new reference in a fixed order and then recursively registers the external references
 * found in its insert entities. deleteReferences collects nested references by parent name,
 * innermost first, and deletes them in one transaction. Each method synchronizes on the statement
 * the database returns for its key, so one call's bound parameters and execution are not
 * interleaved with another call on the same statement object.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.NumberUtil;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;
import de.daldavik.dxf.core.section.tables.table.DXFLayerTable;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderImpl;
import de.daldavik.infocable.model.factory.DrawingReferenceFactory;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.vecmath.Point3d;

public class DXFReferenceMethods extends IfcaDatabaseMethods {
    
    public DXFReferenceMethods(Database db) {
        super(db);
    }

    /**
     * Returns the instance already registered on db and creates and registers a new one only when
     * none is found; the caller gets whatever addDatabaseMethods returns.
     */
    public static DXFReferenceMethods getInstance(Database db) {
        return Optional
                .ofNullable(db.getDatabaseMethods(DXFReferenceMethods.class))
                .orElseGet(() -> db.addDatabaseMethods(new DXFReferenceMethods(db)));
    }
    
    /**
     * Lädt die Referenzen, so dieser für ein Stockwerk gefunden werden.
     * <P>Die Referenzen enthalten noch keine Daten der DXF-Vektoren im Document.
     * @param cpfId ID des Plans, für den die Referenzen gefunden werden sollen, &gt;0
     * @param etgId ID des Stockwerks, für das die Referenzen gefunden werden sollen, &ge;0
     * @return Referenzen, die nachgeladen werden sollen, niemals null
     * @throws SQLException i.d.R. vom DBMS erzeugt
     * @throws InterruptedException wenn der Ladeprozess unterbrochen wird
     */
    public Collection<DrawingReference> getDrawingReferences(
            long cpfId,
            long etgId
    ) throws SQLException, InterruptedException {
        Collection<DrawingReference> drawingReferences = new ArrayList<>(2);
        var db = getDatabase();
        // Whether the INFOCABLE.CPF_DXF table exists decides the query shape: with it, references
        // linked to the plan and floor through CPF_DXF are selected; without it, only the floor
        // query below can run.
        var cpfDxfExists = db.objectExists("CPF_DXF", "INFOCABLE", "TABLE");
        
        String sql = "";
        // The key suffix names the statement cache entry: ".area" for the CPF_DXF query alone,
        // ".floor" for the floor query alone or for the union of both.
        String key = ".floor";
        if (cpfDxfExists) {
            sql = "select r.DR_ID, r.DR_NAME,"
            + "        l.DRL_LOGNAME,"
            + "        l.DRL_ORIGIN_X, l.DRL_ORIGIN_Y, l.DRL_ORIGIN_Z,"
            + "        l.DRL_ROTATION, l.DRL_SCALE, l.DRL_LEVELS, l.DRL_VISIBLE"
            + " from DXF_REFERENCE r, DXF_REF_LOGICAL l, CPF_DXF c"
            + " where c.ETG_ID=? and c.CPF_ID=? and c.DR_ID=l.DR_ID and l.DR_ID=r.DR_ID";
            key = ".area";
        }
        // A floor id above 0 adds the branch that matches the floor's non-blank ETG_VEKTOR_DWG
        // against DRL_LOGNAME of the plan's logical rows; when CPF_DXF exists both selects are
        // combined with union.
        if (etgId > 0) {
            if (cpfDxfExists) {
                sql += " union ";
            }
            sql += "select r.DR_ID, r.DR_NAME,"
                    + "        l.DRL_LOGNAME,"
                    + "        l.DRL_ORIGIN_X, l.DRL_ORIGIN_Y, l.DRL_ORIGIN_Z,"
                    + "        l.DRL_ROTATION, l.DRL_SCALE, l.DRL_LEVELS, l.DRL_VISIBLE"
                    + " from DXF_REFERENCE r, DXF_REF_LOGICAL l, ETAGE e"
                    + " where e.ETG_ID=? and l.CPF_ID=? and length(trim(nvl(e.ETG_VEKTOR_DWG,'')))>0 and"
                    + " e.ETG_VEKTOR_DWG=l.DRL_LOGNAME and l.DR_ID=r.DR_ID";
            key = ".floor";
        }
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".getDrawingReferences" + key, sql);
        synchronized (ps) {
            // Both selects bind floor id first and plan id second, so positions 1 and 2 serve the
            // first select and positions 3 and 4 the second select of the union.
            ps.setLong(1, etgId);
            ps.setLong(2, cpfId);
            if (cpfDxfExists && etgId > 0) {
                ps.setLong(3, etgId);
                ps.setLong(4, cpfId);
            }
            try (ResultSet rs = ps.executeQuery()) {
                DrawingReferenceFactory drawingReferenceFactory
                        = DrawingReferenceFactory.getFactory(db, DrawingReferenceFactory.class);
                while (rs.next()) {
                    long drId = rs.getLong(1);
                    // A reference the factory already holds is reused as it is, so the row's
                    // transform, visibility and layers are applied only to references created here
                    // for the first time.
                    DrawingReference dxfReference = drawingReferenceFactory.getDrawingReference(drId);
                    if (Objects.isNull(dxfReference)) {
                        // The interrupt check runs only before building a new reference, which is
                        // the costly path; cached references are added without it.
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                        String name = rs.getString(2);
                        String logName = rs.getString(3);
                        double x = rs.getDouble(4);
                        double y = rs.getDouble(5);
                        double z = rs.getDouble(6);
                        double angle = rs.getDouble(7);
                        double scale = rs.getDouble(8);
                        String vLayer = rs.getString(9);
                        // DRL_VISIBLE counts as visible for any value above 0.
                        boolean visible = rs.getInt(10) > 0;
                        dxfReference = drawingReferenceFactory.createDrawingReference(
                                drId,
                                cpfId,
                                etgId,
                                name,
                                logName);
                        dxfReference.setTransform(x, y, z, angle, scale);
                        dxfReference.setVisible(visible);
                        // DRL_LEVELS is null or empty means no visible-layer numbers; otherwise it
                        // is parsed, e.g. "0-2,5" gives [0, 1, 2, 5].
                        Collection<Integer> visibleLayer = Collections.EMPTY_LIST;
                        if (vLayer != null && vLayer.length() > 0) {
                            visibleLayer = getVisibleLayers(vLayer);
                        }
                        dxfReference.putProperty(DrawingReference.PROPERTY_VISIBLE_LAYER, visibleLayer);
                    }
                    drawingReferences.add(dxfReference);
                }
            }
        }
        return drawingReferences;
    }
    
    /**
     * Finds the DR_ID of the reference whose DR_NAME equals the document name for the plan,
     * narrowed by logical name when one is given; the result is 0 when no row matches, and callers
     * act only on a value above 0. With several matches only the first row returned is used.
     */
    private long getReferenceId(DXFDocument dxfDocument, long cpfId, String logName) throws SQLException {
        String sql = "select r.DR_ID from DXF_REFERENCE r, DXF_REF_LOGICAL l where l.CPF_ID=? and r.DR_NAME=? and l.DR_ID=r.DR_ID";
        String key = "";
        boolean withLogname = Objects.nonNull(logName) && !logName.isEmpty();
        if (withLogname) {
            sql += " and l.DRL_LOGNAME=?";
            key = ".logname";
        }
        long drId = 0;
        var db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".getReferenceId" + key, sql);
        synchronized (ps) {
            ps.setLong(1, cpfId);
            ps.setString(2, dxfDocument.getName());
            if (withLogname) {
                ps.setString(3, logName);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    drId = rs.getLong(1);
                }
            }
        }
        return drId;
    }

    /**
     * Setzt die Sichtbarkeit der DXF zum Plan.
     * @param dxfDocument Document, für das die Sichtbarkeit gespeichert werden soll
     * @param cpfId ID des Plans, für das die Sichtbarkeit gespeichert werden soll
     * @param visible neue Sichtbarkeit
     * @param logName Logischer Name der DXF
     */
    public void updateDxfReferenceVisibility(DXFDocument dxfDocument, long cpfId, boolean visible, String logName) {
        // SQL errors are logged and not thrown, and an unknown reference leaves the table
        // unchanged. The update is keyed by DR_ID alone, so every DXF_REF_LOGICAL row of that
        // reference receives the new flag, 1 for visible and 0 otherwise.
        try {
            long drId = getReferenceId(dxfDocument, cpfId, logName);
            
            if (drId > 0) {
                Database db = getDatabase();
                String sql = "update DXF_REF_LOGICAL set DRL_VISIBLE=? where DR_ID=?";
                PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".updateDxfReferenceVisibility", sql);
                synchronized (ps) {
                    ps.setInt(1, visible ? 1 : 0);
                    ps.setLong(2, drId);
                    ps.executeUpdate();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Writes the document's current visible-layer string from its LAYER table into DRL_LEVELS, the
     * column getDrawingReferences later parses with getVisibleLayers; errors are logged as in the
     * visibility update.
     */
    public void updateDxfReferenceLayerVisibility(DXFDocument dxfDocument, long cpfId, String logName) {
        try {
            long drId = getReferenceId(dxfDocument, cpfId, logName);
            
            if (drId > 0) {
                Database db = getDatabase();
                String sql = "update DXF_REF_LOGICAL set DRL_LEVELS=? where DR_ID=?";
                PreparedStatement ps = db.getPreparedStatement(
                        DXFReferenceMethods.class.getName() + ".updateDxfReferenceLayerVisibility", sql
                );
                synchronized (ps) {
                    ps.setString(1, dxfDocument.<DXFLayerTable>getTable("LAYER").getVisibleLayers());
                    ps.setLong(2, drId);
                    ps.executeUpdate();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Writes origin, rotation, scale and logical name of the reference to every logical row with
     * its id; unlike the two visibility updates, SQL errors reach the caller.
     */
    public void updateReference(DrawingReference reference) throws SQLException {
        Database db = getDatabase();
        String sql = "update DXF_REF_LOGICAL set DRL_ORIGIN_X=?, DRL_ORIGIN_Y=?, DRL_ORIGIN_Z=?,"
                + "       DRL_ROTATION=?, DRL_SCALE=?, DRL_LOGNAME=? where DR_ID=?";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".updateReference", sql);
        synchronized (ps) {
            ps.setDouble(1, reference.getOrigin().getX());
            ps.setDouble(2, reference.getOrigin().getY());
            ps.setDouble(3, reference.getOrigin().getZ());
            ps.setDouble(4, reference.getAngle());
            ps.setDouble(5, reference.getScale());
            ps.setString(6, reference.getLogName());
            ps.setLong(7, reference.getId());
            ps.executeUpdate();
        }
    }
    
    /**
     * Speichert das DXF der Referenz im Document der Referenz.
     * @param reference Referenz, dessen Vektoren nachgeladen werden sollen
     * @param message Fehlermeldung, wenn nicht geladen werden kann
     * @throws SQLException vom DBMS generiert
     * @throws IOException beim Lesen der Daten
     */
    public void readDXFDocument(
            DrawingReference reference,
            String message
    ) throws SQLException, IOException {
        // The reference must already carry a DXFDocument, which this method fills in place;
        // without a matching DR_ID row nothing is read.
        var dxfDocument = (DXFDocument)reference.getDocument();
        Database db = getDatabase();
        String sql = "select DR_DATA from DXF_REFERENCE where DR_ID=?";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".readDXFDocument", sql);
        synchronized (ps) {
            ps.setLong(1, reference.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // A null DR_DATA fails with a NullPointerException carrying the caller's
                    // message.
                    Blob blob = Objects.requireNonNull(rs.getBlob(1), message);
                    try (var zipInputStream = new ZipInputStream(blob.getBinaryStream())) {
                        // Only the first zip entry is read; getNextEntry positions the stream at
                        // that entry's data before the document parses it.
                        zipInputStream.getNextEntry();
                        dxfDocument.read(zipInputStream, reference.getName(), 0);
                    }
                    // Stored layer visibility can only be applied after reading, because the LAYER
                    // table exists only once the document is parsed; a reference without that
                    // property keeps the visibility set by the file.
                    Collection<Integer> visibleLayers = (Collection<Integer>) reference.getProperty(DrawingReference.PROPERTY_VISIBLE_LAYER);
                    var layerTable = dxfDocument.<DXFLayerTable>getTable("LAYER");
                    if (Objects.nonNull(visibleLayers)) {
                        layerTable.setVisibleLayers(visibleLayers);
                    }
                    // Nested external references are resolved last, once the entities of this
                    // document are available.
                    loadDXFDocument(dxfDocument);
                }
            }
        }
    }
    
    /**
     * Copies the unpacked content of the first zip entry whose name ends in ".dxf" to the output
     * stream, which stays open; nothing is written when the row is missing or no entry matches,
     * and a null blob fails with the given message.
     */
    public void exportDXFReference(
            DrawingReference reference,
            OutputStream outputStream,
            String message
    ) throws SQLException, IOException, InterruptedException {
        Database db = getDatabase();
        String sql = "select DR_DATA from DXF_REFERENCE where DR_ID=?";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".exportDXFReference", sql);
        synchronized (ps) {
            ps.setLong(1, reference.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    Blob blob = Objects.requireNonNull(rs.getBlob(1), message);
                    try (var inputStream = new ZipInputStream(blob.getBinaryStream())) {
                        ZipEntry entry = inputStream.getNextEntry();
                        while (Objects.nonNull(entry)) {
                            if (entry.getName().endsWith(".dxf")) {
                                FileUtil.copy(inputStream, outputStream);
                                break;
                            }
                            entry = inputStream.getNextEntry();
                        }
                    }
                }
            }
        }
    }

    /**
     * For each insert entity whose block refers to another DXF document, the document's reference
     * loader is asked to load that document when needed.
     */
    private void loadDXFDocument(DXFDocument dxfDocument) {
        var referenceLoader = (DXFReferenceLoaderImpl)dxfDocument.getReferenceLoader();
        dxfDocument.getDXFEntities().stream()
                .filter(dxfEntity -> dxfEntity instanceof DXFInsertEntity
                        && ((DXFInsertEntity)dxfEntity).getDXFBlockEntry().isDXFDocumentReference())
                .forEach(dxfEntity ->
                        referenceLoader.loadReferenceIfNeeded((DXFInsertEntity)dxfEntity, false));
    }
    
    /**
     * The order matters: addReference assigns the id and parses the file, which the layer-name and
     * logical rows need; only this top-level reference gets a CPF_DXF row and a null parent name,
     * and nested references are registered last. The steps run without a transaction of their own
     * here.
     */
    public void createDXFReference(DrawingReference dxfReference, File file) throws SQLException, IOException {
        addReference(dxfReference, file);
        // Liste der Layernamen
        addRefLayernames(dxfReference);
        // Beziehung zwischen referenz und plan
        addRefLogical(dxfReference, null);
        addCpfDxf(dxfReference);
        // Nun ist Referenz zu sich selbst vollständig registriert
        addXRef(dxfReference, file);
    }
    
    /**
     * Inserts the DXF_REFERENCE row with the next S_DXF_REFERENCE value and an empty blob inside
     * one PL/SQL block, returns the new id through out parameter 5, then fills the blob and parses
     * the file into the reference's document.
     */
    private void addReference(DrawingReference dxfReference, File file) throws SQLException, IOException {
        var db = getDatabase();
        var dXFDocument = dxfReference.<DXFDocument>getDocument();
        String sql = "begin "
                + " insert into DXF_REFERENCE (DR_ID,PRO_ID,DR_NAME,DR_TIME,DR_SIZE,DR_DATA) "
                + " select S_DXF_REFERENCE.NEXTVAL, ?, ?, ?, ?, EMPTY_BLOB() from dual; "
                + " ? := S_DXF_REFERENCE.CURRVAL;"
                + "end;";
        CallableStatement cs = db.prepareCall(DXFReferenceMethods.class.getName() + ".createDXFReference.DXF_REFERENCE", sql);
        var drawingReferenceFactory = DrawingReferenceFactory.getFactory(db, DrawingReferenceFactory.class);
        synchronized (cs) {
            // The project id comes from the database's current planning; DR_TIME is the file's
            // modification time and DR_SIZE its unpacked length.
            cs.setLong(1, db.getPlanning().getProject().getId());
            cs.setString(2, dxfReference.getName());
            cs.setDate(3, new Date(file.lastModified()));
            cs.setLong(4, file.length());
            cs.registerOutParameter(5, Types.INTEGER);
            cs.execute();
            dxfReference.setId(cs.getLong(5));
            // The reference enters the factory cache as soon as its id is known, so later lookups
            // by that id return this object.
            drawingReferenceFactory.putDrawingReference(dxfReference);
        }
        
        // The blob locator is selected "for update" so its content can be written through setBytes
        // within the current transaction.
        sql = "select DR_DATA from DXF_REFERENCE where DR_ID=? for update";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".createDXFReference.DR_DATA", sql);
        synchronized (ps) {
            ps.setLong(1, dxfReference.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    Blob blob = rs.getBlob(1);
                    // The blob receives what FileUtil.getZipInputStream yields, which
                    // readDXFDocument and exportDXFReference read back as a zip archive. Blob
                    // offsets start at 1 and advance by the bytes written, e.g. 2500 bytes go in
                    // as 1024, 1024 and 452 at offsets 1, 1025 and 2049.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    long offset = 1;
                    InputStream zis = FileUtil.getZipInputStream(file, file.getName());
                    while ((bytesRead = zis.read(buffer)) != -1) {
                        offset += blob.setBytes(offset, buffer, 0, bytesRead);
                    }
                    zis.close();
                    
                    // The document is parsed from the plain file rather than the blob;
                    // addRefLayernames and addRefLogical read its LAYER table afterwards.
                    try (var is = new FileInputStream(file)) {
                        dXFDocument.read(is, dxfReference.getName(), 0);
                    }
                }
            }
        }
    }

    /**
     * Registers each insert entity of the parsed document whose block refers to another DXF
     * document; createDXF_XRef calls back here, so nesting is followed to any depth.
     */
    private void addXRef(DrawingReference reference, File file) throws SQLException, IOException {
        var dXFDocument = reference.<DXFDocument>getDocument();
        for (var e : dXFDocument.getDXFEntities()) {
            if (e instanceof DXFInsertEntity && ((DXFInsertEntity)e).getDXFBlockEntry().isDXFDocumentReference()) {
                createDXF_XRef(reference, file, (DXFInsertEntity)e);
            }
        }
    }
    
    /**
     * Only blocks for which the loader resolves a document name are registered; an external file
     * is used only when it exists inside the working directory or inside the parent file's
     * directory.
     */
    private void createDXF_XRef(DrawingReference parentDrawingReference, File parentFile, DXFInsertEntity insert)
    throws SQLException, IOException {
        DXFBlockEntry xRef = insert.getDXFBlockEntry();
        var referenceLoader = (DXFReferenceLoaderImpl)parentDrawingReference.<DXFDocument>getDocument().getReferenceLoader();
        Optional<String> docName = referenceLoader.getDocumentName(xRef);
        if (docName.isPresent()) {
            DXFDocument doc = xRef.getDXFDocumentReference();
            Point3d location = insert.getLocation();
            // Muss gesetzt werden, damit Referenzen in der Referenz auch erkannt und geladen werden
            doc.setReferenceLoader(referenceLoader);
        
            // DWG-Namen auf die DXF-Datei abbilden, zuerst relativ zum Arbeitsverzeichnis, dann neben der Elterndatei
            String name = doc.getName().toLowerCase().replace(".dwg", ".dxf");
            File workDir = new File("").getAbsoluteFile();
            File file = new File(name);
            // Canonical paths are compared, so a name such as "../x.dxf" that leads out of the
            // directory is rejected there as well.
            if (file.exists() == false || !isInside(workDir, file)) {
                File parentDir = parentFile.getAbsoluteFile().getParentFile();
                file = new File(parentDir, name);
                if (parentDir == null || !isInside(parentDir, file)) {
                    file = null;
                }
            }
            // Sicherstellen, dass die Datei überhaupt existiert
            if (file != null && file.exists()) {
                // The new reference starts with id 0 until addReference sets the sequence value;
                // its locality is taken from the parent.
                DrawingReference reference = new DrawingReference(
                        0,
                        docName.get(),
                        xRef.getName(),
                        parentDrawingReference.getLocality());
                // Z des Ursprungs wird von der Elternreferenz übernommen
                reference.setOrigin(new Point3d(location.getX(), location.getY(), parentDrawingReference.getOrigin().getZ()));
                reference.setAngle(insert.getRotationAngle());
                // Only the X factor of the insert scale is stored, as the single scale of the
                // reference.
                reference.setScale(insert.getScale().getX());
                reference.setDocument(doc);
                // Die Referenz liest die Daten ein
                addReference(reference, file);
                // Liste der Layernamen
                addRefLayernames(reference);
                // Beziehung zwischen referenz und plan
                addRefLogical(reference, parentDrawingReference.getName());
                // Rekursiv untersuchen, ob weitere Referenzen vorhanden sind
                addXRef(reference, file);
            }
        }
    }

    /**
     * Canonical files resolve "..", "." and symbolic links; Path.startsWith compares whole name
     * elements, so "/a/bc" does not count as inside "/a/b".
     */
    private static boolean isInside(File base, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
    }

    /**
     * Stores one row per layer, numbered by its position in the LAYER table records; these
     * positions are the numbers used in DRL_LEVELS. Afterwards all layers are marked visible in
     * the reference's property.
     */
    private void addRefLayernames(DrawingReference reference) throws SQLException {
        var db = getDatabase();
        var sql = "insert into DXF_REF_LAYERNAME (DR_ID,DRN_LAYER,DRN_NAME) values (?,?,?)";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".addRefLayernames", sql);
        synchronized (ps) {
            DXFLayerTable layerTable = reference.<DXFDocument>getDocument().getTable("LAYER");
            // The reference id stays bound across all executes below; only the number and name
            // change per layer.
            ps.setLong(1, reference.getId());
            // Namen aller Layer mit ihrer Nummer speichern
            List<DXFLayerTableEntry> layers = layerTable.getRecords();
            for (int i = 0; i < layers.size(); i++) {
                ps.setInt(2, i);
                ps.setString(3, layers.get(i).getName());
                ps.execute();
            }
            // Alle Layer sichtbar schalten
            if (layers.size() > 0) {
                // For four layers the string is "0-3", giving [0, 1, 2, 3]; for one layer it stays
                // "0", since getVisibleLayers rejects a range ending at 0 such as "0-0".
                StringBuilder visibleLayers = new StringBuilder("0");
                // damit ergibt sich Bereich von 0 bis zur Nummer des letzten Layers
                if (layers.size() > 1) {
                    visibleLayers.append("-").append(layers.size()-1);
                }
                Collection<Integer> visibleLayer = getVisibleLayers(visibleLayers.toString());
                if (visibleLayer != null && visibleLayer.size() > 0) {
                    reference.putProperty(DrawingReference.PROPERTY_VISIBLE_LAYER, visibleLayer);
                }
            }
        }
    }

    /**
     * Adds the logical row that places the reference in the plan, with DRL_NESTDEPTH fixed at 0;
     * top-level references pass a null parent name, nested ones their parent's DR_NAME.
     */
    private void addRefLogical(DrawingReference reference, String parentName) throws SQLException {
        var db = getDatabase();
        var sql = "insert into DXF_REF_LOGICAL "
                + "(DR_ID,CPF_ID,DRL_LOGNAME,DRL_PARENTNAME,DRL_ORIGIN_X,DRL_ORIGIN_Y,DRL_ORIGIN_Z,DRL_ROTATION,DRL_SCALE,DRL_NESTDEPTH,DRL_LEVELS) "
                + "values (?,?,?,?,?,?,?,?,?,0,?)";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".addRefLogical", sql);
        synchronized (ps) {
            ps.setLong(1, reference.getId());
            ps.setLong(2, reference.getCpfId());
            ps.setObject(3, reference.getLogName());
            ps.setObject(4, parentName);
            ps.setDouble(5, reference.getOrigin().getX());
            ps.setDouble(6, reference.getOrigin().getY());
            ps.setDouble(7, reference.getOrigin().getZ());
            ps.setDouble(8, reference.getAngle());
            ps.setDouble(9, reference.getScale());
            DXFDocument dXFDocument = reference.getDocument();
            // DRL_LEVELS takes the visible-layer string of the parsed LAYER table, not the
            // property set by addRefLayernames.
            ps.setString(10, dXFDocument.<DXFLayerTable>getTable("LAYER").getVisibleLayers());
            ps.execute();
        }
    }
    
    /**
     * Links the reference to plan and floor; this is the row the CPF_DXF query in
     * getDrawingReferences joins.
     */
    private void addCpfDxf(DrawingReference reference)
    throws SQLException {
        var db = getDatabase();
        var sql = "insert into CPF_DXF (CPF_ID,ETG_ID,DR_ID) values (?,?,?)";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".addCpfDxf", sql);
        synchronized (ps) {
            ps.setLong(1, reference.getCpfId());
            ps.setLong(2, reference.getEtgId());
            ps.setLong(3, reference.getId());
            ps.execute();
        }
    }
    
    /**
     * Der Algorithmus, der Referenzen findet und löscht, ist nicht solide, denn
     * wenn die Parent-Referenz DR_ID nicht existiert, werden die XREF-Referenzen
     * nicht gefunden und gelöscht, da ja die Parent-Referenz fehlt.
     * 
     * Um dies zu verhindern,  werden die Referenzen von außen nach innen ermittelt
     * und von innen nach außen gelöscht.
     * @param reference Parent-Referenz, ab der verschachtelt die Referenzen gelöscht werden sollen
     * @return ist die Löschung erfolgt?
     */
    public boolean deleteReferences(DrawingReference reference) {
        try {
            // Alles in einer Transaktion oder Alles nicht
            getDatabase().startTransaction();
            for (DrawingReference ref : getReferences(reference)) {
                deleteReference(ref.getId());
            }
            getDatabase().commitTransaction();
            return true;
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceMethods.class.getName()).log(Level.SEVERE, null, ex);
            getDatabase().rollbackTransaction();
        }
        return false;
    }
    
    /**
     * Sammelt rekursiv die referenzierten Referenzen, zuerst die inneren, zuletzt die Referenz selbst.
     * @param reference Referenz
     * @return Collection mit den Referenzen, bei einem SQL-Fehler leer
     */
    public Collection<DrawingReference> getReferences(DrawingReference reference) {
        // Works depth first: for A with child B, B's child C and A's second child D, the result is
        // C, B, D, A. A row whose id equals the reference's own is skipped, so a reference named
        // as its own parent is not revisited.
        Collection<DrawingReference> references = new ArrayList<>(2);
        try {
            Collection<DrawingReference> temp = new ArrayList<>(2);
            var db = getDatabase();

            // Parents are found by name, not by key: a row of the same project counts as a child
            // when its DRL_PARENTNAME equals this reference's DR_NAME.
            var sql = "select DR_ID, DR_NAME from DXF_REFERENCE s where DR_ID in "
                    + " (select l.DR_ID from DXF_REFERENCE r, DXF_REF_LOGICAL l where r.dr_id=? and "
                    + "r.PRO_ID=s.PRO_ID and r.DR_NAME=DRL_PARENTNAME)";
            PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".getReferences", sql);
            synchronized (ps) {
                ps.setLong(1, reference.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        long refId = rs.getLong(1);
                        if (refId != reference.getId()) {
                            // Children carry only id and name, because the name is all the next
                            // recursion level needs to find their own children.
                            DrawingReference ref = new DrawingReference(refId, rs.getString(2), "", null);
                            temp.add(ref);
                        }
                    }
                }
            }
            if (!temp.isEmpty()) {
                temp.stream().forEach(r -> {
                    references.addAll(getReferences(r));
                });
            }
            references.add(reference);
            return references;
        } catch (SQLException ex) {
            Logger.getLogger(DXFReferenceMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Löscht die Referenz mit der ID und entfernt sie aus der Factory.
     * @param drId ID der Referenz, die gelöscht werden soll
     * @throws SQLException wenn ein SQL-Fehler auftritt
     */
    public void deleteReference(long drId) throws SQLException {
        // Deletes the DXF_REFERENCE row and then removes the id from the factory cache, so
        // getDrawingReferences builds the reference anew should the id come back.
        var db = getDatabase();
        var sql = "delete DXF_REFERENCE where DR_ID=?";
        PreparedStatement ps = db.getPreparedStatement(DXFReferenceMethods.class.getName() + ".deleteReference", sql);
        var drawingReferenceFactory = DrawingReferenceFactory.getFactory(db, DrawingReferenceFactory.class);
        synchronized (ps) {
            ps.setLong(1, drId);
            ps.execute();
            drawingReferenceFactory.removeDrawingReference(drId);
        }
    }

    /**
     * Liefert die Nummern der sichtbaren Layer.
     * @param visibleLayers String, der die Nummern entweder einzeln oder als Bereich enthält
     * @return Collection der Layer, die sichtbar sind
     */
    private Collection<Integer> getVisibleLayers(String visibleLayers) {
        // Tokens are split at commas and spaces; "a-b" adds every number from a to b inclusive
        // when a is 0 or more, b above 0 and a not above b, and a single token adds its number
        // when it is 0 or more. Unparsable tokens are skipped, e.g. "0-2, 5,x,3-1" gives [0, 1, 2,
        // 5]. Duplicates are kept, so "1,1" gives [1, 1].
        Collection<Integer> visibleLayer = new ArrayList<>(2);
        var st = new StringTokenizer(visibleLayers, ", ", false);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // A leading minus counts as a range: "-3" has an empty start, which parses to -1, so
            // the token is skipped.
            if (token.contains("-")) {
                int i = token.indexOf("-");
                int from = NumberUtil.parseInt(token.substring(0, i), -1);
                int to = NumberUtil.parseInt(token.substring(i+1, token.length()), -1);
                if (from >= 0 && to > 0 && from <= to) {
                    for (i = from; i <= to; i++) {
                        visibleLayer.add(i);
                    }
                }
            } else {
                int l = NumberUtil.parseInt(token, -1);
                if (l >= 0) {
                    visibleLayer.add(l);
                }
            }
        }
        return visibleLayer;
    }
    
}
