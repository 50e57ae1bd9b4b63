/*
 * Loads map tile images into an ODA drawing database as raster images, either as transient
 * entities shown only in the main view or as persistent entities collected in a named block table
 * record that model space references. Both paths keep only tiles that are neither loaded nor
 * loading, encode each tile's BufferedImage as BMP bytes, turn them into an OdGiRasterImage
 * through the raster services module, and wrap that in an OdDbRasterImage whose definition sits in
 * the database image dictionary under the tile key. A shared flag, set by reset() and cleared by
 * resume(), is checked between steps so a running load stops early. Both public load methods hold
 * the database write lock for their whole run, and loadOdaTiles is also synchronized on the
 * instance.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.osm;

import com.opendesign.core.FilerSeekType;
import com.opendesign.core.Globals;
import com.opendesign.core.IDeletable;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGiRasterImage;
import com.opendesign.core.OdMemoryStream;
import com.opendesign.core.OdRxRasterServices;
import com.opendesign.core.OdStreamBuf;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbDictionary;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbRasterImage;
import com.opendesign.td.OdDbRasterImageDef;
import com.opendesign.td.OdDbSortentsTable;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.core.util.function.Reset;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.core.system.TD_DbUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.vecmath.Point3d;

public class OdaTileLoader implements Reset, Resume, IfcaDatabaseCompound {

    private static final String WEAK_ACTION_UUID = UUID.randomUUID().toString();

    private static final Logger LOG = Logger.getLogger(OdaTileLoader.class.getName());

    /**
     * One-element array used both as the flag value and as the monitor, so reset, resume and
     * isReseted all synchronize on the same final object.
     */
    private final transient boolean[] reset = { false };

    /**
     * Raster images added to the main view by the transient path; hideTransientOdaTiles erases
     * each of them from the view and empties this list.
     */
    private final Collection<OdDbEntity> loadedEntities = new ArrayList<>(2);

    private OdRxRasterServices odRxRasterServices;

    /**
     * Loads the raster services module on first use and caches it; while the cast yields null the
     * field stays null, each later call tries again, and both load methods do nothing.
     */
    private OdRxRasterServices getOdRxRasterServices() {
        if (Objects.isNull(this.odRxRasterServices)) {
            this.odRxRasterServices = OdRxRasterServices.cast(Globals.odrxDynamicLinker().loadApp("RxRasterServices"));
        }
        return this.odRxRasterServices;
    }

    public void translateTiles(final OdDbDatabase odDbDatabase, final Point3d distance) {
    }

    public void rotateTiles(final OdDbDatabase odDbDatabase, final double rotation) {
    }

    /**
     * Transient path: under the write lock, erases the images shown by the previous call, then
     * adds images for pending tiles to the view only, without storing them in the database's block
     * records. An OdaException is dropped silently; any other exception is logged.
     */
    public void loadTransientOdaTiles(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, final List<OdaTile> odaTileList) {
        if (!isReseted() && Objects.nonNull(this.getOdRxRasterServices())) {
            try (AutoCloseable autoClosable =
                    OdaLock.writeLock(jOdaSceneViewPanel.getOdDbDatabase())) {
                // Erasing before filtering means that after this call the view holds only the
                // images added in this pass.
                this.hideTransientOdaTiles(jOdaSceneViewPanel);
                // A tile passes only when its own loaded flag is false and its underlying tile is
                // not loading at the moment.
                OdaTile[] unloadedOdaTiles = odaTileList.stream().filter(odaTile -> !odaTile.isLoaded() && !odaTile.getTile().isLoading()).toArray(OdaTile[]::new);
                if (unloadedOdaTiles.length > 0) {
                    this.loadTile(unloadedOdaTiles, jOdaSceneViewPanel);
                }
            } catch (OdaException exception) {
            } catch (Exception throwable) {
                OdErrorLogger.logThrowable(throwable);
            }
        }
    }

    public void hideTransientOdaTiles(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        for (OdDbEntity odDbEntity : this.loadedEntities) {
            jOdaSceneViewPanel.getMainOdGsView().erase(odDbEntity);
        }
        this.loadedEntities.clear();
    }

    /**
     * For each tile, clears any held image and then builds and adds a new one; a reset stops the
     * loop before the next tile.
     */
    private void loadTile(final OdaTile[] unloadedOdaTiles, final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) throws Exception {
        for (OdaTile unloadedOdaTile : unloadedOdaTiles) {
            if (isReseted()) {
                break;
            }
            this.removePlaceHolderRasterImage(unloadedOdaTile);
            this.addOdDbRasterImage(unloadedOdaTile, jOdaSceneViewPanel);
        }
    }

    /**
     * Reuses the image the tile already holds, or else builds one from the tile image when one is
     * present. Adding to the view can fail; the failure is logged and the image is then not
     * recorded in loadedEntities.
     */
    private void addOdDbRasterImage(final OdaTile unloadedOdaTile, final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) throws IOException {
        OdDbRasterImage odDbRasterImage = unloadedOdaTile.getOdDbRasterImage();
        if (Objects.isNull(odDbRasterImage) && Objects.nonNull(unloadedOdaTile.getTileImage())) {
            OdGiRasterImage odGiRasterImageRGB = this.loadOdGiRasterImageRGB(unloadedOdaTile.getTileImage());
            if (Objects.nonNull(odGiRasterImageRGB) && !isReseted()) {
                odDbRasterImage = this.createOdDbRasterImage(jOdaSceneViewPanel.getOdDbDatabase(), odGiRasterImageRGB, unloadedOdaTile);
            }
        }
        if (Objects.nonNull(odDbRasterImage) && !isReseted()) {
            try {
                jOdaSceneViewPanel.getMainOdGsView().add(odDbRasterImage, jOdaSceneViewPanel.getTransientModel());
                loadedEntities.add(odDbRasterImage);
            } catch (Exception throwable) {
                OdErrorLogger.logThrowable(throwable);
            }
        }
    }

    /**
     * Writes the BMP bytes into a memory stream and rewinds it so the raster service reads from
     * the first byte. An empty stream yields null. The stream is handed to the main memory
     * transaction and deleted here, whether or not an image was produced.
     */
    private OdGiRasterImage loadOdGiRasterImageRGB(final BufferedImage bufferedTileImage) throws IOException {
        OdGiRasterImage odGiRasterImageRGB = null;
        OdStreamBuf odStreamBuf = OdMemoryStream.createNew();
        odStreamBuf.putBytes(this.getBytes(bufferedTileImage));
        odStreamBuf.seek(0l, FilerSeekType.kSeekFromStart);
        if (odStreamBuf.length() > 0l) {
            odGiRasterImageRGB = this.getOdRxRasterServices().loadRasterImage(odStreamBuf);
        }
        TD_DbUtil.getMainMemoryTransaction().AddObject(odStreamBuf);
        odStreamBuf.delete();
        return odGiRasterImageRGB;
    }

    /**
     * When the tile holds an image but its underlying tile is not loaded, the reference is cleared
     * so addOdDbRasterImage builds a new image from the tile image.
     */
    private void removePlaceHolderRasterImage(final OdaTile unloadedOdaTile) {
        if (Objects.nonNull(unloadedOdaTile.getOdDbRasterImage()) && !unloadedOdaTile.getTile().isLoaded()) {
            unloadedOdaTile.setOdDbRasterImage(null);
        }
    }

    /**
     * Persistent path: images are appended to a block table record whose name comes from the first
     * tile, and model space refers to that record through one block reference. Load time is logged
     * in seconds.
     */
    public synchronized void loadOdaTiles(final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, final List<OdaTile> odaTileList) {
        if (!isReseted() && Objects.nonNull(this.getOdRxRasterServices())) {
            OdDbDatabase odDbdatabase = jOdaSceneViewPanel.getOdDbDatabase();
            Instant instant = Instant.now();
            LOG.log(Level.INFO, String.format("++++ loadOdaTiles start"));
            try (AutoCloseable autoCloseable =
                    OdaLock.writeLock(jOdaSceneViewPanel.getOdDbDatabase());
                    OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // An empty list throws IndexOutOfBoundsException here; the generic catch below
                // logs it.
                String newBlockTableRecordName = OdaTileFactory.getTileBlockTableRecordName(odaTileList.get(0).getTile());
                String oldBlockTableRecordName = OdaTileFactory.getInstance().getBlockTableRecordName(odDbdatabase);
                // Same filter as in loadTransientOdaTiles: a tile passes only when it is not
                // loaded and its underlying tile is not loading.
                OdaTile[] unloadedOdaTiles = odaTileList.stream().filter(odaTile -> !odaTile.isLoaded() && !odaTile.getTile().isLoading()).toArray(OdaTile[]::new);
                if (unloadedOdaTiles.length > 0) {
                    this.loadTileBlockTableRecord(odaMemoryTransaction, odDbdatabase, newBlockTableRecordName, unloadedOdaTiles);
                }
                // References change only when the name differs from the one recorded for this
                // database. With equal names, the new images show through the existing reference.
                // With no recorded name, nothing is removed before the new reference is added.
                if (!isReseted() && !Objects.equals(newBlockTableRecordName, oldBlockTableRecordName)) {
                    if (Objects.nonNull(oldBlockTableRecordName)) {
                        this.removeOdDbBlockReference(odaMemoryTransaction, jOdaSceneViewPanel, oldBlockTableRecordName);
                    }
                    // The rotation comes from the first tile only and applies to the whole block
                    // reference.
                    this.addOdDbBlockReference(odDbdatabase, newBlockTableRecordName, odaTileList.get(0).getRotation());
                }
            } catch (OdaException exception) {
            } catch (Exception throwable) {
                OdErrorLogger.logThrowable(throwable);
            }
            // Milliseconds divided by 1000, so 1534 ms is logged as 1.53[s].
            double seconds = Duration.between(instant, Instant.now()).toMillis() / 1000d;
            LOG.log(Level.INFO, String.format("++++ loadOdaTiles finished: %.2f[s]", seconds));
        }
    }

    /**
     * Gets or creates the named record, then for each tile erases its old image entity and appends
     * a new one; a reset stops the loop before the next tile.
     */
    private void loadTileBlockTableRecord(final OdaMemoryTransaction odaMemoryTransaction, final OdDbDatabase odDbdatabase, final String blockTableRecordName, final OdaTile[] unloadedOdaTiles) throws Exception {
        OdDbBlockTableRecord tileBlockTableRecord = this.getTileBlockTableRecord(odDbdatabase, blockTableRecordName);
        for (OdaTile unloadedOdaTile : unloadedOdaTiles) {
            if (isReseted()) {
                break;
            }
            this.removePlaceHolderRasterImage(odDbdatabase, tileBlockTableRecord, unloadedOdaTile);
            this.addOdDbRasterImage(odaMemoryTransaction, odDbdatabase, tileBlockTableRecord, unloadedOdaTile);
        }
    }

    /**
     * Opens the block table for write and looks up the name. A missing record is created and
     * added, then reopened for write. Null is returned only when the record is missing and a reset
     * is pending.
     */
    private OdDbBlockTableRecord getTileBlockTableRecord(final OdDbDatabase odDbdatabase, final String blockTableRecordName) {
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbdatabase, OpenMode.kForWrite);
        OdDbObject odDbObject = odDbBlockTable.getAt(blockTableRecordName, OpenMode.kForWrite);
        if (Objects.nonNull(odDbObject)) {
            return OdDbBlockTableRecord.cast(odDbObject);
        } else if (!isReseted()) {
            OdDbBlockTableRecord tileBlockTableRecord = OdDbBlockTableRecord.createObject();
            tileBlockTableRecord.setName(blockTableRecordName);
            return OdDbBlockTableRecord.cast(odDbBlockTable.add(tileBlockTableRecord).safeOpenObject(OpenMode.kForWrite));
        }
        return null;
    }

    /**
     * When the tile has a stored handle and its underlying tile is not loaded, resolves the handle
     * to an object id and erases the object, unless it is missing or already erased. The graphics
     * model is notified of the erase. The handle is cleared either way, so the add step that
     * follows creates a fresh entity.
     */
    private void removePlaceHolderRasterImage(final OdDbDatabase odDbDatabase, final OdDbBlockTableRecord tileBlockTableRecord, final OdaTile unloadedOdaTile) {
        if (Objects.nonNull(unloadedOdaTile.getOdDbRasterImageHandle()) && !unloadedOdaTile.getTile().isLoaded()) {
            OdDbObjectId odDbObjectId = odDbDatabase.getOdDbObjectId(unloadedOdaTile.getOdDbRasterImageHandle());
            OdDbObject odDbObject = odDbObjectId.openObject(OpenMode.kForWrite);
            if (Objects.nonNull(odDbObject) && !odDbObject.isErased()) {
                odDbObject.erase();
                OdGsModelNotification.onErased(odDbObject, tileBlockTableRecord);
            }
            unloadedOdaTile.setOdDbRasterImageHandle(null);
        }
    }

    /**
     * Acts only when the tile has no stored handle and has an image. Appends the new raster image
     * to the tile record and reopens it for write to notify the graphics model. It then stores the
     * entity handle and the database USERR1 value on the tile, which is how a later removal finds
     * the entity.
     */
    private void addOdDbRasterImage(final OdaMemoryTransaction odaMemoryTransaction, final OdDbDatabase odDbDatabase, final OdDbBlockTableRecord tileBlockTableRecord, final OdaTile unloadedOdaTile) throws IOException {
        if (Objects.isNull(unloadedOdaTile.getOdDbRasterImageHandle()) && Objects.nonNull(unloadedOdaTile.getTileImage())) {
            OdGiRasterImage odGiRasterImageRGB = this.loadOdGiRasterImageRGB(odaMemoryTransaction, unloadedOdaTile.getTileImage());
            if (Objects.nonNull(odGiRasterImageRGB) && !isReseted()) {
                OdDbRasterImage odDbRasterImage = this.createOdDbRasterImage(odDbDatabase, odGiRasterImageRGB, unloadedOdaTile);
                if (Objects.nonNull(odDbRasterImage) && !isReseted()) {
                    OdDbObjectId tileObjectId = tileBlockTableRecord.appendOdDbEntity(odDbRasterImage);
                    OdDbObject odDbObject = tileObjectId.safeOpenObject(OpenMode.kForWrite);
                    OdGsModelNotification.onAdded(odDbDatabase, odDbObject, tileBlockTableRecord);
                    unloadedOdaTile.setOdDbRasterImageHandle(odDbObject.handle());
                    unloadedOdaTile.setUSERR1(odDbDatabase.getUSERR1());
                }
            }
        }
    }

    /**
     * Same conversion as the transient variant, except that the stream is registered with the
     * given transaction for later deletion. A zero-length stream returns null without registering
     * the stream.
     */
    private OdGiRasterImage loadOdGiRasterImageRGB(final OdaMemoryTransaction odaMemoryTransaction, final BufferedImage bufferedTileImage) throws IOException {
        OdStreamBuf odStreamBuf = OdMemoryStream.createNew();
        odStreamBuf.putBytes(this.getBytes(bufferedTileImage));
        odStreamBuf.seek(0l, FilerSeekType.kSeekFromStart);
        if (odStreamBuf.length() > 0l) {
            OdGiRasterImage odGiRasterImageRGB = this.getOdRxRasterServices().loadRasterImage(odStreamBuf);
            odaMemoryTransaction.addDeletables(new IDeletable[] { odStreamBuf });
            return odGiRasterImageRGB;
        }
        return null;
    }

    /**
     * When ImageIO finds no BMP writer for the image type, it writes nothing and returns false.
     * The array is then empty, and callers skip the tile because the stream length is zero.
     */
    private byte[] getBytes(final BufferedImage bufferedTileImage) throws IOException {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            ImageIO.write(bufferedTileImage, "bmp", byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * The definition carries the pixel data, with resolution units in meters, and is stored in the
     * image dictionary under the tile key. The entity is placed at the tile's world point with
     * orientation vectors of length scale along x and y; for example, scale 2.5 gives (2.5,0,0)
     * and (0,2.5,0). Its clip boundary covers the whole image. Returns null when no image
     * dictionary is available.
     */
    private OdDbRasterImage createOdDbRasterImage(final OdDbDatabase odDbDatabase, final OdGiRasterImage odGiRasterImageRGB, final OdaTile odaTile) {
        OdDbDictionary odDbDictionary = this.getImageOdDbDictionary(odDbDatabase);
        if (Objects.nonNull(odDbDictionary)) {
            OdDbRasterImage odDbRasterImage = OdDbRasterImage.createObject();
            OdDbRasterImageDef odDbRasterImageDef = OdDbRasterImageDef.createObject();
            odDbRasterImageDef.setImage(odGiRasterImageRGB);
            odDbRasterImageDef.setResolutionUnits(OdGiRasterImage.Units.kMeter);
            odDbRasterImage.setDatabaseDefaults(odDbDatabase);
            odDbRasterImage.setImageDefId(odDbDictionary.setAt(odaTile.getTile().getKey(), odDbRasterImageDef));
            odDbRasterImage.setOrientation(odaTile.getWorldOdGePoint3d(), new OdGeVector3d(odaTile.getScale(), 0d, 0d), new OdGeVector3d(0d, odaTile.getScale(), 0d));
            odDbRasterImage.setDisplayOpt(OdDbRasterImage.ImageDisplayOpt.kShow, true);
            odDbRasterImage.setDisplayOpt(OdDbRasterImage.ImageDisplayOpt.kShowUnAligned, true);
            odDbRasterImage.setClipBoundaryToWholeImage();
            return odDbRasterImage;
        }
        return null;
    }

    /**
     * Returns the existing image dictionary, creating it when absent, opened for write; returns
     * null when no id could be obtained.
     */
    private OdDbDictionary getImageOdDbDictionary(final OdDbDatabase odDbDatabase) {
        OdDbObjectId odDbObjectId = OdDbRasterImageDef.imageDictionary(odDbDatabase);
        if (Objects.isNull(odDbObjectId)) {
            odDbObjectId = OdDbRasterImageDef.createImageDictionary(odDbDatabase);
        }
        return Optional.ofNullable(odDbObjectId).map(objectId -> objectId.safeOpenObject(OpenMode.kForWrite)).map(OdDbDictionary::cast).orElse(null);
    }

    /**
     * Erases the block reference to the named record so the old set of tiles leaves model space.
     * Only the first reference found is erased; a larger count is printed to standard output. The
     * owner is opened for write before the erase because the graphics model notification needs it.
     * The erased reference is then registered with the transaction for deletion.
     */
    public void removeOdDbBlockReference(final OdaMemoryTransaction odaMemoryTransaction, final JOdaSceneViewPanel jOdaSceneViewPanel, final String blockTableRecordName) {
        OdDbDatabase odDbdatabase = jOdaSceneViewPanel.getOdDbDatabase();
        OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbdatabase, blockTableRecordName, OpenMode.kForRead);
        if (Objects.nonNull(odDbBlockTableRecord)) {
            OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
            odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);
            if (odDbObjectIdArray.size() > 0) {
                if (odDbObjectIdArray.size() > 1) {
                    System.out.println("odDbObjectIdArray.size() = " + odDbObjectIdArray.size());
                }
                OdDbObjectId odDbObjectId = odDbObjectIdArray.get(0);
                OdDbObject OdDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
                OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(OdDbObject);
                OdDbObject ownerOdDbObject = odDbBlockReference.ownerId().safeOpenObject(OpenMode.kForWrite);
                odDbBlockReference.erase();
                OdGsModelNotification.onErased(odDbBlockReference, ownerOdDbObject);
                odaMemoryTransaction.addDeletables(new IDeletable[] { odDbBlockReference });
            }
        }
    }

    /**
     * Acts only when the record exists and nothing references it yet, so a repeated call does not
     * add a second reference. Inserts the reference at the origin on the OpenStreetMap layer,
     * which is created if needed. It then rotates the reference about the origin, converting
     * degrees to radians (90 becomes π/2).
     */
    private void addOdDbBlockReference(final OdDbDatabase odDbdatabase, final String blockTableRecordName, final double rotation) {
        OdDbBlockTableRecord tileBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbdatabase, blockTableRecordName, OpenMode.kForRead);
        if (Objects.nonNull(tileBlockTableRecord) && OdDbBlockTableRecordUtil.isUnReferenced(tileBlockTableRecord)) {
            OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(odDbdatabase, OdaLayer.OpenStreetMapLayer.name());
            OdDbObjectId odDbObjectId = OdDbBlockReferenceUtil.addOdDbBlockReference(odDbdatabase, tileBlockTableRecord, new Point3d());
            OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
            OdDbBlockTableRecord modelSpaceTableRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbdatabase, OpenMode.kForWrite);
            OdDbSortentsTable odDbSortentsTable = modelSpaceTableRecord.getSortentsTable(true);
            OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
            odDbBlockReference.setLayer(layerObjectId);
            odDbObjectIdArray.add(odDbObjectId);
            OdDbBlockReferenceUtil.transform(odDbBlockReference, new Point3d(), Math.toRadians(rotation));
            // Moving the reference to the bottom of the model space draw order keeps the tiles
            // behind the other entities.
            odDbSortentsTable.moveToBottom(odDbObjectIdArray);
            // Recording the name here supplies the old name that the next loadOdaTiles call
            // compares against.
            OdaTileFactory.getInstance().putBlockTableRecordName(odDbdatabase, blockTableRecordName);
        }
    }

    /**
     * Sets the flag that every load loop and step checks, so running work stops at its next check
     * and new loads return at once.
     */
    @Override
    public void reset() {
        synchronized (this.reset) {
            this.reset[0] = true;
        }
    }

    /**
     * Clears the flag so that later load calls proceed.
     */
    @Override
    public void resume() {
        synchronized (this.reset) {
            this.reset[0] = false;
        }
    }

    private boolean isReseted() {
        synchronized (this.reset) {
            return this.reset[0];
        }
    }

}
