/*
 * Lets a JTree's selection be dragged as live node objects inside the same JVM. createTransferable
 * reads the selection paths, keeps the last component of each path, and wraps either one node or a
 * list of nodes in a TreeTransferable, whose flavor is fixed by what it holds. A receiver asks for
 * one of the two public flavors and gets the node objects themselves.
 */
package de.daldavik.core.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Drags the selected nodes of a tree within the program: one node as
 * {@link TreeTransferable#treeNodeDataFlavor}, several as a collection of nodes with
 * {@link TreeTransferable#treeNodesDataFlavor}.
 */
public class TreeTransferHandler extends TransferHandler
{
  private static final long serialVersionUID = 1L;

  @Override
  public int getSourceActions(JComponent component)
  {
    return(COPY_OR_MOVE);
  }

  @Override
  protected Transferable createTransferable(JComponent component)
  {
    if(!(component instanceof JTree))
    {
      return(null);
    }

    TreePath[] paths = ((JTree)component).getSelectionPaths();

    // With no selection there is nothing to export.
    if(paths == null || paths.length == 0)
    {
      return(null);
    }

    if(paths.length == 1)
    {
      return(new TreeTransferable(paths[0].getLastPathComponent()));
    }

    // With two or more paths the nodes go into a list in selection-path order; for example, three
    // selected rows give a list of three nodes offered under treeNodesDataFlavor.
    Collection<Object> nodes = new ArrayList<>(paths.length);
    Arrays.stream(paths).map(TreePath::getLastPathComponent).forEach(nodes::add);
    return(new TreeTransferable(nodes));
  }

  /**
   * One tree node or a collection of tree nodes, passed on within the program.
   */
  public static class TreeTransferable implements Transferable
  {
    public static final DataFlavor treeNodeDataFlavor = createFlavor(Object.class);

    public static final DataFlavor treeNodesDataFlavor = createFlavor(Collection.class);

    private final Object data;

    private final DataFlavor flavor;

    public TreeTransferable(Object node)
    {
      this.data = node;
      // The flavor follows the runtime type, so a single node that is itself a Collection is also
      // offered as treeNodesDataFlavor.
      this.flavor = node instanceof Collection ? treeNodesDataFlavor : treeNodeDataFlavor;
    }

    private static DataFlavor createFlavor(Class<?> type)
    {
      try
      {
        // The JVM-local MIME type hands over the object reference itself; the class parameter
        // keeps the two flavors unequal.
        return(new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + type.getName()));
      }
      catch(ClassNotFoundException e)
      {
        // Object and Collection are core classes, so this only satisfies the checked exception.
        throw new IllegalStateException(e);
      }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
      return(new DataFlavor[] {this.flavor});
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      return(this.flavor.equals(flavor));
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
      if(!this.isDataFlavorSupported(flavor))
      {
        throw new UnsupportedFlavorException(flavor);
      }

      return(this.data);
    }
  }
}
