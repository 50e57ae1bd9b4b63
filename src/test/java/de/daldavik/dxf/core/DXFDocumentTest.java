package de.daldavik.dxf.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.opendesign.core.DwgVersion;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;
import com.opendesign.td.SaveType;

import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.model.DXFLineEntity;
import de.daldavik.dxf.core.section.entities.model.DXFTextEntity;
import de.daldavik.dxf.core.section.tables.table.DXFLayerTable;
import de.daldavik.j2d.J2DDXFDocument;
import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

/**
 * Reading DXF into the document model: a literal drawing and drawings the ODA stand-in writes.
 */
class DXFDocumentTest {

    private static final double EPS = 1e-6;

    /** Layer "OFF" is switched off, "FROZEN" frozen; one line lies in paper space. */
    private static final String DRAWING = String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$LTSCALE", "40", "2.0", "0", "ENDSEC",
            "0", "SECTION", "2", "TABLES", "0", "TABLE", "2", "LAYER", "70", "3",
            "0", "LAYER", "2", "0", "70", "0", "62", "7", "6", "CONTINUOUS",
            "0", "LAYER", "2", "OFF", "70", "0", "62", "-1", "6", "CONTINUOUS",
            "0", "LAYER", "2", "FROZEN", "70", "1", "62", "3", "6", "CONTINUOUS",
            "0", "ENDTAB", "0", "ENDSEC",
            "0", "SECTION", "2", "BLOCKS",
            "0", "BLOCK", "8", "0", "2", "SYM", "70", "0", "10", "0", "20", "0", "30", "0", "3", "SYM",
            "0", "LINE", "8", "0", "10", "0", "20", "0", "30", "0", "11", "1", "21", "0", "31", "0",
            "0", "ENDBLK", "8", "0", "0", "ENDSEC",
            "0", "SECTION", "2", "ENTITIES",
            "0", "LINE", "8", "0", "10", "0", "20", "0", "30", "0", "11", "2", "21", "0", "31", "0",
            "0", "CIRCLE", "8", "OFF", "10", "50", "20", "50", "30", "0", "40", "1",
            "0", "INSERT", "8", "0", "2", "SYM", "10", "10", "20", "0", "30", "0", "41", "2", "42", "2",
            "43", "1", "50", "90",
            "0", "LWPOLYLINE", "8", "FROZEN", "90", "2", "70", "0", "10", "0", "20", "0", "42", "1",
            "10", "2", "20", "0",
            "0", "LWPOLYLINE", "8", "0", "90", "2", "70", "0", "10", "20", "20", "0", "42", "1",
            "10", "22", "20", "0",
            "0", "TEXT", "8", "0", "10", "1", "20", "1", "30", "0", "40", "0.5", "1", "Hallo",
            "0", "LINE", "8", "0", "67", "1", "10", "100", "20", "100", "11", "200", "21", "200",
            "0", "ENDSEC", "0", "EOF", "");

    private static DXFDocument read(String dxf) throws IOException {
        DXFDocument document = new DXFDocument();
        document.read(new ByteArrayInputStream(dxf.getBytes(StandardCharsets.UTF_8)), "test", 0);
        return document;
    }

    /** Bounds of the flattened outline, free of the control points of curves. */
    private static Rectangle2D flatBounds(Shape shape) {
        Rectangle2D bounds = null;
        double[] coords = new double[6];
        for (PathIterator it = shape.getPathIterator(null, 1e-4); !it.isDone(); it.next()) {
            it.currentSegment(coords);
            if (bounds == null) {
                bounds = new Rectangle2D.Double(coords[0], coords[1], 0, 0);
            } else {
                bounds.add(coords[0], coords[1]);
            }
        }
        return bounds;
    }

    private static void assertBounds(Rectangle2D bounds, double minX, double minY, double maxX, double maxY) {
        assertEquals(minX, bounds.getMinX(), 1e-3, "minX");
        assertEquals(minY, bounds.getMinY(), 1e-3, "minY");
        assertEquals(maxX, bounds.getMaxX(), 1e-3, "maxX");
        assertEquals(maxY, bounds.getMaxY(), 1e-3, "maxY");
    }

    @Test
    void readsModelSpaceEntitiesHeaderAndLayerVisibility() throws IOException {
        DXFDocument document = read(DRAWING);

        assertEquals(2.0, document.getHeader().getLinetypeScale(), EPS);
        List<String> types = document.getDXFEntities().stream().map(DXFEntity::getType).collect(Collectors.toList());
        assertEquals(List.of("LINE", "CIRCLE", "INSERT", "LWPOLYLINE", "LWPOLYLINE", "TEXT"), types);

        DXFLayerTable layers = document.getTable(DXFLayerTable.NAME);
        assertEquals("0", layers.getVisibleLayers());
        DXFEntity circle = document.getDXFEntities().stream().filter(e -> "CIRCLE".equals(e.getType())).findFirst().get();
        assertFalse(circle.isShowing());

        layers.setVisibleLayers("0-1");
        assertTrue(circle.isShowing());
        assertEquals("0-1", layers.getVisibleLayers());
    }

    @Test
    void keepsAllCoordinatesOfAHeaderPoint() throws IOException {
        DXFDocument document = read(String.join("\n", "0", "SECTION", "2", "HEADER",
                "9", "$INSBASE", "10", "1.5", "20", "2.5", "30", "0.0", "9", "$LTSCALE", "40", "2.0", "0", "ENDSEC",
                "0", "EOF", ""));

        assertEquals("1.5,2.5,0.0", document.getHeader().getVariable("$INSBASE"));
        assertEquals(2.0, document.getHeader().getLinetypeScale(), EPS);
    }

    @Test
    void keepsTheWordsOfAnUnderlinedMText() throws IOException {
        DXFDocument document = read(String.join("\n", "0", "SECTION", "2", "ENTITIES",
                "0", "MTEXT", "8", "0", "10", "1", "20", "1", "30", "0", "40", "0.5", "1", "\\LKabel\\l Raum 12",
                "0", "ENDSEC", "0", "EOF", ""));

        DXFTextEntity text = (DXFTextEntity) document.getDXFEntities().stream().findFirst().get();
        assertEquals("Kabel Raum 12", text.getText());
    }

    @Test
    void placesInsertsAndBulgesAndLeavesHiddenEntitiesOutOfTheBounds() throws IOException {
        DXFDocument document = read(DRAWING);
        List<DXFEntity> entities = document.getDXFEntities().stream().collect(Collectors.toList());

        // block line (0,0)-(1,0), scaled by 2, turned by 90 degrees, moved to (10,0)
        assertBounds(flatBounds(entities.get(2).getShape(1.0)), 10, 0, 10, 2);
        // bulge 1 from (20,0) to (22,0): counterclockwise half circle below the chord
        assertBounds(flatBounds(entities.get(4).getShape(1.0)), 20, -1, 22, 0);

        // scaled by 100; the circle (layer off) and the frozen polyline are left out
        Rectangle2D bounds = new J2DDXFDocument(document, 100.0).getBounds2D(false);
        assertBounds(bounds, 0, -100, 2200, 200);
    }

    @Test
    void rejectsBinaryDxf() {
        byte[] binary = "AutoCAD Binary DXF\r\n\u001a\u0000".getBytes(StandardCharsets.ISO_8859_1);
        assertThrows(IOException.class,
                () -> new DXFDocument().read(new ByteArrayInputStream(binary), "binary", 0));
    }

    @Test
    void readsTheDxfTheOdaStandInWrites(@TempDir Path dir) throws IOException {
        File file = dir.resolve("walls.dxf").toFile();
        try (OdaMemoryTransaction tr = new OdaMemoryTransaction()) {
            OdDbDatabase db = OdaSystemServices.createEmptyOdDbDatabase();
            OdaLayerUtil.addLayer(db, "WALLS", "CONTINUOUS");
            OdDbLine line = OdDbLine.createObject();
            line.setDatabaseDefaults(db);
            line.setStartPoint(new OdGePoint3d(1, 2, 0));
            line.setEndPoint(new OdGePoint3d(3, 4, 0));
            line.setLayer("WALLS");
            OdDbBlockTableRecord.cast(db.getModelSpaceId().safeOpenObject(OpenMode.kForWrite)).appendOdDbEntity(line);
            db.writeFile(file.getPath(), SaveType.kDxf, DwgVersion.vAC24, false);

            // the zipped drawing of a reference is read back by the ODA stand-in
            OdDbDatabase reread = OdaSystemServices.loadOdaDatabaseFromInputStreamReference(zip(file));
            assertTrue(OdaLayerUtil.getLayerObjectId(reread, "WALLS") != null);
        }

        DXFDocument document = new DXFDocument();
        try (InputStream in = new FileInputStream(file)) {
            document.read(in, "walls", 0);
        }
        assertTrue(document.getLayer("WALLS").isPresent());
        DXFLineEntity line = (DXFLineEntity) document.getDXFEntities().stream()
                .filter(e -> "WALLS".equals(e.getLayerName())).findFirst().get();
        assertEquals(1, line.getStart().x, EPS);
        assertEquals(4, line.getEnd().y, EPS);
    }

    private static InputStream zip(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
