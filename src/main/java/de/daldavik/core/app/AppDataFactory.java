package de.daldavik.core.app;

/**
 * Hands out the {@link AppData} of a part of the program; a class keeps its settings in the branch
 * named after it.
 */
public final class AppDataFactory
{
  private static final AppDataFactory INSTANCE = new AppDataFactory();

  private AppDataFactory()
  {
  }

  public static AppDataFactory getInstance()
  {
    return(INSTANCE);
  }

  /**
   * The branch of a class: its fully qualified name as a path, "a.b.C" gives "a/b/C".
   */
  public String getBranch(Class<?> type)
  {
    return(type.getName().replace('.','/').replace('$','/'));
  }

  /**
   * The settings of the object's class.
   */
  public AppData getAppData(Object owner)
  {
    return(this.createAppData(this.getBranch(owner instanceof Class ? (Class<?>)owner : owner.getClass())));
  }

  public AppData createAppData(String branch)
  {
    return(new DefaultAppData(branch));
  }
}
