/*
 * Lays out small panels of fixed-size labels, text fields and blocks with RiverLayout,
 * DialogLayout and VerticalFlowLayout, calling doLayout directly on a set size, and checks the
 * resulting positions and sizes in pixels.
 */
package de.daldavik.core.ui.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Rules the option forms and connection dialogs rest on: aligned label columns of the dialog
 * layout, the growing component of the vertical flow layout, the lines and tab stops of the river
 * layout.
 */
class FormLayoutsTest
{
  /**
   * A label whose preferred size is the given width by 20, so positions follow from plain sums.
   */
  private static JLabel label(int width)
  {
    JLabel label = new JLabel();
    label.setPreferredSize(new Dimension(width,20));
    return(label);
  }

  private static JPanel block(int height)
  {
    JPanel panel = new JPanel();
    panel.setPreferredSize(new Dimension(50,height));
    panel.setMinimumSize(new Dimension(10,10));
    return(panel);
  }

  @Nested
  class RiverLayoutRules
  {
    @Test
    void tabStopsLineUpAcrossLinesAndHfillTakesTheRestOfTheLine()
    {
      // With both gaps at zero, x positions are sums of label widths alone.
      JPanel form = new JPanel(new RiverLayout(0,0));
      form.add(label(40));
      form.add("tab hfill",label(30));
      form.add("br",label(90));
      form.add("tab",label(30));
      form.setSize(300,100);
      form.doLayout();

      // The tab stop follows the widest content before a tab on any line, 90 on the second line,
      // so both tabbed labels start at 90.
      assertEquals(90,form.getComponent(1).getX());
      assertEquals(90,form.getComponent(3).getX());
      // hfill stretches the label from 90 to the right edge at 300.
      assertEquals(300 - 90,form.getComponent(1).getWidth());
      assertTrue(form.getComponent(2).getY() >= form.getComponent(0).getY() + 20);
      // The preferred width is the widest line, 90 + 30, and the height is two lines of 20.
      assertEquals(new Dimension(120,40),form.getPreferredSize());
    }
  }

  @Nested
  class DialogLayoutRules
  {
    private JPanel form(int labelWidth)
    {
      JPanel form = new JPanel(DialogLayout.standard());
      form.add(label(labelWidth));
      form.add(new JTextField(5));
      form.add(label(10));
      form.add(new JTextField(5));
      form.setSize(300,100);
      return(form);
    }

    @Test
    void labelsAndFieldsPairUpAndFieldsFillTheRow()
    {
      JPanel form = this.form(60);
      form.doLayout();

      assertEquals(0,form.getComponent(0).getX());
      // The field column starts 5 past the 60-wide label, and the second field lines up at 65
      // although its label is only 10 wide.
      assertEquals(65,form.getComponent(1).getX());
      assertEquals(300 - 65,form.getComponent(1).getWidth());
      assertEquals(65,form.getComponent(3).getX());
      assertTrue(form.getComponent(2).getY() > form.getComponent(0).getY());
    }

    @Test
    void equalizedFormsShareTheWidestLabelColumn()
    {
      JPanel narrow = this.form(40);
      JPanel wide = this.form(90);
      JPanel outer = new JPanel();
      outer.add(narrow);
      outer.add(wide);

      // Finds the containers laid out by DialogLayout among the children of outer; here there are
      // two.
      Container[] forms = DialogLayout.getDialogLayoutContainer(outer);
      // Both forms get the widest label column, 90, plus the gap of 5, so their fields start at
      // 95.
      DialogLayout.equalizeDivider(forms);
      narrow.doLayout();
      wide.doLayout();

      assertEquals(2,forms.length);
      assertEquals(95,narrow.getComponent(1).getX());
      assertEquals(95,wide.getComponent(1).getX());
    }
  }

  @Nested
  class VerticalFlowLayoutRules
  {
    @Test
    void fillComponentTakesTheRestOfTheHeight()
    {
      // The fill index makes component 1 take the height the others leave.
      VerticalFlowLayout layout = new VerticalFlowLayout(true,false);
      layout.setVFillIndex(1);
      JPanel panel = new JPanel(layout);
      panel.add(block(30));
      panel.add(block(40));
      panel.add(block(20));
      panel.setSize(200,300);
      panel.doLayout();

      assertEquals(30,panel.getComponent(0).getHeight());
      assertEquals(20,panel.getComponent(2).getHeight());
      // 300 less four gaps of 5 (top, two between, bottom) and the 30 and 20 blocks leaves 250 for
      // the middle block.
      assertEquals(300 - 4 * 5 - 30 - 20,panel.getComponent(1).getHeight());
      // The width fills the panel less a margin of 5 on each side.
      assertEquals(200 - 2 * 5,panel.getComponent(0).getWidth());
      // The last block ends 5 above the bottom, at 295, so it starts at 275.
      assertEquals(295 - 20,panel.getComponent(2).getY());
    }

    @Test
    void enlargedFillComponentIsKeptByThePreferredSize()
    {
      VerticalFlowLayout layout = new VerticalFlowLayout();
      layout.setVFillIndex(0);
      JPanel panel = new JPanel(layout);
      panel.add(block(40));
      int preferred = panel.getPreferredSize().height;

      // The fill component is made 100 taller than its preferred 40.
      panel.getComponent(0).setSize(50,140);

      // The panel's preferred height grows by those 100, so it keeps the fill component's enlarged
      // size.
      assertEquals(preferred + 100,panel.getPreferredSize().height);
    }
  }
}
