/*
 * Describes one file attached to a database object by its owner, attachment type, base path and
 * relative directory, with the file name held by the parent class as the object name. getPath
 * joins the base path, relative path and name into one Path.
 */
package de.daldavik.infocable.model.document;

import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public class Attachment extends AbstractNetObject {

  private final IfcaDatabaseObject owner;
  private final ExternalBasePath basePath;
  private final String relPath;
  private final AttachmentType attachmentType;

  public Attachment(
      long id,
      IfcaDatabaseObject owner,
      AttachmentType attachmentType,
      ExternalBasePath basePath,
      String relPath,
      String name) {
    super(id, name);
    this.owner = owner;
    this.attachmentType = attachmentType;
    this.basePath = basePath;
    this.relPath = relPath;
  }

  public IfcaDatabaseObject getOwner() {
    return owner;
  }

  public Path getPath() {
    // For example, base /data, relative path docs and name plan.pdf give /data/docs/plan.pdf on a
    // Unix file system.
    return Paths.get(basePath.getPath(), relPath, getName());
  }

  public ExternalBasePath getBasePath() {
    return basePath;
  }

  public String getRelativePath() {
    return relPath;
  }

  public AttachmentType getAttachmentType() {
    return attachmentType;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " ["
        + "basePath=" + Objects.toString(basePath, "null")
        + ", relPath=" + Objects.toString(relPath, "null")
        + ", attachmentType="
        + Objects.toString(attachmentType, null)
        + ",\nowner=" + Objects.toString(owner, "null");
  }

  @Override
  public boolean equals(Object other) {
    // Besides passing the parent's checks, two attachments are equal only if they have the same
    // type and an equal owner.
    return super.equals(other)
        && attachmentType == ((Attachment) other).attachmentType
        && Objects.equals(getOwner(), ((Attachment) other).getOwner());
  }

  @Override
  public int hashCode() {
    int hash = 7;
    // Hashing only the type stays consistent with equals, because equal attachments always share
    // the same type.
    hash = 43 * hash + Objects.hashCode(this.attachmentType);
    return hash;
  }

}
