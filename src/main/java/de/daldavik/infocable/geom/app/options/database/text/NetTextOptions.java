/*
 * Supplies the net-scene instances for instance, free and rule text to TextOptions, which loads
 * and saves each group's structure selection and show flag through these three getters. Unlike the
 * front and rack variants, this class holds no port text options.
 */
package de.daldavik.infocable.geom.app.options.database.text;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetRuleTextStructureVisibility;

public class NetTextOptions extends TextOptions {


  /**
   * Konstruktor
   * @param appName
   * @param sceneType
   */
  public NetTextOptions(String appName, SceneType sceneType) {
    super(appName, sceneType);
  }

  @Override
  protected NetInstanceTextStructureVisibility getInstanceTextStructureVisibility() {
    return NetInstanceTextStructureVisibility.getInstance();
  }

  @Override
  protected NetFreeTextStructureVisibility getFreeTextStructureVisibility() {
    return NetFreeTextStructureVisibility.getInstance();
  }

  @Override
  protected NetRuleTextStructureVisibility getRuleTextStructureVisibility() {
    return NetRuleTextStructureVisibility.getInstance();
  }

  /**
   * Laden der Optionen
   * @param database
   * @param application
   * @param key 
   */
  @Override
  public void loadOptions(Database database, String application, String key) {
    // Only the inherited structure selections and show flags are loaded here; saving is inherited
    // unchanged.
    super.loadOptions(database, application, key);
  }

}
