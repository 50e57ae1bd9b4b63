package de.daldavik.core.app;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The version of an application: its name and the numbers of the version ("7.2.1.0"). Versions are
 * compared by their numbers alone, from the first to the last, a missing number counting as 0, so
 * "1.0" equals "1.0.0.0" whatever the application's name.
 */
public final class Version implements Comparable<Version>
{
  private static final Pattern NUMBER = Pattern.compile("\\d+");

  private static volatile Version currentVersion;

  private final String appName;

  private final String versionString;

  private final int[] numbers;

  /**
   * @param appName name of the application
   * @param versionString the version, its numbers separated by dots
   */
  public Version(String appName, String versionString)
  {
    this.appName = appName;
    this.versionString = Objects.requireNonNull(versionString).trim();
    this.numbers = parse(this.versionString);
  }

  public Version(String appName, int major, int minor, int micro, int build)
  {
    this(appName,major + "." + minor + "." + micro + "." + build);
  }

  private static int[] parse(String versionString)
  {
    Matcher m = NUMBER.matcher(versionString);
    return(m.results().mapToInt(r -> Integer.parseInt(r.group())).toArray());
  }

  /**
   * Makes the version the one of the running application.
   */
  public static void createCurrentVersion(Version version)
  {
    currentVersion = version;
  }

  /**
   * Makes the implementation version that the class's package declares in its jar manifest the
   * current version of the named application; without one the version is "0".
   */
  public static void createCurrentVersion(Class<?> type, String appName)
  {
    Package p = type.getPackage();
    String v = p != null ? p.getImplementationVersion() : null;
    createCurrentVersion(new Version(appName,v != null ? v : "0"));
  }

  /**
   * The version of the running application, or null while none was created.
   */
  public static Version getCurrentVersion()
  {
    return(currentVersion);
  }

  public String getAppName()
  {
    return(this.appName);
  }

  public String getVersionString()
  {
    return(this.versionString);
  }

  @Override
  public int compareTo(Version other)
  {
    int n = Math.max(this.numbers.length,other.numbers.length);

    for(int i = 0;i < n;i++)
    {
      int c = Integer.compare(this.number(i),other.number(i));

      if(c != 0)
      {
        return(c);
      }
    }

    return(0);
  }

  private int number(int index)
  {
    return(index < this.numbers.length ? this.numbers[index] : 0);
  }

  @Override
  public boolean equals(Object obj)
  {
    return(obj instanceof Version && this.compareTo((Version)obj) == 0);
  }

  @Override
  public int hashCode()
  {
    int n = this.numbers.length;

    while(n > 0 && this.numbers[n - 1] == 0)
    {
      n--;
    }

    return(Arrays.hashCode(Arrays.copyOf(this.numbers,n)));
  }

  @Override
  public String toString()
  {
    return(this.versionString);
  }
}
