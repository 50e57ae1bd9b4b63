package de.daldavik.infocable.modules.signalpath.selection.model;

import de.daldavik.infocable.model.schema.Selection;
import de.daldavik.infocable.modules.schema.SchemaUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * An ordered list of selected objects; once closed, it refuses adds and removes.
 */
public class SwgSelection implements Selection {

  private List<SelectedSignalPathObject> selection = new LinkedList<SelectedSignalPathObject>();
  private boolean closed = false;
  
  public SwgSelection() {
    super();
  }

  public SwgSelection(final Collection<?> selection, final boolean closed) {
    this();
    this.closed = closed;
    // Each element is wrapped; an element that gives no NetObject throws IllegalArgumentException.
    selection.stream().forEachOrdered(o -> this.selection.add(new SelectedSignalPathObject(o)));
  }

  /**
   * @return a new Array containing all objects in this selection.
   */
  public SelectedSignalPathObject[] getSelection() {
    return selection.toArray(new SelectedSignalPathObject[selection.size()]);
  }

  /**
   * @return a stream of the selection.
   */
  public Stream<SelectedSignalPathObject> streamSelection() {
    return selection.stream();
  }

  public boolean isClosed() {
    return closed;
  }

  public void setClosed(final boolean closed) {
    this.closed = closed;
  }

  /**
   * not allowed when {@link #isClosed()} is <code>true</code>
   * @see #removeObject(SelectedSignalPathObject)
   */
  public boolean addObject(final SelectedSignalPathObject o) {
    boolean add = false;
    // contains uses equals, so the same object may appear again under a different signalpath
    // selection.
    if (!isClosed() && !selection.contains(o)) // objects with their signalpaths must be unique
      add = selection.add(o);
    return add;
  }

  /**
   * not allowed if {@link #isClosed()} is <code>true</code>.
   * @see #addObject(SelectedSignalPathObject)
   */
  public boolean removeObject(final SelectedSignalPathObject o) {
    boolean ret = false;
    if (!isClosed()) {
      // explicitly get the obj according equals()!
      final SelectedSignalPathObject rem = this.getEqualObject(o);
      if (rem != null)
        ret = selection.remove(rem);
    }
    return ret;
  }

  private SelectedSignalPathObject getEqualObject(SelectedSignalPathObject o) {
    final Optional<SelectedSignalPathObject> optO = selection.stream()
        .filter(oo -> oo.equals(o))
        .findFirst();
    return optO.isPresent() ? optO.get() : null;
  }
   
  /**
   * @see Selection#createStructuredList()
   */
  @Override
  public List<String[]> createStructuredList() {
    return SchemaUtil.createStructeredList(
        selection.stream().map(so -> so.getParsed()).filter(so -> so != null).collect(Collectors.toList()));
  }

  public void normalize() {
    this.selection.forEach(s -> s.normalize());
  }

  /**
   * @param obj the object to test for equality with this one
   * @return <code>true</code>, if <code>obj</code> has the same type,
   * the same closed state and contains the same selected objects
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    boolean ret = false;
    if (obj != null && obj.getClass() == getClass()) {
      final SwgSelection other = (SwgSelection) obj;
      // Equal sizes plus one-way containment; with duplicate entries this could match lists of
      // differing contents.
      if (this.closed == other.closed && other.selection.size() == this.selection.size())
        ret = this.selection.stream().allMatch(o -> other.selection.contains(o));
    }
    return ret;
  }

  /**
   * @return based on the hash codes of the selected objects
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hc = 17;
    final int fact = 31;
    // The element hashes are summed, so the hash does not depend on list order, like equals.
    hc *= fact;
    long id = 0;
    for (SelectedSignalPathObject o : selection) {
      id = o.hashCode();
      hc = hc + (int) (id ^ (id >>> 32));
    }
    return hc;
  }

  /**
   * @see Selection#close()
   */
  @Override
  public void close() {
    setClosed(true);
  }

}
