package de.daldavik.infocable.oracle.imports.cable.connect;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgChoosing;

import java.awt.Component;
import java.util.List;

/**
 * Implementation that passes the swg lists through without choosing.
 */
public class SwgImportChooser extends SwgChoosing {
  /**
   * constructor.
   */
  public SwgImportChooser(final Component parentComp) {
    super(parentComp);
  }

  /**
   * return the swg list directly without choosing anyone.
   */
  @Override
  public List<NetObject> getSwgList(final String portName, final List<NetObject> swgList,
          final List<NetObject> greyList) {
    // Both overloads return the given list itself, so no selection dialog is shown and the grey
    // list is ignored. A null input comes back as null.
    return swgList;
  }

  /**
   * return the swg list directly without choosing anyone.
   */
  @Override
  public List<NetObject> getSwgList(final List<NetObject> swgList) {
    // The caller receives the same list instance and any change to it affects the original list.
    return swgList;
  }
}
