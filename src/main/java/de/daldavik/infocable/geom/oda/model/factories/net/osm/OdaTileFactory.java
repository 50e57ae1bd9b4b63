package de.daldavik.infocable.geom.oda.model.factories.net.osm;

import com.opendesign.core.MemoryManager;
import com.opendesign.core.MemoryTransaction;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneEntityListener;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.app.exit.ExitListener;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.vecmath.Point3d;

import org.openstreetmap.gui.jmapviewer.Tile;

/**
 * Manages a Collection of OdaTile
 * - creates and converts osm tiles to OdDb.
 * - clears the OdDbRasterImageHandles within OdaTiles, whenever a net view without OpenGL painted objects is reported.
 */
public class OdaTileFactory implements OdDbBlockTableRecords {

    /**
     * Static and shared by every caller; started lazily and stopped by the exit listener.
     */
    private static MemoryTransaction memoryTransaction;
    /**
     * Keys are databases' USERR1 values, so two databases sharing a value share one block table
     * record name.
     */
    private final Map<Double, String> USERR1BlockTableRecordNameMap = new HashMap<>(2);
    /**
     * Keyed by zoom and source name, e.g. "12@Mapnik"; each list holds tiles of that zoom and
     * source.
     */
    private final Map<String, List<OdaTile>> odaTileMap = new ConcurrentHashMap<>(2);

    static {

        // Stops the shared transaction on application exit, but only if one was ever started.
        Exit.addExitListener(0, new ExitListener() {
            @Override
            public void exit() {
                if (Objects.nonNull(memoryTransaction)) {
                    MemoryManager.GetMemoryManager().StopTransaction(memoryTransaction);
                }
            }

        });
    }

    private OdaTileFactory() {
        // Registered once, because the constructor only runs for the singleton.
        SceneViewObserver.getInstance().addSceneEntityListener(createSceneEntityListener());
    }

    private SceneEntityListener createSceneEntityListener() {

        // Cleanup runs on a new thread per event, so the notifying thread is not blocked; several
        // cleanups may run concurrently.
        return (SceneEntity sceneEntity) ->
                Optional.ofNullable(getUSERR1(sceneEntity)).ifPresent(USERR1 -> new Thread(() -> {
                    clearOdaRasterImageHandles(USERR1);
                    removeBlockTableRecordName(USERR1);
                }).start());
    }

    /**
     * Gets the singleton instance of OdaTileFactory.
     *
     * @return the singleton instance of OdaTileFactory.
     */
    public static OdaTileFactory getInstance() {
        // The holder class defers construction, and the listener registration, until first access.
        return OdaTileFactoryHolder.INSTANCE;
    }

    private static class OdaTileFactoryHolder {

        private static final OdaTileFactory INSTANCE = new OdaTileFactory();
    }

    /**
     * Gets the MemoryTransaction of the tiles, starting it on first use.
     * It is stopped when the application exits.
     *
     * @return the OdDb-MemoryTransaction.
     */
    public MemoryTransaction getMemoryTransaction() {
        // Not synchronized; concurrent first calls may start more than one transaction, and only
        // the last one is kept.
        if (Objects.isNull(memoryTransaction)) {
            OdaTileFactory.memoryTransaction = MemoryManager.GetMemoryManager().StartTransaction();
        }
        return memoryTransaction;
    }

    private Double getUSERR1(SceneEntity sceneEntity) {

        // only net views whose database has no OpenGL painted objects
        if (sceneEntity instanceof OdaNetView && odaTileMap.size() > 0) {
            return Optional.ofNullable(((OdaNetView) sceneEntity).getOdDbDatabase())
                    .filter(odDbDatabase -> OpenGLPainted.getOpenGLPainted(odDbDatabase).isEmpty())
                    .map(OdDbDatabase::getUSERR1)
                    .orElse(null);
        }
        return null;
    }

    /**
     * Tiles tagged with this database's value lose their handle and are reset to 0, so they count
     * as unloaded and are written again later.
     */
    private void clearOdaRasterImageHandles(double USERR1) {
        // Lists inside the map are plain ArrayLists, so iteration is guarded by locking the map.
        synchronized (odaTileMap) {
            odaTileMap.values().stream()
                    .flatMap(Collection::stream)
                    .filter(odaTile -> odaTile.getUSERR1() == USERR1)
                    .forEach(odaTile -> {
                        odaTile.setOdDbRasterImageHandle(null);
                        odaTile.setUSERR1(0);
                    });
        }
    }

    public void removeBlockTableRecordName(double USERR1) {
        synchronized (USERR1BlockTableRecordNameMap) {
            USERR1BlockTableRecordNameMap.remove(USERR1);
        }
    }

    public String getBlockTableRecordName(OdDbDatabase odDbDatabase) {
        synchronized (USERR1BlockTableRecordNameMap) {
            // Null when no name was stored for this database's USERR1 value.
            return USERR1BlockTableRecordNameMap.get(odDbDatabase.getUSERR1());
        }
    }

    public void putBlockTableRecordName(OdDbDatabase odDbDatabase, String blockTableRecordName) {
        synchronized (USERR1BlockTableRecordNameMap) {
            USERR1BlockTableRecordNameMap.put(odDbDatabase.getUSERR1(), blockTableRecordName);
        }
    }

    /**
     * Creates an OdaTile with the given parameters, or returns the existing one with the same tile key.
     *
     * @param tile     the original osm tile.
     * @param position the position of the tile in model coordinates.
     * @param scale    the scale of the image.
     * @param rotation the rotation of the image.
     * @return the OdaTile with the given parameters.
     */
    public OdaTile createOdaTile(Tile tile, Point3d position, double scale, double rotation) {

        List<OdaTile> odaTileList = getOdaTiles(tile);

        // Reuses a tile with the same key, keeping its original position, scale and rotation even
        // if new ones are passed.
        OdaTile odaTile = odaTileList
                .stream()
                .filter(odT -> Objects.equals(odT.getTile().getKey(), tile.getKey()))
                .findFirst()
                .orElse(null);

        if (Objects.isNull(odaTile)) {
            odaTile = new OdaTile(tile, position, scale, rotation);
            // Added to the list under the map lock that clearOdaRasterImageHandles holds while
            // iterating.
            synchronized (odaTileMap) {
                odaTileList.add(odaTile);
            }
        }

        return odaTile;
    }

    private List<OdaTile> getOdaTiles(Tile tile) {
        String blockTableRecordName = getTileBlockTableRecordName(tile);

        // Check-then-put is not atomic; concurrent calls for a new key can each create a list, and
        // one of them is lost.
        List<OdaTile> odaTileList = odaTileMap.get(blockTableRecordName);
        if (Objects.isNull(odaTileList)) {
            odaTileList = new ArrayList<>(2);
            odaTileMap.put(blockTableRecordName, odaTileList);
        }
        return odaTileList;
    }

    static String getTileBlockTableRecordName(Tile tile) {
        return tile.getZoom() + "@" + tile.getSource().getName();
    }

}
