/*
 * Text-like layout driven by per-component constraint words. addLayoutComponent stores each
 * component's words, lines splits the visible components into Line objects at br and p, and
 * tabStops computes shared tab positions over all lines. Both size and layoutContainer work from
 * these two results, recomputed from preferred sizes on every call; only the word sets are kept,
 * and removeLayoutComponent drops them. Margins are the container insets plus extraInsets plus one
 * gap on each side. FlowLayout supplies only the gaps, since its sizing and placement are
 * overridden.
 */
package de.daldavik.core.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lays out components from left to right like text, steered by the constraint words given when a
 * component is added:
 * <ul>
 * <li>"br" starts a new line, "p" a new paragraph (a new line after an empty one);</li>
 * <li>"tab" moves the component to the next tab stop; the tab stops line up over all lines;</li>
 * <li>"hfill" stretches the component over the free width of its line, "vfill" its line over the
 * free height of the container;</li>
 * <li>"vtop", "vcenter" align the component in the height of its line (default: bottom);</li>
 * <li>"left", "center", "right" align the line.</li>
 * </ul>
 */
public class RiverLayout extends FlowLayout implements LayoutManager2
{
  private static final long serialVersionUID = 1L;

  /**
   * Lower-case words per component; a component added without a String constraint gets an empty
   * set.
   */
  private final Map<Component,Set<String>> constraints = new HashMap<>();

  private Insets extraInsets = new Insets(0,0,0,0);

  public RiverLayout()
  {
    this(5,5);
  }

  public RiverLayout(int hgap, int vgap)
  {
    super(FlowLayout.LEFT,hgap,vgap);
  }

  public void setExtraInsets(Insets extraInsets)
  {
    this.extraInsets = extraInsets;
  }

  @Override
  public void addLayoutComponent(String name, Component comp)
  {
    Set<String> words = new HashSet<>();

    if(name != null)
    {
      // Trimmed, lower-cased and split on whitespace, so " BR  hfill" gives br and hfill.
      for(String word : name.trim().toLowerCase().split("\\s+"))
      {
        words.add(word);
      }
    }

    this.constraints.put(comp,words);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints)
  {
    // A constraint that is not a String is treated as none.
    this.addLayoutComponent(constraints instanceof String ? (String)constraints : null,comp);
  }

  @Override
  public void removeLayoutComponent(Component comp)
  {
    this.constraints.remove(comp);
  }

  private boolean has(Component comp, String word)
  {
    Set<String> words = this.constraints.get(comp);
    return(words != null && words.contains(word));
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Zeilen und Tabulatoren
   *-----------------------------------------------------------------------------------------------------------------*/

  private static final class Line
  {
    final List<Component> components = new ArrayList<>();

    int height;

    /**
     * Set for lines begun by p: layout leaves an empty band above the line, of the line's own
     * height plus a gap.
     */
    boolean paragraph;
  }

  private List<Line> lines(Container target)
  {
    List<Line> lines = new ArrayList<>();
    Line line = new Line();
    lines.add(line);

    for(Component comp : target.getComponents())
    {
      // Invisible components are skipped, so they neither take room nor set a line's height.
      if(!comp.isVisible())
      {
        continue;
      }

      boolean br = this.has(comp,"br");
      boolean p = this.has(comp,"p");

      // A br or p on the very first visible component starts no extra line and sets no paragraph,
      // so the layout never begins with an empty line; elsewhere each br or p opens a new line.
      if((br || p) && !(line.components.isEmpty() && lines.size() == 1))
      {
        line = new Line();
        line.paragraph = p;
        lines.add(line);
      }

      line.components.add(comp);
      line.height = Math.max(line.height,comp.getPreferredSize().height);
    }

    return(lines);
  }

  /**
   * The x of each tab stop, relative to the left edge: the widest run of components in front of
   * that stop over all lines.
   */
  private List<Integer> tabStops(List<Line> lines)
  {
    List<Integer> stops = new ArrayList<>();
    boolean changed;

    // Repeats until no stop moves, because pushing an earlier stop right shifts every later
    // component and can widen a later stop. For example, if line A reaches stop 0 at 50 and line B
    // at 80, stop 0 becomes 80, and A's run to stop 1 is then measured from 80.
    do
    {
    changed = false;

    for(Line line : lines)
    {
      int x = 0;
      int tab = 0;

      for(Component comp : line.components)
      {
        if(this.has(comp,"tab"))
        {
          // A stop is the furthest x at which any line reaches it, so a component is never moved
          // left to meet it.
          int stop = tab < stops.size() ? Math.max(stops.get(tab),x) : x;

          if(tab < stops.size())
          {
            changed |= stop != stops.get(tab);
            stops.set(tab,stop);
          }
          else
          {
            stops.add(stop);
            changed = true;
          }

          x = stop;
          tab++;
        }

        x += comp.getPreferredSize().width + this.getHgap();
      }
    }
    }
    while(changed);

    return(stops);
  }

  private int lineWidth(Line line, List<Integer> stops)
  {
    int x = 0;
    int tab = 0;

    for(Component comp : line.components)
    {
      if(this.has(comp,"tab") && tab < stops.size())
      {
        x = Math.max(x,stops.get(tab++));
      }

      x += comp.getPreferredSize().width + this.getHgap();
    }

    // The gap after the last component is not part of the width, and an empty line has width 0.
    return(Math.max(0,x - this.getHgap()));
  }

  private Insets insets(Container target)
  {
    Insets i = target.getInsets();
    // One hgap or vgap is added as an outer margin on each side, besides the insets.
    return(new Insets(i.top + this.extraInsets.top + this.getVgap(),i.left + this.extraInsets.left + this.getHgap(),
                      i.bottom + this.extraInsets.bottom + this.getVgap(),i.right + this.extraInsets.right + this.getHgap()));
  }

  private Dimension size(Container target)
  {
    synchronized(target.getTreeLock())
    {
      List<Line> lines = this.lines(target);
      List<Integer> stops = this.tabStops(lines);
      int width = 0;
      int height = 0;

      for(Line line : lines)
      {
        width = Math.max(width,this.lineWidth(line,stops));
        // A paragraph line counts twice its height plus a gap, to make room for the empty band
        // above it.
        height += line.height + (line.paragraph ? line.height + this.getVgap() : 0);
      }

      // Gaps go only between lines; for example, three lines get two gaps.
      height += Math.max(0,lines.size() - 1) * this.getVgap();

      Insets insets = this.insets(target);
      return(new Dimension(width + insets.left + insets.right,height + insets.top + insets.bottom));
    }
  }

  @Override
  public Dimension preferredLayoutSize(Container target)
  {
    return(this.size(target));
  }

  @Override
  public Dimension minimumLayoutSize(Container target)
  {
    return(this.size(target));
  }

  @Override
  public Dimension maximumLayoutSize(Container target)
  {
    return(new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE));
  }

