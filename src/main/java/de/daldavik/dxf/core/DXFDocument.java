package de.daldavik.dxf.core;

import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.DXFEntities;
import de.daldavik.dxf.core.section.entities.model.AbstractDXFEntity;
import de.daldavik.dxf.core.section.header.DXFHeader;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;
import de.daldavik.dxf.core.section.tables.entry.DXFLinetypeTableEntry;
import de.daldavik.dxf.core.section.tables.table.DXFLayerTable;
import de.daldavik.dxf.core.section.tables.table.DXFLinetypeTable;
import de.daldavik.dxf.core.section.tables.table.DXFTable;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * A drawing read from an ASCII DXF file: header, layer and line type tables, blocks and the
 * entities of the model space. Blocks that refer to other drawings are handed to the
 * {@link DXFReferenceLoader} after reading.
 */
public class DXFDocument {

    /** Read flag of a drawing that is read as the external reference of another one. */
    public static final int EXTERNALLY_DEPENDENT = 16;

    private String name = "";

    private String logicalName;

    private int flags;

    private DXFHeader header = new DXFHeader();

    private DXFLayerTable layerTable = new DXFLayerTable();

    private DXFLinetypeTable linetypeTable = new DXFLinetypeTable();

    private Map<String, DXFBlockEntry> blocks = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private DXFEntities dxfEntities = new DXFEntities(this);

    private DXFReferenceLoader referenceLoader;

    /**
     * Reads the drawing; the stream is read to its end but not closed. Content read before is
     * replaced.
     *
     * @param inputStream the ASCII DXF data
     * @param name the name of the drawing
     * @param flags {@link #EXTERNALLY_DEPENDENT} for the drawing of an external reference, else 0
     * @throws IOException if the data cannot be read or is no ASCII DXF
     */
    public void read(InputStream inputStream, String name, int flags) throws IOException {
        DXFReader reader = new DXFReader(this);
        reader.read(inputStream);
        this.name = name;
        this.flags = flags;
        this.header = reader.getHeader();
        this.layerTable = reader.getLayerTable();
        this.linetypeTable = reader.getLinetypeTable();
        this.blocks = reader.getBlocks();
        this.dxfEntities = reader.getEntities();
        if (Objects.nonNull(referenceLoader)) {
            blocks.values().stream()
                    .filter(DXFBlockEntry::isDXFDocumentReference)
                    .forEach(referenceLoader::loadReference);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name under which the drawing is shown, {@code null} if none is set
     */
    public String getLogicalName() {
        return logicalName;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    /**
     * @return true if the drawing was read as the external reference of another one
     */
    public boolean isExternallyDependent() {
        return (flags & EXTERNALLY_DEPENDENT) != 0;
    }

    public DXFHeader getHeader() {
        return header;
    }

    /**
     * @return the entities of the model space
     */
    public DXFEntities getDXFEntities() {
        return dxfEntities;
    }

    protected void setDXFEntities(DXFEntities dxfEntities) {
        this.dxfEntities = dxfEntities;
    }

    /**
     * @param tableName "LAYER" or "LTYPE"
     * @return the table, {@code null} for other names
     */
    @SuppressWarnings("unchecked")
    public <T extends DXFTable<?>> T getTable(String tableName) {
        if (DXFLayerTable.NAME.equalsIgnoreCase(tableName)) {
            return (T) layerTable;
        }
        if (DXFLinetypeTable.NAME.equalsIgnoreCase(tableName)) {
            return (T) linetypeTable;
        }
        return null;
    }

    public Optional<DXFLayerTableEntry> getLayer(String layerName) {
        return layerTable.getRecord(layerName);
    }

    public Optional<DXFLinetypeTableEntry> getLinetype(String linetypeName) {
        return linetypeTable.getRecord(linetypeName);
    }

    /**
     * @return the block with the given name (compared without regard to case), {@code null} if
     *         there is none
     */
    public DXFBlockEntry getBlock(String blockName) {
        return Objects.isNull(blockName) ? null : blocks.get(blockName);
    }

    public Collection<DXFBlockEntry> getBlocks() {
        return Collections.unmodifiableCollection(blocks.values());
    }

    /**
     * @return the distinct colors of the entities of the model space
     */
    public List<Color> getColors() {
        return dxfEntities.stream()
                .filter(AbstractDXFEntity.class::isInstance)
                .map(e -> ((AbstractDXFEntity) e).getColor())
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
    }

    public DXFReferenceLoader getReferenceLoader() {
        return referenceLoader;
    }

    public void setReferenceLoader(DXFReferenceLoader referenceLoader) {
        this.referenceLoader = referenceLoader;
    }

    @Override
    public String toString() {
        return Objects.nonNull(logicalName) ? logicalName : name;
    }
}
