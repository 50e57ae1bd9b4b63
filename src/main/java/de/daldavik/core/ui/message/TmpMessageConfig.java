package de.daldavik.core.ui.message;

/**
 * Look and behaviour of a {@link TmpMessage}.
 */
public class TmpMessageConfig
{
  private final MessageType messageType;

  private final TmpMessageDuration duration;

  private final TmpMessageLocation location;

  private final boolean closeOnClick;

  public TmpMessageConfig(MessageType messageType, TmpMessageDuration duration, TmpMessageLocation location)
  {
    this(messageType,duration,location,false);
  }

  /**
   * @param location null for {@link TmpMessageLocation#DEFAULT}
   * @param closeOnClick whether a click on the message closes it before its time
   */
  public TmpMessageConfig(MessageType messageType, TmpMessageDuration duration, TmpMessageLocation location, boolean closeOnClick)
  {
    // A null message type stays null and means a message without icon.
    this.messageType = messageType;
    // A null duration falls back to SHORT, 3000 ms, so the timer always gets a delay.
    this.duration = duration == null ? TmpMessageDuration.SHORT : duration;
    this.location = location == null ? TmpMessageLocation.DEFAULT : location;
    this.closeOnClick = closeOnClick;
  }

  public MessageType getMessageType()
  {
    return(this.messageType);
  }

  public TmpMessageDuration getDuration()
  {
    return(this.duration);
  }

  public TmpMessageLocation getLocation()
  {
    return(this.location);
  }

  public boolean isCloseOnClick()
  {
    return(this.closeOnClick);
  }
}
