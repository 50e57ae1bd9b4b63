package de.daldavik.cafm.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * The symbols of one category of a scene (e.g. the instances or the path ways).
 */
public interface OdaSceneCategory extends InstanceSupplier<SceneCategory>, Visibility {

    OdaSceneRoot getOdaSceneRoot();

    Collection<OdaSceneSymbol<?>> getOdaSceneSymbols();

    void addOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol);

    void addAll(Collection<OdaSceneSymbol<?>> odaSceneSymbols);

    /**
     * Removes the symbol; it stops being pickable and loses its handle.
     *
     * @return true if the symbol was in the category
     */
    boolean removeOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol);

    /**
     * Removes the symbols (and optionally their texts and attachments) from the category.
     *
     * @return the handles the symbols had, to be erased from the database
     */
    OdaSceneCategoryHandles removeOdaSceneSymbolsFromOdaSceneCategory(boolean removeTextAndFileAttachments,
            OdaSceneSymbol<?>... odaSceneSymbols);

    /**
     * Moves a symbol to a new handle, e.g. after its entity was replaced.
     */
    void updateOdDbHandle(OdDbHandle oldOdDbHandle, OdDbHandle newOdDbHandle);

    @Override
    boolean isVisible();

    @Override
    default OdaSceneModel<?> getSceneModel() {
        return getOdaSceneRoot().getSceneModel();
    }

    default OdDbDatabase getOdDbDatabase() {
        return getOdaSceneRoot().getOdDbDatabase();
    }

    @Override
    default String getName() {
        // The name is the identifier of the scene category, not a separate label.
        return identifier();
    }

    default String identifier() {
        return getInstance().identifier();
    }

    /**
     * @return the position of the category in the order of drawing and listing: the ordinal of
     *         an enum category, else 0
     */
    default int order() {
        SceneCategory sceneCategory = getInstance();
        // Every non-enum category gets 0 and so sorts together with the first enum constant.
        return sceneCategory instanceof Enum ? ((Enum<?>) sceneCategory).ordinal() : 0;
    }

    default int size() {
        return getOdaSceneSymbols().size();
    }

    /**
     * @return true if a symbol of the category shows the object
     */
    default boolean contains(Object instance) {
        // This is a linear scan by equals, so an equal but distinct object also counts. A null
        // instance matches a symbol whose instance is null.
        return getOdaSceneSymbols().stream().anyMatch(symbol -> Objects.equals(symbol.getInstance(), instance));
    }

    /**
     * @return the first symbol that matches, {@code null} if none does
     */
    default OdaSceneSymbol<?> getOdaSceneSymbol(Predicate<OdaSceneSymbol<?>> predicate) {
        // Returns the first match in the iteration order of the symbol collection.
        return getOdaSceneSymbols().stream().filter(predicate).findFirst().orElse(null);
    }

    /**
     * @return the first symbol that shows the object, {@code null} if none does
     */
    default OdaSceneSymbol<?> getOdaSceneSymbol(Object instance) {
        return getOdaSceneSymbol(symbol -> Objects.equals(symbol.getInstance(), instance));
    }

    /**
     * @return all symbols that match
     */
    default OdaSceneSymbol<?>[] getAllOdaSceneSymbols(Predicate<OdaSceneSymbol<?>> predicate) {
        return getOdaSceneSymbols().stream().filter(predicate).toArray(OdaSceneSymbol<?>[]::new);
    }

    /**
     * Erases entities of the category's database.
     *
     * @param eraseUnreferencedBlockTableRecords also erase block table records no longer
     *            inserted
     */
    default void eraseOdDbHandles(OdaMemoryTransaction odaMemoryTransaction, OdDbDatabase odDbDatabase,
            boolean eraseUnreferencedBlockTableRecords, List<OdDbHandle> odDbHandles) {
        // The transaction is only passed through to the static eraser.
        OdDbObjectEreaser.eraseOdDbHandlesWithOdGsModelNotification(odaMemoryTransaction, odDbDatabase,
                eraseUnreferencedBlockTableRecords, odDbHandles);
    }

    /**
     * Removes the symbol from the category, erases its entities from the database and repaints.
     *
     * @param eraseSymbolBlockTableRecords also erase the block table record of the symbol once no
     *            other reference inserts it
     * @param removeTextAndFileAttachments also remove the texts and attachments of the symbol
     * @return true if the symbol had entities that were erased
     */
    default boolean eraseOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol, boolean eraseSymbolBlockTableRecords,
            boolean removeTextAndFileAttachments) {
        // Selection and highlight drop the symbol before it leaves the category, so neither keeps
        // a symbol that is no longer in the scene.
        OdaSceneSymbol<?>[] odaSceneSymbols = new OdaSceneSymbol<?>[] {odaSceneSymbol};
        getSceneModel().getOdaSelectionModel().removeFromSelectedObjects(odaSceneSymbols, false);
        getSceneModel().getOdaSelectionModel().removeFromHighlightedObjects(odaSceneSymbols, false);
        OdaSceneCategoryHandles handles =
                removeOdaSceneSymbolsFromOdaSceneCategory(removeTextAndFileAttachments, odaSceneSymbols);
        // If no handles were removed, there is no lock, no erase and no repaint.
        if (handles.isEmpty()) {
            return false;
        }
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        // Both erasures run under one write lock. The resources close in reverse order: the
        // transaction first, then the lock.
        try (AutoCloseable lock = OdaLock.writeLock(odDbDatabase);
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            // Texts and attachments are always erased together with their no longer inserted block
            // records. The symbol's own records are erased only on request.
            eraseOdDbHandles(odaMemoryTransaction, odDbDatabase, true, handles.getTextAndAttachmentsSymbolHandles());
            eraseOdDbHandles(odaMemoryTransaction, odDbDatabase, eraseSymbolBlockTableRecords, handles.getSymbolHandles());
            return true;
        } catch (Exception ex) {
            // Errors are logged, not thrown. The symbol has already left the category by then, so
            // after a failure its entities may stay in the database.
            OdErrorLogger.logThrowable(ex);
            return false;
        } finally {
            // Runs on success and on failure, after the lock has been released.
            OpenGLPainted.display(odDbDatabase);
        }
    }
}
