// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.core.OdGeVector3d;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the ASCII DXF subset of the stand-in: header (, , ,
 * , ), the LTYPE, LAYER and STYLE tables, blocks (external references with
 * their path) and the entities LINE, CIRCLE, ARC, TEXT, MTEXT, INSERT, LWPOLYLINE and POLYLINE
 * (2D and 3D). Other entities are skipped on reading and not written.
 */
final class OdDbDxfFiler {

    private final OdDbDatabase db;
    private final StringBuilder out = new StringBuilder();
    private final Map<OdDbBlockReference, String> pendingInserts = new LinkedHashMap<>();

    OdDbDxfFiler(OdDbDatabase db) {
        this.db = db;
    }

    // ------------------------------------------------------------------ reading

    /** One DXF object: its type (group 0) and the groups that follow. */
    private static final class Record {
        final String type;
        final List<String[]> groups = new ArrayList<>();

        Record(String type) {
            this.type = type;
        }

        String get(int code, String fallback) {
            for (String[] group : groups) {
                if (Integer.parseInt(group[0]) == code) {
                    return group[1];
                }
            }
            return fallback;
        }

        double num(int code, double fallback) {
            String value = get(code, null);
            return value == null ? fallback : Double.parseDouble(value.trim());
        }

        int integer(int code, int fallback) {
            return (int) Math.round(num(code, fallback));
        }

        OdGePoint3d point(int code) {
            return new OdGePoint3d(num(code, 0.0), num(code + 10, 0.0), num(code + 20, 0.0));
        }
    }

