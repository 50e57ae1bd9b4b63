package de.daldavik.infocable.oracle.imports.cable.connect;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.connect.view.CablePortChooser;

import java.util.List;

/**
 * implementation that takes the first required ports of each side without asking.
 */
public class ImportCablePortChooser implements CablePortChooser.CablePortChoosing {
  /**
   * returns the leading sub lists of the port lists for both endpoints.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<Port>[] getCablePortSubLists(final SignalData signalData,
                                           final List<Port> portListLeft,
                                           final List<Port> portListRight,
                                           final int reqLeft, final int reqRight) {
    // Both lists must hold at least the requested number of ports, or subList throws
    // IndexOutOfBoundsException. The returned views are backed by the caller's lists, so
    // structural changes to those lists invalidate them.
    return new List[]{portListLeft.subList(0, reqLeft),
      portListRight.subList(0, reqRight)};
  }
}
