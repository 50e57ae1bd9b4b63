/*
 * Extends CatalogObject with one HeightNode per PointOfView and with height grid settings: step
 * size, step count and precision. The height nodes live in a map created on the first
 * setHeightNode call.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.PointOfView;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class Rack extends CatalogObject {

    private Map<PointOfView, HeightNode> heightNodes = null; // height nodes per point of view
    private double heightGridSize = 44.45;
    private int heightGridSizeCount = 1;
    private double heightGridSizePrecision = 1.0;
    

    
    public Rack(long id, String name, Structure structure) {
        // Both constructors pass 0L as the last CatalogObject argument.
        super(id, name, structure, 0L);
    }

    
    public Rack(long id, String name, String description, Structure structure) {
        super(id, name, description, structure, 0L);
    }


       public HeightNode getHeightNode(PointOfView pointOfView) {
           // Returns null both before any node was set and when the given point of view has none.
           return Optional.ofNullable(heightNodes)
                   .map((map)-> map.get(pointOfView))
                   .orElse(null);
    }

    public void setHeightNode(PointOfView pointOfView, HeightNode heightNode) {
        if (heightNodes == null) {
            // Capacity 3 with load factor 1.0 rounds up to 4 buckets, which hold up to 4 points of
            // view before the map resizes.
            heightNodes = new HashMap<>(3, 1.0f);
        }
        // An existing node for the same point of view is replaced.
        heightNodes.put(pointOfView, heightNode);
    }

    public double getHeightGridSize() {
        return heightGridSize;
    }

    
    public void setHeightGridSize(double heightGridSize) {
        this.heightGridSize = heightGridSize;
    }
    
    
    public int getHeightGridSizeCount() {
        return heightGridSizeCount;
    }

    
    public void setHeightGridSizeCount(int countGridSize) {
        heightGridSizeCount = countGridSize;
    }

    
    public double getHeightGridSizePrecision() {
        return heightGridSizePrecision;
    }

    public void setHeightGridSizePrecision(double heightGridSizePrecision) {
        this.heightGridSizePrecision = heightGridSizePrecision;
    }
    
}
