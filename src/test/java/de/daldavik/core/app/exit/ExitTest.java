/*
 * Registers five named listeners with different priorities and checks the order in which Exit
 * lists them: the highest priority first, and equal priorities in the order they were added.
 */
package de.daldavik.core.app.exit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Exit runs its listeners from the highest priority down, those of one priority in the order they
 * were added.
 */
class ExitTest
{
  /**
   * A listener that carries only a name, so the listed order can be compared as strings.
   */
  private static final class Named extends ExitListener
  {
    private final String name;

    private Named(String name)
    {
      this.name = name;
    }
  }

  @Test
  void listenersRunFromTheHighestPriorityDown()
  {
    Named database = new Named("database");
    Named view = new Named("view");
    Named options = new Named("options");
    Named late = new Named("late");
    Named first = new Named("first");

    Exit.addExitListener(0,database);
    // Added without a priority, view is expected directly before options, which matches the
    // default priority with view added first.
    Exit.addExitListener(view);
    Exit.addExitListener(Exit.DEFAULT_PRIORITY,options);
    Exit.addExitListener(-5,late);
    Exit.addExitListener(100,first);

    // Only Named listeners are kept, so other listeners in Exit's static list do not enter the
    // compared order.
    List<String> order = Exit.getExitListeners().stream()
                             .filter(Named.class::isInstance)
                             .map(l -> ((Named)l).name)
                             .collect(Collectors.toList());

    // Since options comes before database, the default priority ranks above 0 here, and below 100.
    assertEquals(List.of("first","view","options","database","late"),order);
  }
}
