/*
 * Tests the ribbon components through their public calls only: tasks made on demand by a Ribbon,
 * bands filled with buttons and separators, buttons bound to a RibbonAction, toggle buttons in a
 * group, and a choice button that switches its current entry. Each test builds fresh components
 * from the two shared icons through action, so no state passes from one test to the next.
 * Listeners sit on the actions and buttons are driven with doClick, so the checks show how a click
 * reaches the action and how action state flows back to its buttons.
 */
package de.daldavik.core.ui.ribbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.ui.image.ColorIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The ribbon shows its tasks as tabs and their bands with the buttons added to them; a click on a
 * button fires its action, toggle buttons and their actions keep one selection.
 */
class RibbonTest
{
  /**
   * Small icon; the text position test expects it once the text is beside the icon or hidden.
   */
  private static final Icon SMALL = new ColorIcon(Color.RED,new Dimension(16,16));

  /**
   * Large icon, which a new button shows under its default text position.
   */
  private static final Icon LARGE = new ColorIcon(Color.BLUE,new Dimension(32,32));

  /**
   * The text doubles as the stem of the tooltip, so action("print") gets "print-tooltip"; the
   * tooltip checks below rely on this suffix.
   */
  private static RibbonAction action(String text)
  {
    return(new RibbonAction(text,SMALL,LARGE,text + "-tooltip"));
  }

  @Nested
  class TasksAndBands
  {
    @Test
    void taskIsCreatedOnceAsTabAndBandsKeepTheirOrder()
    {
      Ribbon ribbon = new Ribbon();
      // With true the task is created when absent; asking again with the same name must return
      // that object and add no tab, so the count stays at 2.
      RibbonTask start = ribbon.getTask("start",true);
      RibbonTask view = ribbon.getTask("view",true);

      assertSame(start,ribbon.getTask("start",true));
      assertSame(start,ribbon.getTask("start"));
      // The one-argument lookup only finds: an unknown name gives null and creates nothing.
      assertNull(ribbon.getTask("missing"));
      assertEquals(2,ribbon.getTabCount());
      assertEquals("start",ribbon.getTitleAt(0));
      // The task object is itself the tab's component, so index 1 is the second task made.
      assertSame(view,ribbon.getComponentAt(1));

      // Bands become children of their task in the order they are created, which getComponent(0)
      // and getComponent(1) check.
      RibbonBand first = start.getBand("first",true);
      RibbonBand second = start.getBand("second",true);

      assertSame(first,start.getBand("first",false));
      assertNull(start.getBand("third",false));
      assertSame(first,start.getComponent(0));
      assertSame(second,start.getComponent(1));
    }

    @Test
    void bandShowsButtonsAndSeparatorsInOrder()
    {
      RibbonBand band = new Ribbon().getTask("task",true).getBand("band",true);
      RibbonButton button = new RibbonButton(action("one"));
      band.add(button);
      band.addSeparator();

      assertSame(button,band.getComponent(0));
      assertTrue(band.getComponent(1) instanceof RibbonSeparator);
      // Only a lower bound is checked: a band must be at least as wide as the one button it holds.
      assertTrue(band.getPreferredSize().width >= button.getPreferredSize().width);
    }
  }

  @Nested
  class Buttons
  {
    @Test
    void clickFiresTheActionWithTheActionAsSource()
    {
      RibbonAction action = action("close");
      List<ActionEvent> events = new ArrayList<>();
      // The listener sits on the action, so it sees the click only if the button forwards it to
      // the action.
      action.addActionListener(events::add);
      RibbonButton button = new RibbonButton(action);

      button.doClick();

      assertEquals(1,events.size());
      assertSame(action,events.get(0).getSource());
    }

    @Test
    void disabledActionDisablesTheButtonAndIgnoresClicks()
    {
      RibbonAction action = action("save");
      List<ActionEvent> events = new ArrayList<>();
      action.addActionListener(events::add);
      RibbonButton button = new RibbonButton(action);

      action.setEnabled(false);
      button.doClick();
      // A direct actionPerformed call while disabled must also be dropped, so the action itself
      // ignores it, not just the disabled button.
      action.actionPerformed(new ActionEvent(button,ActionEvent.ACTION_PERFORMED,null));

      assertFalse(button.isEnabled());
      assertTrue(events.isEmpty());

      action.setEnabled(true);
      button.doClick();

      // Exactly one event after re-enabling shows that neither ignored call left anything behind.
      assertEquals(1,events.size());
    }

