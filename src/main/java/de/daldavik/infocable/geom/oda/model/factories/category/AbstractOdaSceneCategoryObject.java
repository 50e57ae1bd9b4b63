package de.daldavik.infocable.geom.oda.model.factories.category;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategoryHandles;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachmentsHolder;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Scene category backed by a symbol map keyed by OdDbHandle. Equality and hash code depend only on
 * the wrapped SceneCategory and the concrete class.
 */
public class AbstractOdaSceneCategoryObject implements OdaSceneCategory, OdDbObjectEreaser {

  private final OdaSceneRoot odaSceneRoot;
  private final SceneCategory sceneCategory;
  private boolean visible;
  private final OdaSceneSymbolMap odaSceneSymbolMap;

  public AbstractOdaSceneCategoryObject(OdaSceneRoot odaSceneRoot, SceneCategory sceneCategory) {
    this.odaSceneRoot = Objects.requireNonNull(odaSceneRoot);
    this.sceneCategory = Objects.requireNonNull(sceneCategory);
    this.odaSceneSymbolMap = new OdaSceneSymbolMap(odaSceneRoot);
  }

  @Override
  public SceneCategory getInstance() {
    return sceneCategory;
  }

  public OdaSceneRoot getOdaSceneRoot() {
    return odaSceneRoot;
  }

  public OdaSceneSymbol<?> get(OdDbHandle odDbHandle) {
    return odaSceneSymbolMap.getOdaSceneSymbol(odDbHandle);
  }

  @Override
  public void updateOdDbHandle(OdDbHandle oldOdDbHandle, OdDbHandle newOdDbHandle) {
    odaSceneSymbolMap.updateOdDbHandle(oldOdDbHandle, newOdDbHandle);
  }

  /**
   * Returns all {@link OdaSceneSymbol}s in this category or an empty collection if this
   * category does not contain {@link OdaSceneSymbol}s.
   *
   * @return All {@link OdaSceneSymbol}s in this category or an empty collection.
   */
  @Override
  public Collection<OdaSceneSymbol<?>> getOdaSceneSymbols() {
    return odaSceneSymbolMap.getOdaSceneSymbols();
  }

  @Override
  public void setVisible(boolean visible) {
    // Only a real change is pushed to the symbols. The iteration runs over an array copy of the
    // map's contents.
    if (this.visible != visible) {
      this.visible = visible;
      for (OdaSceneSymbol<?> odaSceneSymbol : odaSceneSymbolMap.toArray()) {
        odaSceneSymbol.setVisible(visible);
      }
    }
  }

  @Override
  public boolean isVisible() {
    return this.visible;
  }

  /**
   * Adds all {@link OdaSceneSymbol}s in <code>odaSceneSymbols</code> to this
   * <code>OdaSceneCategory</code>.
   * 
   * @param odaSceneSymbols {@link OdaSceneSymbol}s to add
   */
  @Override
  public void addAll(Collection<OdaSceneSymbol<?>> odaSceneSymbols) {
    odaSceneSymbolMap.addAll(odaSceneSymbols);
  }

  /**
   * Removes all {@link OdaSceneSymbol}s from this <code>OdaSceneCategory </code>and returns them.
   * 
   * @return Removed {@link OdaSceneSymbol}s.
   */
  public List<OdaSceneSymbol<?>> removeAll() {
    return odaSceneSymbolMap.removeAll();
  }

