package de.daldavik.cafm.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * The root of an ODA scene: its categories of symbols, and the index of the symbols by the handle
 * of their entity, which tells which picked handles belong to pickable symbols.
 */
public class OdaSceneRoot implements SceneObject, Iterable<OdaSceneCategory> {

    private final OdaSceneModel<?> sceneModel;

    /**
     * Both maps are concurrent, so lookups from other threads need no lock.
     */
    private final Map<SceneCategory, OdaSceneCategory> odaSceneCategories = new ConcurrentHashMap<>(8);

    /**
     * Keyed by the handle's 64-bit value, so a different handle object for the same entity still
     * finds the symbol.
     */
    private final Map<Long, OdaSceneSymbol<?>> odaSceneSymbolsByHandle = new ConcurrentHashMap<>(64);

    public OdaSceneRoot(OdaSceneModel<?> sceneModel) {
        this.sceneModel = Objects.requireNonNull(sceneModel);
    }

    @Override
    public OdaSceneModel<?> getSceneModel() {
        return sceneModel;
    }

    @Override
    public SceneType getSceneType() {
        return sceneModel.getSceneType();
    }

    public OdDbDatabase getOdDbDatabase() {
        return sceneModel.getOdDbDatabase();
    }

    /**
     * Adds a category; a category of the same scene category replaces it.
     */
    public void addOdaSceneCategory(OdaSceneCategory odaSceneCategory) {
        // The replaced category's symbols stay in the handle index until they are removed from it
        // one by one or eraseAll clears it.
        odaSceneCategories.put(odaSceneCategory.getInstance(), odaSceneCategory);
    }

    /**
     * @return the category, {@code null} if the scene has none for it
     */
    public OdaSceneCategory getOdaSceneCategory(SceneCategory sceneCategory) {
        // ConcurrentHashMap rejects null keys, hence the check.
        return Objects.isNull(sceneCategory) ? null : odaSceneCategories.get(sceneCategory);
    }

    /**
     * @return the categories in their order
     */
    public List<OdaSceneCategory> getOdaSceneCategories() {
        // A sorted copy. Categories of equal order come in the map's order, which is unspecified.
        List<OdaSceneCategory> categories = new ArrayList<>(odaSceneCategories.values());
        categories.sort((c1, c2) -> Integer.compare(c1.order(), c2.order()));
        return categories;
    }

    @Override
    public Iterator<OdaSceneCategory> iterator() {
        // Iterates a snapshot, so categories added or removed meanwhile do not affect it, and
        // removal through it does not change the root.
        return getOdaSceneCategories().iterator();
    }

    /**
     * @return the symbols of all categories
     */
    public List<OdaSceneSymbol<?>> getOdaSceneSymbols() {
        return getOdaSceneCategories().stream()
                .flatMap(category -> category.getOdaSceneSymbols().stream())
                .collect(Collectors.toList());
    }

    /**
     * @return the symbol of a category drawn by the entity with the handle, {@code null} if there
     *         is none
     */
    public OdaSceneSymbol<?> getOdaSceneSymbol(OdDbHandle odDbHandle) {
        // A null handle, or one drawing no indexed symbol (for example a text), gives null.
        return Objects.isNull(odDbHandle) ? null : odaSceneSymbolsByHandle.get(odDbHandle.ToUInt64());
    }

    /**
     * @return true if the entity with the handle draws a pickable symbol
     */
    public boolean isPickableOdDbHandle(OdDbHandle odDbHandle) {
        OdaSceneSymbol<?> odaSceneSymbol = getOdaSceneSymbol(odDbHandle);
        return Objects.nonNull(odaSceneSymbol) && odaSceneSymbol.isPickable();
    }

    /**
     * Indexes a symbol by its handle; called when a category takes the symbol.
     */
    public void addOdaPickableSymbol(OdaSceneSymbol<?> odaSceneSymbol) {
        // A symbol without a handle is not indexed. A symbol with the same handle value replaces
        // the earlier entry.
        if (Objects.nonNull(odaSceneSymbol.getOdDbHandle())) {
            odaSceneSymbolsByHandle.put(odaSceneSymbol.ToUInt64(), odaSceneSymbol);
        }
    }

    /**
     * Drops a symbol from the index; called when a category gives the symbol up.
     */
    public void removeOdaPickableSymbol(OdaSceneSymbol<?> odaSceneSymbol) {
        // Removes by identity across all entries, so this works even after the symbol's handle has
        // changed or been cleared. The cost grows with the size of the index.
        odaSceneSymbolsByHandle.values().removeIf(symbol -> symbol == odaSceneSymbol);
    }

    /**
     * Moves a symbol in the index to its new handle.
     */
    public void odDbHandleChanged(OdaSceneSymbol<?> odaSceneSymbol, OdDbHandle oldOdDbHandle) {
        if (Objects.nonNull(oldOdDbHandle)) {
            // The two-argument remove drops the old entry only if it still maps to this symbol, so
            // a newer symbol on that handle stays.
            odaSceneSymbolsByHandle.remove(oldOdDbHandle.ToUInt64(), odaSceneSymbol);
        }
        // If the new handle is null, the symbol simply leaves the index.
        addOdaPickableSymbol(odaSceneSymbol);
    }

    /**
     * Removes the symbols of all categories and erases their entities (with the texts and
     * attachments, and the block table records no longer inserted) from the database.
     *
     * @param odaMemoryTransaction the transaction the erased objects are released with
     * @throws OdaException if the database stays locked by another thread
     */
    public void eraseAll(OdaMemoryTransaction odaMemoryTransaction) throws OdaException {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        try (AutoCloseable lock = OdaLock.writeLock(odDbDatabase)) {
            for (OdaSceneCategory odaSceneCategory : getOdaSceneCategories()) {
                OdaSceneSymbol<?>[] odaSceneSymbols =
                        odaSceneCategory.getOdaSceneSymbols().toArray(new OdaSceneSymbol<?>[0]);
                if (odaSceneSymbols.length == 0) {
                    continue;
                }
                OdaSceneCategoryHandles handles =
                        odaSceneCategory.removeOdaSceneSymbolsFromOdaSceneCategory(true, odaSceneSymbols);
                // Without a database the symbols still leave their categories, but nothing is
                // erased.
                if (Objects.nonNull(odDbDatabase) && !handles.isEmpty()) {
                    odaSceneCategory.eraseOdDbHandles(odaMemoryTransaction, odDbDatabase, true,
                            handles.getOdDbHandles());
                }
            }
            // This also clears index entries of symbols no longer in any category, such as those
            // of a replaced category.
            odaSceneSymbolsByHandle.clear();
        } catch (OdaException ex) {
            // Rethrown as is, so it is not wrapped twice. Any other exception, including one from
            // taking the lock, is wrapped.
            throw ex;
        } catch (Exception ex) {
            throw new OdaException(ex);
        } finally {
            // The repaint runs after the lock has been released, on success and on failure.
            OpenGLPainted.display(odDbDatabase);
        }
    }
}
