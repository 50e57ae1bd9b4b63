package de.daldavik.infocable.model.naming.node;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.infocable.model.core.NetObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Fabrikmethode für Objekte der Klasse {@link NamingTreeTableNodeAdapter}.
 *
 */
public class NamingTreeTableNodeFactory {

  /**
   * Holds at most one adapter per net object, keyed by the net object's equals and hashCode. Every
   * access locks on this map.
   */
  private final Map<NetObject, NamingTreeTableNodeAdapter> namingTreeTableNodeMap = new HashMap<>(2);

  private NamingTreeTableNodeFactory() {
    // A global reset empties the cache. Later lookups build fresh adapters whose original name is
    // read anew.
    GlobalResetHandler.getInstance()
                      .addGlobalResetListener(() -> {
                        synchronized (namingTreeTableNodeMap) {
                          namingTreeTableNodeMap.clear();
                        }
                      });
  }

  public static NamingTreeTableNodeFactory getInstance() {
    return NamingTreeTableNodeFactoryHolder.INSTANCE;
  }

  /**
   * The holder class is initialised on the first getInstance call, and JVM class initialisation
   * creates the instance once.
   */
  private static class NamingTreeTableNodeFactoryHolder {
    private static final NamingTreeTableNodeFactory INSTANCE = new NamingTreeTableNodeFactory();
  }

  /**
   * Not cached: every call returns a new adapter, outside the one-adapter-per-net-object rule.
   */
  public static NamingTreeTableNode createDummy(NetObject dummyNetObject) {
    return new NamingTreeTableNodeAdapter(null, dummyNetObject);
  }

  /**
   * Fabrikmethode, welche den eindeutigen Bezug zwischen Netzobjekt und {@link NamingTreeTableNode} garantiert.
   *
   * @param netObject Netzobjekt des Knotens.
   * @return {@link NamingTreeTableNode}.
   */
  public NamingTreeTableNode getNamingTreeTableNode(NetObject netObject) {
    return getNamingTreeTableNode(null, netObject);
  }

  /**
   * Fabrikmethode, welche den eindeutigen Bezug zwischen Netzobjekt und {@link NamingTreeTableNode} garantiert.
   * Ist bereits ein Knoten vorhanden, wird ihm ein übergebenes Szenenobjekt zugeordnet.
   *
   * @param sceneObject Verweis im Scenegraph auf eine Zeichnung, z.B. Rechteck; kann {@code null} sein.
   * @param netObject   Netzobjekt des Knotens.
   * @return {@link NamingTreeTableNode}.
   */
  public NamingTreeTableNode getNamingTreeTableNode(SceneObject sceneObject, NetObject netObject) {
    NamingTreeTableNodeAdapter namingTreeTableNodeAdapter;
    synchronized (namingTreeTableNodeMap) {
      namingTreeTableNodeAdapter = namingTreeTableNodeMap.get(netObject);
      if (Objects.nonNull(namingTreeTableNodeAdapter)) {
        // A null scene object keeps the cached adapter's existing scene object instead of clearing
        // it.
        Optional.ofNullable(sceneObject)
                .ifPresent(namingTreeTableNodeAdapter::setSceneObject);
      }
    }
    // On a miss, a new adapter is created and stored under the net object.
    return Optional.ofNullable(namingTreeTableNodeAdapter)
                   .orElseGet(() -> createNamingTreeTableNodeAdapter(sceneObject, netObject));
  }

  private NamingTreeTableNodeAdapter createNamingTreeTableNodeAdapter(SceneObject sceneObject, NetObject netObject) {
    NamingTreeTableNodeAdapter namingTreeTableNodeAdapter;
    synchronized (namingTreeTableNodeMap) {
      namingTreeTableNodeAdapter = namingTreeTableNodeMap.get(netObject);
      if (Objects.isNull(namingTreeTableNodeAdapter)) {
        namingTreeTableNodeAdapter = new NamingTreeTableNodeAdapter(sceneObject, netObject);
        namingTreeTableNodeMap.put(netObject, namingTreeTableNodeAdapter);
      } else {
        Optional.ofNullable(sceneObject)
                .ifPresent(namingTreeTableNodeAdapter::setSceneObject);
      }
    }
    return namingTreeTableNodeAdapter;
  }
}
