/*
 * Base for the per-database factories. A static registry maps each database to its factories, and
 * getFactory returns the registered instance of the exact class asked for or builds one by
 * reflection. A factory built with a non-null database registers itself in that registry, as a
 * database listener and as a global reset listener. reset runs clear and then init, a database
 * disconnect runs only clear, and a reconnect runs reset.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.core.app.Version;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.core.app.reset.GlobalResetOrder;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IfcaFactory implements IfcaDatabaseCompound, GlobalResetListener
{
  /**
   * ConcurrentHashMap rejects null keys, so looking up factories for a null database throws a
   * NullPointerException.
   */
  private static final Map<IfcaDatabase, Collection<IfcaFactory>> FACTORIES = new ConcurrentHashMap<>(2);

  private final IfcaDatabase ifcaDatabase;

  protected IfcaFactory(IfcaDatabase database)
  {
    ifcaDatabase = database;
    // Only a non-null database leads to registration, while init runs in either case. Since it
    // runs inside this constructor, a subclass override of init executes before the subclass's own
    // field initializers.
    if (database != null) {
      database.addDatabaseListener( new FactoryHandler());   
      putFactory(this);
      GlobalResetHandler.getInstance().addGlobalResetListener(this);
    }
    init();
  }

  public GlobalResetOrder getGlobalResetOrder() {
    return GlobalResetOrder.First;
  }
  
  public static <T extends IfcaFactory> T getFactory(IfcaDatabase db, Class<T> classT)
  {
    T factory = null;
    Collection<IfcaFactory> ifcaFactories = getIfcaFactories(db);
    // Iterates over an array copy of the synchronized list, so factories added meanwhile do not
    // disturb the loop. Matching uses the exact class, so a subclass instance does not satisfy a
    // request for its parent.
    for (IfcaFactory ifcaFactory : ifcaFactories.toArray(new IfcaFactory[ifcaFactories.size()])) {
      if (classT.equals(ifcaFactory.getClass())) {
         factory = classT.cast(ifcaFactory);
         break;
      }
    }
    if (factory == null) {

      try {
        // getConstructor finds only a public constructor taking an IfcaDatabase. The new factory
        // registers itself through this class's constructor, so the next call finds it. On any
        // reflective failure the error is logged and null is returned.
        Constructor<T> constructor = classT.getConstructor(new Class[]{IfcaDatabase.class});
        factory = constructor.newInstance(db);
      } catch (IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex) {
        Logger.getLogger(IfcaFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      }
    }
    return factory;
  }

  private static void putFactory(IfcaFactory ifcaFactory)
  {
    Collection<IfcaFactory> ifcaFactories = getIfcaFactories(ifcaFactory.getDatabase());
    // Prevents the same factory from being registered twice.
    if (!ifcaFactories.contains(ifcaFactory)) {
      ifcaFactories.add(ifcaFactory);
    }
  }

  public static Collection<IfcaFactory> getIfcaFactories(IfcaDatabase db)
  {
    Collection<IfcaFactory> factories = FACTORIES.get(db);
    if (Objects.isNull(factories)) {
      // Created on first request for a database and stored, so later calls return the same list.
      factories = Collections.synchronizedCollection(new ArrayList<>(2));
      FACTORIES.put(db, factories);
    }
    return factories;
  }

  @Override
  public IfcaDatabase getDatabase()
  {
    return ifcaDatabase;
  }

  @Override
  public void setDatabase(IfcaDatabase database)
  {
    // The database is fixed at construction and cannot be changed afterwards.
    throw new UnsupportedOperationException("setDatabase(Database) not implemented");
  }

  @Override
  public void reset()
  {
    // Clearing first lets init start from empty caches.
    clear();
    init();
  }

  protected void init()
  {
  }

  protected void clear()
  {
  }

  private class FactoryHandler implements DatabaseListener
  {

    public void databaseDisconnect(Database database)
    {
      IfcaFactory.this.clear();
    }

    public void databaseConnected(Database database)
    {
      IfcaFactory.this.reset();
    }
  }
  
  public static void main(String[] args)
  {
    // Two requests for the same class and database should yield one instance, while each database
    // gets its own factories.
    Version.createCurrentVersion(new Version("ddd", "1.0"));
    IfcaDatabase db1 = new IfcaDatabase();
    CatalogFactory f11 = getFactory(db1, CatalogFactory.class);
    CatalogFactory f12 = getFactory(db1, CatalogFactory.class);
    InstanceFactory f13 = getFactory(db1, InstanceFactory.class);
    InstanceFactory f14 = getFactory(db1, InstanceFactory.class);
    
    IfcaDatabase db2 = new IfcaDatabase();
    CatalogFactory f21 = getFactory(db2, CatalogFactory.class);
    CatalogFactory f22 = getFactory(db2, CatalogFactory.class);
    InstanceFactory f23 = getFactory(db2, InstanceFactory.class);
    InstanceFactory f24 = getFactory(db2, InstanceFactory.class);
    System.out.println();
  }

}