  @Override
  public void addOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol) {
    odaSceneSymbolMap.addOdaSceneSymbol(odaSceneSymbol);
  }

  /**
   * Removes the {@link OdaSceneSymbol}s from this {@link OdaSceneCategory} and deletes them on the
   * {@link OdDbDatabase}.
   *
   * @param deleteSymbolBlockTableRecords True - if not referenced symbol block table records from
   *        OdDatabase should erased from OdDatabase too.
   * @param removeTextAndFileAttachments True - if {@link OdaTextSymbol} and {@link OdaAttachments}
   *        should be removed too.
   * @param display Not evaluated.
   * @param odaSceneSymbols {@link OdaSceneSymbol}s to remove and delete.
   * @throws Exception if locking or erasing on the database fails.
   */
  public void eraseOdaSceneSymbols(boolean deleteSymbolBlockTableRecords,
      boolean removeTextAndFileAttachments, boolean display,
      OdaSceneSymbol<?>... odaSceneSymbols) throws Exception {
    // Selection and highlighting are cleared before the symbols lose their handles in the removal
    // below.
    clearSelection(odaSceneSymbols);
    OdaSceneCategoryHandles odaSceneCategoryHandles =
        removeOdaSceneSymbolsFromOdaSceneCategory(removeTextAndFileAttachments, odaSceneSymbols);
    // The database is locked and erased only when there are handles to erase. The display refresh
    // runs in finally, so it happens even if erasing fails.
    if (!odaSceneCategoryHandles.isEmpty()) {
      try (AutoCloseable autoCloseable = 
              OdaLock.writeLock(getOdDbDatabase());
          OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction();) {
        // Text and attachment entities are always erased together with their unused block records,
        // while for the main symbols that is controlled by deleteSymbolBlockTableRecords.
        eraseOdDbHandles(odaMemoryTransaction, getOdDbDatabase(), true,
            odaSceneCategoryHandles.getTextAndAttachmentsSymbolHandles());
        eraseOdDbHandles(odaMemoryTransaction, getOdDbDatabase(),
            deleteSymbolBlockTableRecords, odaSceneCategoryHandles.getSymbolHandles());
      } finally {
        OpenGLPainted.display(getOdDbDatabase());
      }
    }
  }

  private void clearSelection(OdaSceneSymbol<?>... odaSceneSymbols) {
    getSceneModel().getOdaSelectionModel().removeFromSelectedObjects(odaSceneSymbols, false);
    getSceneModel().getOdaSelectionModel().removeFromHighlightedObjects(odaSceneSymbols, false);
  }

  /**
   * Removes <code>odaSceneSymbols</code> from this <code>OdaSceneCategory</code>.
   *
   * @param removeTextAndFileAttachments True - if text and attachments should removed too.
   * @param odaSceneSymbols {@link OdaSceneSymbol}s to remove.
   * @return Handles of the removed symbols and of their removed texts and attachments.
   */
  @Override
  public OdaSceneCategoryHandles removeOdaSceneSymbolsFromOdaSceneCategory(
      boolean removeTextAndFileAttachments, OdaSceneSymbol<?>... odaSceneSymbols) {
    List<OdDbHandle> symbolHandles = new ArrayList<>(2);
    List<OdDbHandle> textAndFileAttachments = new ArrayList<>(2);
    // Texts and attachments are collected before the symbol itself is removed. Removal clears the
    // handle, so the handle is recorded first. Symbols without a handle are skipped and are not
    // removed from any category.
    for (int i = 0; i < odaSceneSymbols.length; i++) {
      if (removeTextAndFileAttachments) {
        removeTextAndFileAttachments(odaSceneSymbols[i], textAndFileAttachments);
      }
      if (Objects.nonNull(odaSceneSymbols[i].getOdDbHandle())) {
        symbolHandles.add(odaSceneSymbols[i].getOdDbHandle());
        // the first symbol is removed from this category
        if (i == 0) {
          // Only index 0 is assumed to belong to this category; each later symbol is removed
          // through the category it reports itself.
          removeOdaSceneSymbol(odaSceneSymbols[i]);
        } else {
          // remove further symbols over their own category
          odaSceneSymbols[i].getOdaSceneCategory().removeOdaSceneSymbol(odaSceneSymbols[i]);
        }
      }
    }
    return new OdaSceneCategoryHandles() {

      @Override
      public List<OdDbHandle> getSymbolHandles() {
        return symbolHandles;
      }

      @Override
      public List<OdDbHandle> getTextAndAttachmentsSymbolHandles() {
        return textAndFileAttachments;
      }
    };
  }

  protected void removeTextAndFileAttachments(OdaSceneSymbol<?> odaSceneSymbol,
      List<OdDbHandle> odDbHandlesOut) {
    removeOdaTextSymbols(odaSceneSymbol, odDbHandlesOut);
    removeOdaAttachments(odaSceneSymbol, odDbHandlesOut);
  }

  private void removeOdaTextSymbols(OdaSceneSymbol<?> odaSceneSymbol,
      List<OdDbHandle> odDbHandlesOut) {
    if (odaSceneSymbol instanceof OdaTextSymbolParent) {
      for (OdaTextSymbol odaTextSymbol : ((OdaTextSymbolParent) odaSceneSymbol).removeAllTextSymbols()) {
        if (Objects.nonNull(odaTextSymbol.getOdDbHandle())) {
          odDbHandlesOut.add(odaTextSymbol.getOdDbHandle());
          // Each text is removed through its own category, which may differ from this one. Texts
          // without a handle are dropped from the parent but not from any category.
          odaTextSymbol.getOdaSceneCategory().removeOdaSceneSymbol(odaTextSymbol);
        }
      }
    }
  }

  private void removeOdaAttachments(OdaSceneSymbol<?> odaSceneSymbol,
      List<OdDbHandle> odDbHandlesOut) {
    if (odaSceneSymbol instanceof OdaAttachmentsHolder) {
      for (OdaAttachments odaAttachments : ((OdaAttachmentsHolder) odaSceneSymbol).removeAll()) {
        // Attachment handles are added without a null check, so a null handle ends up in the erase
        // list.
        odDbHandlesOut.add(odaAttachments.getOdDbHandle());
        odaAttachments.getOdaSceneCategory().removeOdaSceneSymbol(odaAttachments);
      }
    }
  }

  /**
   * Removes <code>odaSceneSymbol</code> from this <code>OdaSceneCategory</code>, removes
   * the {@link OdaSceneRoot} as pickable listener of the symbol, makes the symbol unpickable
   * and sets its <code>odDbHandle</code> to <code>null</code>.
   *
   * @param odaSceneSymbol Element to remove
   * @return Result of removing the symbol from this category.
   */
  @Override
  public boolean removeOdaSceneSymbol(OdaSceneSymbol<?> odaSceneSymbol) {
    // The handle is set to null in finally, so it is cleared even when unregistering or removing
    // throws. Callers must read the handle before calling this.
    try {
      odaSceneSymbol.removeOdaPickableListener(this.getOdaSceneRoot());
      odaSceneSymbol.setPickable(false);
      return odaSceneSymbolMap.removeOdaSceneSymbol(odaSceneSymbol);
    } finally {
      odaSceneSymbol.setOdDbHandle(null);
    }
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " [identifier=" + identifier() + ", order=" + order()
        + ", size=" + getOdaSceneSymbols().size() + "]";
  }

  @Override
  public boolean equals(Object otherObject) {
    if (this == otherObject) {
      return true;
    }
    if (otherObject == null) {
      return false;
    }
    if (this.getClass() != otherObject.getClass()) {
      return false;
    }
    return Objects.equals(this.getInstance(), ((OdaSceneCategory) otherObject).getInstance());
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Uses sceneCategory only, consistent with equals comparing getInstance().
    hash = 31 * hash + Objects.hashCode(this.sceneCategory);
    return hash;
  }

}
