/*
 * Builds the HTML tooltip of a WLAN connection: name, both port instances as device/port joined by
 * a double arrow, status and debug info. Runtime errors are logged and give "".
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.wlan.WlanPpv;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Tooltip für WLAN-Verbindungen: Accesspoint und Client, die beiden Funkports und der Status.
 */
class WlanPpvTooltip extends AbstractTooltip<WlanPpv> {

    WlanPpvTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(WlanPpv wlanPpv) {
        try {
            // The arrow line is written even when port instances are missing; a missing end is
            // simply left empty.
            return HTML_START
                    + wlanPpv.getName() + LINE_BREAK
                    + String.format("%s&nbsp;&harr;&nbsp;%s", getPortText(wlanPpv.getPortInstance1()),
                            getPortText(wlanPpv.getPortInstance2())) + LINE_BREAK
                    + getStatusText(wlanPpv)
                    + InstanceTooltip.getDebugInfo(wlanPpv, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    private String getPortText(PortInstance portInstance) {
        if (Objects.isNull(portInstance)) {
            return "";
        }
        if (Objects.isNull(portInstance.getParentInstance())) {
            return portInstance.getName();
        }
        // E.g. parent "AP-1" and port "wlan0" give "AP-1/wlan0". A port without a parent shows its
        // name alone.
        return portInstance.getParentInstance().getName() + "/" + portInstance.getName();
    }
}