    @Test
    void textPositionChoosesIconAndText()
    {
      RibbonButton button = new RibbonButton(action("print"));

      assertSame(LARGE,button.getIcon());
      assertEquals("print",button.getText());
      assertEquals("print-tooltip",button.getToolTipText());

      button.setTextPosition(RibbonAbstractButton.TextPosition.RIGHT);
      assertSame(SMALL,button.getIcon());
      assertEquals("print",button.getText());

      // With NONE the text is null rather than an empty string, and the small icon stays.
      button.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
      assertSame(SMALL,button.getIcon());
      assertNull(button.getText());
    }
  }

  @Nested
  class Toggles
  {
    @Test
    void actionSelectionSelectsOneButtonOfTheGroup()
    {
      RibbonAction first = action("first");
      RibbonAction second = action("second");
      List<String> events = new ArrayList<>();
      // Each event is kept as name and state, such as "first true", so order and state compare as
      // one list.
      first.addItemListener(e -> events.add("first " + (e.getStateChange() == ItemEvent.SELECTED)));
      second.addItemListener(e -> events.add("second " + (e.getStateChange() == ItemEvent.SELECTED)));
      RibbonToggleButton firstButton = new RibbonToggleButton(first);
      RibbonToggleButton secondButton = new RibbonToggleButton(second);
      // The test keeps no reference to the group; its constructor is what links the two buttons.
      new RibbonButtonGroup(firstButton,secondButton);

      // Selecting through the action, not the button, must select the button and fire exactly one
      // item event.
      first.setSelected(true);
      assertTrue(firstButton.isSelected());
      assertEquals(List.of("first true"),events);

      // containsAll checks both events of the switch without fixing their order.
      secondButton.doClick();
      assertTrue(second.isSelected());
      assertFalse(first.isSelected());
      assertFalse(firstButton.isSelected());
      assertTrue(events.containsAll(List.of("second true","first false")));
    }

    @Test
    void itemEventsCarryTheActionAndSelectedStartValueReachesIt()
    {
      RibbonAction action = action("expand");
      List<Object> sources = new ArrayList<>();
      action.addItemListener(e -> sources.add(e.getSource()));

      // With true the action is selected during construction, firing one item event whose source
      // is the action.
      RibbonToggleButton button = new RibbonToggleButton(action,true);

      assertTrue(action.isSelected());
      assertEquals(List.of(action),sources);

      // There is no group here, so a click on the selected button turns it off.
      button.doClick();
      assertFalse(action.isSelected());
    }

    /**
     * A click on a tool button whose action opens a dialog, which takes the focus from the button
     * (focus lost releases the button), leaves the tool switched on.
     */
    @Test
    void aDialogOpenedByTheClickLeavesTheButtonOn()
    {
      RibbonAction action = action("tool");
      RibbonToggleButton button = new RibbonToggleButton(action);
      // Releasing the model while the selection is handled acts like the focus loss an opened
      // dialog causes; the click must still end with the tool selected.
      action.addItemListener(e -> {
        if(e.getStateChange() == ItemEvent.SELECTED)
        {
          button.getModel().setPressed(false);
          button.getModel().setArmed(false);
        }
      });

      button.doClick();

      assertTrue(action.isSelected());
      assertTrue(button.isSelected());
    }
  }

  @Nested
  class ChoiceButtons
  {
    @Test
    void chosenButtonBecomesCurrentAndFiresItsAction()
    {
      RibbonAction first = action("first");
      RibbonAction second = action("second");
      List<Object> fired = new ArrayList<>();
      second.addActionListener(e -> fired.add(e.getSource()));
      // Only this entry returns true from closeChoiceButtonWindow, and it is the entry clicked
      // below.
      RibbonButton secondButton = new RibbonButton(second)
      {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean closeChoiceButtonWindow()
        {
          return(true);
        }
      };
      // The separator sits between the two buttons, yet setCurrent(1) below makes the second
      // button current, so current indexes count buttons and skip separators.
      RibbonChoiceButton choice = new RibbonChoiceButton(RibbonPopupWindowPosition.LEFT,
        new JComponent[] {new RibbonButton(first),new RibbonSeparator(RibbonSeparator.Align.HORIZONTAL),secondButton});
      choice.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

      assertEquals("first-tooltip",choice.getToolTipText());

      // The click fires the entry's action once, with the action as source, and makes the entry
      // current, so the choice takes over its tooltip.
      secondButton.doClick();

      assertEquals(List.of(second),fired);
      assertEquals("second-tooltip",choice.getToolTipText());
      assertSame(SMALL,choice.getIcon());

      choice.setCurrent(1);
      assertEquals("second-tooltip",choice.getToolTipText());
      choice.setCurrent(0);
      assertEquals("first-tooltip",choice.getToolTipText());
    }
  }
}
