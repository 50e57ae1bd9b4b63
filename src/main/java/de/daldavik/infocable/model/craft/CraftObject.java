package de.daldavik.infocable.model.craft;

import java.util.stream.Stream;

/**
 * Capable of binding to a <code>Craft</code>.
 *
 */
public interface CraftObject {

  /**
   * Adds this <code>CraftObject</code> to the specified
   * <code>Craft</code> list , as long as this is absent in the list.
   * Does nothing if this is part of the list before.
   *
   * @param craft target list
   */
  public void addCraft(Craft... craft);

  /**
   * Removes this from the specified list.
   *
   * @param craft target list
   */
  public void removeCraft(Craft... craft);

  /**
   * Returns a Stream instance of the referenced Craft list.
   *
   * @return Craft Streamable
   */
  public Stream<Craft> streamCrafts();

  /**
   * Checks if this references at least one Craft object.
   *
   * @return {@code true} if at least one Craft object referenced
   */
  public boolean isCraftPresent();

  /**
   * Reports if this is connected to at least one of the specified crafts.
   *
   * @param craft list of {@code Craft}s to be checked
   *
   * @return {@code true} if this is connected to at least one of the specified
   * crafts.
   */
  public boolean isCraftOf(Craft... craft);

}
