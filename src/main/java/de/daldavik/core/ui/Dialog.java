package de.daldavik.core.ui;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Dialog that keeps its bounds: they are stored in {@link #appData} under the dialog's name when
 * it is hidden and restored when it is shown again. Without stored bounds the dialog is packed,
 * given at least its default height and centred over its owner.
 */
public class Dialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  private static final String KEY_BOUNDS = "Dialog.Bounds";

  /**
   * Settings of the dialog; the subclasses keep their own values here as well.
   */
  protected AppData appData;

  private final int defaultHeight;

  /**
   * Set after the first restore, so later shows without stored bounds keep the current size and
   * place.
   */
  private boolean placed;

  public Dialog(Window owner, String name, int defaultHeight)
  {
    this(owner,null,name,defaultHeight);
  }

  public Dialog(Window owner, String title, String name)
  {
    this(owner,title,name,0);
  }

  public Dialog(Window owner, String title, String name, int defaultHeight)
  {
    super(owner,title);
    this.setName(name);
    this.defaultHeight = defaultHeight;
    // Settings are keyed by the dialog's name, so dialogs with the same name share their stored
    // bounds.
    this.appData = new DefaultAppData(name);
    this.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentHidden(ComponentEvent e)
      {
        // Bounds are stored only on hiding; moves while visible are saved once the dialog is
        // hidden.
        Dialog.this.storeBounds();
      }
    });
  }

  /**
   * The window of the component, or the component itself if it is a window.
   */
  public static Window getWindow(Component component)
  {
    if(component == null || component instanceof Window)
    {
      // A null component gives null.
      return((Window)component);
    }

    return(SwingUtilities.getWindowAncestor(component));
  }

  /**
   * Shows the dialog modally and returns when it is hidden again.
   *
   * @return {@link JOptionPane#CLOSED_OPTION}; subclasses with own buttons return the choice
   */
  public int doModal()
  {
    // Modal is set before showing, so setVisible(true) blocks until the dialog is hidden.
    this.setModal(true);
    this.setVisible(true);
    return(JOptionPane.CLOSED_OPTION);
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Restore only when going from hidden to visible; setVisible(true) on a shown dialog leaves
    // its bounds alone.
    if(visible && !this.isVisible())
    {
      this.restoreBounds();
    }

    super.setVisible(visible);
  }

  private void restoreBounds()
  {
    Rectangle bounds = this.appData == null ? null : this.appData.getRectangle(KEY_BOUNDS,null);

    // Stored sizes of zero or less are ignored, as if nothing were stored.
    if(bounds != null && bounds.width > 0 && bounds.height > 0)
    {
      this.setBounds(bounds);
    }
    else if(!this.placed)
    {
      this.pack();
      Dimension size = this.getSize();

      // Only raises the height: with defaultHeight 400 a packed 300 becomes 400 and a packed 500
      // stays; 0 never changes it.
      if(size.height < this.defaultHeight)
      {
        this.setSize(size.width,this.defaultHeight);
      }

      this.setLocationRelativeTo(this.getOwner());
    }

    this.placed = true;
  }

  private void storeBounds()
  {
    // Nothing is stored before the first restore, so a hide before any show does not store bounds
    // that were never placed.
    if(this.appData != null && this.placed)
    {
      this.appData.setRectangle(KEY_BOUNDS,this.getBounds());
    }
  }
}
