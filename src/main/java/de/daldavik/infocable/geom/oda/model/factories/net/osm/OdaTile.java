package de.daldavik.infocable.geom.oda.model.factories.net.osm;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbRasterImage;

import de.daldavik.oda.core.db.util.OdaConverter;

import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

import org.openstreetmap.gui.jmapviewer.Tile;

/**
 * Converts the given Tile to OdDb.
 *
 */
public class OdaTile implements OdaConverter {

    private final Tile tile;
    private final Point3d position;
    private final double scale;
    private final double rotation;

    private OdDbHandle odDbRasterImageHandle;

    private OdDbRasterImage odDbRasterImage;

    private boolean loaded;

    /**
     * Tag of the database this tile's raster image was written into; 0 means the tile is not bound
     * to any database.
     */
    private double USERR1 = 0;

    OdaTile(Tile tile, Point3d position, double scale, double rotation) {
        this.tile = tile;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
    }

    /**
     * Gets the Image of this tile.
     *
     * @return the image.
     */
    public BufferedImage getTileImage() {
        return tile.getImage();
    }

    /**
     * Gets the Tile.
     *
     * @return the tile.
     */
    public Tile getTile() {
        return tile;
    }

    /**
     * Gets the world position of the tile, or the origin if no position is set.
     *
     * @return the world position of the tile.
     */
    public OdGePoint3d getWorldOdGePoint3d() {
        // A null position yields a default-constructed point, taken here as the origin.
        return Optional.ofNullable(getPosition())
                .map(this::cnvToOdGePoint3d)
                .orElseGet(OdGePoint3d::new);
    }

    /**
     * Gets the position of the tile in model coordinates.
     *
     * @return the model coordinates of this tile.
     */
    public Point3d getPosition() {
        return position;
    }

    /**
     * Gets the scale of the tile at creation time.
     *
     * @return the scale of this tile.
     */
    public double getScale() {
        return scale;
    }

    /**
     * Gets the rotation of the tile at creation time.
     *
     * @return the rotation of this tile.
     */
    public double getRotation() {
        return rotation;
    }

    public OdDbHandle getOdDbRasterImageHandle() {
        return odDbRasterImageHandle;
    }

    public void setOdDbRasterImageHandle(OdDbHandle odDbRasterImageHandle) {
        this.odDbRasterImageHandle = odDbRasterImageHandle;
        // Loaded only when a handle is set and the underlying tile image has finished loading;
        // clearing the handle always resets it to false.
        this.loaded = Objects.nonNull(odDbRasterImageHandle) && getTile().isLoaded();
    }

    public OdDbRasterImage getOdDbRasterImage() {
        return odDbRasterImage;
    }

    public void setOdDbRasterImage(OdDbRasterImage odDbRasterImage) {
        this.odDbRasterImage = odDbRasterImage;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public double getUSERR1() {
        return USERR1;
    }

    public void setUSERR1(double USERR1) {
        this.USERR1 = USERR1;
    }

    /**
     * Equality and hash depend only on the tile, so position, scale, rotation and handles are
     * ignored when comparing.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }

        return Objects.equals(this.tile, ((OdaTile) obj).tile);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + Objects.hashCode(this.tile);
        return hash;
    }
}
