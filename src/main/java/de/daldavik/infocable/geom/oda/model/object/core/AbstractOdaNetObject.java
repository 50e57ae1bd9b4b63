/*
 * Ties a drawing symbol to its NetObject instance in both directions: when the instance or the
 * drawing handle changes, the symbol removes itself from the old instance's scene support and adds
 * itself to the new one. Equality and hashing depend on the instance alone, so two symbols of the
 * same class over one instance count as equal. The database is reached through the scene model
 * when that model is an IfcaDatabaseCompound. Attachment support is created lazily on first
 * request.
 */
package de.daldavik.infocable.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaSymbol;
import de.daldavik.cafm.geom.scene.properties.SelectableStatus;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachmentsHolder;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachmentsSupport;
import de.daldavik.infocable.model.core.NetObject;

import java.util.Objects;
import java.util.Optional;

public abstract class AbstractOdaNetObject<T extends NetObject> extends AbstractOdaSymbol<T> implements Invalidatable, IfcaDatabaseCompound, OdaAttachmentsHolder {

  /**
   * Starts at DEFAULT; the setter only stores the value here and pushes nothing to the drawing.
   */
  private SelectableStatus selectableStatus = SelectableStatus.DEFAULT;
  private OdaAttachmentsSupport odaAttachmentsSupport;

  public AbstractOdaNetObject(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject) {
    super(odaSceneCategory, odDbHandle, netObject);
    // Registers with the instance immediately, so netObject must not be null.
    netObject.addSceneSupport(this);
  }

  @Override
  public void setInstance(T newInstance) {
    // An equal instance is a no-op, which avoids removing and re-adding the same registration.
    if (!Objects.equals(getInstance(), newInstance)) {
      // The current instance drops this symbol before the swap; the Optional skips a null instance
      // on either side.
      Optional.ofNullable(getInstance()).ifPresent(oldInstance -> oldInstance.removeSceneSupport(this));
      super.setInstance(newInstance);
      // Registers with the newly set instance, if there is one; the lambda parameter keeps the
      // name oldInstance.
      Optional.ofNullable(getInstance()).ifPresent(oldInstance -> oldInstance.addSceneSupport(this));
    }
  }

  @Override
  public String getName() {
    return Optional.ofNullable(getInstance()).map(NetObject::getName).orElse(null);
  }

  public void setSelectableStatus(SelectableStatus newSelectableStatus) {
    if (selectableStatus != newSelectableStatus) {
      selectableStatus = newSelectableStatus;
    }
  }

  public SelectableStatus getSelectableStatus() {
    return selectableStatus;
  }

  @Override
  protected void setOdDbHandleNull() {
    // Deregisters from the instance before the handle is cleared, and does not register again.
    getInstance().removeSceneSupport(this);
    super.setOdDbHandleNull();
  }

  @Override
  public void setOdDbHandle(OdDbHandle newOdDbHandle) {
    // Always deregisters first and re-registers only for a non-null handle, so passing null leaves
    // the symbol unregistered, as setOdDbHandleNull does. getInstance() must be non-null here.
    getInstance().removeSceneSupport(this);
    super.setOdDbHandle(newOdDbHandle);
    if (Objects.nonNull(newOdDbHandle)) {
      getInstance().addSceneSupport(this);
    }
  }

  @Override
  public void invalidate() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public IfcaDatabase getDatabase() {
    // Returns null when there is no scene model or when the model is not an IfcaDatabaseCompound.
    return Optional.ofNullable(getSceneModel())
            .filter(IfcaDatabaseCompound.class::isInstance)
            .map(IfcaDatabaseCompound.class::cast)
            .map(IfcaDatabaseCompound::getDatabase)
            .orElse(null);
  }

  @Override
  public OdaAttachmentsSupport getSupport() {
    // Created on the first request, then the same object is returned on every later call.
    if (Objects.isNull(odaAttachmentsSupport)) {
      odaAttachmentsSupport = new OdaAttachmentsSupport();
    }
    return odaAttachmentsSupport;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    // The classes must match exactly, so symbols of different subclasses over the same instance
    // are never equal, even though they hash alike.
    if (getClass() != other.getClass()) {
      return false;
    }
    return Objects.equals(getInstance(), ((AbstractOdaNetObject) other).getInstance());
  }

  /**
   * Hashes the instance only, so equal objects with different handles hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(getInstance());
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "\t[instance=" + getInstance() + ",\n\tvisible=" + isVisible() + ",\n\tpickable=" + isPickable() + "]";
  }

}
