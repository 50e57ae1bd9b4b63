package de.daldavik.infocable.database.methods.naming;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.database.methods.instance.NamenReservierungMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.naming.NonUniqueName;
import de.daldavik.infocable.model.profile.UniqueNameOptions;
import de.daldavik.infocable.model.profile.UniqueNameType;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UniqueNameMethods extends IfcaDatabaseMethods {

  private UniqueNameOptions uniqueNameOptions;
  
  /**
   * Setzt ein neues Objekt-Methoden-Objekt {@link UniqueNameMethods} in die Datenbank ein oder gibt eine
   * verwertbare Instanz zurück (<em>Single-Tone-Prinzip</em>).
   * 
   * @param database Datenbank.
   * @return {@link de.daldavik.infocable.database.methods.naming.UniqueNameMethods}
   * @see UniqueNameMethods#UniqueNameMethods(de.daldavik.core.database.Database) 
   */
  public static UniqueNameMethods getInstance(IfcaDatabase database) {
    // One instance is kept per database; the first call creates and registers it, and later calls
    // return the registered one.
    UniqueNameMethods uniqueNameMethods = database.getDatabaseMethods(UniqueNameMethods.class);
    if(uniqueNameMethods == null) {
      uniqueNameMethods = new UniqueNameMethods(database);
      database.addDatabaseMethods(uniqueNameMethods);
    }
    return uniqueNameMethods;
  }
  
  /**
   * Die Methode testet, ob eine Signalweg-Bezeichnung {@code name} im aktuellen Projekt eindeutig ist. Kommt
   * die Bezeichnung haeufiger als {@code testCount} mal vor, liefert die Methode {@code false}.<br/>
   *
   * @param name Bezeichnung des Signalwegs.
   * @param testCount Anzahl der maximal erlaubten Vorkommen.
   * 
   * @return {@literal true}, wenn der Name hoechstens {@code testCount} mal vorhanden ist;
   *         {@literal false} auch bei einem Datenbankfehler.
   */
  public boolean isUniqueSwgName(String name, int testCount) {
    boolean bRet = true;
    IfcaDatabase db = getDatabase();
    // Counts the signal path name across all variants of the current project, not only the active
    // variant.
    String sql = "select count(*) from INFOCABLE.SIGNALWEG~ where SWG_BEZ=? and PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)";
    try {
      PreparedStatement ps = db.getPreparedStatement("UniqueNameMethods.isUniqueSwgName", db.prepareSql(sql));
      synchronized(ps) {
        ps.setString(1, name);
        ps.setLong(2, db.getProject().getId());
        try(ResultSet rs = ps.executeQuery()) {
          if(rs.next()) {
            // A name that is already stored counts as one occurrence, so a caller checking an
            // existing signal path passes 1 and a new name passes 0.
            bRet = rs.getInt(1) <= testCount;
          }
        }
      }
    } catch (SQLException ex) {
      Logger.getLogger(UniqueNameMethods.class.getName()).log(Level.SEVERE, null, ex);
      // On a database error the name is treated as not unique, so the caller refuses the name
      // instead of risking a duplicate.
      bRet = false;
    }
    return bRet;
  }
  
  /**
   * Sucht KTIs mit gleichen Namen, sofern der Typ des Katalogobjekts ein Strukturtyp ist. Bei einem
   * Kabeltyp wird der Name ueber Kabel und konfektionierte Kabel hinweg geprueft, wenn fuer beide die
   * Eindeutigkeitspruefung eingeschaltet ist.<br/>
   * Werden keine gleichnamigen KTIs gefunden und handelt es sich um einen Kabeltyp, werden die
   * Namensreservierungen anderer Benutzer geprueft.
   * 
   * @param ktiName Zeichenfolge des fraglichen KTI-Namens.
   * @param ktId Id des Katalogobjekts.
   * @return Liste der potentiell nicht-eindeutigen KTI-Namen.
   */
  public List<NonUniqueName> getNonUniqueNames(String ktiName, long ktId) {
    try {
      String ktTyp = getKtType(ktId);
      // Only structure types are checked; any other type, or the empty string from getKtType,
      // gives an empty list.
      if(Arrays.asList(UniqueNameType.getStructureTypes()).contains(ktTyp)) {
        List<NonUniqueName> nonUniqueNames;
        // When both cable and prefabricated cable checks are switched on, a KABEL or KKABEL name
        // is searched across both types; otherwise only instances of this exact type are searched.
        if(checkForNonUniqueCableNames(ktTyp)) {
          // Kabel in der Datenbank suchen:
          nonUniqueNames = selectNonUniqueCableNamesNames(ktiName);
        } else {
          // KTIs in der Datenbank suchen:
          nonUniqueNames = selectNonUniqueKtiNames(ktiName, ktTyp);
        }
        if(!nonUniqueNames.isEmpty()) {
          return nonUniqueNames;
        }
        // Only cable types fall through to the name reservations, and only when no stored instance
        // already carries the name, so an existing duplicate is reported before any reservation.
        if(Stream.of(new String[]{"KABEL", "KKABEL"}).anyMatch(child -> child.equalsIgnoreCase(ktTyp))) {
          return selectNamenReservierungen(ktiName);
        }
      }
    } catch (SQLException ex) {
      // SQL errors are logged and end in an empty list, which the caller cannot tell apart from a
      // unique name.
      OdErrorLogger.logThrowable(ex);
    }
    return Collections.emptyList();
  }
  
  private boolean checkForNonUniqueCableNames(String ktTyp) throws SQLException {
    return (Stream.of(new String[]{"KABEL", "KKABEL"}).anyMatch(child -> child.equalsIgnoreCase(ktTyp)) && getUniqueNameOptions().isCheckUniqueName(UniqueNameType.CABLE) && getUniqueNameOptions().isCheckUniqueName(UniqueNameType.PREFABRICATED_CABLE));
  }
  
  private String getKtType(long ktId) throws SQLException {
    IfcaDatabase db = getDatabase();
    String[] sql = {// Katalogobjekt-Kennung
                    "select KT_TYP from INFOCABLE.KATALOGOBJEKT where KT_ID=?",
                    // .. oder aus der Katalogobektstruktur:
                    "select CHILD from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks where ks.KT_ID=? and ks.ST_ID=s.ST_ID"};
    // The catalogue object's own KT_TYP wins; the structure CHILD is tried only when that row is
    // missing or its type is NULL. If neither gives a type, the empty string is returned.
    for(int i = 0; i < sql.length; i++) {
      // The statement key carries the loop index, so each of the two queries is cached under its
      // own key.
      PreparedStatement ps = db.getPreparedStatement(UniqueNameMethods.class + "#getKtType" + i, sql[i]);
      // The cached statement is shared, so parameter binding and execution are held under its lock
      // to keep another thread from rebinding between them.
      synchronized(ps) {
        ps.setLong(1, ktId);
        try(ResultSet rs = ps.executeQuery()) {
          if(rs.next()) {
            String ktTyp = rs.getString(1);
            if(!rs.wasNull()) {
              return ktTyp;
            }
          }
        }
      }
    }
    return "";
  }
  
  private List<NonUniqueName> selectNonUniqueCableNamesNames(String ktiName) throws SQLException {
    List<NonUniqueName> nonUniqueNames = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    // rownum is applied before the order by, so at most three rows come back and they are not
    // guaranteed to be the three oldest; the result only has to show that duplicates exist.
    String sql = "select i.PLV_DBUSER, i.PLV_TIME from INFOCABLE.STRUKTUR s, INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i where i.KTI_NAME=? and i.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID and (s.PARENT=? or s.CHILD=?) and i.PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?) and rownum<=3 order by PLV_TIME";
    PreparedStatement ps = db.getPreparedStatement(UniqueNameMethods.class + "#selectNonUniqueCableNames", db.prepareSql(sql));
    synchronized(ps) {
      ps.setString(1, ktiName);
      ps.setString(2, "KABEL");
      ps.setString(3, "KKABEL");
      ps.setLong(4, db.getProject().getId());
      try(ResultSet rs = ps.executeQuery()) {
        LogonMethods logonMethods = LogonMethods.getInstance(db);
        while(rs.next()) {
          // The first column holds the database user that saved the instance and is mapped to its
          // logon in the current project.
          Logon logon = logonMethods.getLogon(db.getProject(), rs.getString(1));
          Date plvTime = rs.getDate(2);
          nonUniqueNames.add(new NonUniqueName(ktiName, logon, plvTime, null));
        }
      }
    }
    return nonUniqueNames;
  }
  
  private List<NonUniqueName> selectNonUniqueKtiNames(String ktiName, String ktType) throws SQLException {
    List<NonUniqueName> nonUniqueNames = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();
    // The type is matched either directly on the catalogue object or through a structure whose
    // CHILD equals it, so the same type string is bound twice.
    String sql = "select PLV_DBUSER, PLV_TIME from INFOCABLE.KTI~"
               + " where KTI_NAME=?"
               + " and KT_ID in ("
               + "select KT_ID from INFOCABLE.KATALOGOBJEKT "
               + " where KT_TYP is not null and KT_TYP=? "
               + " union all "
               + " select KT_ID from INFOCABLE.KT_ST ks, INFOCABLE.STRUKTUR s "
               + " where s.CHILD=? and s.ST_ID=ks.ST_ID"
               + ")" // KT_ID in ()
               + " and PLV_ID in (select PLV_ID from PVARIANT where PRO_ID=?)"
               + " and rownum<=3"
               + " order by PLV_TIME";
    PreparedStatement ps = db.getPreparedStatement(UniqueNameMethods.class + "#checkUniqueNameByKtTyp", db.prepareSql(sql));
    synchronized(ps) {
      ps.setString(1, ktiName);
      ps.setString(2, ktType);
      ps.setString(3, ktType);
      ps.setLong(4, db.getProject().getId());
      try(ResultSet rs = ps.executeQuery()) {
        LogonMethods logonMethods = LogonMethods.getInstance(db);
        while(rs.next()) {
          Logon logon = logonMethods.getLogon(db.getProject(), rs.getString(1));
          Date plvTime = rs.getDate(2);
          nonUniqueNames.add(new NonUniqueName(ktiName, logon, plvTime, null));
        }
      }
    }
    return nonUniqueNames;
  }
  
  /**
   * Die Datenbank-Optionen zu den Einstellungen zur Prüfung auf Eindeutigkeit von Namen werden
   * ausgelesen, sofern noch nicht vorhanden, und zur weiteren Verwendung vorgehalten.
   * 
   * @return Optionen zur Namenseindeutigkeit als {@link UniqueNameOptions}
   * @throws SQLException Datenbankfehler.
   */
  public UniqueNameOptions getUniqueNameOptions() throws SQLException {
    // The options are loaded once per instance and cached, so later changes in the database are
    // not seen until a new instance is created.
    if(Objects.isNull(UniqueNameMethods.this.uniqueNameOptions)) {
      UniqueNameMethods.this.uniqueNameOptions = UniqueNameOptions.getInstance();
      UniqueNameMethods.this.uniqueNameOptions.loadOptions(getDatabase());
    }
    return UniqueNameMethods.this.uniqueNameOptions;
  }
  
  private List<NonUniqueName> selectNamenReservierungen(String nreName) throws SQLException {
    IfcaDatabase db = getDatabase();
    NamenReservierungMethods namenReservierungMethods = NamenReservierungMethods.getInstance(db);
    String dbUser = db.getDatabaseInfo().getUser(); 
    // Reservations held by the current database user are filtered out, ignoring case, so a user is
    // never warned about their own reservation.
    return namenReservierungMethods.selectNamenReservierungen(db.getProject(), nreName).
      stream().
      filter(namenReservierung -> !namenReservierung.getLogon().getDbUser().equalsIgnoreCase(dbUser)).
      map(namenReservierung -> new NonUniqueName(nreName, null, null, namenReservierung)).
      collect(Collectors.toList());
  }
  
  /**
   * Erzeugt ein neues Objekt-Methoden-Objekt {@link UniqueNameMethods}.
   * 
   * @param database Datenbank.
   * @see UniqueNameMethods#getInstance(de.daldavik.infocable.database.IfcaDatabase) 
   */
  private UniqueNameMethods(Database database) {
    super(database);
  }
}
