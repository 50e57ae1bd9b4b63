package de.daldavik.dxf.core.section.tables.table;

import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The LAYER table. The visible layers are stored as a string of layer numbers (positions in the
 * table), single or as ranges, e.g. {@code "0-2,5"}.
 */
public class DXFLayerTable extends DXFTable<DXFLayerTableEntry> {

    public static final String NAME = "LAYER";

    public DXFLayerTable() {
        super(NAME, DXFLayerTableEntry::getName);
    }

    /**
     * @return the numbers of the visible layers, consecutive numbers joined to ranges
     */
    public String getVisibleLayers() {
        // Layer numbers are positions in getRecords, so they depend on the order the table was
        // read in.
        List<DXFLayerTableEntry> records = getRecords();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < records.size()) {
            if (records.get(i).isVisible()) {
                int from = i;
                while (i + 1 < records.size() && records.get(i + 1).isVisible()) {
                    i++;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(from);
                if (i > from) {
                    // For example, visible layers 0, 1, 2 and 5 give "0-2,5"; a single run of one
                    // gives "5"; no visible layer gives "".
                    sb.append('-').append(i);
                }
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Shows the layers with the given numbers and hides all others; a {@code null} string leaves
     * the layers as they are.
     */
    public void setVisibleLayers(String visibleLayers) {
        if (visibleLayers == null) {
            return;
        }
        Set<Integer> numbers = new HashSet<>();
        // Commas and spaces both separate tokens, so "0 - 2" splits into "0", "-" and "2" and
        // selects only layers 0 and 2.
        StringTokenizer st = new StringTokenizer(visibleLayers, ", ", false);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            try {
                // The search starts at 1 so a leading minus sign belongs to the number: "-1" is
                // the single number -1, which matches no layer.
                int dash = token.indexOf('-', 1);
                if (dash > 0) {
                    int from = Integer.parseInt(token.substring(0, dash).trim());
                    int to = Integer.parseInt(token.substring(dash + 1).trim());
                    // A reversed range such as "5-2" adds no number.
                    for (int n = from; n <= to; n++) {
                        numbers.add(n);
                    }
                } else {
                    numbers.add(Integer.parseInt(token.trim()));
                }
            } catch (NumberFormatException ex) {
                // a malformed token selects no layer
            }
        }
        // An empty string hides every layer, unlike null.
        setVisibleLayers(numbers);
    }

    /**
     * Shows the layers with the given numbers and hides all others.
     */
    public void setVisibleLayers(Collection<Integer> visibleLayers) {
        List<DXFLayerTableEntry> records = getRecords();
        for (int i = 0; i < records.size(); i++) {
            records.get(i).setVisible(visibleLayers.contains(i));
        }
    }
}
