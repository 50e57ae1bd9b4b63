/*
 * Holds the signal path the user selected, together with the net objects clicked on it and a set
 * of special ports. Both sets keep insertion order and silently ignore null. Identity is defined
 * solely by the signal path id, so two selections of the same path compare equal whatever ports or
 * clicks they hold.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

public class SelectedSignalpath {
  private SignalPath signalpath;

  private Collection<NetObject> clicked = new LinkedHashSet<>();
  private Collection<PortInstance> specialPorts = new LinkedHashSet<>();

  public SelectedSignalpath(SignalPath swg) {
    this.signalpath = swg;
  }

  public SelectedSignalpath(SignalPath swg, PortInstance port) {
    this(swg);

    addSpecialPort(port);
  }

  public SignalPath getSignalpath() {
    return signalpath;
  }

  public void setSignalpath(SignalPath swg) {
    this.signalpath = swg;
  }

  /**
   * Returns the earliest added special port, or null when there is none. For example, the port
   * given to the two-argument constructor stays first until clearSpecialPorts is called.
   */
  public PortInstance getFirstPort() {
    return specialPorts.stream().findFirst().orElse(null);
  }

  public Stream<PortInstance> streamSpecialPorts() {
    return specialPorts.stream();
  }

  public void addSpecialPort(PortInstance poi) {
    if (poi != null) {
      specialPorts.add(poi);
    }
  }

  public void clearSpecialPorts() {
    // Replaces the set instead of emptying it, so a stream obtained earlier keeps reading the old
    // ports.
    specialPorts = new LinkedHashSet<>();
  }

  public Stream<NetObject> streamClicked() {
    return clicked.stream();
  }

  public void addClicked(NetObject no) {
    if (no != null) {
      clicked.add(no);
    }
  }

  /**
   * Uses only the signal path id, folded from 64 to 32 bits, which matches equals. A null signal
   * path yields 17 * 31 = 527.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 17;

    result = prime * result
        + ((getSignalpath() != null) ? (int) (getSignalpath().getId() ^ (getSignalpath().getId() >>> 32)) : 0);

    return result;
  }

  /**
   * Tries reference identity first through Object.equals, then compares signal path ids. Two
   * different selections that both have a null path are therefore not equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    boolean bRet = super.equals(obj);

    if (!bRet) {
      if (obj instanceof SelectedSignalpath) {
        SignalPath own = getSignalpath();
        SignalPath other = ((SelectedSignalpath) obj).getSignalpath();

        if (own != null && other != null) {
          bRet = own.getId() == other.getId();
        }
      }
    }

    return bRet;
  }

}
