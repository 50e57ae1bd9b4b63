package de.daldavik.infocable.geom.app.options.database.text;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackFreeTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackRuleTextStructureVisibility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Klasse verwaltet instanzspezifische Portoptionen
 *
 */
public class PortInstanceTextOptions extends AbstractSceneDatabaseOptions {
  /**
   * Suffix für Portoption instanzspezifisch
   */
  private static final String DB_OPTION_PORT_TEXT_TYPE = ".portsTxt";

  /**
   * Suffix für Portoption Skalierung
   */
  private static final String DB_OPTION_PORT_TEXT_SCALE = ".portsScl";

  /**
   * Suffix für Portoption freier Text
   */
  private static final String DB_OPTION_IS_FREE_TEXT_VIS = ".portsFree";

  /**
   * Suffix für Portoption regelbasierter Text
   */
  private static final String DB_OPTION_IS_RULE_TEXT_VIS = ".portsRule";

  /**
   * Konstruktor
   * @param appName
   * @param sceneType 
   */
  PortInstanceTextOptions(String appName, SceneType sceneType) {
    super(appName, sceneType);
  }

  
  /**
   * Loads text type, scale and port visibility; an SQL error stops at that step and is only
   * logged.
   */
  public void loadOptions(Database database, String application, String key) {
    try {
      ProfileMethods profileMethods = ProfileMethods.getInstance(database);
      // The loaded type, or NONE when nothing is stored, is marked as selected.
      loadPortInstanceTextType(database, key + DB_OPTION_PORT_TEXT_TYPE, application, PortInstanceTextType.NONE).setSelected(true);
      // Without a stored value the scale falls back to DEFAULT_SCALE.
      Double scale = profileMethods.loadDoubleOption(key + DB_OPTION_PORT_TEXT_SCALE, application, PortInstanceTextScale.DEFAULT_SCALE);
      PortInstanceTextScale.getInstance().setScale(scale);
      setShowPorts(profileMethods, application, key);
    }
    catch (SQLException ex) {
      Logger.getLogger(PortInstanceTextOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Abhängig vom SceneType
   * @param profileMethods
   * @param application
   * @param key 
   */
  private void setShowPorts(ProfileMethods profileMethods, String application, String key) throws SQLException {
    // Only Schacht and Rack scenes read port visibility; any other scene type leaves it unchanged.
    if (getSceneType() == SceneType.Schacht) {
      setShowFrontPorts(profileMethods, application, key);
    } 
    else if (getSceneType() == SceneType.Rack) {
      setShowRackPorts(profileMethods, application, key);
    }    
  }

  /**
   * Setzen der FrontPort
   * @param profileMethods
   * @param application
   * @param key 
   */
  private void setShowFrontPorts(ProfileMethods profileMethods, String application, String key) throws SQLException {
    // The current visibility serves as default, so a missing option leaves it as it is.
    FrontFreeTextStructureVisibility.getInstance().setShowPorts(profileMethods.loadBooleanOption(key + DB_OPTION_IS_FREE_TEXT_VIS, application, FrontFreeTextStructureVisibility.getInstance().isShowPorts()));
    FrontRuleTextStructureVisibility.getInstance().setShowPorts(profileMethods.loadBooleanOption(key + DB_OPTION_IS_RULE_TEXT_VIS, application, FrontRuleTextStructureVisibility.getInstance().isShowPorts()));
  }
  
  /**
   * Setzen der RackPort
   * @param profileMethods
   * @param application
   * @param key 
   */
  private void setShowRackPorts(ProfileMethods profileMethods, String application, String key) throws SQLException {
    RackFreeTextStructureVisibility.getInstance().setShowPorts(profileMethods.loadBooleanOption(key + DB_OPTION_IS_FREE_TEXT_VIS, application, RackFreeTextStructureVisibility.getInstance().isShowPorts()));
    RackRuleTextStructureVisibility.getInstance().setShowPorts(profileMethods.loadBooleanOption(key + DB_OPTION_IS_RULE_TEXT_VIS, application, RackRuleTextStructureVisibility.getInstance().isShowPorts()));
  }
  
  // TODO Auch bei anderen Parametern Methoden doppelt definieren?
  /**
   * Load port text type for this scene type
   *
   * @param db connection with the database
   * @param name option name
   * @param application your application name
   * @param defaultValue default value
   * @return port text type to use
   * @throws SQLException if a database error occurs
   */
  private PortInstanceTextType loadPortInstanceTextType(Database db, String name, String application, PortInstanceTextType defaultValue) throws SQLException {
    // The default is returned when no profile exists or no row matches.
    PortInstanceTextType textType = defaultValue;
    ProfileMethods profileMethods = ProfileMethods.getInstance(db);
    long pfId = profileMethods.getProfileId(application, false);
    // A profile id of 0 or less means no profile was found, so the database is not queried.
    if (pfId > 0) {
      String sql = "select PF_WERTNUM from PROFILE where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
      PreparedStatement ps = db.getPreparedStatement("PortOptions.loadPortInstanceLabelWithPrefix", sql);
      // The prepared statement is shared through the database, so setting parameters and executing
      // must happen under its lock.
      synchronized (ps) {
        ps.setLong(1, pfId);
        // The user is compared in lower case; insert and delete use the same rule, so all three
        // must change together.
        ps.setString(2, db.getUser().toLowerCase());
        ps.setString(3, application);
        ps.setString(4, name);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            // The stored number is used as an enum ordinal, e.g. 2 selects the third constant;
            // reordering PortInstanceTextType changes the meaning of stored values, and a number
            // outside the range throws.
            textType = PortInstanceTextType.values()[rs.getInt(1)];
          }
        }
      }
    }
    return textType;
  }
  

  public void saveOptions(Database database, String application, String key) {
    try {
      ProfileMethods profileMethods = ProfileMethods.getInstance(database);
      // Saves the currently selected type, not a value held by this object.
      savePortInstanceTextType(database, key + DB_OPTION_PORT_TEXT_TYPE, application, PortInstanceTextType.getSelected());
      profileMethods.saveDoubleOption(key + DB_OPTION_PORT_TEXT_SCALE, application, PortInstanceTextScale.getInstance().getScale());
      saveBooleanIsShowPorts(profileMethods, application, key);
    }
    catch (SQLException ex) {
      Logger.getLogger(PortInstanceTextOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Abhängig vom SceneType
   * @param profileMethods
   * @param application
   * @param key 
   */
  private void saveBooleanIsShowPorts(ProfileMethods profileMethods, String application, String key) throws SQLException {
    // Must use the same scene type split as setShowPorts so saved keys match loaded ones.
    if (getSceneType() == SceneType.Schacht) {
      saveBooleanIsShowFrontPorts(profileMethods, application, key);
    } 
    else if (getSceneType() == SceneType.Rack) {
      saveBooleanIsShowRackPorts(profileMethods, application, key);
    }
  }  
  
  /**
   * Speichern der FrontPort
   * @param profileMethods
   * @param application
   * @param key 
   */
  private void saveBooleanIsShowFrontPorts(ProfileMethods profileMethods, String application, String key) throws SQLException {
    profileMethods.saveBooleanOption(key + DB_OPTION_IS_FREE_TEXT_VIS, application, FrontFreeTextStructureVisibility.getInstance().isShowPorts());
    profileMethods.saveBooleanOption(key + DB_OPTION_IS_RULE_TEXT_VIS, application, FrontRuleTextStructureVisibility.getInstance().isShowPorts());
  }

  /**
   * Speichern der RackPort
   * @param profileMethods
   * @param application
   * @param key 
   */
  private void saveBooleanIsShowRackPorts(ProfileMethods profileMethods, String application, String key) throws SQLException {
    profileMethods.saveBooleanOption(key + DB_OPTION_IS_FREE_TEXT_VIS, application, RackFreeTextStructureVisibility.getInstance().isShowPorts());
    profileMethods.saveBooleanOption(key + DB_OPTION_IS_RULE_TEXT_VIS, application, RackRuleTextStructureVisibility.getInstance().isShowPorts());
  }  
  
  // TODO Auch bei anderen Parametern Methoden doppelt definieren?
  /**
   * Save port instance text type in the database
   *
   * @param db connection with the database
   * @param name option name
   * @param application your application name
   * @param portInstanceTextType the type to use
   * @throws SQLException if a database error occurs
   */
  private void savePortInstanceTextType(Database db, String name, String application, PortInstanceTextType portInstanceTextType) throws SQLException {
    ProfileMethods profileMethods = ProfileMethods.getInstance(db);
    // Passing true lets the profile be created if missing, unlike loading, which passes false.
    long pfId = profileMethods.getProfileId(application, true);
    // The old row is deleted before the insert so at most one row exists per profile, user,
    // application and name.
    deleteOptions(db, pfId, name, application);
    insertOptions(db, pfId, name, application, portInstanceTextType);
  }

  /**
   * Delete port instance text type in the database depending on user profile and application
   * @param db connection with the database
   * @param pfId profile id
   * @param name option name
   * @param application your application name
   * @throws SQLException if a database error occurs
   */
  private void deleteOptions(Database db, long pfId, String name, String application) throws SQLException {
    String sql = "delete from PROFILE where PF_ID=? and PF_USER=? and PF_NAME=? and PF_VARIABLE=?";
    PreparedStatement ps = db.getPreparedStatement(PortInstanceTextOptions.class.getName() + "#deleteOptions", sql);
    synchronized (ps) {
      ps.setLong(1, pfId);
      ps.setString(2, db.getUser().toLowerCase());
      ps.setString(3, application);
      ps.setString(4, name);
      ps.executeUpdate();
    }
  }

  /**
   * Insert port instance text type in the database
   * @param db connection with the database
   * @param pfId profile id
   * @param name option name
   * @param application your application name
   * @param portInstanceTextType the type to use
   * @throws SQLException if a database error occurs
   */
  private void insertOptions(Database db, long pfId, String name, String application, PortInstanceTextType portInstanceTextType) throws SQLException {
  String sql = "insert into PROFILE(PF_ID, PF_USER, PF_NAME, PF_VARIABLE, PF_WERTNUM, PF_WERTCHAR)  values(?, ?, ?, ?, ?, ?)";
    PreparedStatement ps = db.getPreparedStatement("PortOptions.insertPortInstanceLabelWithPrefix", sql);
    synchronized (ps) {
      ps.setLong(1, pfId);
      ps.setString(2, db.getUser().toLowerCase());
      ps.setString(3, application);
      ps.setString(4, name);
      // The ordinal is what loading reads back; the name is stored alongside in PF_WERTCHAR.
      ps.setInt(5, portInstanceTextType.ordinal());
      ps.setString(6, portInstanceTextType.name());
      ps.executeUpdate();      
    }
 }
}
