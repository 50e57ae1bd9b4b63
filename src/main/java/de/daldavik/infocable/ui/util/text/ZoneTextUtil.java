package de.daldavik.infocable.ui.util.text;

import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.infocable.model.infrastructure.zone.Zone;

public class ZoneTextUtil {

  //this class is not needed for instantiating
  private ZoneTextUtil() {}

  /**
   * Get the formated zone area in m<sup>2</sup>. Value is formated to
   * {@link String#format(String, Object...)} decimal expression
   *
   * @return a String value for the zone area in m² including optional minus sign
   */
  public static String getFormatedZoneArea(final Zone zone) {
    double zoneAreaM2 = zone.getZoneAreaM2();
    String unit = "m²";
    // From 100,000 m² on, the value is shown in km². For example, 250,000 m² becomes 0.25 km²,
    // assuming the MEGA conversion yields 1e-6.
    if (zoneAreaM2 >= 100_000.0) {
      zoneAreaM2 *= Metric.BASE.convertTo(1.0, Metric.MEGA);
      unit = "km²";
    }
    // The sign is taken from isMinusZone, not from the area value.
    if (zone.isMinusZone()) {
      return String.format("-%.2f%s", zoneAreaM2, unit);
    }
    return String.format("%.2f%s", zoneAreaM2, unit);
  }
  
}
