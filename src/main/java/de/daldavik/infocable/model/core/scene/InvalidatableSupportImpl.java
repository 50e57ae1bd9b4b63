/*
 * Keeps a list of Invalidatable targets for the inherited invalidate and getInvalidatable, with
 * every list access locked on the list itself.
 */
package de.daldavik.infocable.model.core.scene;

import de.daldavik.core.util.function.Invalidatable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Default implementation fulfilling the interface contract of {@code
 * InvalidatableSupport}.
 *
 */
public class InvalidatableSupportImpl implements InvalidatableSupport {

  private final List<Invalidatable> invalidatables = new ArrayList<>(2);

  public InvalidatableSupportImpl() {
  }

  @Override
  public Invalidatable[] getInvalidatables() {
    synchronized (invalidatables) {
      // Returns a snapshot, so the inherited invalidate loops over it without holding the lock,
      // and adds or removes made during that loop do not disturb it.
      return invalidatables.toArray(new Invalidatable[invalidatables.size()]);
    }
  }

  @Override
  public void addInvalidatable(Invalidatable invalidatable) {
    synchronized (invalidatables) {
      // Duplicates are judged by equals, so adding an equal target twice keeps one entry.
      if (!invalidatables.stream()
              .anyMatch(i -> Objects.equals(i, invalidatable))) {
        invalidatables.add(invalidatable);
      }
    }
  }

  @Override
  public void removeInvalidatable(Invalidatable invalidatable) {
    synchronized (invalidatables) {
      invalidatables.remove(invalidatable);
    }
  }

}
