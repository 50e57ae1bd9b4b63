/*
 * Describes one drawing layer of a DXF reference together with its visibility. It also converts
 * between a list of layers and a compact range string of the visible layer numbers. getDrlLevels
 * filters and sorts the layers, then writes each run of visible layers as a range. getDrnLayers
 * expands such a string back into layer numbers.
 */
package de.daldavik.infocable.geom.oda.model.object.dxf;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class DxfRefLayername implements UniqueOdDbLayerTableRecordName {

    /**
     * Layers whose name contains this text, in any letter case, are left out of the range string
     * and do not break a run.
     */
    private static final String DEFPOINTS = "DEFPOINTS";
    private final long drId;
    private final String drnName;
    private final int drnLayer;
    private final String uniqueOdDbLayerTableRecordName;
    private boolean visible;

    public DxfRefLayername(long drId, String drnName, int drnLayer, boolean visible) {
        this.drId = drId;
        // The stored name is trimmed, but the unique record name below is built from the name as
        // passed, together with drId.
        this.drnName = drnName.trim();
        this.visible = visible;
        this.drnLayer = drnLayer;
        this.uniqueOdDbLayerTableRecordName = createUniqueOdDbLayerTableRecordName(drnName, drId);
    }

    public long getDrId() {
        return drId;
    }

    public String getUniqueOdDbLayerTableRecordName() {
        return this.uniqueOdDbLayerTableRecordName;
    }

    public String getDrnName() {
        return drnName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getDrnLayer() {
        return drnLayer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Equality requires the id, the trimmed name and the layer number to match. Visibility is
        // ignored, so toggling it keeps the object equal.
        return this.drId == ((DxfRefLayername) obj).drId
                && Objects.equals(this.drnName, ((DxfRefLayername) obj).drnName)
                && this.drnLayer == ((DxfRefLayername) obj).drnLayer;
    }

    @Override
    public int hashCode() {
        // The hash uses only the name and the layer, which still gives equal objects equal hashes.
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.drnName);
        hash = 47 * hash + this.drnLayer;
        return hash;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [drId=" + drId + ", drnName=" + drnName + ", drnLayer=" + drnLayer + ", modifiedLayerName=" + uniqueOdDbLayerTableRecordName + ", visible=" + visible + "]";
    }

    /**
     * @return Zeichenfolge in der Form '1-2,4,6-7,9-11' mit den sichtbaren DXF
     * Ebenen
     * @param dxfRefLayernames ist eine Liste aus CAFM Objekten mit allen
     * verwendeten Zeichnungsebenen einer DXF-Datei.
     */
    public static String getDrlLevels(List<DxfRefLayername> dxfRefLayernames) {
        StringBuilder drlLevels = new StringBuilder(2);
        Integer startDrnLayer = null;
        int visibleDrnLayer = 0;
        // Example: in sorted order, layers 1 and 2 are visible, 3 hidden, 4 visible, 5 hidden, and
        // 6 and 7 visible. The loop appends '1', '-2', ',4', ',6', '-7', giving '1-2,4,6-7'. A run
        // follows consecutive list entries, not consecutive numbers, so visible layers 1 and 3
        // with no layer 2 listed yield '1-3'.
        for (DxfRefLayername dxfRefLayername : sortedDxfRefLayernames(dxfRefLayernames)) {
            if (dxfRefLayername.isVisible()) {
                visibleDrnLayer = dxfRefLayername.getDrnLayer();
                if (Objects.isNull(startDrnLayer)) {
                    startDrnLayer = visibleDrnLayer;
                    if (drlLevels.length() > 0) {
                        drlLevels.append(",");
                    }
                    drlLevels.append(startDrnLayer);
                }
            } else {
                if (Objects.nonNull(startDrnLayer)) {
                    // A run of one layer stays a single number; a longer run gets its end appended
                    // when a hidden layer closes it.
                    if (visibleDrnLayer > startDrnLayer) {
                        drlLevels.append("-").append(visibleDrnLayer);
                    }
                    startDrnLayer = null;
                }
            }
        }
        // Closes a run still open after the last layer. An empty or all-hidden list yields an
        // empty string.
        if (Objects.nonNull(startDrnLayer)) {
            if (visibleDrnLayer > startDrnLayer) {
                drlLevels.append("-").append(visibleDrnLayer);
            }
        }
        return drlLevels.toString();
    }

    private static Iterable<DxfRefLayername> sortedDxfRefLayernames(List<DxfRefLayername> dxfRefLayernames) {
        // Each iteration builds a fresh stream, so the list is read when the loop starts. Sorting
        // is by layer number, and entries with equal numbers keep their list order.
        return () -> dxfRefLayernames.stream()
                .filter(dxfRefLayername -> !dxfRefLayername.getDrnName().toUpperCase().contains(DEFPOINTS))
                .sorted((dRef1, dRef2) -> Integer.compare(dRef1.getDrnLayer(), dRef2.getDrnLayer()))
                .iterator();
    }

    public static List<Integer> getDrnLayers(String drlLevels) {
        if (Objects.isNull(drlLevels) || drlLevels.trim().length() <= 0) {
            return Collections.emptyList();
        }
        // Example: '1-3,5' yields 1, 2, 3, 5.
        return Arrays.stream(drlLevels.split(","))
                .flatMap(DxfRefLayername::drnLayers)
                .collect(Collectors.toList());
    }

    private static Stream<Integer> drnLayers(String drnLayerRange) {
        String range[] = drnLayerRange.split("-");
        try {
            if (range.length == 1) {
                return IntStream.of(Integer.parseInt(range[0])).boxed();
            } else if (range.length == 2) {
                // The end is inclusive. A reversed range such as '5-3' yields nothing, and pieces
                // that fail to parse, including pieces with spaces, are dropped.
                return IntStream.range(Integer.parseInt(range[0]), Integer.parseInt(range[1]) + 1).boxed();
            }
        } catch (NumberFormatException ignore) {
        }
        return Stream.empty();
    }
}
