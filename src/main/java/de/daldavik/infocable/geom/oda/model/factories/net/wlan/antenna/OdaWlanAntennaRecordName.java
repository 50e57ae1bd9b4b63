/*
 * Marker type that fixes the record-name contract for WLAN antennas.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna;

import de.daldavik.infocable.geom.oda.model.factories.app.OdaNetObjectRecordName;
import de.daldavik.infocable.model.wlan.WlanAntenna;

public interface OdaWlanAntennaRecordName extends OdaNetObjectRecordName<WlanAntenna> {
}
