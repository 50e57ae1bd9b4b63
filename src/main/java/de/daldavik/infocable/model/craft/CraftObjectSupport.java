/*
 * Keeps the crafts this object is bound to in a lazily created list, and on each new binding calls
 * addCraftObject on that craft with this object. Queries go through streamCrafts, which is empty
 * until the list exists.
 */
package de.daldavik.infocable.model.craft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Stream;

public final class CraftObjectSupport implements CraftObject {

  private Optional<Collection<Craft>> craft = Optional.empty();

  @Override
  public void addCraft(Craft... craft) {
    if (!this.craft.isPresent()) {
      this.craft = Optional.of(new ArrayList<>(2));
    }
    // Arguments already held are skipped, so passing (A, A) stores A once and calls
    // A.addCraftObject once.
    Arrays.stream(craft)
        .filter((c) -> !this.craft.get().contains(c))
        .forEach((c) -> {
          this.craft.get().add(c);
          c.addCraftObject(this);
        });
  }

  @Override
  public void removeCraft(Craft... craft) {
    if (this.craft.isPresent()) {
      Arrays.stream(craft)
          .forEach(this.craft.get()::remove);
    }
  }

  @Override
  public Stream<Craft> streamCrafts() {
    return this.craft.isPresent()
        ? Collections.synchronizedCollection(this.craft.get()).stream()
        : Stream.empty();
  }

  @Override
  public boolean isCraftPresent() {
    boolean b = this.craft.isPresent();
    if (!b) {
      this.craft = Optional.of(new ArrayList<>(2));
    }
    return b;
  }

  @Override
  public boolean isCraftOf(Craft... crafts) {
    boolean b = true;
    // With no bound crafts the result is true for any arguments. Otherwise it is true when a bound
    // craft equals an argument: with {A, B} bound, (B, C) gives true and (C) gives false.
    if (streamCrafts().findAny().isPresent()) {
      b = streamCrafts().filter((c) -> Stream.of(crafts)
          .anyMatch((Craft c2) -> c.equals(c2)))
          .findAny()
          .isPresent();
    }
    return b;
  }

}
