/*
 * Builds the HTML tooltip of a WLAN antenna: name, parent device, catalogue object, antenna type,
 * gain, inner and outer range, horizontal and vertical beam angle, channel, description, status
 * and debug info. Optional parts vanish when null or blank, while gain, ranges and angles are
 * always printed. Any runtime error is logged and gives an empty tooltip.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Tooltip für WLAN-Antennen: Name, Gerät, Antenne mit Typ, Gewinn, Reichweiten, Öffnungswinkeln
 * und Kanal, dazu Beschreibung und Status.
 */
class WlanAntennaTooltip extends AbstractTooltip<WlanAntenna> {

    WlanAntennaTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(WlanAntenna wlanAntenna) {
        try {
            // Gain is shown to one decimal, e.g. 3.04 gives "3.0&nbsp;dBi". Ranges are inner then
            // outer, e.g. 10 and 25.5 give "10.0m&nbsp;/&nbsp;25.5m". Angles are rounded to whole
            // degrees, horizontal first. The decimal separator follows the default locale.
            return HTML_START
                    + wlanAntenna.getName() + LINE_BREAK
                    + (Objects.nonNull(wlanAntenna.getParentInstance()) ? wlanAntenna.getParentInstance().getName() + LINE_BREAK : "")
                    + (Objects.nonNull(wlanAntenna.getCatalogObject()) ? wlanAntenna.getCatalogObject().getName() + LINE_BREAK : "")
                    + Optional.ofNullable(wlanAntenna.getAtTyp()).filter(typ -> !typ.isBlank()).map(typ -> typ + LINE_BREAK).orElse("")
                    + String.format("%.1f&nbsp;dBi", wlanAntenna.getAtGain()) + LINE_BREAK
                    + String.format("%.1fm&nbsp;/&nbsp;%.1fm", wlanAntenna.getAtRangein(), wlanAntenna.getAtRangeout()) + LINE_BREAK
                    + String.format("%.0f&deg;&nbsp;/&nbsp;%.0f&deg;", wlanAntenna.getAtBeamangleh(), wlanAntenna.getAtBeamanglev()) + LINE_BREAK
                    + getChannel(wlanAntenna)
                    + InstanceTooltip.getDescription(wlanAntenna)
                    + getStatusText(wlanAntenna)
                    + InstanceTooltip.getDebugInfo(wlanAntenna, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    /**
     * Channel number with band and carrier, e.g. "Ch 6 (2.4 GHz, 2437 MHz)"; "" without channel.
     */
    private String getChannel(WlanAntenna wlanAntenna) {
        // A channel number of 0 or below counts as no channel and hides the line.
        return Optional.ofNullable(wlanAntenna.getWpoChannel())
                .filter(channel -> channel.getWpoChannelNumber() > 0)
                .map(channel -> String.format("Ch&nbsp;%d&nbsp;(%.1f&nbsp;GHz,&nbsp;%d&nbsp;MHz)",
                        channel.getWpoChannelNumber(), channel.getBand(), channel.getCarrierMHz()) + LINE_BREAK)
                .orElse("");
    }
}
