/*
 * Tells attachments bound to an instance apart from those bound to a catalog entry, and each type
 * reads its own show option.
 */
package de.daldavik.infocable.model.document;

import de.daldavik.infocable.geom.app.options.database.net.attachment.NetAttachmentShowCatalogOption;
import de.daldavik.infocable.geom.app.options.database.net.attachment.NetAttachmentShowInstanceOption;

public enum AttachmentType {
  INSTANCE {
    @Override
    public boolean isShowOption() {
      return (boolean) NetAttachmentShowInstanceOption.getInstance().getValue();
    }
  },
  CATALOG {
    @Override
    public boolean isShowOption() {
      return (boolean) NetAttachmentShowCatalogOption.getInstance().getValue();
    }
  };

  /**
   * Each constant reads its option's current value on every call and casts it to boolean.
   */
  public abstract boolean isShowOption();

}
