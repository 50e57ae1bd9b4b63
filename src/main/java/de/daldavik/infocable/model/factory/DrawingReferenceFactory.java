/*
 * Caches DrawingReference objects by id in a map that is created on the first put.
 * createDrawingReference returns the cached reference for an id, or else builds one and caches it.
 * Only when building does it fetch the Locality from the database through getLocality.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory für alle {@link DrawingReference}-Objekte. Stellt sicher, dass nur eine Instanz von {@link DrawingReference} für eine Objekt-ID existiert und dient
 * der Erzeugung dieser Instanzen.
 */
public class DrawingReferenceFactory extends IfcaFactory {

    /**
     * Null until putDrawingReference first runs; get, remove and clear treat a null map as empty.
     */
    private Map<Long, DrawingReference> drawingReferenceMap;

    public DrawingReferenceFactory(IfcaDatabase database) {
        super(database);
    }

    @Override
    protected void clear() {
        super.clear();
        Optional.ofNullable(drawingReferenceMap).ifPresent(Map::clear);
    }

    public DrawingReference getDrawingReference(long drId) {
        return Optional.ofNullable(drawingReferenceMap).map(map -> map.get(drId)).orElse(null);
    }

    public void putDrawingReference(DrawingReference dxfReference) {
        if (Objects.isNull(drawingReferenceMap)) 
            drawingReferenceMap = new HashMap<>(2);
        
        drawingReferenceMap.put(dxfReference.getId(), dxfReference);
    }

    public DrawingReference removeDrawingReference(long drId) {
        return Optional.ofNullable(drawingReferenceMap).map(map -> map.remove(drId)).orElse(null);
    }

    public DrawingReference createDrawingReference(long drId, long cpfId, long etgId, String name, String logName) {

        // orElseGet defers construction, so the database is queried only when the id is not cached
        // yet.
        return Optional.ofNullable(getDrawingReference(drId)).orElseGet(() -> {
            // If the lookup fails, getLocality logs the error and returns null, and the reference
            // is still created and cached with a null locality.
            DrawingReference dxfReference = new DrawingReference(drId, name, logName, getLocality(cpfId, etgId));
            putDrawingReference(dxfReference);
            return dxfReference;
        });
    }

    public Locality getLocality(long cpfId, long etgId) {
        try {
            IfcaDatabase db = getDatabase();
            InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
            return infraStructureMethods.getLocality(cpfId, etgId);
        } catch (final SQLException ex) {
            Logger.getLogger(DrawingReferenceFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

}
