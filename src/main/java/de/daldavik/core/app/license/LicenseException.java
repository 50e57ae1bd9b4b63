package de.daldavik.core.app.license;

/**
 * The licence server refused a licence, or could not be asked.
 */
public class LicenseException extends Exception
{
  private static final long serialVersionUID = -6080409187305224262L;

  public LicenseException(String message)
  {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause, so its stack trace is not lost.
   */
  public LicenseException(String message, Throwable cause)
  {
    super(message,cause);
  }
}
