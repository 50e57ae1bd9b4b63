/*
 * Holds the parameters for opening a database in mutable fields without any checks. The
 * one-argument constructor sets only the name and leaves the other four null for the setters; the
 * four-argument one sets the connection fields and leaves the name null.
 */
package de.daldavik.core.database;

/**
 * Connection parameters of a database: name (alias), JDBC driver class, URL, user and password.
 */
public class DatabaseInfo
{
  private String name;

  private String driverManager;

  private String url;

  private String user;

  private String passwd;

  public DatabaseInfo(String name)
  {
    this.name = name;
  }

  public DatabaseInfo(String driverManager, String url, String user, String passwd)
  {
    this.driverManager = driverManager;
    this.url = url;
    this.user = user;
    this.passwd = passwd;
  }

  public String getName()
  {
    return(this.name);
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getDriverManager()
  {
    return(this.driverManager);
  }

  public void setDriverManager(String driverManager)
  {
    this.driverManager = driverManager;
  }

  public String getUrl()
  {
    return(this.url);
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUser()
  {
    return(this.user);
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPasswd()
  {
    return(this.passwd);
  }

  public void setPasswd(String passwd)
  {
    this.passwd = passwd;
  }

  @Override
  public String toString()
  {
    // Falls back to the URL, so an instance from the four-argument constructor shows its URL; with
    // both null it returns null.
    return(this.name != null ? this.name : this.url);
  }
}
