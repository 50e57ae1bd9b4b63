/*
 * Builds the HTML tooltip of a port-to-port connection: name, both ends as device/port joined by a
 * double arrow, the cable name when present, status and debug info. Runtime errors are logged and
 * give "".
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Tooltip für Port-Port-Verbindungen: Name, die beiden Ports mit ihren Geräten, das Kabel und der
 * Status.
 */
class PpvTooltip extends AbstractTooltip<Ppv> {

    PpvTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Ppv ppv) {
        try {
            // The arrow line is always written. When both port instances are null it shows only
            // the arrow.
            return HTML_START
                    + ppv.getName() + LINE_BREAK
                    + String.format("%s&nbsp;&harr;&nbsp;%s", getPortText(ppv.getPortInstance1()),
                            getPortText(ppv.getPortInstance2())) + LINE_BREAK
                    + (Objects.nonNull(ppv.getCableInstance()) ? ppv.getCableInstance().getName() + LINE_BREAK : "")
                    + getStatusText(ppv)
                    + InstanceTooltip.getDebugInfo(ppv, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    /**
     * The device and the port, e.g. "PP-01/12".
     */
    private String getPortText(PortInstance portInstance) {
        // A missing end yields "", so the other end still appears.
        if (Objects.isNull(portInstance)) {
            return "";
        }
        // A port instance without a parent shows only its own name, with no slash.
        if (Objects.isNull(portInstance.getParentInstance())) {
            return portInstance.getName();
        }
        return portInstance.getParentInstance().getName() + "/" + portInstance.getName();
    }
}
