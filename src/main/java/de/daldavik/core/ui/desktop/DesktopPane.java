package de.daldavik.core.ui.desktop;

import de.daldavik.cafm.geom.app.view.ui.frame.FrameType;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Desktop of the main window. It reports the opening, closing and selection of its internal frames
 * to its {@link JInternalFrameListener}s and finds its frames by their {@link FrameType}, which a
 * frame carries as client property {@link #FRAME_TYPE_KEY} (see {@link #addFrame}).
 */
public class DesktopPane extends JDesktopPane
{
  private static final long serialVersionUID = 1L;

  /**
   * Client property of an internal frame holding its {@link FrameType}.
   */
  public static final String FRAME_TYPE_KEY = "DesktopPane.FrameType";

  private final List<JInternalFrameListener> listeners = new CopyOnWriteArrayList<>();

  private final InternalFrameAdapter frameHandler = new InternalFrameAdapter()
  {
    @Override
    public void internalFrameOpened(InternalFrameEvent e)
    {
      DesktopPane.this.listeners.forEach(l -> l.internalFrameOpened(e.getInternalFrame()));
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e)
    {
      // Detached on close, so a closed frame no longer reports to this desktop.
      e.getInternalFrame().removeInternalFrameListener(this);
      DesktopPane.this.listeners.forEach(l -> l.internalFrameClosed(e.getInternalFrame()));
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e)
    {
      // Activation is reported to the listeners as selection.
      DesktopPane.this.listeners.forEach(l -> l.internalFrameSelected(e.getInternalFrame()));
    }
  };

  public DesktopPane()
  {
    this.addContainerListener(new ContainerAdapter()
    {
      @Override
      public void componentAdded(ContainerEvent e)
      {
        if(e.getChild() instanceof JInternalFrame)
        {
          JInternalFrame frame = (JInternalFrame)e.getChild();
          // Removed first, so a frame added again (for example when it is restored from an icon)
          // holds the handler once, not twice.
          frame.removeInternalFrameListener(DesktopPane.this.frameHandler);
          frame.addInternalFrameListener(DesktopPane.this.frameHandler);
        }
      }
    });
  }

  /**
   * The desktop pane the component lies on, or null.
   */
  public static DesktopPane getDesktopPane(Component component)
  {
    // Null for a null component or for one that does not lie on a DesktopPane.
    return(component == null ? null : (DesktopPane)SwingUtilities.getAncestorOfClass(DesktopPane.class,component));
  }

  /**
   * Adds the frame, marked with its type.
   */
  public void addFrame(JInternalFrame frame, FrameType frameType)
  {
    // The type is set before adding, so getFrames finds the frame as soon as it is on the desktop.
    frame.putClientProperty(FRAME_TYPE_KEY,frameType);
    this.add(frame);
  }

  /**
   * The open frames of one of these types.
   */
  public JInternalFrame[] getFrames(FrameType... frameTypes)
  {
    // No types give an empty result; a frame without a type matches only if null is among the
    // types.
    List<FrameType> types = Arrays.asList(frameTypes);

    // Iconified frames are included; closed ones are left out.
    return(Arrays.stream(this.getAllFrames())
      .filter(frame -> !frame.isClosed())
      .filter(frame -> types.contains(frame.getClientProperty(FRAME_TYPE_KEY)))
      .toArray(JInternalFrame[]::new));
  }

  public void addInternalFrameListener(JInternalFrameListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeInternalFrameListener(JInternalFrameListener listener)
  {
    this.listeners.remove(listener);
  }
}
