package de.daldavik.infocable.model.naming.node;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.model.core.NetObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implementierung der Schnittstelle {@link NamingTreeTableNode}. Legt den ursprünglichen Namen, das Netzobjekt, Parent und
 * die Vorschau des Namens fest.
 *
 */
public class NamingTreeTableNodeAdapter implements NamingTreeTableNode {

  /**
   * The only state used by equals and hashCode. It is final, so an adapter's hash stays stable as
   * a map key.
   */
  private final NetObject netObject;
  private SceneObject sceneObject;
  private boolean blocked;

  private String preview;
  private String original;

  private NamingTreeTableNodeAdapter parentNodeAdapter;
  private NamingTreeTableNodeAdapter oppositeNodeAdapter = null;
  private List<NamingTreeTableNode> transit = null;

  /**
   * @param sceneObject Kann {@code null} sein, da nicht alle Netzobjekte auf Szenenobjekte abgebildet sind.
   * @param netObject   Netzobjekt des Knotens.
   */
  NamingTreeTableNodeAdapter(SceneObject sceneObject, NetObject netObject) {
    this.sceneObject = sceneObject;
    this.netObject = netObject;
    // The net object must not be null, since init reads its name.
    namingTreeTableNodeAdapterInit(netObject);
  }

  private void namingTreeTableNodeAdapterInit(NetObject netObject) {
    // The preview starts as the initial name, not the current name. The original keeps the name as
    // read now.
    preview = getInitialName();
    original = netObject.getName();
  }

  /**
   * Legt das dem Knotenadapter zugeordnete Szenengraphenobjekt fest.
   *
   * @param sceneObject Szenengraphenobjekt, z.B. ein Rechteck.
   */
  public void setSceneObject(SceneObject sceneObject) {
    this.sceneObject = sceneObject;
  }

  /**
   * Rückgabe des Szenenobjektes.
   *
   * @return Szenenobjekt.
   */
  @Override
  public SceneObject getSceneObject() {
    return sceneObject;
  }

  @Override
  public void setPreview(String name) {
    // While blocked, the call leaves the preview unchanged.
    String newName = preview; // Wenn die blocked-Bedingung erfüllt ist, wird der bisherige Name wieder gesetzt.
    if (!this.blocked) {
      newName = name;
    }
    this.preview = newName;
  }

  @Override
  public String getPreview() {
    return preview;
  }

  @Override
  public String getInitialName() {
    return "";
  }

  @Override
  public String getOriginalName() {
    return original;
  }

  @Override
  public void resetName() {
    // The original is re-read, so a name stored on the net object since creation becomes the new
    // original.
    this.preview = getInitialName();
    this.original = netObject.getName();
    if (Objects.nonNull(oppositeNodeAdapter)) {
      // The opposite's preview is written directly and ignores its blocked flag. Transit nodes go
      // through setPreview, so blocked ones keep their preview.
      oppositeNodeAdapter.preview = oppositeNodeAdapter.getInitialName();
    }
    if (Objects.nonNull(transit)) {
      transit.stream()
              .forEach(t -> t.setPreview(t.getInitialName()));
    }
  }

  @Override
  public <N extends NamingTreeTableNode> void setOpposite(N oppositeNod) {
    // Accepts only NamingTreeTableNodeAdapter or null. Other implementations throw
    // ClassCastException.
    this.oppositeNodeAdapter = (NamingTreeTableNodeAdapter)oppositeNod;
  }

  @Override
  public NamingTreeTableNode getOpposite() {
    return oppositeNodeAdapter;
  }

  @Override
  public List<NamingTreeTableNode> getTransit() {
    // Created on first access, so resetName skips nodes that were never given transit nodes.
    if (Objects.isNull(transit)) {
      transit = new ArrayList<>(2);
    }
    return transit;
  }

  @Override
  public NetObject getNetObject() {
    return netObject;
  }

  @Override
  public String getName() {
    return netObject.getName();
  }

  @Override
  public TreeTableNode getParent() {
    return parentNodeAdapter;
  }

  @Override
  public <T extends TreeTableNode> void setParent(T parentNode) {
    // Same cast rule as setOpposite: another implementation throws ClassCastException.
    parentNodeAdapter = (NamingTreeTableNodeAdapter)parentNode;
  }

  /**
   * Der auf {@code true} gesetzte Knoten erfüllt eine Prüfbedingung nicht.
   * Die Vorschau des Namens wird dann nicht geändert.
   */
  @Override
  public void setBlocked(boolean flag) {
    this.blocked = flag;
  }

  @Override
  public boolean isBlocked() {
    return blocked;
  }

  @Override
  public boolean equals(Object t) {
    // Different adapters are equal when their net objects are equal. This matches hashCode, which
    // uses only the net object.
    boolean b = super.equals(t);
    if(!b && t instanceof NamingTreeTableNodeAdapter) {
      b = this.getNetObject().equals(((NamingTreeTableNodeAdapter) t).getNetObject());
    }
    return b;
  }

  @Override
  public int hashCode() {
    int hash = 5;
    hash = 29 * hash + Objects.hashCode(this.netObject);
    return hash;
  }

  @Override
  public String toString() {
    return this.getClass()
               .getSimpleName() + "\n[netObject=" + Objects.toString(netObject, "null") +
               "\n blocked=" + Objects.toString(blocked) +
               "\n original=\"" + Objects.toString(original, "null") + "\"" +
               "\n preview=\"" + Objects.toString(preview, "null") + "\"]";
  }

}
