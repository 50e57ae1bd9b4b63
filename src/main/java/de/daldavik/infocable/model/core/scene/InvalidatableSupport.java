package de.daldavik.infocable.model.core.scene;

import de.daldavik.core.util.function.Invalidatable;

import java.util.Arrays;

/**
 * Provides method for composition and collaboration with {@code Invalidatable}
 * (compare decorator patterns).
 *
 */
public interface InvalidatableSupport extends Invalidatable {

  /**
   * Invalidates all connected {@code Invalidatable}s.
   */
  @Override
  public default void invalidate() {
    // Iterates a snapshot array, so an invalidatable may add or remove connections during its own
    // invalidate without disturbing this loop.
    for (Invalidatable invalidatable : getInvalidatables()) {
      invalidatable.invalidate();
    }
  }

  /**
   * Returns a connected {@code Invalidatable} if it's class is part of the
   * connected {@code Invalidatable}s.
   * <p>
   * <b>Note:</b> Providing two connected {@code Invalidatable}s of the same
   * class is not allowed!</p>
   *
   * @param <T> class type
   * @param classT type of {@code Invalidatable} to be returned
   *
   * @return the connected {code Invalidatable of class T} or {@code null} if
   * absent
   */
  public default <T> T getInvalidatable(Class<T> classT) {
    // Returns the first match in insertion order; with two connected instances of the same class
    // the second is never found.
    return Arrays.stream(getInvalidatables())
            .filter(invalidatable -> classT.isInstance(invalidatable))
            .findFirst()
            .map(classT::cast)
            .orElse(null);
  }

  /**
   * Implementations return a copy, so callers may iterate it while others add or remove.
   */
  public Invalidatable[] getInvalidatables();

  public void addInvalidatable(Invalidatable invalidatable);

  public void removeInvalidatable(Invalidatable invalidatable);

}