  @Override
  public float getLayoutAlignmentX(Container target)
  {
    return(0.5f);
  }

  @Override
  public float getLayoutAlignmentY(Container target)
  {
    return(0.5f);
  }

  @Override
  public void invalidateLayout(Container target)
  {
  }

  @Override
  public void layoutContainer(Container target)
  {
    synchronized(target.getTreeLock())
    {
      List<Line> lines = this.lines(target);
      List<Integer> stops = this.tabStops(lines);
      Insets insets = this.insets(target);
      int width = target.getWidth() - insets.left - insets.right;

      int used = 0;
      int vfillLines = 0;

      for(Line line : lines)
      {
        used += line.height + (line.paragraph ? line.height + this.getVgap() : 0);

        if(line.components.stream().anyMatch(c -> this.has(c,"vfill")))
        {
          vfillLines++;
        }
      }

      used += Math.max(0,lines.size() - 1) * this.getVgap();
      // The free height is split evenly over the lines that hold a vfill component; for example,
      // 80 free pixels and two such lines give 40 each. The remainder of the division stays
      // unused.
      int extraHeight = vfillLines > 0 ? Math.max(0,target.getHeight() - insets.top - insets.bottom - used) / vfillLines : 0;

      int y = insets.top;

      for(Line line : lines)
      {
        if(line.paragraph)
        {
          y += line.height + this.getVgap();
        }

        boolean vfill = line.components.stream().anyMatch(c -> this.has(c,"vfill"));
        int height = line.height + (vfill ? extraHeight : 0);
        this.layoutLine(line,stops,insets.left,y,width,height);
        y += height + this.getVgap();
      }
    }
  }

  private void layoutLine(Line line, List<Integer> stops, int left, int y, int width, int height)
  {
    // Free width of this line; for example, a width of 400 and a line width of 250 give 150, which
    // is 75 each over two hfill components.
    int free = Math.max(0,width - this.lineWidth(line,stops));
    long hfills = line.components.stream().filter(c -> this.has(c,"hfill")).count();
    int extra = hfills > 0 ? (int)(free / hfills) : 0;

    int shift = 0;

    // Line alignment comes only from the first component's words, and it applies only when no
    // component fills horizontally; for example, center with 150 free pixels shifts the line by
    // 75.
    if(hfills == 0 && !line.components.isEmpty())
    {
      Component first = line.components.get(0);

      if(this.has(first,"center"))
      {
        shift = free / 2;
      }
      else if(this.has(first,"right"))
      {
        shift = free;
      }
    }

    int x = 0;
    int tab = 0;
    int grown = 0;

    for(Component comp : line.components)
    {
      if(this.has(comp,"tab") && tab < stops.size())
      {
        // grown shifts later tab stops by the width that earlier hfill components gained, so
        // tabbed components keep their distance.
        x = Math.max(x,stops.get(tab++) + grown);
      }

      Dimension d = comp.getPreferredSize();
      int w = d.width;

      if(this.has(comp,"hfill"))
      {
        w += extra;
        grown += extra;
      }

      // Without vfill a component is at most as high as its line, and by default it sits at the
      // bottom of the line.
      int h = this.has(comp,"vfill") ? height : Math.min(d.height,height);
      int cy = y + height - h;

      if(this.has(comp,"vtop"))
      {
        cy = y;
      }
      else if(this.has(comp,"vcenter"))
      {
        cy = y + (height - h) / 2;
      }

      comp.setBounds(left + shift + x,cy,w,h);
      x += w + this.getHgap();
    }
  }
}
