/*
 * A concrete group of net objects with a changeable GroupType and a validity flag that starts as
 * true. All status calls are forwarded to a StatusObjectSupport instance owned by each group, so
 * statuses are never shared between groups.
 */
package de.daldavik.infocable.model.instance.group;

import de.daldavik.infocable.model.status.BaseStatus;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.status.StatusObjectSupport;

import java.util.stream.Stream;

/**
 * Objekt für den Gruppeninstanztyp
 */
public class GroupInstance extends AbstractGroupInstance {

  private final StatusObjectSupport statusObjectSupport = new StatusObjectSupport();
  /**
   * New groups count as valid until setzeGueltig(false) is called.
   */
  private boolean valid = true;
  private GroupType groupType;

  public GroupInstance(long id, String name, GroupType groupType) {
    super(id, name);
    this.groupType = groupType;
  }

  public GroupType getGroupType() {
    return groupType;
  }

  public void setGroupType(GroupType groupType) {
    this.groupType = groupType;
  }

  public boolean istGueltig() {
    return valid;
  }

  @Override
  public void setzeGueltig(boolean gueltig) {
    this.valid = gueltig;
  }

  @Override
  public void addStatus(Status... status) {
    // Every StatusObject method below passes straight through to statusObjectSupport; no status is
    // kept on the group itself.
    statusObjectSupport.addStatus(status);
  }

  @Override
  public void removeStatus(Status... status) {
    statusObjectSupport.removeStatus(status);
  }

  @Override
  public Stream<Status> getStatus() {
    return statusObjectSupport.getStatus();
  }

  @Override
  public boolean isPresent() {
    return statusObjectSupport.isPresent();
  }

  @Override
  public boolean isset(BaseStatus basisStatus) {
    return statusObjectSupport.isset(basisStatus);
  }

  @Override
  public long getUnion() {
    return statusObjectSupport.getUnion();
  }
}
