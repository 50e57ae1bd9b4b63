package de.daldavik.core.ui.message;

/**
 * How long a {@link TmpMessage} stays on the screen.
 */
public enum TmpMessageDuration
{
  /**
   * Milliseconds passed straight to a Swing timer as its delay.
   */
  QUICK(1500),
  SHORT(3000);

  private final int milliseconds;

  TmpMessageDuration(int milliseconds)
  {
    this.milliseconds = milliseconds;
  }

  public int getMilliseconds()
  {
    return(this.milliseconds);
  }
}
