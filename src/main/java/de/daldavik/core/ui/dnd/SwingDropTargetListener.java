/*
 * Bridges AWT drag-and-drop events to two abstract hooks. While a drag enters, moves or changes
 * its action, check fetches the data of the first supported flavor and accepts or rejects the drag
 * by canDrop. On drop the data is fetched again, and if canDrop agrees it is passed to
 * handleDragAndDrop. The flavor list is copied once at construction, and its order decides which
 * flavor wins when the transferable offers several.
 */
package de.daldavik.core.ui.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Drop target for data of the given flavors: a drag is accepted where {@link #canDrop} allows it,
 * and a drop hands the data to {@link #handleDragAndDrop}.
 */
public abstract class SwingDropTargetListener implements DropTargetListener
{
  private final List<DataFlavor> dataFlavors;

  public SwingDropTargetListener(Collection<DataFlavor> dataFlavors)
  {
    // Copied, so later changes to the caller's collection do not change which flavors are tried.
    this.dataFlavors = new ArrayList<>(dataFlavors);
  }

  /**
   * Whether the data may be dropped on the component at this location.
   */
  public abstract boolean canDrop(Object object, int dropAction, Component component, Point location);

  /**
   * Takes the dropped data.
   */
  public abstract void handleDragAndDrop(Object object, int dropAction, Component component, Point location);

  @Override
  public void dragEnter(DropTargetDragEvent e)
  {
    this.check(e);
  }

  @Override
  public void dragOver(DropTargetDragEvent e)
  {
    this.check(e);
  }

  @Override
  public void dropActionChanged(DropTargetDragEvent e)
  {
    this.check(e);
  }

  @Override
  public void dragExit(DropTargetEvent e)
  {
  }

  @Override
  public void drop(DropTargetDropEvent e)
  {
    Component component = e.getDropTargetContext().getComponent();
    // A drop must be accepted before its transfer data can be read; a drop with no action is
    // accepted as a copy.
    e.acceptDrop(e.getDropAction() == DnDConstants.ACTION_NONE ? DnDConstants.ACTION_COPY : e.getDropAction());
    Object data = this.getData(e.getTransferable());

    // Missing data or a refusal by canDrop ends the drop as failed, after it was already accepted.
    if(data == null || !this.canDrop(data,e.getDropAction(),component,e.getLocation()))
    {
      e.dropComplete(false);
      return;
    }

    try
    {
      this.handleDragAndDrop(data,e.getDropAction(),component,e.getLocation());
    }
    finally
    {
      // Reported as successful even when handleDragAndDrop throws, so the drag source is told in
      // every case that the drop finished.
      e.dropComplete(true);
    }
  }

  private void check(DropTargetDragEvent e)
  {
    Object data = this.getData(e.getTransferable());

    if(data != null && this.canDrop(data,e.getDropAction(),e.getDropTargetContext().getComponent(),e.getLocation()))
    {
      e.acceptDrag(e.getDropAction());
    }
    else
    {
      e.rejectDrag();
    }
  }

  /**
   * The data of the first supported flavor, or null.
   */
  private Object getData(Transferable transferable)
  {
    for(DataFlavor flavor : this.dataFlavors)
    {
      if(transferable.isDataFlavorSupported(flavor))
      {
        try
        {
          return(transferable.getTransferData(flavor));
        }
        catch(UnsupportedFlavorException | IOException e)
        {
          // A read failure counts as no data, and later flavors are not tried, so the drag is
          // rejected or the drop fails instead of the exception reaching the event code.
          return(null);
        }
      }
    }

    return(null);
  }
}
