/*
 * Three bar states, where hasBars answers false only for NO_BARS, so partly and completely barred
 * both count as barred.
 */
package de.daldavik.infocable.geom.j2d.model.core;

public enum BarType {
  NO_BARS {
    @Override
    public boolean hasBars() {
      return false;
    }
  },
  PARTLY_BARRED {
    @Override
    public boolean hasBars() {
      return true;
    }
  },
  COMPLETELY_BARRED {
    @Override
    public boolean hasBars() {
      return true;
    }
  };

  public abstract boolean hasBars();
}
