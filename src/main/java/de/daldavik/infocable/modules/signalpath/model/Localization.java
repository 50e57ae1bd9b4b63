/*
 * A location value made from exactly one of an area or a floor, chosen by constructor, plus an
 * optional zone set afterwards. getLocality prefers the floor. Equality and hashing use area and
 * floor by equals and the zone only by its id.
 */
package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;

import java.util.Objects;

public class Localization {
  private Area area = null;
  private Floor floor = null;
  private Zone zone = null;

  public Localization(Area area) {
    super();
    this.area = area;
  }

  public Localization(Floor floor) {
    super();
    this.floor = floor;
  }

  public Zone getZone() {
    return zone;
  }

  public void setZone(Zone zone) {
    this.zone = zone;
  }

  /**
   * Falls back to the area when there is no floor. It returns null only when the chosen
   * constructor received null.
   */
  public Locality getLocality() {
    Locality locality = getFloor();

    if (Objects.isNull(locality)) {
      locality = getArea();
    }

    return locality;
  }

  public Area getArea() {
    return area;
  }

  public Floor getFloor() {
    return floor;
  }

  /**
   * Starts at 17 * 31 = 527 and folds in each non-null part, skipping absent parts. The zone
   * contributes its id rather than its hash, which keeps hashing consistent with equals.
   */
  @Override
  public int hashCode() {
    int hc = 17;
    int fact = 31;

    hc *= fact;
    if (getArea() != null) {
      hc = gethc(hc, fact, getArea().hashCode());
    }
    if (getFloor() != null) {
      hc = gethc(hc, fact, getFloor().hashCode());
    }
    if (getZone() != null) {
      hc = gethc(hc, fact, getZone().getId());
    }

    return hc;
  }

  /**
   * Folds a 64-bit value into 32 bits by XOR-ing its halves. An int hash passed in is
   * sign-extended first, so a negative hash ends up with its bits inverted.
   */
  private int gethc(int hc, int fact, long id) {
    return hc = hc * fact + (int) (id ^ (id >>> 32));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    if (getClass() != obj.getClass())
      return false;

    Localization other = (Localization) obj;

    if (!equalNull(other.getArea(), getArea()))
      return false;

    if (!equalNull(other.getFloor(), getFloor()))
      return false;

    if (!equalNullId(other.getZone(), getZone()))
      return false;

    return true;
  }

  /**
   * Returns true when both are null, or when both are non-null with equal ids. Returns false when
   * exactly one is null.
   */
  private boolean equalNullId(NetObject o1, NetObject o2) {
    if ((o1 == null && o2 == null) || (o1 != null && o2 != null)) {
      if (o1 != null) {
        return o1.getId() == o2.getId();

      } else {
        return true;

      }

    } else {
      return false;

    }

  }

  /**
   * Same null rule as equalNullId, but compares with equals.
   */
  private boolean equalNull(Object o1, Object o2) {
    if ((o1 == null && o2 == null) || (o1 != null && o2 != null)) {
      if (o1 != null) {
        return o1.equals(o2);

      } else {
        return true;

      }

    } else {
      return false;

    }

  }

}
