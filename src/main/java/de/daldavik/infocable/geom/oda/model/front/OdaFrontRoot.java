/*
 * Scene root whose payload is the list of IFCA instances shown in a front view. It names itself in
 * the tree after those instances and tells registered listeners when an instance is taken out.
 * Listeners are held in a PropertyChangeSupport that is built on first use.
 */
package de.daldavik.infocable.geom.oda.model.front;

import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.instance.Instance;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

public class OdaFrontRoot extends OdaIfcaSceneRootObject<List<Instance>> {
  /**
   * Class.toString yields the word class plus the full class name, so the key carries this class's
   * name.
   */
  public static final String PROPERTY_INSTANCE_REMOVED = OdaFrontRoot.class + "#" + "OdaFrontRootINSTANCE_REMOVED";
  private PropertyChangeSupport propertyChangeSupport;

  /**
   * @param odaFrontModel the ODA model
   * @param rootInstances the IFCA objects
   */
  public OdaFrontRoot(OdaFrontModel odaFrontModel, List<Instance> rootInstances) {
    // A null list is replaced by an empty one so the root is not built around null.
    super(odaFrontModel, Optional.ofNullable(rootInstances).orElseGet(()-> new ArrayList<>(2)));
  }

  /** 
   * Remove a root object from instance list
   *
   * @param ifcaObject the object to remove
   */
  public void removeInstance(Instance ifcaObject) {
    // An event is fired only when the list really held the object, with the object as old value
    // and null as new value.
    if(this.getInstance().remove(ifcaObject)) {
      this.getPropertyChangeSupport().firePropertyChange(PROPERTY_INSTANCE_REMOVED, ifcaObject, null);
    }
  }

  /**
   * @param propertyChangeListener property change listener
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
    // A listener already registered for the same property name is not added again, so it receives
    // each event once.
    if(Arrays.stream(this.getPropertyChangeSupport().getPropertyChangeListeners(propertyName)).noneMatch(l -> Objects.equals(l, propertyChangeListener))) {
      this.getPropertyChangeSupport().addPropertyChangeListener(propertyName, propertyChangeListener);
    }
  }

  /**
   * @param propertyChangeListener property change listener
   */
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
    this.getPropertyChangeSupport().removePropertyChangeListener(propertyName, propertyChangeListener);
  }

  private PropertyChangeSupport getPropertyChangeSupport() {
    if(Objects.isNull(propertyChangeSupport)) {
      propertyChangeSupport = new PropertyChangeSupport(this);
    }
    return propertyChangeSupport;
  }
  @Override
  public String getName() {
    // Name in Tree: IFCA objects names separated by comma. Limited on 3 names to be short enough.
    String name = IntStream.range(0, Math.min(3, this.getInstance().size()))
      .mapToObj(i->this.getInstance().get(i).getName())
      .reduce((n1,n2)->n1 + ", " + n2)
      .orElse("");
    // For instances named A, B, C and D the result is "A, B, C, ..."; with no instances it is an
    // empty string.
    if(this.getInstance().size() > 3) name += ", ...";
    return name;
  }

  @Override
  public OdaFrontModel getSceneModel() {
    return (OdaFrontModel) super.getSceneModel();
  }
}
