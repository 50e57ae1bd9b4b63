package de.daldavik.infocable.modules.patchassitent.input;

import de.daldavik.dxf.core.section.entities.DXFEntities;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.entities.model.DXFTextEntity;

import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * DXF entities are split into two side views ("Vorder- und Rückansicht")
 * at the given split coordinate.
 *
 */
public class DXFEntitySplitter {


    /**
     * Always returns the front view as the first list, even when it is empty; the back view is
     * added as the second list only if it has entities, so callers get one or two lists.
     */
    public List<List<DXFEntity>> splitDXFEntities(DXFEntities dxfEntities, double splitLineCoordinate) {
        List<List<DXFEntity>> entitiesSplitted = new LinkedList<>();

        List<DXFEntity> vorderansichtEntities = new LinkedList<>();
        List<DXFEntity> rueckansichtEntities = new LinkedList<>();

        for (Iterator<DXFEntity> iterator = dxfEntities.iterator(); iterator.hasNext(); ) {
            DXFEntity dxfEntity = iterator.next();
            if (entityIsOnVorderansicht(dxfEntity, splitLineCoordinate)) {
                vorderansichtEntities.add(dxfEntity);
            } else {
                rueckansichtEntities.add(dxfEntity);
            }
        }
        entitiesSplitted.add(vorderansichtEntities);
        if (!rueckansichtEntities.isEmpty()) {
            entitiesSplitted.add(rueckansichtEntities);
        }

        return entitiesSplitted;
    }

    /**
     * Prüft, ob die Entity zur Vorderansicht gehört.
     *
     * @param dxfEntity
     * @param splitLineCoordinate
     * @return
     */
    private boolean entityIsOnVorderansicht(DXFEntity dxfEntity, double splitLineCoordinate) {
        if (dxfEntity instanceof DXFTextEntity) {
            return dxfTextEntitiyIsOnVorderansicht(dxfEntity, splitLineCoordinate);
        } else {
            // The argument 100000 matches the 1000 * 100 scale applied to text insertion points,
            // so shapes and text are compared in the same coordinates.
            Shape shape = dxfEntity.getShape(100000d);
            if (!Objects.isNull(shape)) {
                return nonTextDXFEntityIsOnVorderansicht(splitLineCoordinate, shape);
            }
        }
        //Entities ohne Shape werden der Vorderansicht zugeordnet
        return true;
    }

    /**
     * Für alle nichtTextenden DXFEntitys
     *
     * @param splitLineCoordinate
     * @param shape
     * @return
     */
    private boolean nonTextDXFEntityIsOnVorderansicht(double splitLineCoordinate, Shape shape) {
        Rectangle bounds = shape.getBounds();
        // Only shapes lying entirely left of the split line belong to the front view; a shape that
        // touches or crosses the line goes to the back view.
        return bounds.getMaxX() < splitLineCoordinate;
    }

    /**
     * Die x-Coordinate des Einfügepunkts der Text-Entity wird geprüft,
     * ob sie vor der splitLineCoordinate liegt.
     *
     * @param dxfEntity
     * @param splitLineCoordinate
     * @return
     */
    private boolean dxfTextEntitiyIsOnVorderansicht(DXFEntity dxfEntity, double splitLineCoordinate) {
        /**
         * hochskalieren auf <code>J2DInstance</code>
         */
        double scaledCoordinate = ((DXFTextEntity) dxfEntity).getInsertion().getX() * 1000 * 100;

        // Example: insertion x = 0.5 scales to 50000, which is on the front view if the split line
        // is at 60000.
        return scaledCoordinate < splitLineCoordinate;
    }
}
