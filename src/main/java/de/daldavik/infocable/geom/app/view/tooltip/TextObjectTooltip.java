/*
 * Builds the HTML tooltip of a text object: the support value found for the object's runtime class
 * in italics, the text in bold, and the net object the text belongs to, plus debug info. Runtime
 * errors are not caught here and reach the caller.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.ui.util.text.IfcaModelSupport;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Tooltip für Textobjekte: die Art des Textes, der Text selbst und das Netzobjekt, zu dem er
 * gehört.
 */
class TextObjectTooltip extends AbstractTooltip<TextDbObject> {

    TextObjectTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(TextDbObject textObject) {
        final TextNetObject textNetObject = textObject.getTextNetObject();
        // Each line is skipped when its source is null. The net object shows its converted text,
        // or its name when the converter has none.
        return HTML_START
                + Optional.ofNullable(IfcaModelSupport.getIfcaModelSupport(textObject.getClass()))
                        .map(support -> "<i>" + support + "</i>" + LINE_BREAK).orElse("")
                + Optional.ofNullable(textObject.getText()).map(text -> "<b>" + text + "</b>" + LINE_BREAK).orElse("")
                + (Objects.nonNull(textNetObject)
                        ? IfcaStringConverter.getText(textNetObject).orElseGet(textNetObject::getName) + LINE_BREAK
                        : "")
                + InstanceTooltip.getDebugInfo(textObject, debug)
                + HTML_END;
    }
}
