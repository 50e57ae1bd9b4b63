/*
 * Groups the attachments of one owner database object and one attachment type, together with the
 * symbol scale used to draw them. It takes its id and name from the owner, so the owner must not
 * be null. addAttachment rejects attachments with another owner or type, and changes to the list
 * are locked on the list itself.
 */
package de.daldavik.infocable.model.document;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class Attachments extends AbstractNetObject implements InstanceSupplier<IfcaDatabaseObject> {

  private final IfcaDatabaseObject ifcaDatabaseObject;
  @Deprecated
  private NetObject ownerNetObject;
  private final AttachmentType attachmentType;
  private final AttachmentSymbolScale attachmentSymbolScale;
  private final List<Attachment> attachmentList = new ArrayList<>(2);

  public Attachments(
      IfcaDatabaseObject ownerDatabaseObject,
      AttachmentType attachmentType,
      AttachmentSymbolScale attachmentSymbolScale) {
    super(ownerDatabaseObject.getId(), Objects.toString(ownerDatabaseObject));
    this.ifcaDatabaseObject = ownerDatabaseObject;
    this.attachmentSymbolScale = attachmentSymbolScale;
    this.attachmentType = attachmentType;
  }

  @Override
  public IfcaDatabaseObject getInstance() {
    return ifcaDatabaseObject;
  }

  public AttachmentType getAttachmentType() {
    return attachmentType;
  }

  public AttachmentSymbolScale getAttachmentSymbolScale() {
    return attachmentSymbolScale;
  }

  public void addAttachment(Attachment attachment) {
    synchronized (attachmentList) {
      // An attachment whose owner differs by equals, or whose type differs, raises an
      // IllegalArgumentException that carries the attachment's text.
      if (!Objects.equals(getInstance(), attachment.getOwner())
          || attachmentType != attachment.getAttachmentType()) {
        throw new IllegalArgumentException(Objects.toString(attachment));
      }
      // Duplicates by Attachment.equals are dropped without notice.
      if (!contains(attachment)) {
        attachmentList.add(attachment);
      }
    }
  }

  public boolean contains(Attachment attachment) {
    return attachmentList.contains(attachment);
  }

  public boolean removeAttachment(Attachment attachment) {
    synchronized (attachmentList) {
      // Returns whether an equal attachment was present and has been removed.
      return attachmentList.remove(attachment);
    }
  }

  public boolean isEmpty() {
    synchronized (attachmentList) {
      return attachmentList.isEmpty();
    }
  }

  public int numAttachments() {
    synchronized (attachmentList) {
      return attachmentList.size();
    }
  }

  public Collection<Attachment> getAttachments() {
    // Returns a read-only view of the live list, so later additions and removals show through it.
    return Collections.unmodifiableCollection(attachmentList);
  }

  @Deprecated
  public NetObject getOwner() {
    return ownerNetObject;
  }

  @Deprecated
  public void setOwner(NetObject ownerNetObject) {
    this.ownerNetObject = ownerNetObject;
  }

  @Override
  public String toString() {
    return "attachmentType=" + Objects.toString(attachmentType)
        + ", " + super.toString();
  }

}