    void read(byte[] content) {
        String text = decode(content);
        // Only ASCII DXF gets past this check; the library reads DWG and binary DXF as well.
        if (!text.startsWith("  0") && !text.trim().startsWith("0") && !text.trim().startsWith("999")) {
            throw new OdError("eNotImplemented: not an ASCII DXF drawing (binary DWG and DXF cannot be read)");
        }
        String[] lines = text.split("\\r?\\n");
        List<Record> records = new ArrayList<>();
        Record current = null;
        for (int i = 0; i + 1 < lines.length; i += 2) {
            int code;
            try {
                code = Integer.parseInt(lines[i].trim());
            } catch (NumberFormatException e) {
                throw new OdError("eDwgObjectImproperlyRead: bad group code in line " + (i + 1));
            }
            if (code == 0) {
                current = new Record(lines[i + 1].trim());
                records.add(current);
            } else if (current != null && code != 999) {
                current.groups.add(new String[] { String.valueOf(code), lines[i + 1] });
            }
        }
        String section = "";
        OdDbBlockTableRecord block = null;
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            switch (record.type) {
            case "SECTION":
                section = record.get(2, "");
                if (section.equals("HEADER")) {
                    readHeader(record);
                }
                break;
            case "ENDSEC":
                section = "";
                break;
            case "LTYPE":
            case "LAYER":
            case "STYLE":
                if (section.equals("TABLES")) {
                    readTableRecord(record);
                }
                break;
            case "BLOCK":
                block = readBlock(record);
                break;
            case "ENDBLK":
                block = null;
                break;
            default:
                if (section.equals("ENTITIES") || section.equals("BLOCKS") && block != null) {
                    OdDbBlockTableRecord owner = block != null ? block : record.integer(67, 0) == 1 ? db.paperSpace() : db.modelSpace();
                    i = readEntity(records, i, owner);
                }
            }
        }
        pendingInserts.forEach((reference, name) -> {
            OdDbSymbolTableRecord referenced = db.blockTable().find(name);
            if (referenced == null) {
                referenced = new OdDbBlockTableRecord();
                referenced.setName(name);
                db.blockTable().add(referenced);
            }
            reference.setBlockTableRecord(referenced.objectId());
        });
    }

    private void readHeader(Record header) {
        String variable = "";
        List<String[]> values = new ArrayList<>();
        for (String[] group : header.groups) {
            if (group[0].equals("9")) {
                headerVariable(variable, values);
                variable = group[1].trim();
                values.clear();
            } else if (!group[0].equals("2")) {
                values.add(group);
            }
        }
        headerVariable(variable, values);
    }

    private void headerVariable(String variable, List<String[]> values) {
        Record value = new Record(variable);
        value.groups.addAll(values);
        switch (variable) {
        case "$INSBASE":
            db.setINSBASE(value.point(10));
            break;
        case "$USERR1":
            db.setUSERR1(value.num(40, 0.0));
            break;
        case "$TILEMODE":
            db.setTILEMODE(value.integer(70, 1) != 0);
            break;
        case "$FILLMODE":
            db.setFILLMODE(value.integer(70, 1) != 0);
            break;
        case "$LWDISPLAY":
            db.setLWDISPLAY(value.integer(290, value.integer(70, 0)) != 0);
            break;
        default:
            break;
        }
    }

    private void readTableRecord(Record record) {
        String name = record.get(2, "").trim();
        if (name.isEmpty()) {
            return;
        }
        OdDbSymbolTableRecord existing;
        if (record.type.equals("LTYPE")) {
            existing = db.linetypeTable().find(name);
            OdDbLinetypeTableRecord linetype = existing != null ? (OdDbLinetypeTableRecord) existing : new OdDbLinetypeTableRecord();
            linetype.setComments(record.get(3, ""));
            linetype.setPatternLength(record.num(40, 0.0));
            List<Double> dashes = new ArrayList<>();
            record.groups.stream().filter(group -> group[0].equals("49")).forEach(group -> dashes.add(Double.parseDouble(group[1].trim())));
            linetype.setNumDashes(dashes.size());
            for (int i = 0; i < dashes.size(); i++) {
                linetype.setDashLengthAt(i, dashes.get(i));
            }
            addRecord(existing, linetype, name, record, db.linetypeTable());
        } else if (record.type.equals("LAYER")) {
            existing = db.layerTable().find(name);
            OdDbLayerTableRecord layer = existing != null ? (OdDbLayerTableRecord) existing : new OdDbLayerTableRecord();
            int colorIndex = record.integer(62, 7);
            layer.setIsOff(colorIndex < 0);
            layer.setColor(color(record, Math.abs(colorIndex)));
            int flags = record.integer(70, 0);
            layer.setIsFrozen((flags & 1) != 0);
            layer.setIsLocked((flags & 4) != 0);
            layer.setLineWeight(record.integer(370, -3));
            layer.setIsPlottable(record.integer(290, 1) != 0);
            OdDbLinetypeTableRecord linetype = db.linetype(record.get(6, "Continuous").trim());
            layer.setLinetypeObjectId((linetype != null ? linetype : db.linetype("Continuous")).objectId());
            addRecord(existing, layer, name, record, db.layerTable());
        } else {
            existing = db.textStyleTable().find(name);
            OdDbTextStyleTableRecord style = existing != null ? (OdDbTextStyleTableRecord) existing : new OdDbTextStyleTableRecord();
            style.setTextSize(record.num(40, 0.0));
            style.setXScale(record.num(41, 1.0));
            style.setFileName(record.get(3, "txt"));
            style.setIsShapeFile((record.integer(70, 0) & 1) != 0);
            int font = record.integer(1071, 0);
            style.setFont(record.get(1000, ""), (font & 0x2000000) != 0, (font & 0x1000000) != 0, font >> 8 & 0xFF, font & 0xFF);
            addRecord(existing, style, name, record, db.textStyleTable());
        }
    }

    private void addRecord(OdDbSymbolTableRecord existing, OdDbSymbolTableRecord record, String name, Record source, OdDbSymbolTable table) {
        if (existing == null) {
            record.setName(name);
            record.handle = handle(source);
            table.add(record);
        }
    }

    private OdDbBlockTableRecord readBlock(Record record) {
        String name = record.get(2, record.get(3, "")).trim();
        OdDbBlockTableRecord block = (OdDbBlockTableRecord) db.blockTable().find(name);
        if (block == null) {
            block = new OdDbBlockTableRecord();
            block.setName(name);
            block.handle = handle(record);
            db.blockTable().add(block);
        }
        block.setOrigin(record.point(10));
        if ((record.integer(70, 0) & 4) != 0) {
            block.setPathName(record.get(1, "").trim());
        }
        return block;
    }

    /** Reads the entity at index i into the block; returns the index of its last record. */
    private int readEntity(List<Record> records, int i, OdDbBlockTableRecord block) {
        Record record = records.get(i);
        OdDbEntity entity;
        switch (record.type) {
        case "LINE": {
            OdDbLine line = new OdDbLine();
            line.setStartPoint(record.point(10));
            line.setEndPoint(record.point(11));
            entity = line;
            break;
        }
        case "CIRCLE": {
            OdDbCircle circle = new OdDbCircle();
            circle.setCenter(record.point(10));
            circle.setRadius(record.num(40, 0.0));
            entity = circle;
            break;
        }
        case "ARC": {
            OdDbArc arc = new OdDbArc();
            arc.setCenter(record.point(10));
            arc.setRadius(record.num(40, 0.0));
            arc.setStartAngle(Math.toRadians(record.num(50, 0.0)));
            arc.setEndAngle(Math.toRadians(record.num(51, 360.0)));
            entity = arc;
            break;
        }
        case "TEXT": {
            OdDbText text = new OdDbText();
            text.setPosition(record.point(10));
            text.setHeight(record.num(40, 1.0));
            text.setTextString(record.get(1, ""));
            text.setRotation(Math.toRadians(record.num(50, 0.0)));
            text.setWidthFactor(record.num(41, 1.0));
            text.setHorizontalMode(TextHorzMode.values()[Math.min(record.integer(72, 0), TextHorzMode.values().length - 1)]);
            text.setVerticalMode(TextVertMode.values()[Math.min(record.integer(73, 0), TextVertMode.values().length - 1)]);
            textStyle(record).ifPresent(style -> text.setTextStyle(style.objectId()));
            entity = text;
            break;
        }
        case "MTEXT": {
            OdDbMText mtext = new OdDbMText();
            mtext.setLocation(record.point(10));
            mtext.setTextHeight(record.num(40, 1.0));
            mtext.setWidth(record.num(41, 0.0));
            StringBuilder contents = new StringBuilder();
            record.groups.stream().filter(group -> group[0].equals("3")).forEach(group -> contents.append(group[1]));
            contents.append(record.get(1, ""));
            mtext.setContents(contents.toString());
            double rotation = record.get(11, null) != null ? Math.atan2(record.num(21, 0.0), record.num(11, 1.0))
                    : Math.toRadians(record.num(50, 0.0));
            mtext.setRotation(rotation);
            int attachment = Math.max(1, Math.min(9, record.integer(71, 1))) - 1;
            mtext.setHorizontalMode(new TextHorzMode[] { TextHorzMode.kTextLeft, TextHorzMode.kTextCenter, TextHorzMode.kTextRight }[attachment % 3]);
            mtext.setVerticalMode(new TextVertMode[] { TextVertMode.kTextTop, TextVertMode.kTextVertMid, TextVertMode.kTextBottom }[attachment / 3]);
            textStyle(record).ifPresent(style -> mtext.setTextStyle(style.objectId()));
            entity = mtext;
            break;
        }
        case "INSERT": {
            OdDbBlockReference reference = new OdDbBlockReference();
            reference.setPosition(record.point(10));
            reference.setScaleFactors(new OdGeScale3d(record.num(41, 1.0), record.num(42, 1.0), record.num(43, 1.0)));
            reference.setRotation(Math.toRadians(record.num(50, 0.0)));
            pendingInserts.put(reference, record.get(2, "").trim());
            entity = reference;
            break;
        }
        case "LWPOLYLINE": {
            OdDbPolyline polyline = new OdDbPolyline();
            polyline.setElevation(record.num(38, 0.0));
            polyline.setClosed((record.integer(70, 0) & 1) != 0);
            double x = 0.0;
            for (String[] group : record.groups) {
                // Start and end widths, constant width and extrusion are not read here; the
                // library keeps them on the polyline.
                double value = group[0].matches("10|20|42") ? Double.parseDouble(group[1].trim()) : 0.0;
                if (group[0].equals("10")) {
                    x = value;
                } else if (group[0].equals("20")) {
                    polyline.addVertexAt(polyline.numVerts(), new OdGePoint2d(x, value));
                } else if (group[0].equals("42") && polyline.numVerts() > 0) {
                    polyline.setBulgeAt(polyline.numVerts() - 1, value);
                }
            }
            entity = polyline;
            break;
        }
        case "POLYLINE": {
            boolean threeD = (record.integer(70, 0) & 8) != 0;
            boolean closed = (record.integer(70, 0) & 1) != 0;
            List<Record> vertices = new ArrayList<>();
            while (i + 1 < records.size() && records.get(i + 1).type.equals("VERTEX")) {
                vertices.add(records.get(++i));
            }
            if (i + 1 < records.size() && records.get(i + 1).type.equals("SEQEND")) {
                i++;
            }
            if (threeD) {
                OdDb3dPolyline polyline = new OdDb3dPolyline();
                polyline.setClosed(closed);
                for (Record vertex : vertices) {
                    OdDb3dPolylineVertex polylineVertex = new OdDb3dPolylineVertex();
                    polylineVertex.setPosition(vertex.point(10));
                    polyline.appendVertex(polylineVertex);
                }
                entity = polyline;
            } else {
                // A 2D POLYLINE becomes a lightweight polyline here, whereas the library reads it
                // as a 2D polyline with vertex objects.
                OdDbPolyline polyline = new OdDbPolyline();
                polyline.setClosed(closed);
                polyline.setElevation(record.num(30, 0.0));
                for (Record vertex : vertices) {
                    polyline.addVertexAt(polyline.numVerts(), new OdGePoint2d(vertex.num(10, 0.0), vertex.num(20, 0.0)), vertex.num(42, 0.0));
                }
                entity = polyline;
            }
            break;
        }
        default:
            return i;
        }
        // Thickness, extrusion and extended data are not read, unlike the library, which keeps
        // them on the entity.
        readCommon(record, entity);
        entity.handle = handle(record);
        block.appendOdDbEntity(entity);
        return i;
    }

    private void readCommon(Record record, OdDbEntity entity) {
        entity.setDatabaseDefaults(db);
        String layerName = record.get(8, "0").trim();
        OdDbSymbolTableRecord layer = db.layerTable().find(layerName);
        if (layer == null) {
            layer = new OdDbLayerTableRecord();
            layer.setName(layerName);
            ((OdDbLayerTableRecord) layer).setLinetypeObjectId(db.linetype("Continuous").objectId());
            db.layerTable().add(layer);
        }
        entity.setLayer(layer.objectId());
        OdDbLinetypeTableRecord linetype = db.linetype(record.get(6, "ByLayer").trim());
        if (linetype != null) {
            entity.setLinetype(linetype.objectId());
        }
        entity.setColor(color(record, record.integer(62, 256)));
        entity.setLineWeight(record.integer(370, OdDbEntity.kLnWtByLayer));
        entity.setLinetypeScale(record.num(48, 1.0));
        entity.setVisibility(record.integer(60, 0) == 1 ? Visibility.kInvisible : Visibility.kVisible);
    }

    private java.util.Optional<OdDbSymbolTableRecord> textStyle(Record record) {
        return java.util.Optional.ofNullable(db.textStyleTable().find(record.get(7, "Standard").trim()));
    }

    private static OdCmColor color(Record record, int colorIndex) {
        OdCmColor color = new OdCmColor();
        String trueColor = record.get(420, null);
        if (trueColor != null) {
            int rgb = Integer.parseInt(trueColor.trim());
            color.setRGB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
        } else {
            color.setColorIndex(colorIndex);
        }
        return color;
    }

    private static long handle(Record record) {
        String handle = record.get(5, null);
        try {
            return handle == null ? 0L : Long.parseUnsignedLong(handle.trim(), 16);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String decode(byte[] content) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(content)).toString();
        } catch (CharacterCodingException e) {
            // Text that is not valid UTF-8 is read as windows-1252 whatever $DWGCODEPAGE says; the
            // library decodes by the drawing's code page.
            return new String(content, Charset.forName("windows-1252"));
        }
    }

    // ------------------------------------------------------------------ writing

    String write() {
        group(0, "SECTION");
        group(2, "HEADER");
        group(9, "$ACADVER");
        // The version written here is fixed and does not follow the version passed to writeFile,
        // as the library's output would.
        group(1, "AC1015");
        group(9, "$HANDSEED");
        group(5, Long.toHexString(db.objects().stream().mapToLong(object -> object.handle).max().orElse(0L) + 1).toUpperCase());
        group(9, "$INSBASE");
        point(10, db.getINSBASE());
        group(9, "$USERR1");
        group(40, db.getUSERR1());
        group(9, "$TILEMODE");
        group(70, db.getTILEMODE() ? 1 : 0);
        group(9, "$FILLMODE");
        group(70, db.getFILLMODE() ? 1 : 0);
        group(9, "$LWDISPLAY");
        group(290, db.getLWDISPLAY() ? 1 : 0);
        group(0, "ENDSEC");
        group(0, "SECTION");
        group(2, "TABLES");
        writeTable("LTYPE", db.linetypeTable(), this::writeLinetype);
        writeTable("LAYER", db.layerTable(), this::writeLayer);
        writeTable("STYLE", db.textStyleTable(), this::writeStyle);
        group(0, "ENDSEC");
        group(0, "SECTION");
        group(2, "BLOCKS");
        for (OdDbSymbolTableRecord record : db.blockTable().records()) {
            if (!record.isErased()) {
                writeBlock((OdDbBlockTableRecord) record);
            }
        }
        group(0, "ENDSEC");
        group(0, "SECTION");
        group(2, "ENTITIES");
        writeEntities(db.modelSpace(), false);
        writeEntities(db.paperSpace(), true);
        group(0, "ENDSEC");
        // No CLASSES or OBJECTS section and no BLOCK_RECORD, VPORT, DIMSTYLE or APPID table is
        // written, so dictionaries and layouts are not saved; the library writes all of them.
        group(0, "EOF");
        return out.toString();
    }

    private void writeTable(String name, OdDbSymbolTable table, java.util.function.Consumer<OdDbSymbolTableRecord> writer) {
        group(0, "TABLE");
        group(2, name);
        List<OdDbSymbolTableRecord> records = new ArrayList<>();
        table.records().stream().filter(record -> !record.isErased()).forEach(records::add);
        group(70, records.size());
        records.forEach(writer);
        group(0, "ENDTAB");
    }

    private void writeLinetype(OdDbSymbolTableRecord record) {
        OdDbLinetypeTableRecord linetype = (OdDbLinetypeTableRecord) record;
        start("LTYPE", record);
        group(70, 0);
        group(3, linetype.comments());
        group(72, 65);
        group(73, linetype.numDashes());
        group(40, linetype.patternLength());
        for (int i = 0; i < linetype.numDashes(); i++) {
            group(49, linetype.dashLengthAt(i));
        }
    }

    private void writeLayer(OdDbSymbolTableRecord record) {
        OdDbLayerTableRecord layer = (OdDbLayerTableRecord) record;
        start("LAYER", record);
        group(70, (layer.isFrozen() ? 1 : 0) | (layer.isLocked() ? 4 : 0));
        OdCmColor color = layer.color();
        int index = color.isByACI() ? color.colorIndex() : 7;
        group(62, layer.isOff() ? -index : index);
        if (color.isByColor()) {
            group(420, color.value());
        }
        OdDbObject linetype = layer.linetypeObjectId().openObject();
        group(6, linetype instanceof OdDbLinetypeTableRecord ? ((OdDbLinetypeTableRecord) linetype).getName() : "Continuous");
        group(370, layer.lineWeight());
        group(290, layer.isPlottable() ? 1 : 0);
    }

    private void writeStyle(OdDbSymbolTableRecord record) {
        OdDbTextStyleTableRecord style = (OdDbTextStyleTableRecord) record;
        start("STYLE", record);
        group(70, style.isShapeFile() ? 1 : 0);
        group(40, style.textSize());
        group(41, style.xScale());
        group(3, style.fileName());
        if (!style.typeface().isEmpty()) {
            group(1001, "ACAD");
            group(1000, style.typeface());
            group(1071, (style.bold() ? 0x2000000 : 0) | (style.italic() ? 0x1000000 : 0) | (style.charset() & 0xFF) << 8
                    | style.pitchAndFamily() & 0xFF);
        }
    }

    private void writeBlock(OdDbBlockTableRecord block) {
        start("BLOCK", block);
        group(8, "0");
        group(70, block.isFromExternalReference() ? 4 : 0);
        point(10, block.origin());
        group(3, block.getName());
        if (block.isFromExternalReference()) {
            group(1, block.pathName());
        }
        if (!block.isLayout()) {
            writeEntities(block, false);
        }
        group(0, "ENDBLK");
        group(8, "0");
    }

    private void writeEntities(OdDbBlockTableRecord block, boolean paperSpace) {
        OdDbObjectIterator iterator = block.newIterator();
        for (; !iterator.done(); iterator.step()) {
            writeEntity(iterator.entity(), paperSpace);
        }
    }

    private void writeEntity(OdDbEntity entity, boolean paperSpace) {
        if (entity instanceof OdDbLine) {
            OdDbLine line = (OdDbLine) entity;
            common("LINE", entity, paperSpace);
            point(10, line.startPoint());
            point(11, line.endPoint());
        } else if (entity instanceof OdDbCircle) {
            OdDbCircle circle = (OdDbCircle) entity;
            common("CIRCLE", entity, paperSpace);
            point(10, circle.center());
            group(40, circle.radius());
        } else if (entity instanceof OdDbArc) {
            OdDbArc arc = (OdDbArc) entity;
            common("ARC", entity, paperSpace);
            point(10, arc.center());
            group(40, arc.radius());
            group(50, Math.toDegrees(arc.startAngle()));
            group(51, Math.toDegrees(arc.endAngle()));
        } else if (entity instanceof OdDbText) {
            OdDbText text = (OdDbText) entity;
            common("TEXT", entity, paperSpace);
            point(10, text.position());
            group(40, text.height());
            group(1, text.textString());
            group(50, Math.toDegrees(text.rotation()));
            group(41, text.widthFactor());
            group(7, styleName(text.textStyle()));
            group(72, text.horizontalMode().ordinal());
            // The alignment point is written as the insertion point; the library's text keeps an
            // alignment point of its own and writes that.
            point(11, text.position());
            group(73, text.verticalMode().ordinal());
        } else if (entity instanceof OdDbMText) {
            writeMText((OdDbMText) entity, paperSpace);
        } else if (entity instanceof OdDbBlockReference) {
            OdDbBlockReference reference = (OdDbBlockReference) entity;
            OdDbObject block = reference.blockTableRecord().openObject();
            if (block == null) {
                return;
            }
            common("INSERT", entity, paperSpace);
            group(2, ((OdDbBlockTableRecord) block).getName());
            point(10, reference.position());
            group(41, reference.scaleFactors().getSx());
            group(42, reference.scaleFactors().getSy());
            group(43, reference.scaleFactors().getSz());
            group(50, Math.toDegrees(reference.rotation()));
        } else if (entity instanceof OdDbPolyline) {
            OdDbPolyline polyline = (OdDbPolyline) entity;
            common("LWPOLYLINE", entity, paperSpace);
            group(90, polyline.numVerts());
            group(70, polyline.isClosed() ? 1 : 0);
            group(38, polyline.elevation());
            OdGePoint3d vertex = new OdGePoint3d();
            for (int i = 0; i < polyline.numVerts(); i++) {
                polyline.getPointAt(i, vertex);
                group(10, vertex.getX());
                group(20, vertex.getY());
                if (polyline.getBulgeAt(i) != 0.0) {
                    group(42, polyline.getBulgeAt(i));
                }
            }
        } else if (entity instanceof OdDb3dPolyline) {
            OdDb3dPolyline polyline = (OdDb3dPolyline) entity;
            common("POLYLINE", entity, paperSpace);
            group(66, 1);
            point(10, new OdGePoint3d());
            group(70, 8 | (polyline.isClosed() ? 1 : 0));
            for (OdDb3dPolylineVertex vertex : polyline.vertices()) {
                if (!vertex.isErased()) {
                    // Vertices go out without handles and with the polyline's layer, colour and
                    // other properties; the library gives each vertex its own handle and
                    // properties.
                    common("VERTEX", polyline, paperSpace);
                    point(10, vertex.position());
                    group(70, 32);
                }
            }
            group(0, "SEQEND");
            group(8, polyline.layer());
        }
    }

    private void writeMText(OdDbMText mtext, boolean paperSpace) {
        common("MTEXT", mtext, paperSpace);
        point(10, mtext.location());
        group(40, mtext.textHeight());
        group(41, mtext.width());
        int column = mtext.horizontalMode() == TextHorzMode.kTextCenter || mtext.horizontalMode() == TextHorzMode.kTextMid ? 1
                : mtext.horizontalMode() == TextHorzMode.kTextRight ? 2 : 0;
        int row = mtext.verticalMode() == TextVertMode.kTextVertMid ? 1
                : mtext.verticalMode() == TextVertMode.kTextTop ? 0 : 2;
        group(71, row * 3 + column + 1);
        String contents = mtext.contents();
        while (contents.length() > 250) {
            group(3, contents.substring(0, 250));
            contents = contents.substring(250);
        }
        group(1, contents);
        group(7, styleName(mtext.textStyle()));
        OdGeVector3d direction = new OdGeVector3d(Math.cos(mtext.rotation()), Math.sin(mtext.rotation()), 0.0);
        point(11, direction.asPoint());
    }

    private void common(String type, OdDbEntity entity, boolean paperSpace) {
        group(0, type);
        if (!type.equals("VERTEX")) {
            group(5, entity.handle().ascii());
        }
        if (paperSpace) {
            group(67, 1);
        }
        group(8, entity.layer().isEmpty() ? "0" : entity.layer());
        if (!entity.linetype().isEmpty() && !entity.linetype().equalsIgnoreCase("ByLayer")) {
            group(6, entity.linetype());
        }
        OdCmColor color = entity.color();
        if (color.isByColor()) {
            group(420, color.value());
        } else if (!color.isByLayer()) {
            group(62, color.colorIndex());
        }
        if (entity.lineWeight() != OdDbEntity.kLnWtByLayer) {
            group(370, entity.lineWeight());
        }
        if (entity.linetypeScale() != 1.0) {
            group(48, entity.linetypeScale());
        }
        if (entity.visibility() == Visibility.kInvisible) {
            group(60, 1);
        }
    }

    private void start(String type, OdDbSymbolTableRecord record) {
        group(0, type);
        group(5, record.handle().ascii());
        group(2, record.getName());
    }

    private static String styleName(OdDbObjectId styleId) {
        OdDbObject style = styleId.openObject();
        return style instanceof OdDbTextStyleTableRecord ? ((OdDbTextStyleTableRecord) style).getName() : "Standard";
    }

    private void point(int code, OdGePoint3d point) {
        group(code, point.getX());
        group(code + 10, point.getY());
        group(code + 20, point.getZ());
    }

    private void group(int code, double value) {
        group(code, BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
    }

    private void group(int code, int value) {
        group(code, Integer.toString(value));
    }

    private void group(int code, String value) {
        out.append(String.format("%3d", code)).append("\r\n").append(value).append("\r\n");
    }
}
