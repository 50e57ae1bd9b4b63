/*
 * Turns attribute values stored under a numeric id in table attwert into typed AttributeRecord
 * objects, and maps such records back to their ids. Every typed getter goes through
 * getAttributeRecord, which asks the AttributeRecordsFactory cache first and only on a miss reads
 * the raw string from attwert and lets the factory build the record with the converter it was
 * given. getId works the other way round: it checks the cache first, then looks the id up in the
 * catalog through AttributeMethods by attribute name and value, and stores any id it finds back in
 * the factory. getInstance registers one instance per database and reuses it.
 */
package de.daldavik.infocable.database.methods.records;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.model.factory.AttributeRecordsFactory;
import de.daldavik.infocable.model.instance.routing.RoutingFunction;
import de.daldavik.infocable.model.records.AttributeRecord;
import de.daldavik.infocable.model.records.Classification;
import de.daldavik.infocable.model.verticalaccess.StairDirection;
import de.daldavik.infocable.model.verticalaccess.StairType;
import de.daldavik.infocable.model.verticalaccess.UseState;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.function.Function;

public class AttributeRecordMethods extends IfcaDatabaseMethods {

  /**
   * Returns the instance already registered with the database, or creates and registers one on the
   * first call.
   */
  public static AttributeRecordMethods getInstance(IfcaDatabase database) {
    AttributeRecordMethods methods
            = database.getDatabaseMethods(AttributeRecordMethods.class);
    if (methods == null) {
      database.addDatabaseMethods(methods = new AttributeRecordMethods(database));
    }
    return methods;
  }

  public AttributeRecordMethods(Database database) {
    super(database);
  }

  /**
   * The converter is handed to the factory together with the raw attwert string, and is only
   * needed when the cache has no record for the id.
   */
  public UseState getUseState(long id) throws SQLException {
    return getAttributeRecord(id, UseState.class, v -> UseState.get(v));
  }

  public StairType getStairType(long id) throws SQLException {
    return getAttributeRecord(id, StairType.class, v -> StairType.get(v));
  }

  public StairDirection getStairDirection(long id) throws SQLException {
    return getAttributeRecord(id, StairDirection.class, v -> StairDirection.get(v));
  }

  public Classification getClassification(long id) throws SQLException {
    return getAttributeRecord(id, Classification.class, v -> Classification.get(v));
  }

  public RoutingFunction getRoutingFunction(long id) throws SQLException {
    return getAttributeRecord(id, RoutingFunction.class, v -> RoutingFunction.get(v));
  }

  private <T extends AttributeRecord> T getAttributeRecord(long id, Class<T> clazz, Function<String, T> creator)
          throws SQLException {
    T value = null;
    // Ids of zero or below mean "no value": they return null without touching the cache or the
    // database.
    if (id > 0) {
      AttributeRecordsFactory factory = getFactory();
      value = factory.getAttributeRecord(id, clazz);
      if (value == null) {
        // If no attwert row matches, getAttributWert returns null and that null is what the
        // factory receives as the value.
        value = factory.createAttributeRecord(id, getAttributWert(id), clazz, creator);
      }
    }
    return value;
  }

  public AttributeRecordsFactory getFactory() {
    return AttributeRecordsFactory.getFactory(getDatabase(), AttributeRecordsFactory.class);
  }

  public Long getId(AttributeRecord record) throws SQLException {
    AttributeRecordsFactory factory = getFactory();
    // The cache is searched by record; a missing cache entry and an entry without an id both give
    // null here.
    Long id = Optional.ofNullable(factory.getAttributeRecordValue(record)).map(av -> av.getId()).orElse(null);
    if (id == null) {
      // The catalog is the fallback, and only a found id is cached. A record unknown to the
      // catalog is therefore searched again on every call and yields null.
      id = getId(record.getAttributName(), record.getAttributValue()).orElse(null);
      if (id != null) {
        factory.putAttributeRecord(id, record);
      }
    }
    return id;
  }

  private Optional<Long> getId(String attributName, String valueName) throws SQLException {
    AttributeMethods am = AttributeMethods.getInstance(getDatabase());
    // If several catalog values match, findAny returns any one of their ids; no match gives an
    // empty Optional.
    return am.getAttributeValues(attributName, valueName).stream()
            .map(a -> a.getId())
            .findAny();
  }

  private String getAttributWert(long wert_id) throws SQLException {
    IfcaDatabase db = getDatabase();
    String wert = null;
    String sql = "select wert from attwert where wert_id = ?";
    sql = db.prepareSql(sql);
    // The database caches this statement under the class-and-method key, so all callers share it.
    // Synchronizing on it keeps one caller's parameter binding and execution from interleaving
    // with another's.
    PreparedStatement ps = db.getPreparedStatement(getClass().getName() + "#getAttributWert", sql);
    synchronized (ps) {
      ps.setLong(1, wert_id);
      try (ResultSet rs = ps.executeQuery()) {
        // Only the first row is read; when there are no rows, wert stays null.
        if (rs.next()) {
          wert = rs.getString(1);
        }
      }
    }
    return wert;
  }
}
