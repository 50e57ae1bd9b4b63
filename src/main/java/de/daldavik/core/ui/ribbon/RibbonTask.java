package de.daldavik.core.ui.ribbon;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * One task of the ribbon: its bands side by side, in the order they were created, in further rows
 * where the width ends. The name of the task is its title.
 */
public class RibbonTask extends JPanel
{
  private static final long serialVersionUID = 1L;

  public RibbonTask(String title)
  {
    this.setName(title);
    this.setLayout(new WrapLayout());
  }

  /**
   * The band with this title; if there is none, a new one is added at the end when create is
   * true, else null is returned.
   */
  public RibbonBand getBand(String title, boolean create)
  {
    for(Component component : this.getComponents())
    {
      // Bands are found by name, which RibbonBand sets to its title. A null title throws once a
      // band is compared.
      if(component instanceof RibbonBand && title.equals(component.getName()))
      {
        return((RibbonBand)component);
      }
    }

    if(!create)
    {
      return(null);
    }

    RibbonBand band = new RibbonBand(title);
    this.add(band);
    // Revalidating ensures a band added to a showing task gets laid out.
    this.revalidate();
    return(band);
  }

  /**
   * Lays its components out in rows from the left and starts a new row where the width of the
   * surrounding container ends, so that every component stays in sight.
   */
  static final class WrapLayout extends FlowLayout
  {
    private static final long serialVersionUID = 1L;

    WrapLayout()
    {
      // Components are left aligned, with a gap of 2 pixels both across and down.
      super(FlowLayout.LEFT,2,2);
    }

    @Override
    public Dimension preferredLayoutSize(Container target)
    {
      return(this.size(target,true));
    }

    @Override
    public Dimension minimumLayoutSize(Container target)
    {
      return(this.size(target,false));
    }

    private Dimension size(Container target, boolean preferred)
    {
      // Sizes are read under the tree lock, as FlowLayout does, because components may change
      // meanwhile.
      synchronized(target.getTreeLock())
      {
        Container outer = target;

        // A target that has not been laid out has width 0, so the nearest ancestor with a width
        // sets the limit. With no such ancestor, everything fits in one row.
        while(outer.getWidth() == 0 && outer.getParent() != null)
        {
          outer = outer.getParent();
        }

        Insets insets = target.getInsets();
        // For example, with an outer width of 800, insets of 5 on each side and a gap of 2, rows
        // may be 800 - 10 - 4 = 786 wide.
        int maxWidth = outer.getWidth() > 0 ? outer.getWidth() - insets.left - insets.right - 2 * this.getHgap() : Integer.MAX_VALUE;
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;

        for(Component component : target.getComponents())
        {
          if(component.isVisible())
          {
            Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();

            // A component wider than the limit still gets a row of its own.
            if(rowWidth > 0 && rowWidth + this.getHgap() + d.width > maxWidth)
            {
              width = Math.max(width,rowWidth);
              height += rowHeight + this.getVgap();
              rowWidth = 0;
              rowHeight = 0;
            }

            rowWidth += (rowWidth > 0 ? this.getHgap() : 0) + d.width;
            rowHeight = Math.max(rowHeight,d.height);
          }
        }

        width = Math.max(width,rowWidth);
        height += rowHeight;
        // As in FlowLayout, a gap is added on every side of the content.
        return(new Dimension(width + insets.left + insets.right + 2 * this.getHgap(),height + insets.top + insets.bottom + 2 * this.getVgap()));
      }
    }
  }
}
