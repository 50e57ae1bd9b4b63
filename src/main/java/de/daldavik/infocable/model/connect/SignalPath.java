/*
 * Represents a signal path with wiring, subnet, type, bandwidth and metric. It sits in a tree of
 * paths through a parent link and a child list, and it holds its connections (Ppv) and phone
 * instances. Collections and the parent link are filled lazily: null means not loaded yet, which
 * the ...Added methods report, while an initialised but empty collection means loaded and found
 * empty. The reset methods put a member back into the unloaded state. A validity flag can block
 * the path, and status and craft assignments are passed to support objects owned by each instance.
 */
package de.daldavik.infocable.model.connect;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.core.util.function.Gueltigkeit;
import de.daldavik.infocable.model.catalog.SignalPathType;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.craft.CraftObject;
import de.daldavik.infocable.model.craft.CraftObjectSupport;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObject;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SignalPath extends AbstractNetObject implements StatusObject, CraftObject, Gueltigkeit {

  private Character wiring = null;
  private String subnet = null;
  private SignalPathType type = null;
  private Double bandwidth = null;
  private Metric metric = null;
  /**
   * Null until the first addPpv, and kept apart from an empty list so isPpvsAdded can tell "not
   * loaded" from "loaded, none".
   */
  private Collection<Ppv> ppvs = null;
  private Collection<PhoneInstance> phoneInstances = null;
  /**
   * Three states: null means no parent was set, an empty Optional means the path was set to have
   * no parent, and a filled Optional holds the parent.
   */
  private Optional<SignalPath> host = null;
  private List<SignalPath> children = null;
  /**
   * Starts true, so a new path can be used until setzeGueltig(false) blocks it.
   */
  private boolean valid = true;
  private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();

  /**
   * Vollständiger Konstruktor.
   * @param id
   * @param name
   * @param wiring
   * @param subnet
   * @param type
   * @param bandwidth
   * @param metric 
   */
  public SignalPath(long id, String name, Character wiring, String subnet, SignalPathType type, Double bandwidth, Metric metric) {
    // Id and name go through the short constructor; the collections and the parent link stay null,
    // which means unloaded.
    this(id, name);
    this.wiring = wiring;
    this.subnet = subnet;
    this.type = type;
    this.bandwidth = bandwidth;
    this.metric = metric;
  }

  /**
   * Konstruktor nur mit Id und Name.
   * @param id
   * @param name
   */
  public SignalPath(long id, String name) {
    super(id, name);
  }

  public Character getWiring() {
    return wiring;
  }

  public void setWiring(Character wiring) {
    this.wiring = wiring;
  }

  public String getSubnet() {
    return subnet;
  }

  public void setSubnet(String subnet) {
    this.subnet = subnet;
  }

  public SignalPathType getType() {
    return type;
  }

  public void setType(SignalPathType type) {
    this.type = type;
  }

  public Double getBandwidth() {
    return bandwidth;
  }

  public void setBandwidth(Double bandwidth) {
    this.bandwidth = bandwidth;
  }

  public Metric getMetric() {
    return metric;
  }

  public void setMetric(Metric metric) {
    this.metric = metric;
  }
  
  // Strukturmethoden
  
 /**
  * Prüft, ob bereits Kinder für diese Übertragungsstrecke angelegt wurden.
  * @return 
  */
  public boolean haveChildrenBeenAdded() {
    return this.children != null;
  }
  
  public void initChildren() {
    if (this.children == null) {
      this.children = new ArrayList<>(2);
    }
  }

  public SignalPath[] getChildren() {
    // Builds a new array on each call, so changes to the array do not touch the child list; an
    // unloaded list gives an empty array.
    return this.children != null ? this.children.toArray(new SignalPath[this.children.size()]) : new SignalPath[0];
  }

  public int getChildCount() {
    return this.children != null ? this.children.size() : 0;
  }

  public void addChild(SignalPath child) {
    // Initialising first lets the first child create the list. The contains check skips children
    // already present by equals, and only a newly added child gets its parent set to this path.
    initChildren();
    if (!this.children.contains(child)) {
      this.children.add(child);
      child.setParent(this);
    }
  }

  public void removeChild(SignalPath child) {
    if (this.children != null) {
      // Only the list changes: the removed child keeps its parent link, and an unloaded list stays
      // null.
      this.children.remove(child);
    }
  }
  
  public void resetChildren() {  
    this.children = null;
  }

  // Verantwortliche Übertragungsstrecke in der Übertragungsstreckestruktur
  /**
  * Prüft, ob bereits die verantwortliche Übertragungsstrecke für diese Übertragungsstrecke gesetzt wurde.
  * @return 
  */
  public boolean hasParentBeenAdded() {
    return this.host != null;
  }
  
  public Optional<SignalPath> getParent() {
    // An unset parent is reported as an empty Optional, the same as a parent set to null;
    // hasParentBeenAdded tells the two apart.
    return this.host != null ? this.host : Optional.empty();
  }

  public void setParent(SignalPath host) {
    // Because of the wrapping, setParent(null) still counts as set: hasParentBeenAdded returns
    // true while getParent is empty.
    this.host = Optional.ofNullable(host);
  }
  
  public void resetParent() {
    this.host = null;
  }
  
 // Ppv ===========================================================================================

  public boolean isPpvsAdded() {
    return this.ppvs != null;
  }

  /**
   * Liefert die Ppvs der Übertragungsstrecke.
   * @return 
   */
  public Collection<Ppv> getPpvs() {
    return getPpvs(null);
  }
  
  /**
   * Liefert die Ppvs der Übertragungsstrecke, optional gefiltert.
   * @param filter Eine Instanz des Filters oder {@code null}.
   * @return 
   */
  public Collection<Ppv> getPpvs(ObservableFilter<Ppv> filter) {
    // Without a filter the stored list itself is returned, so callers see later additions and can
    // change it; when nothing is loaded, an immutable empty list is returned. With a filter, a new
    // list of the matching entries is built.
    Collection<Ppv> cc = Optional.ofNullable(this.ppvs).orElse(Collections.emptyList());
    return (filter != null)
      ? cc.stream().filter(filter::test).collect(Collectors.toList())
      : cc;
  }

  public void addPpv(Ppv ppv) {
    // The first Ppv creates the list and skips the duplicate check because the new list is empty.
    // Later ones are ignored when an equal Ppv is already present.
    if (this.ppvs == null) {
      this.ppvs = new ArrayList<>(2);
    } else {
      // Dubletten vermeiden
      if (this.ppvs.contains(ppv)) {
        return;
      }
    }
    this.ppvs.add(ppv);
  }
  
  public void resetPpvs() {
    this.ppvs = null;
  }

  // PhoneInstances ================================================================================

  public Collection<PhoneInstance> getPhoneInstances() {
    return getPhoneInstances(null);
  }
  
  public boolean havePhoneInstancesBeenAdded() {
    return this.phoneInstances != null;
  }

  public void initPhoneInstances() {
    if (phoneInstances == null) {
      phoneInstances = new ArrayList<>(2);
    }
  }

  public void resetPhoneInstances() {
    this.phoneInstances = null;
  }

  public Collection<PhoneInstance> getPhoneInstances(ObservableFilter<PhoneInstance> filter) {
    // Same rules as getPpvs: the stored list, or an immutable empty one, without a filter, and a
    // new filtered list with one.
    Collection<PhoneInstance> phones = Optional.ofNullable(this.phoneInstances).orElse(Collections.emptyList());
    return (filter != null)
      ? phones.stream().filter(filter::test).collect(Collectors.toList())
      : phones;
  }

  public void addPhoneInstance(PhoneInstance phone) {
    // Creates the list if needed, then adds the phone only when no equal entry is present.
    initPhoneInstances();
    if (!this.phoneInstances.contains(phone)) {
      this.phoneInstances.add(phone);
    }
  }
  
  // Gueltigkeit =================================================================================
  
  public boolean istGueltig() {
    return this.valid;
  }

  /**
   * Mit diesem Aufruf kann die Übertragungsstrecke gesperrt bzw. wieder freigegeben werden.
   * @param gueltig 
   * - {@code false} - Die Übertragungsstrecke darf nicht mehr verwendet werden.
   */
  @Override
  public void setzeGueltig(boolean gueltig) {
    this.valid = gueltig;
  }

  // Statusverwaltung ============================================================================
  @Override
  public void addStatus(Status... status) {
    this.statusObjectSupport.addStatus(status);
  }

  @Override
  public void removeStatus(Status... status) {
    this.statusObjectSupport.removeStatus(status);
  }

  @Override
  public Stream<Status> getStatus() {
    return this.statusObjectSupport.getStatus();
  }

  @Override
  public boolean isPresent() {
    return this.statusObjectSupport.isPresent();
  }

  @Override
  public boolean isset(BaseStatus basisStatus) {
    return this.statusObjectSupport.isset(basisStatus);
  }

  @Override
  public long getUnion() {
    return this.statusObjectSupport.getUnion();
  }
  
  // Verwaltung von Craft-Objekten ==================================================================
  private final CraftObjectSupport craftObjectSupport = new CraftObjectSupport();

  @Override
  public void addCraft(Craft... craft) {
    this.craftObjectSupport.addCraft(craft);
  }

  @Override
  public void removeCraft(Craft... craft) {
    this.craftObjectSupport.removeCraft(craft);
  }

  @Override
  public Stream<Craft> streamCrafts() {
    return this.craftObjectSupport.streamCrafts();  
  }

  @Override
  public boolean isCraftPresent() {
    return this.craftObjectSupport.isCraftPresent();
  }

  @Override
  public boolean isCraftOf(Craft... crafts) {
    return this.craftObjectSupport.isCraftOf(crafts);
  }

} // class SignalPath
