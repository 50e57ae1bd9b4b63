/*
 * Single no-argument callback, so a lambda can implement it.
 */
package de.daldavik.infocable.modules;

@FunctionalInterface
public interface IfcaWindowInit
{
  public void ifcaWindowInit();
}
