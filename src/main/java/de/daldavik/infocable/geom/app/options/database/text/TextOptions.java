package de.daldavik.infocable.geom.app.options.database.text;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.model.text.TextDbObjectSupportFactory;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.constants.StructureConstants;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TextOption baut auf {@link de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions}
 * <br> 
 * Klasse steuert welche Strukturen auf den drei TextlayerGruppen (Instanz-,
 * Freitext-, Regeltext) angezeigt wird
 */
public abstract class TextOptions extends AbstractSceneDatabaseOptions {

  /**
   * Die Liste der Strukturen --> diese werden aus der Datenbank geladen
   */
  private static List<Structure> allStructures;
  
  /**
   * Konstruktor
   *
   * @param appName Anwendungsname
   * @see SceneType
   */
  public TextOptions(String appName, SceneType sceneType) {
    super(appName, sceneType);
  }

  /**
   * Abhängig vom SceneType
   * @see StructureVisibility
   * @return Strukturen zur Anzeige von InstanzText
   */
  protected abstract StructureVisibility getInstanceTextStructureVisibility();

  /**
   * Abhängig vom SceneType
   * @see StructureVisibility
   * @return Strukturen zur Anzeige von FreiText
   */
  protected abstract StructureVisibility getFreeTextStructureVisibility();

  /**
   * Abhängig vom SceneType
   * @see StructureVisibility
   * @return Strukturen zur Anzeige von regelbasiertem Text
   */
  protected abstract StructureVisibility getRuleTextStructureVisibility();

  /**
   * Liefert Liste aller Strukturen
   * @return alle Strukturen, leer wenn noch nicht geladen
   */  
  public Iterable<Structure> getAllStructures() {
    // Returns an empty list until the structures have been loaded.
    return Optional.ofNullable(allStructures).orElse(Collections.emptyList());
  }  

  /**
   * Liest die Options, Strukturen und Status aus der Datenbank
   * @param  database Verbindung zum COGeos-Server
   */
  public void loadOptions(Database database, String application, String key) {
    try {
      ProfileMethods profileMethods = ProfileMethods.getInstance(database);
      // The structure list is static and shared by all subclasses, so it is fetched only once
      // until saving resets it.
      if (Objects.isNull(allStructures)) {
        // Alle Strukturen laden
        StructureMethods structureMethods = StructureMethods.getInstance(database);
        allStructures = structureMethods.getStructures();
      }
      //Strukturen laden, ohne gespeicherte Auswahl alle Katalogobjekte
      profileMethods.loadStructuresOrDefault(key + ".InstTxt", application, getInstanceTextStructureVisibility().getStructures(), StructureConstants.ST_CATALOG_OBJECT);
      profileMethods.loadStructuresOrDefault(key + ".FreeTxt", application, getFreeTextStructureVisibility().getStructures(), StructureConstants.ST_CATALOG_OBJECT);
      profileMethods.loadStructuresOrDefault(key + ".RuleTxt", application, getRuleTextStructureVisibility().getStructures(), StructureConstants.ST_CATALOG_OBJECT);

      //Status laden
      getInstanceTextStructureVisibility().setVisible(profileMethods.loadBooleanOption(key + ".InstShow", application, true));
      getFreeTextStructureVisibility().setVisible(profileMethods.loadBooleanOption(key + ".FreeShow", application, true));
      getRuleTextStructureVisibility().setVisible(profileMethods.loadBooleanOption(key + ".RuleShow", application, true));
    }
    catch (SQLException ex) {
      Logger.getLogger(TextOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Speichert die aktuell gesetzten Optionen für die Auswahl der anzuzeigenden TextStructure.
   * @param database Verbindung zum COGeos-Server
   */
  public void saveOptions(Database database, String application, String key) {
    try {
      // Saving drops the cached structure list and text support so the next load fetches them
      // again.
      allStructures = null;
      TextDbObjectSupportFactory.clear();
      ProfileMethods profileMethods = ProfileMethods.getInstance(database);
      //Strukturen speichern
      profileMethods.storeStructures(key + ".InstTxt", application, getInstanceTextStructureVisibility().getStructures());
      profileMethods.storeStructures(key + ".FreeTxt", application, getFreeTextStructureVisibility().getStructures());
      profileMethods.storeStructures(key + ".RuleTxt", application, getRuleTextStructureVisibility().getStructures());
      //Status speichern
      profileMethods.saveBooleanOption(key + ".InstShow", application, getInstanceTextStructureVisibility().isVisible());
      profileMethods.saveBooleanOption(key + ".FreeShow", application, getFreeTextStructureVisibility().isVisible());
      profileMethods.saveBooleanOption(key + ".RuleShow", application, getRuleTextStructureVisibility().isVisible());
    }
    catch (SQLException ex) {
      Logger.getLogger(TextOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }
}
