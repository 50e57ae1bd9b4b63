/*
 * Keeps a two-way mapping between running numbers and colors: colors maps an index to a color and
 * colorIndices maps a color back to its index. Put and remove update both maps together under the
 * lock of the colors map. getSimilarColor searches the registered colors for the one with the
 * lowest similarity measurement against a given color.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.ui.util.IfcaColorUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Dient zur Zuordnung von Farben und Laufnummern.
 */
public class ColorFactory extends IfcaFactory {

    private final Map<Integer, Color> colors;
    /**
     * Reverse of colors; it is guarded by the lock of the colors map rather than by its own.
     */
    private final Map<Color, Integer> colorIndices;

    public ColorFactory(IfcaDatabase database) {
        super(database);

        colors = new HashMap<>(2);
        colorIndices = new HashMap<>(2);
    }

    @Override
    protected void clear() {
        super.clear();
        
        if (Objects.nonNull(colors))
            colors.clear();
        if (Objects.nonNull(colorIndices))
           colorIndices.clear();
    }
    
    public int getNumberOfColors() {
        synchronized (colors) {
            return colors.size();
        }
    }
    
    public Stream<Entry<Integer, Color>> streamColors() {
        synchronized (colors) {
            // The entries are copied while the lock is held, so the returned stream can be
            // consumed after the lock is released.
            return new ArrayList<>(colors.entrySet()).stream();
        }
    }

    public Color getColor(int colorIndex) {
        synchronized (colors) {
            return colors.get(colorIndex);
        }
    }

    public Integer getColorIndex(Color color) {
        synchronized (colors) {
            return colorIndices.get(color);
        }
    }

    public void putColor(int colorIndex, Color color) {
        synchronized (colors) {
            colors.put(colorIndex, color);
            colorIndices.put(color, colorIndex);
        }
    }

    public Color removeColor(int colorIndex) {
        synchronized (colors) {
            Color color = colors.remove(colorIndex);
            // If the index was not registered, color is null, and removing the null key from
            // colorIndices changes nothing.
            if (Objects.nonNull(colorIndices)) {
                colorIndices.remove(color);
            }

            return color;
        }
    }

    public Integer removeColor(Color color) {
        synchronized (colors) {
            Integer colorIndex = colorIndices.remove(color);
            // An unknown color gives a null index; removing the null key from colors removes
            // nothing, and null is returned.
            colors.remove(colorIndex);

            return colorIndex;
        }
    }

    public Color getSimilarColor(Color originalColor) {

        synchronized (colors) {

            long minMeasurement = Long.MAX_VALUE;
            Color similiarColor = originalColor;

            for (Integer i : colors.keySet()) {
                Color candidateColor = colors.get(i);
                long measurement = IfcaColorUtil.getSimilarity(candidateColor, originalColor);
                // The smallest measurement wins. Because the comparison is strict, on a tie the
                // candidate met first in key iteration is kept, and with no registered colors the
                // original color is returned.
                if (measurement < minMeasurement) {
                    similiarColor = candidateColor;
                    minMeasurement = measurement;
                }
            }

            return similiarColor;
        }
    }
    
    /**
     * Returns the backing map rather than a copy, so changes made through it affect the factory
     * directly.
     */
    public Map<Color, Integer> getColorIndices() {
        return colorIndices;
    }
    
    public Map<Integer, Color> getColors() {
        return colors;
    }
}
