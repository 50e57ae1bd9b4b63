/*
 * Builds the HTML tooltip for a DoWi: name, catalog name, an attribute table, description, status
 * block and debug info. When the DoWi passes the SCHOTT structure test, the table also holds its
 * dimensions, fill percentages and Schottart ahead of the Zustand row. Otherwise the table has
 * only the Zustand row. Labels and values come from database helper classes, each obtained from
 * the supplier at call time. Free attribute values are picked by knId.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.instance.freeAttribute.FreeAttributeValueMethods;
import de.daldavik.infocable.database.methods.instance.schott.SchottMethods;
import de.daldavik.infocable.geom.app.view.res.TooltipResourceUtil;
import de.daldavik.infocable.model.catalog.FreeAttributeValue;
import de.daldavik.infocable.model.constants.AttributeConstants;
import de.daldavik.infocable.model.constants.FrAttributeConstants;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.records.Zustand;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tooltip für DoWi-Instanzen; bei Schotten zusätzlich mit Auslastung und Schottart.
 */
class DoWiTooltip extends AbstractTooltip<DoWi> {

    DoWiTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(DoWi doWi) {
        // Everything is built in one expression, so any SQLException or RuntimeException from any
        // part is logged and drops the whole text to an empty string rather than a partial
        // tooltip.
        try {
            return HTML_START
                    + doWi.getName() + LINE_BREAK
                    + doWi.getCatalogObject().getName() + LINE_BREAK
                    + getDoWiTooltip(doWi)
                    + InstanceTooltip.getDescription(doWi)
                    + getStatusText(doWi)
                    + InstanceTooltip.getDebugInfo(doWi, debug)
                    + HTML_END;
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    private String getDoWiTooltip(DoWi doWi) throws SQLException {
        if (StructureConstants.testInstance(doWi, "SCHOTT")) {
            return "<table style='text-align: left;' border='0' cellpadding='0' cellspacing='0'>"
                    + createHtmlTableRow("", "")
                    + getSchottAuslastungTooltip(doWi)
                    + createHtmlTableRow("", "")
                    + getSchottArtTooltip(doWi)
                    + getZustand(doWi)
                    + createHtmlTableRow("", "")
                    + "</table>";
        } else {
            return "<table style='text-align: left;' border='0' cellpadding='0' cellspacing='0'>"
                    + getZustand(doWi)
                    + "</table>";
        }
    }

    private String getZustand(DoWi doWi) throws SQLException {
        // A missing Zustand is treated as UNBEKANNT, so the row is always present. Its text comes
        // from the converter, or else from the enum name.
        final Zustand zustand = Optional.ofNullable(doWi.getZustand()).orElse(Zustand.UNBEKANNT);
        final String value = "<font " + getColorTag(zustand)
                + ">" + IfcaStringConverter.getText(zustand).orElse(zustand.name()) + "</font>";
        return createHtmlTableRow(getAttributeLabel(AttributeConstants.AT_ID_ZUSTAND), value);
    }

    private String getColorTag(Zustand zustand) {
        if (zustand == Zustand.OFFEN) {
            return "color='red'";
        } else if (zustand == Zustand.GESCHLOSSEN) {
            return "color='green'";
        } else { // Unbekannt
            return "color='gray'";
        }
    }

    private String getSchottArtTooltip(DoWi doWi) throws SQLException {
        // The shown value is the label of the Wert id carried by the DoWi's Schottart.
        final SchottMethods schottMethods = SchottMethods.getInstance(databaseSupplier.get());
        return createHtmlTableRow(getAttributeLabel(AttributeConstants.AT_ID_SCHOTTART),
                getAttributeValueLabel(schottMethods.getSchottArt(doWi).getWertId()));
    }

    private String getSchottAuslastungTooltip(DoWi doWi) throws SQLException {
        // Only values whose knId is in SCHOTT_KN_IDS are loaded; the single entries below are then
        // picked from that list by knId.
        final Collection<FreeAttributeValue> freeAttributeValues = freeAttributeValues(doWi,
                FrAttributeConstants.SCHOTT_KN_IDS);
        final FreeAttributeValue allgBreiteMM = getFreeAttributValue(freeAttributeValues,
                "0000/00/00/FA/00/00/00000001/0");
        final FreeAttributeValue allgHoeheMM = getFreeAttributValue(freeAttributeValues,
                "0000/00/00/FA/00/00/00000002/0");
        final FreeAttributeValue allgDiaMM = getFreeAttributValue(freeAttributeValues,
                "0000/00/00/FA/00/00/00000004/0");

        // With a diameter value the area is a circle, π·(d/2)², e.g. 100 gives about 7853.98.
        // Without one it is width × height, e.g. 200 × 100 = 20000.
        final double schottAreaMM2 = Optional.ofNullable(allgDiaMM)
                .map(diaMM -> Math.PI * Math.pow((diaMM.getFloatValue() / 2.0), 2.0))
                .orElseGet(() -> allgBreiteMM.getFloatValue() * allgHoeheMM.getFloatValue());
        final double schottFuellMM2
                = SchottMethods.getInstance(databaseSupplier.get()).getSchottFuellMM2(doWi.getId());

        // Filled area as a percentage of the area above, e.g. 5000 in 20000 gives 25.0.
        final double ifcaCableProzent = schottFuellMM2 / schottAreaMM2 * 100.0;

        final FreeAttributeValue maxSchottBelegungProzent = getFreeAttributValue(freeAttributeValues,
                "0000/00/00/FA/00/00/00000006/0");

        final FreeAttributeValue undocumentedProzent = getFreeAttributValue(freeAttributeValues,
                "0000/00/00/FA/00/00/00000007/0");

        // Row order: dimensions, a spacer, the value read for maxSchottBelegungProzent, the
        // computed percentage, the undocumented value, and finally the sum of the last two.
        return
                getSchottAbmessungen(allgBreiteMM, allgHoeheMM, allgDiaMM)
                + createHtmlTableRow("", "")
                + maxSchottBelegungProzent(maxSchottBelegungProzent)
                + ifcaCableProzent(ifcaCableProzent)
                + undocumentedProzent(undocumentedProzent)
                + all(ifcaCableProzent, undocumentedProzent)
                ;
    }

    private String getSchottAbmessungen(FreeAttributeValue... freeAttributeValues) {
        // Entries that are null are skipped, so only existing dimension values get a row, kept in
        // argument order: width, height, diameter.
        return Stream.of(freeAttributeValues)
                .filter(Objects::nonNull)
                .map(freeAttributeValue -> createHtmlTableRow(
                freeAttributeValue.getFreeAttribute().getLabel(),
                freeAttributeValue.getFloatValue()))
                .reduce((r1, r2) -> r1 + r2)
                .get();
    }

    private String maxSchottBelegungProzent(FreeAttributeValue maxSchottBelegungProzent) {
        return createHtmlTableRow(TooltipResourceUtil.getString("d4e2fd4e-9f8b-4f7d-8ba2-62473d4af5c4"),
                maxSchottBelegungProzent.getFloatValue());
    }

    private String ifcaCableProzent(double ifcaCableProzent) {
        return createHtmlTableRow(TooltipResourceUtil.getString("2f0a2d60-0ddc-4994-bf39-24731274012f"),
                ifcaCableProzent);
    }

    private String undocumentedProzent(FreeAttributeValue undocumentedProzent) {
        return createHtmlTableRow(TooltipResourceUtil.getString("6b8cb0d6-9af2-49a7-a077-b9944e412fd0"),
                undocumentedProzent.getFloatValue());
    }

    private String all(double ifcaCableProzent, FreeAttributeValue undocumentedProzent) {
        // Pre-formatted as a String so createHtmlTableRow inserts it unchanged; e.g. 25.0 + 10.0
        // becomes "<u>35.00</u>", underlined inside the bold cell.
        final String all = String.format("<u>%.2f</u>",
                ifcaCableProzent + undocumentedProzent.getFloatValue());
        return createHtmlTableRow(TooltipResourceUtil.getString("4978b07a-3696-4f30-b3f3-7492d29d7092"), all);
    }

    private String getAttributeLabel(long atId) throws SQLException {
        final AttributeMethods attributeMethods = AttributeMethods.getInstance(databaseSupplier.get());
        return attributeMethods.getAttributeById(atId).getLabel();
    }

    private String getAttributeValueLabel(long wertId) throws SQLException {
        final AttributeMethods attributeMethods = AttributeMethods.getInstance(databaseSupplier.get());
        return attributeMethods.getAttributeValueById(wertId).getLabel();
    }

    private String createHtmlTableRow(String label, Object value) {
        // Only Double values are rounded to two decimals in the default locale, e.g. 7853.9816
        // gives "7853.98". Every other value, including already formatted strings, is inserted as
        // its string form.
        if (value instanceof Double) {
            value = String.format("%.2f", (Double) value);
        }
        // Each row holds the label, a spacer cell of two non-breaking spaces, and the value in
        // bold.
        return String.format("<tr><td>%s</td><td>&nbsp;&nbsp;</td><td><b>%s</b></td></tr>",
                label, value);
    }

    private Collection<FreeAttributeValue> freeAttributeValues(DoWi doWi,
            String... knIds) throws SQLException {
        final FreeAttributeValueMethods freeAttributeValueMethods
                = FreeAttributeValueMethods.getInstance(databaseSupplier.get());
        // Keeps the DoWi's values whose knId equals one of knIds and sorts them by knId ignoring
        // case. Several values with the same knId all stay.
        return freeAttributeValueMethods.getFreeAttributeValues(doWi)
                .stream()
                .filter(value -> Stream.of(knIds).anyMatch(
                        knId -> Objects.equals(value.getFreeAttribute().getKnId(), knId)))
                .sorted((v1, v2) -> Objects.compare(
                                v1.getFreeAttribute().getKnId(),
                                v2.getFreeAttribute().getKnId(),
                                String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());
    }

    public FreeAttributeValue getFreeAttributValue(Collection<FreeAttributeValue> freeAttributeValues,
            String knId) {
        // Returns the first value with an exactly equal knId, or null when none matches. Callers
        // use null to mean absent, as the area calculation does with allgDiaMM.
        return freeAttributeValues.stream()
                .filter(predicateFreeAttributeValue(knId))
                .findFirst()
                .orElse(null);
    }

    private Predicate<FreeAttributeValue> predicateFreeAttributeValue(String knId) {
        return freeAttributeValue -> Objects.equals(freeAttributeValue
                .getFreeAttribute().getKnId(), knId);
    }

}
