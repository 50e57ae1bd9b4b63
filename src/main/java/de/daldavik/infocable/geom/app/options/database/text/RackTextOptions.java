package de.daldavik.infocable.geom.app.options.database.text;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackInstanceTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackRuleTextStructureVisibility;

import java.util.Objects;

/**
 * Rack scene text options; adds port text options on top of the three text layer groups.
 */
public class RackTextOptions extends TextOptions {

  /**
   * Portoptionen
   */
  private PortInstanceTextOptions portInstanceTextOptions;

  /**
   * Konstruktor
   * @param appName
   * @param sceneType
   */
  public RackTextOptions(String appName, SceneType sceneType) {
    super(appName, sceneType);
  }

  @Override
  protected RackInstanceTextStructureVisibility getInstanceTextStructureVisibility() {
    return RackInstanceTextStructureVisibility.getInstance();
  }

  @Override
  protected RackFreeTextStructureVisibility getFreeTextStructureVisibility() {
    return RackFreeTextStructureVisibility.getInstance();
  }

  @Override
  protected RackRuleTextStructureVisibility getRuleTextStructureVisibility() {
    return RackRuleTextStructureVisibility.getInstance();
  }


  /**
   * Laden der Optionen, zusätzlich laden der Options für PortInstanceText
   * @param database
   * @param application
   * @param key 
   */
  @Override
  public void loadOptions(Database database, String application, String key) {
    // The base options load first, then the port options with the same key.
    super.loadOptions(database, application, key);
    getPortInstanceTextOptions().loadOptions(database, application, key);
  }

  /**
   * Speichern der Optionen, zusätzlich Speichern der Options für PortInstanceText
   * @param database
   * @param application
   * @param key 
   */
  @Override
  public void saveOptions(Database database, String application, String key) {
    // Save order mirrors load: base options first, then port options.
    super.saveOptions(database, application, key);
    getPortInstanceTextOptions().saveOptions(database, application, key);
  }

  /**
   * Liefert die Optionen zum Umschalten von Porttext oberhalb der ausgewählten
   * Textebene.
   * @return porttext optionen
   */
  public PortInstanceTextOptions getPortInstanceTextOptions() {
    // Created lazily on first use with this instance's application name and scene type, then
    // reused.
    if (Objects.isNull(portInstanceTextOptions)) {
      portInstanceTextOptions = new PortInstanceTextOptions(getApplicationName(), getSceneType());
    }
    return portInstanceTextOptions;
  }

}
