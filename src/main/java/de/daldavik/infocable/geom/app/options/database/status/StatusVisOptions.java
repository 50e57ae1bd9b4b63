package de.daldavik.infocable.geom.app.options.database.status;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.flag.FlagMethods;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.status.Status;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Dieses Singleton verwaltet Optionen zur Statusvisualisierung.
 */
public class StatusVisOptions extends AbstractFlagVisOptions<Status> {

  /**
   * The four profile keys are shared by load and save, so renaming one makes previously stored
   * values unreadable.
   */
  private static final String NG_I_VIS_BY_STATI = "ng->iVisByStati";
  private static final String NG_I_VIS_BY_STATI_INV = "ng->iVisByStatiInv";
  private static final String NG_I_VIS_BY_STATI_NO_ST = "ng->iVisByStatiNoSt";
  private static final String NG_STATI4VIS = "ng->stati4Vis";

  private StatusVisOptions() {
    super(StatusVisOptions.class.getSimpleName(), Status[]::new);
  }

  /** 
   * Liefert Instanz des Singletons
   * @return  Instanz des Singletons
   */
  public static StatusVisOptions getInstance() {
    // The holder idiom creates the instance on first call; class initialisation by the JVM makes
    // this thread-safe without locking.
    return StatusVisOptionsHolder.INSTANCE;
  }

  /** 
   * Hilfsklasse zum thread-sicheren Initialisieren des Singletons
   */
  private static class StatusVisOptionsHolder {
    private static final StatusVisOptions INSTANCE = new StatusVisOptions();
  }

  /**
   * Liest Optionen aus der Datenbank und initialisiert die Instanz.
   * @param database Verbindung zum COGeos-Server
   * @param application name of application
   * @param key base key
   */
  @Override
  public void loadOptions(Database database, String application, String key) {
    try {
      ProfileMethods profileMethods = ProfileMethods.getInstance(database);
      // Missing options fall back to 0 for all three flags.
      setVisByFlag(profileMethods.loadIntOption(NG_I_VIS_BY_STATI, application, 0));
      setVisByFlagInv(profileMethods.loadIntOption(NG_I_VIS_BY_STATI_INV, application, 0));
      setVisByNoFlag(profileMethods.loadIntOption(NG_I_VIS_BY_STATI_NO_ST, application, 0));  
      
      // The list is cleared and refilled in place rather than replaced, so callers holding a
      // reference to it see the loaded statuses.
      getFlag4Vis().clear();
      getFlag4Vis().addAll(loadFlag4Vis(profileMethods, application));
    } catch (SQLException ex) {
      // A database error is only logged; options already set before the failure keep their new
      // values, the rest keep their old ones.
      Logger.getLogger(StatusVisOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Lädt die für die Sichtbarmachung verwendeten Status.
   * @throws SQLException
   */
  private List<Status> loadFlag4Vis(ProfileMethods profileMethods, String application) throws SQLException {
    // One status is added per stored id, in stored order; an empty id list yields an empty list.
    List<Status> status = new ArrayList<>(2);
    List<Long> usIds = profileMethods.loadIds(application, NG_STATI4VIS);
    if (usIds.size() > 0) {
      FlagMethods flagMethods = FlagMethods.getInstance(profileMethods.getDatabase());
      for (long usId : usIds) {
        status.add(flagMethods.getStatus(usId));
      }
    }
    return status;
  }

  /**
   * Speichert die aktuell gesetzten Optionen für die Statusvisualisierung.
   * @param database Verbindung zum COGeos-Server
   * @param application Name der Anwendung, um Eigentümerschaft zu speichern
   * @param key Grundname zum Abspeichern der Optionen
   */
  @Override
  public void saveOptions(Database database, String application, String key) {
    try {
      ProfileMethods profileMethods = ProfileMethods.getInstance(database);
      profileMethods.saveIntOption(NG_I_VIS_BY_STATI, application, getVisByFlag());
      profileMethods.saveIntOption(NG_I_VIS_BY_STATI_INV, application, getVisByFlagInv());
      profileMethods.saveIntOption(NG_I_VIS_BY_STATI_NO_ST, application, getVisByNoFlag());
      
      saveFlag4Vis(profileMethods, application);
    } catch (SQLException ex) {
      Logger.getLogger(StatusVisOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Schreibt die IDs der für die Sichtbarmachung verwendeten Status.
   * @throws SQLException 
   */
  private void saveFlag4Vis(ProfileMethods profileMethods, String application) throws SQLException {
    // Null entries are dropped, so saving and reloading never brings back a null status.
    List<Long> usIds = getFlag4Vis().stream()
      .filter(Objects::nonNull)
      .map(Status::getId)
      .collect(Collectors.toList());
    profileMethods.saveIds(application, NG_STATI4VIS, usIds);
  }
}
