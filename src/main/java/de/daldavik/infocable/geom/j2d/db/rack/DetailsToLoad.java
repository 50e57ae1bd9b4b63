/*
 * Lists the detail kinds that loadDetails can add to a rack-view node.
 */
package de.daldavik.infocable.geom.j2d.db.rack;

public enum DetailsToLoad {
  ChildInstances,
  PortInstances;
}
