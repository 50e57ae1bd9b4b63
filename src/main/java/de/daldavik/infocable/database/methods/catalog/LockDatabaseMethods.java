/*
 * Reads lock data along the catalog chain AF_KT, then KT_EB, then KTWERT, starting from one
 * catalog id. getLockAttributValues returns the values of the attribute AT_ID_SCHLOSS that the
 * reached entries hold, with label text in the default locale's language. getLocks returns the
 * catalog objects on that chain that hold a given value id, sorted by name. Both lock their shared
 * prepared statement while binding and running it, resolve linked attributes or catalog objects
 * through other method classes of the same database, and pass SQL errors to the caller.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.constants.AttributeConstants;
import de.daldavik.infocable.model.factory.AttributeFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class LockDatabaseMethods extends IfcaDatabaseMethods {

  /**
   * Because the constructor is private, instances come only from getInstance.
   */
  private LockDatabaseMethods(Database database) {
    super(database);
  }
  
  public static LockDatabaseMethods getInstance(IfcaDatabase db) {
    LockDatabaseMethods lockDatabaseMethods = db.getDatabaseMethods(LockDatabaseMethods.class);
    if (lockDatabaseMethods == null) {
      lockDatabaseMethods = new LockDatabaseMethods(db);
      db.addDatabaseMethods(lockDatabaseMethods);
    }
    return lockDatabaseMethods;
  }

  // ~ Methoden --------------------------------------------------------------

  public List<AttributeValue> getLockAttributValues(long ktIdDoWi) throws SQLException {
    IfcaDatabase db = getDatabase();
    List<AttributeValue> attributeValues = new ArrayList<>(2);
    // The language code of the JVM default locale picks the label column, e.g. "de" makes the
    // query read l.de.
    String language = Locale.getDefault().getLanguage();
    // The column name is inserted with String.format because a bind variable cannot name a column;
    // the (+) marks an Oracle outer join, so values without a LABEL row are still returned with
    // null in column 6.
    String sql = String.format(
            "select aw.WERT_ID, aw.WERT, aw.FEST, aw.STANDARD, aw.LABEL_ID, "
            + "l.%s, aw.RFOLGE, aw.AT_ID "
            + "from INFOCABLE.LABEL l, INFOCABLE.ATTWERT aw, INFOCABLE.KTWERT kw, "
            + "     INFOCABLE.KT_EB eb, INFOCABLE.AF_KT ak "
            + "where ?=ak.KT_ID and ak.AF_ID=eb.EB_ID and eb.KT_ID=kw.KT_ID "
            + "and kw.WERT_ID=aw.WERT_ID and ?=aw.AT_ID and aw.LABEL_ID=l.LABEL_ID(+)",
            language);
    // The language is part of the key, so each language gets its own statement with its own
    // column, e.g. a key ending in "#getSchlossAttributValues.de".
    PreparedStatement ps = db.getPreparedStatement(LockDatabaseMethods.class + "#getSchlossAttributValues." + language,
            sql);
    synchronized (ps) {
      ps.setLong(1, ktIdDoWi);
      // fixed AT_ID of the attribute whose values are read
      ps.setLong(2, AttributeConstants.AT_ID_SCHLOSS);
      try (ResultSet rs = ps.executeQuery()) {
        AttributeFactory attributeFactory = AttributeFactory.getFactory(db, AttributeFactory.class);
        // getAttributeById runs once per row while this statement's lock is still held.
        AttributeMethods attributeMethods = AttributeMethods.getInstance(db);
        while (rs.next()) {
          // FEST and STANDARD are stored as integers; FEST counts as true when it is 0, STANDARD
          // when it is 1, as in AttributeMethods.
          AttributeValue attributeValue = attributeFactory.createAttributeValue(
                  rs.getLong(1), rs.getString(2), rs.getInt(3) == 0,
                  rs.getInt(4) == 1, rs.getLong(5), rs.getString(6),
                  rs.getInt(7), attributeMethods.getAttributeById(rs.getLong(8)));
          attributeValues.add(attributeValue);
        }
      }
    }
    // There is no ORDER BY and no sort, so values keep the order the database returns.
    return attributeValues;
  }
  
  public List<CatalogObject> getLocks(long ktIdDoWi, long wertId) throws SQLException {
    List<CatalogObject> catalogObjects = new ArrayList<>(2);
    IfcaDatabase db = getDatabase();      
    String sql
            = "select kw.KT_ID from INFOCABLE.KTWERT kw, INFOCABLE.KT_EB eb, INFOCABLE.AF_KT ak "
            + "where ?=ak.KT_ID and ak.AF_ID=eb.EB_ID and eb.KT_ID=kw.KT_ID and ?=kw.WERT_ID";
    PreparedStatement ps = db.getPreparedStatement(LockDatabaseMethods.class + "#getLocks", sql);
    synchronized (ps) {
      ps.setLong(1, ktIdDoWi);
      ps.setLong(2, wertId);
      try (ResultSet rs = ps.executeQuery()) {
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(db);
        while (rs.next()) {
          catalogObjects.add(catalogObjectMethods.getCatalogObject(rs.getLong(1)));
        }
      }
    }
    // The case-insensitive comparator puts "alpha" before "Beta", whereas plain compareTo would
    // put "Beta" first.
    return catalogObjects.stream()
            .sorted((CatalogObject c1, CatalogObject c2)
                    -> String.CASE_INSENSITIVE_ORDER.compare(c1.getName(), c2.getName()))
            .collect(Collectors.toList());
  }

}
