package de.daldavik.core.ui.dialog;

import de.daldavik.core.app.AppData;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;

/**
 * Dialog that remembers its size and place: it stores its bounds in its {@link AppData} whenever
 * it is moved or resized, and takes them up again when it is shown. The first time it
 * gets its default size (or its packed size) and is centred over its owner.
 */
public abstract class FrameSizeDialog extends JDialog
{
  private static final long serialVersionUID = 1L;

  private static final String KEY_BOUNDS = "FrameSizeDialog.Bounds";

  /**
   * Null means the packed size is used the first time.
   */
  private Dimension defaultSize;

  private AppData appData;

  private boolean placed;

  public FrameSizeDialog(Frame owner)
  {
    super(owner);
  }

  public FrameSizeDialog(Window owner, Dimension defaultSize)
  {
    super(owner);
    this.defaultSize = defaultSize;
  }

  /**
   * Creates the settings of this dialog; called once, when they are first needed.
   */
  protected abstract AppData initAppData();

  public AppData getAppData()
  {
    if(this.appData == null)
    {
      // Made lazily, since initAppData is a subclass method and must not run before the subclass
      // is constructed.
      this.appData = this.initAppData();
    }

    return(this.appData);
  }

  @Override
  protected void dialogInit()
  {
    // dialogInit runs within the JDialog constructor, so the listener is in place before any
    // subclass constructor runs.
    super.dialogInit();
    this.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentMoved(ComponentEvent e)
      {
        FrameSizeDialog.this.storeBounds();
      }

      @Override
      public void componentResized(ComponentEvent e)
      {
        FrameSizeDialog.this.storeBounds();
      }
    });
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Placed only on the first show; later shows keep the bounds the dialog had.
    if(visible && !this.placed)
    {
      this.restoreBounds();
    }

    super.setVisible(visible);
  }

  private void restoreBounds()
  {
    Rectangle bounds = this.getAppData().getRectangle(KEY_BOUNDS,null);

    // Stored sizes of zero or less are ignored, as if nothing were stored.
    if(bounds != null && bounds.width > 0 && bounds.height > 0)
    {
      this.setBounds(bounds);
    }
    else
    {
      if(this.defaultSize != null)
      {
        this.setSize(this.defaultSize);
      }
      else
      {
        this.pack();
      }

      this.setLocationRelativeTo(this.getOwner());
    }

    this.placed = true;
  }

  private void storeBounds()
  {
    // Only once placed and while showing, so events from before the first show do not overwrite
    // the stored bounds.
    if(this.placed && this.isShowing())
    {
      this.getAppData().setRectangle(KEY_BOUNDS,this.getBounds());
    }
  }
}
