/*
 * Loads a symbol's 2D paintable-and-pickable form by name and point of view. It reads the DXF cell
 * tables of the database the implementor supplies and uses the entity's own scene type.
 */
package de.daldavik.infocable.geom.j2d.model.symbol;

import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.model.records.PointOfView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface PaintableAndPickableFunction extends SceneEntity, BiFunction<String, PointOfView, PaintableAndPickable2D> {

    @Override
    public default PaintableAndPickable2D apply(String symbolName, PointOfView pointOfView) {
        try {
            DXFCellsDatabaseMethods methods = DXFCellsDatabaseMethods.getInstance(getDatabase());
            return methods.getPaintableAndPickable(symbolName, pointOfView, getSceneType());
        } catch (SQLException | IOException ex) {
            Logger.getLogger(PaintableAndPickableFunction.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        // Reached only after an SQL or I/O failure has been logged, so callers receive null and
        // must check for it.
        return null;
    }

    Database getDatabase();
}
