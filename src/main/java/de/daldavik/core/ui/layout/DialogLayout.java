package de.daldavik.core.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the components of a form row by row, in the order they were added, a given number of
 * columns per row. The first column holds the labels at their preferred width; its width (the
 * divider) is the widest label, or a fixed divider set with {@link #equalizeDivider}, so the fields
 * of several forms line up. The other columns share the remaining width, and their components are
 * stretched over it. Each row is as high as its highest component; the components are centred in
 * it.
 */
public class DialogLayout implements LayoutManager
{
  private final int hgap;

  private final int vgap;

  private final int columns;

  private int divider;

  /**
   * @param divider fixed width of the label column, or 0 for the width of the widest label
   */
  public DialogLayout(int hgap, int vgap, int columns, int divider)
  {
    this.hgap = hgap;
    this.vgap = vgap;
    // At least one column, so every row loop moves forward.
    this.columns = Math.max(1,columns);
    this.divider = divider;
  }

  /**
   * Labels and fields in pairs, 5 pixels apart.
   */
  public static LayoutManager standard()
  {
    return(new DialogLayout(5,5,2,0));
  }

  /**
   * Gives all containers with a {@link DialogLayout} the same label column: the widest of their
   * label columns.
   */
  public static void equalizeDivider(Container... containers)
  {
    int width = 0;

    for(Container container : containers)
    {
      if(container.getLayout() instanceof DialogLayout)
      {
        // This uses the widest actual label, not the current divider, so calling this again
        // measures the labels afresh and the divider can shrink.
        width = Math.max(width,((DialogLayout)container.getLayout()).labelWidth(container));
      }
    }

    for(Container container : containers)
    {
      // A width of 0, when there are no labels, makes every layout fall back to its own widest
      // label.
      if(container.getLayout() instanceof DialogLayout)
      {
        ((DialogLayout)container.getLayout()).divider = width;
        // The next validate lays the container out with the new divider.
        container.invalidate();
      }
    }
  }

  /**
   * The containers with a {@link DialogLayout} among these containers and all components within
   * them.
   */
  public static Container[] getDialogLayoutContainer(Container... containers)
  {
    List<Container> found = new ArrayList<>();
    // Breadth-first walk over a list that grows while it is read. The given containers themselves
    // are included. List.of rejects null elements.
    List<Container> queue = new ArrayList<>(List.of(containers));

    for(int i = 0; i < queue.size(); i++)
    {
      Container container = queue.get(i);

      if(container.getLayout() instanceof DialogLayout)
      {
        found.add(container);
      }

      for(Component component : container.getComponents())
      {
        if(component instanceof Container)
        {
          queue.add((Container)component);
        }
      }
    }

    return(found.toArray(new Container[found.size()]));
  }

  /**
   * Width of the label column: the divider, else the widest label.
   */
  private int labelColumnWidth(Container parent)
  {
    return(this.divider > 0 ? this.divider : this.labelWidth(parent));
  }

  private int labelWidth(Container parent)
  {
    int width = 0;

    // Components 0, columns, 2 * columns, ... start a row and are the labels.
    for(int i = 0; i < parent.getComponentCount(); i += this.columns)
    {
      width = Math.max(width,size(parent.getComponent(i)).width);
    }

    return(width);
  }

  private static Dimension size(Component component)
  {
    // Invisible components take no space but still fill their cell, so the components after them
    // keep their columns.
    return(component.isVisible() ? component.getPreferredSize() : new Dimension(0,0));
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
    synchronized(parent.getTreeLock())
    {
      int count = parent.getComponentCount();
      int fieldWidth = 0;
      int height = 0;
      int rows = 0;

      // The last row may be partly filled.
      for(int row = 0; row * this.columns < count; row++)
      {
        int rowHeight = 0;

        for(int column = 0; column < this.columns && row * this.columns + column < count; column++)
        {
          Dimension size = size(parent.getComponent(row * this.columns + column));
          rowHeight = Math.max(rowHeight,size.height);

          if(column > 0)
          {
            fieldWidth = Math.max(fieldWidth,size.width);
          }
        }

        height += rowHeight;
        rows++;
      }

      Insets insets = parent.getInsets();
      // Every field column is as wide as the widest field. For example, with 3 columns, an 80 wide
      // label column, hgap 5 and a widest field of 120, the width is 80 + 2 * 125 = 330.
      int width = this.labelColumnWidth(parent) + (this.columns - 1) * (this.hgap + fieldWidth);
      // Gaps go only between rows.
      return(new Dimension(insets.left + insets.right + width,insets.top + insets.bottom + height + Math.max(0,rows - 1) * this.vgap));
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container parent)
  {
    // The minimum is the preferred size.
    return(this.preferredLayoutSize(parent));
  }

  @Override
  public void layoutContainer(Container parent)
  {
    synchronized(parent.getTreeLock())
    {
      Insets insets = parent.getInsets();
      int count = parent.getComponentCount();
      int labelWidth = this.labelColumnWidth(parent);
      // The width left for the fields, after the label column and the gaps.
      int available = parent.getWidth() - insets.left - insets.right - labelWidth - (this.columns - 1) * this.hgap;
      // Split evenly; pixels left over by the division stay empty at the right. For example, 203
      // over 2 columns gives 101 each. With one column there are no fields.
      int fieldWidth = this.columns > 1 ? Math.max(0,available / (this.columns - 1)) : 0;
      int y = insets.top;

      for(int row = 0; row * this.columns < count; row++)
      {
        int rowHeight = 0;

        for(int column = 0; column < this.columns && row * this.columns + column < count; column++)
        {
          rowHeight = Math.max(rowHeight,size(parent.getComponent(row * this.columns + column)).height);
        }

        int x = insets.left;

        for(int column = 0; column < this.columns && row * this.columns + column < count; column++)
        {
          Component component = parent.getComponent(row * this.columns + column);
          Dimension size = size(component);
          // A label is never wider than its column, so with a fixed divider a longer label is cut.
          int width = column == 0 ? Math.min(size.width,labelWidth) : fieldWidth;
          component.setBounds(x,y + (rowHeight - size.height) / 2,width,size.height);
          // Advances by the column width, not the component width, so the fields line up from row
          // to row.
          x += (column == 0 ? labelWidth : fieldWidth) + this.hgap;
        }

        y += rowHeight + this.vgap;
      }
    }
  }
}
