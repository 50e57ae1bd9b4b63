/*
 * Builds the HTML tooltip of a locality from its converted text, falling back to its name. In
 * debug mode it appends the class and database id in gray on a new line.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.function.Supplier;

/**
 * Tooltip für Standorte (Liegenschaft, Gebäude, Etage): der Standorttext, bei Etagen mit
 * Gebäude und Schreibschutz.
 */
class LocalityTooltip extends AbstractTooltip<Locality> {

    LocalityTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Locality locality) {
        // The converter's text is preferred; the name is only read when the converter gives an
        // empty Optional.
        final String text = IfcaStringConverter.getText(locality).orElseGet(locality::getName);
        return HTML_START
                + text
                + (debug ? LINE_BREAK + String.format("<font color='gray'>%s&nbsp;id=%d</font>",
                        locality.getClass().getSimpleName(), locality.getId()) : "")
                + HTML_END;
    }
}
