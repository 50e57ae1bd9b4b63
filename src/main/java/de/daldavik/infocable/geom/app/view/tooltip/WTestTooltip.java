/*
 * Builds the HTML tooltip of a WLAN test point: the test series name, the measured signal in bold
 * dBm, the time of measurement and the node, plus debug info. Runtime errors are not caught here.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.text.DateFormat;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Tooltip für WLAN-Messpunkte: Messreihe, gemessene Signalstärke, Zeitpunkt und Knoten.
 */
class WTestTooltip extends AbstractTooltip<WTest> {

    WTestTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(WTest wTest) {
        // The signal line always appears, e.g. -67 gives "<b>-67&nbsp;dBm</b>". The time uses the
        // medium date and time style of the default locale.
        return HTML_START
                + (Objects.nonNull(wTest.getTestSeries()) ? wTest.getTestSeries().getName() + LINE_BREAK : "")
                + String.format("<b>%d&nbsp;dBm</b>", wTest.getMsgSignal()) + LINE_BREAK
                + (Objects.nonNull(wTest.getMsgTime())
                        ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(wTest.getMsgTime()) + LINE_BREAK
                        : "")
                + (Objects.nonNull(wTest.getTkn())
                        ? IfcaStringConverter.getText(wTest.getTkn()).orElseGet(wTest.getTkn()::getName) + LINE_BREAK
                        : "")
                + InstanceTooltip.getDebugInfo(wTest, debug)
                + HTML_END;
    }
}
