/*
 * Keeps a group's net objects in a private ArrayList and implements every List operation by
 * delegating to it. Each delegated call runs inside a synchronized block on that same list, so
 * single operations from different threads do not interleave. The class is abstract, and the
 * validity and status contracts it declares (Gueltigkeit, StatusObject) are left to subclasses.
 */
package de.daldavik.infocable.model.instance.group;

import de.daldavik.core.util.function.Gueltigkeit;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.status.StatusObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Basisklasse für Gruppeninstanzen, die als synchronisierte Liste von Netzobjekten dienen.
 */
abstract public class AbstractGroupInstance extends AbstractNetObject implements List<NetObject>, Gueltigkeit, StatusObject {

  /**
   * Holds the members and is also the monitor that every method locks. It starts with capacity 2
   * and grows as needed, and it allows duplicates and nulls like any ArrayList.
   */
  private final List<NetObject> netObjects = new ArrayList<>(2);

  /**
   * The constructor is package-private, so only classes in this package can subclass the group.
   */
  AbstractGroupInstance(long id, String name) {
    super(id, name);
  }

  @Override
  public int size() {
    synchronized (netObjects) {
      return netObjects.size();
    }
  }

  @Override
  public boolean isEmpty() {
    synchronized (netObjects) {
      return netObjects.isEmpty();
    }

  }

  @Override
  public boolean contains(Object o) {
    synchronized (netObjects) {
      return netObjects.contains(o);
    }

  }

  @Override
  public Iterator<NetObject> iterator() {
    synchronized (netObjects) {
      return netObjects.iterator();
    }

  }

  @Override
  public Object[] toArray() {
    synchronized (netObjects) {
      return netObjects.toArray();
    }

  }

  @Override
  public <T> T[] toArray(T[] a) {
    synchronized (netObjects) {
      // Behaves as ArrayList.toArray(T[]): the given array is filled if it is large enough,
      // otherwise a new array of the same component type is returned.
      return netObjects.toArray(a);
    }

  }

  @Override
  public boolean add(NetObject e) {
    synchronized (netObjects) {
      // ArrayList.add always returns true, so adding an object already in the group stores it a
      // second time.
      return netObjects.add(e);
    }

  }

  @Override
  public boolean remove(Object o) {
    synchronized (netObjects) {
      // Removes only the first element equal to o. Compare the remove(int) overload below, which
      // removes by position.
      return netObjects.remove(o);
    }

  }

  @Override
  public boolean containsAll(Collection<?> c) {
    synchronized (netObjects) {
      return netObjects.containsAll(c);
    }

  }

  @Override
  public boolean addAll(Collection<? extends NetObject> c) {
    synchronized (netObjects) {
      return netObjects.addAll(c);
    }

  }

  @Override
  public boolean addAll(int index, Collection<? extends NetObject> c) {
    synchronized (netObjects) {
      // An index below 0 or above size() makes ArrayList throw IndexOutOfBoundsException; the lock
      // is released as the exception leaves the block.
      return netObjects.addAll(index, c);
    }

  }

  @Override
  public boolean removeAll(Collection<?> c) {
    synchronized (netObjects) {
      return netObjects.removeAll(c);
    }

  }

  @Override
  public boolean retainAll(Collection<?> c) {
    synchronized (netObjects) {
      return netObjects.retainAll(c);
    }

  }

  @Override
  public void clear() {
    synchronized (netObjects) {
      netObjects.clear();
    }
  }

  @Override
  public NetObject get(int index) {
    synchronized (netObjects) {
      // Valid indices run from 0 to size()-1; any other index throws IndexOutOfBoundsException.
      return netObjects.get(index);
    }

  }

  @Override
  public NetObject set(int index, NetObject element) {
    synchronized (netObjects) {
      return netObjects.set(index, element);
    }

  }

  @Override
  public void add(int index, NetObject element) {
    synchronized (netObjects) {
      netObjects.add(index, element);
    }

  }

  @Override
  public NetObject remove(int index) {
    synchronized (netObjects) {
      return netObjects.remove(index);
    }

  }

  @Override
  public int indexOf(Object o) {
    synchronized (netObjects) {
      // Returns -1 when no element equals o.
      return netObjects.indexOf(o);
    }

  }

  @Override
  public int lastIndexOf(Object o) {
    synchronized (netObjects) {
      return netObjects.lastIndexOf(o);
    }

  }

  @Override
  public ListIterator<NetObject> listIterator() {
    synchronized (netObjects) {
      return netObjects.listIterator();
    }

  }

  @Override
  public ListIterator<NetObject> listIterator(int index) {
    synchronized (netObjects) {
      return netObjects.listIterator(index);
    }

  }

  @Override
  public List<NetObject> subList(int fromIndex, int toIndex) {
    synchronized (netObjects) {
      return netObjects.subList(fromIndex, toIndex);
    }

  }

}
