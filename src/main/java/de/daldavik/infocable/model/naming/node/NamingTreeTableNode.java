package de.daldavik.infocable.model.naming.node;

import java.util.List;

/**
 * Konkretisierung der Schnittstelle {@link TreeTableNode} für die Namensvergabe.
 *
 */
public interface NamingTreeTableNode extends TreeTableNode {

  /**
   * Festlegung eines Namens zur Vor-Anzeige.
   *
   * @param newName als Vorschau.
   */
  void setPreview(String newName);

  /**
   * Name shown as a preview; it is not necessarily the name stored on the net object.
   */
  String getPreview();

  /**
   * Value that resetName restores the preview to.
   */
  String getInitialName();

  /**
   * Name of the net object as read when the node was created or last reset.
   */
  String getOriginalName();

  /**
   * Setzt den initialen Namen zurück.
   */
  void resetName();

  /**
   * Festlegung des Netz-Gegners.
   *
   * @param opposite {@link NamingTreeTableNode}
   */
  <N extends NamingTreeTableNode> void setOpposite(N opposite);

  /**
   * Rückgabe des Netz-Gegners.
   *
   * @return {@link NamingTreeTableNode}
   */
  NamingTreeTableNode getOpposite();

  /**
   * Liste der Durchgangsknoten.
   *
   * @return Liste der Durchgangsknoten.
   */
  List<NamingTreeTableNode> getTransit();
}
