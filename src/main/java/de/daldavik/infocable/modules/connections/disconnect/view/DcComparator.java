/*
 * Orders disconnect tree nodes. When both nodes are PORTLAGE, the first node's location decides
 * the order. Other DcNode pairs compare by label text, and any pair with a non-DcNode compares as
 * equal.
 */
package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;

import java.util.Comparator;

import javax.swing.tree.DefaultMutableTreeNode;

public class DcComparator implements Comparator<DefaultMutableTreeNode>
{
  public int compare(DefaultMutableTreeNode t1, DefaultMutableTreeNode t2)
  {
    int rc = 0;
    if (t1 instanceof DcNode && t2 instanceof DcNode)
    {
      DcNode n1 = (DcNode) t1;
      DcNode n2 = (DcNode) t2;
      if (DcNode.DcNodeType.PORTLAGE.equals(n1.getType()) && DcNode.DcNodeType.PORTLAGE.equals(n2.getType()))
      {
        // Only n1 is inspected: FRONT gives -1 and any other location gives 1, whatever n2 holds.
        rc = Location.FRONT.equals(n1.getLocation()) ? -1 : 1;
      }
      else
      {
        rc = n1.getLabel().compareTo(n2.getLabel());
      }
    }
    return rc;
  }
}
