package de.daldavik.core.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the components one below the other at their preferred height, from the top. With hfill
 * they are stretched over the width of the container, else they keep their preferred width on the
 * left. The component at the fill index ({@link #setVFillIndex}), or with vfill the last one, gets
 * the height that is left over; it is never made lower than its minimum height, and it asks for at
 * least the height it has, so packing a window after enlarging it keeps the larger size.
 */
public class VerticalFlowLayout implements LayoutManager
{
  private final int hgap;

  private final int vgap;

  private final boolean hfill;

  private final boolean vfill;

  /**
   * An index of 0 or more overrides vfill.
   */
  private int vFillIndex = -1;

  public VerticalFlowLayout()
  {
    this(5,5,false,false);
  }

  public VerticalFlowLayout(boolean hfill, boolean vfill)
  {
    this(5,5,hfill,vfill);
  }

  public VerticalFlowLayout(int hgap, int vgap)
  {
    this(hgap,vgap,false,false);
  }

  private VerticalFlowLayout(int hgap, int vgap, boolean hfill, boolean vfill)
  {
    this.hgap = hgap;
    this.vgap = vgap;
    this.hfill = hfill;
    this.vfill = vfill;
  }

  /**
   * Index of the component that takes the height left over, or -1 for none.
   */
  public int getVFillIndex()
  {
    return(this.vFillIndex);
  }

  public void setVFillIndex(int vFillIndex)
  {
    this.vFillIndex = vFillIndex;
  }

  private int fillIndex(Container parent)
  {
    if(this.vFillIndex >= 0)
    {
      return(this.vFillIndex);
    }

    // With vfill, the last component fills even when it is invisible. An empty container gives -1.
    return(this.vfill ? parent.getComponentCount() - 1 : -1);
  }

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
      int fill = this.fillIndex(parent);
      int width = 0;
      int height = 0;
      int visible = 0;

      for(int i = 0; i < parent.getComponentCount(); i++)
      {
        Component component = parent.getComponent(i);

        if(component.isVisible())
        {
          Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();

          // Only the preferred size grows to the current height, so pack keeps an enlarged window.
          if(preferred && i == fill)
          {
            size.height = Math.max(size.height,component.getHeight());
          }

          width = Math.max(width,size.width);
          height += size.height;
          visible++;
        }
      }

      Insets insets = parent.getInsets();
      // hgap goes on both sides, and vgap above every component plus once below the last.
      return(new Dimension(insets.left + insets.right + width + 2 * this.hgap,
        insets.top + insets.bottom + height + (visible + 1) * this.vgap));
    }
  }

  @Override
  public void layoutContainer(Container parent)
  {
    synchronized(parent.getTreeLock())
    {
      Insets insets = parent.getInsets();
      int fill = this.fillIndex(parent);
      int width = parent.getWidth() - insets.left - insets.right - 2 * this.hgap;
      int used = this.vgap;

      for(int i = 0; i < parent.getComponentCount(); i++)
      {
        Component component = parent.getComponent(i);

        if(component.isVisible())
        {
          // The fill component counts at its minimum height, so the extra height goes on top of
          // that minimum. For example, 300 inner height with 200 used gives minimum + 100.
          used += (i == fill ? component.getMinimumSize().height : component.getPreferredSize().height) + this.vgap;
        }
      }

      // Never negative; if the container is too low, components run past its bottom.
      int extra = Math.max(0,parent.getHeight() - insets.top - insets.bottom - used);
      int y = insets.top + this.vgap;

      for(int i = 0; i < parent.getComponentCount(); i++)
      {
        Component component = parent.getComponent(i);

        if(component.isVisible())
        {
          Dimension size = component.getPreferredSize();
          int height = i == fill ? component.getMinimumSize().height + extra : size.height;
          // A component is never wider than the container; without hfill it keeps its preferred
          // width.
          int w = this.hfill ? width : Math.min(size.width,width);
          // The width is kept at 0 or more when the container is narrower than the two gaps.
          component.setBounds(insets.left + this.hgap,y,Math.max(0,w),height);
          y += height + this.vgap;
        }
      }
    }
  }
}
