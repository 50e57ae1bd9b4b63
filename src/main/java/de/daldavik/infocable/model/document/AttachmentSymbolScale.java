/*
 * Picks a size factor for an attachment symbol from the scene object it sits on, and turns that
 * factor into pixel dimensions and a 3D scale.
 */
package de.daldavik.infocable.model.document;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.awt.Dimension;

import javax.vecmath.Point3d;

public enum AttachmentSymbolScale {
  NET_INSTANCE_SCALE(1d),
  FRONT_INSTANCE_SCALE(0.25d),
  PORT_INSTANCE_SCALE(0.1d);

  private static final int ATTACHMENT_SYMBOL_BASE_WIDTH = 200;

  private final double attachmentSymbolScale;

  private AttachmentSymbolScale(double scale) {
    attachmentSymbolScale = scale;
  }

  /**
   * Order matters here: a port instance gets PORT_INSTANCE_SCALE even in a Net scene, other
   * objects in a Net scene get NET_INSTANCE_SCALE, and everything else gets FRONT_INSTANCE_SCALE.
   */
  public static AttachmentSymbolScale getAttachmentSymbolScale(SceneObject sceneObject) {
    NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
    if (netObject instanceof PortInstance) {
      return PORT_INSTANCE_SCALE;
    }
    if (sceneObject.getSceneType() == SceneType.Net) {
      return NET_INSTANCE_SCALE;
    }
    return FRONT_INSTANCE_SCALE;
  }

  public Dimension getAttachmentSymbolDimension() {
    // Gives a square whose side is the floored base width times the factor: 200, 50 or 20 pixels.
    return new Dimension((int) Math.floor(ATTACHMENT_SYMBOL_BASE_WIDTH * attachmentSymbolScale),
        (int) Math.floor(ATTACHMENT_SYMBOL_BASE_WIDTH * attachmentSymbolScale));
  }

  public Point3d getScale() {
    // The z factor stays 1, so only x and y are scaled.
    return new Point3d(attachmentSymbolScale, attachmentSymbolScale, 1d);
  }

}
