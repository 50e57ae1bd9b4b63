/*
 * Reads free attributes from the FR_ATTRIBUTE table and turns each row into a FreeAttribute
 * through the FreeAttributeFactory of the database. getInstance keeps one instance per database by
 * reusing the one already registered or registering a new one. The two single lookups ask the
 * factory first and query the table only when it returns null, while the two list methods always
 * query, log SQL errors instead of throwing, and sort the result by label. All four read the same
 * five columns in the same order, each through its own prepared statement that is locked while it
 * is bound and run.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.debug.IfcaLogging;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.FreeAttribute;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.FreeAttributeFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.records.FreeAttributeType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FreeAttributeMethods extends IfcaDatabaseMethods {

  private static final Logger LOG = Logger.getLogger(FreeAttributeMethods.class.getName());

  static {
    // The handler is attached in the static initializer, so it is added once per class load and
    // not once per instance.
    LOG.addHandler(IfcaLogging.getInstance());
  }

  public FreeAttributeMethods(Database database) {
    super(database);
  }

  public static FreeAttributeMethods getInstance(IfcaDatabase database) {
    // A new instance is created and registered only when the database has none for this class, so
    // later calls get the same object.
    FreeAttributeMethods freeAttributeMethods = database.getDatabaseMethods(FreeAttributeMethods.class);
    if (Objects.isNull(freeAttributeMethods)) {
      freeAttributeMethods = new FreeAttributeMethods(database);
      database.addDatabaseMethods(freeAttributeMethods);
    }
    return freeAttributeMethods;
  }

  //~ Methoden ------------------------------------------------------------

  public FreeAttribute getFreeAttributeById(long frId) throws SQLException {
    IfcaDatabase db = getDatabase();
    FreeAttributeFactory freeAttributeFactory = IfcaFactory.getFactory(db, FreeAttributeFactory.class);
    // When the factory already returns an attribute for this id, no query is run.
    FreeAttribute freeAttribute = freeAttributeFactory.getFreeAttribute(frId);
    if (freeAttribute == null) {
      String sql = " select FR_ID, FR_TYP, FR_LABEL, FR_BESCHR, KN_ID from FR_ATTRIBUTE a where FR_ID=?";
      // The key is built from the class's toString plus the method name, e.g. "class
      // de.daldavik.infocable.database.methods.catalog.FreeAttributeMethods#getFreeAttributeById".
      PreparedStatement ps = db.getPreparedStatement(FreeAttributeMethods.class + "#getFreeAttributeById", sql);
      // Locking the statement keeps binding the parameter and running the query together, so no
      // other thread using the same statement object can change the parameter in between.
      synchronized (ps) {
        ps.setLong(1, frId);
        try (ResultSet rs = ps.executeQuery()) {
          // When no row has this FR_ID, freeAttribute stays null and null is returned.
          if (rs.next()) {
            // Only the first character of FR_TYP chooses the type; a null FR_TYP makes charAt
            // throw a NullPointerException, and an empty one throws a
            // StringIndexOutOfBoundsException.
            FreeAttributeType freeAttributeType = FreeAttributeType.getFreeAttributeType(rs.getString(2).charAt(0));
            freeAttribute = freeAttributeFactory.createFreeAttribute(rs.getLong(1), freeAttributeType, rs.getString(3),
                                                                     rs.getString(4), rs.getString(5));
          }
        }
      }
    }
    return freeAttribute;
  }

  public FreeAttribute getFreeAttributeByKnId(String knId) throws SQLException {
    IfcaDatabase db = getDatabase();
    FreeAttributeFactory freeAttributeFactory = IfcaFactory.getFactory(db, FreeAttributeFactory.class);
    // This is the same flow as the lookup by id but keyed by KN_ID; if several rows share a KN_ID,
    // only the first row the database returns is used.
    FreeAttribute freeAttribute = freeAttributeFactory.getFreeAttribute(knId);
    if (freeAttribute == null) {
      String sql = " select FR_ID, FR_TYP, FR_LABEL, FR_BESCHR, KN_ID from FR_ATTRIBUTE a where KN_ID=?";
      PreparedStatement ps = db.getPreparedStatement(FreeAttributeMethods.class + "#getFreeAttributeByKnId", sql);
      synchronized (ps) {
        ps.setString(1, knId);
        try (ResultSet rs = ps.executeQuery()) {
          if (rs.next()) {
            FreeAttributeType freeAttributeType = FreeAttributeType.getFreeAttributeType(rs.getString(2).charAt(0));
            freeAttribute = freeAttributeFactory.createFreeAttribute(rs.getLong(1), freeAttributeType, rs.getString(3),
                                                                     rs.getString(4), rs.getString(5));
          }
        }
      }
    }
    return freeAttribute;
  }

  public List<FreeAttribute> getFreeAttributes() {
    IfcaDatabase db = getDatabase();
    FreeAttributeFactory freeAttributeFactory = IfcaFactory.getFactory(db, FreeAttributeFactory.class);
    List<FreeAttribute> freeAttributes = new ArrayList<>(2);
    try {
      // There is no ORDER BY, because the list is sorted in Java after reading.
      String sql = " select FR_ID, FR_TYP, FR_LABEL, FR_BESCHR, KN_ID from FR_ATTRIBUTE ";
      PreparedStatement ps = db.getPreparedStatement(FreeAttributeMethods.class + "#getFreeAttributes", sql);
      synchronized (ps) {
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            FreeAttributeType freeAttributeType = FreeAttributeType
                    .getFreeAttributeType(rs.getString(2).charAt(0));
            FreeAttribute freeAttribute = freeAttributeFactory
                    .createFreeAttribute(
                            rs.getLong(1), freeAttributeType, rs.getString(3),
                            rs.getString(4), rs.getString(5));
            freeAttributes.add(freeAttribute);
          }
        }
      }       
    }
    catch (SQLException ex) {
      // Rows added before the failure stay in the list, so a partial or empty list is returned,
      // still sorted.
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because 'Z' (90) is lower
    // than 'a' (97); a null label throws a NullPointerException.
    freeAttributes.sort((FreeAttribute o1, FreeAttribute o2)
                        -> o1.getLabel().compareTo(o2.getLabel()));
    return freeAttributes;
  }
  
  public List<FreeAttribute> getAssignedFreeAttributes(Structure structure) {
    IfcaDatabase db = getDatabase();
    FreeAttributeFactory freeAttributeFactory = IfcaFactory.getFactory(db, FreeAttributeFactory.class);
    List<FreeAttribute> freeAttributes = new ArrayList<>(2);
    try {
      // The join yields one row per FR_ATT_KT entry whose KT_TYP matches, so the same attribute
      // appears once for each such entry.
      String sql = " select fa.FR_ID, FR_TYP, FR_LABEL, FR_BESCHR, KN_ID "
                 + "from FR_ATTRIBUTE fa, FR_ATT_KT fat where fa.FR_ID = fat.FR_ID and fat.KT_TYP=?";
      PreparedStatement ps = db.getPreparedStatement(FreeAttributeMethods.class + "#getAssignedFreeAttributes", sql);
      synchronized (ps) {
        // The structure name is bound as KT_TYP; a null structure throws a NullPointerException
        // here, which the SQLException handler does not catch.
        ps.setString(1, structure.getName());
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            FreeAttributeType freeAttributeType = FreeAttributeType
                    .getFreeAttributeType(rs.getString(2).charAt(0));
            FreeAttribute freeAttribute = freeAttributeFactory
                    .createFreeAttribute(
                            rs.getLong(1), freeAttributeType, rs.getString(3),
                            rs.getString(4), rs.getString(5));
            freeAttributes.add(freeAttribute);
          }
        }
      }       
    }
    catch (SQLException ex) {
      LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
    }
    freeAttributes.sort((FreeAttribute o1, FreeAttribute o2)
                        -> o1.getLabel().compareTo(o2.getLabel()));
    return freeAttributes;
  }

}
