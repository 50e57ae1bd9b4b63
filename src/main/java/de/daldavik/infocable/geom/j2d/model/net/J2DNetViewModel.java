/*
 * 2D scene model for the network view; its constructor only passes SceneType.Net to J2DIfcaModel.
 */
package de.daldavik.infocable.geom.j2d.model.net;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;

public class J2DNetViewModel extends J2DIfcaModel {

  /**
   * Konstruktor.
   */
  public J2DNetViewModel() {
    super(SceneType.Net);
  }

}
