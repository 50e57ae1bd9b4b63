/*
 * Places the first three children side by side over the full inner height and sizes the container
 * from them. minimumLayoutSize uses the children's minimum sizes and preferredLayoutSize their
 * preferred sizes, while layoutContainer always uses the middle child's preferred width. Absent or
 * invisible children count as 0 by 0 when sizing.
 */
package de.daldavik.core.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Three components side by side over the full height: the middle one at its preferred width, the
 * outer two sharing the rest of the width equally. Further components are not shown.
 */
public class ThreeColumnLayout implements LayoutManager
{
  private static final int GAP = 5;

  @Override
  public void addLayoutComponent(String name, Component comp)
  {
  }

  @Override
  public void removeLayoutComponent(Component comp)
  {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent)
  {
    return(this.layoutSize(parent,true));
  }

  @Override
  public Dimension minimumLayoutSize(Container parent)
  {
    return(this.layoutSize(parent,false));
  }

  private Dimension layoutSize(Container parent, boolean preferred)
  {
    synchronized(parent.getTreeLock())
    {
      Dimension[] sizes = new Dimension[3];

      for(int i = 0; i < 3; i++)
      {
        Component component = i < parent.getComponentCount() ? parent.getComponent(i) : null;
        sizes[i] = component == null || !component.isVisible()
          ? new Dimension(0,0)
          : preferred ? component.getPreferredSize() : component.getMinimumSize();
      }

      Insets insets = parent.getInsets();
      // Both outer columns get the width of the wider one, so each still fits when the rest is
      // split equally.
      int outer = Math.max(sizes[0].width,sizes[2].width);
      int height = Math.max(sizes[0].height,Math.max(sizes[1].height,sizes[2].height));
      return(new Dimension(insets.left + insets.right + 2 * outer + sizes[1].width + 2 * GAP,insets.top + insets.bottom + height));
    }
  }

  @Override
  public void layoutContainer(Container parent)
  {
    synchronized(parent.getTreeLock())
    {
      Insets insets = parent.getInsets();
      int width = parent.getWidth() - insets.left - insets.right;
      int height = parent.getHeight() - insets.top - insets.bottom;
      Component middle = parent.getComponentCount() > 1 ? parent.getComponent(1) : null;
      int middleWidth = middle == null || !middle.isVisible() ? 0 : middle.getPreferredSize().width;
      // For example, an inner width of 300 and a middle of 100 give outer = (300-100-10)/2 = 95,
      // so the columns start at 0, 100 and 205. With a width of 301 the third column starts at
      // 206, and its left gap takes the odd pixel.
      int outer = Math.max(0,(width - middleWidth - 2 * GAP) / 2);
      int[] x = {insets.left,insets.left + outer + GAP,insets.left + width - outer};
      int[] w = {outer,middleWidth,outer};

      for(int i = 0; i < parent.getComponentCount(); i++)
      {
        Component component = parent.getComponent(i);

        if(i < 3)
        {
          component.setBounds(x[i],insets.top,w[i],height);
        }
        else
        {
          // Children past the third get empty bounds, so they take no room.
          component.setBounds(0,0,0,0);
        }
      }
    }
  }
}
