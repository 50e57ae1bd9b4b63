/*
 * Enumerates three arrow kinds: none, usable and not usable.
 */
package de.daldavik.infocable.geom.j2d.model.core;

public enum ArrowType {
  NO_ARROW,
  USABLE_ARROW,
  NOT_USABLE_ARROW;
}
