/*
 * Builds the HTML tooltip of a slot: the slot's converted text, the name of its parent, the
 * plugged object in bold with its catalogue object, status and debug info. Runtime errors are
 * logged and give "".
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Tooltip für Steckplätze: Name, das Gerät, zu dem der Steckplatz gehört, das gesteckte Objekt und
 * der Status.
 */
class SlotInstanceTooltip extends AbstractTooltip<SlotInstance> {

    SlotInstanceTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(SlotInstance slotInstance) {
        try {
            // The first line has no name fallback. Without converter text it is empty, but the
            // line break still follows.
            return HTML_START
                    + IfcaStringConverter.getText(slotInstance).orElse("") + LINE_BREAK
                    + getInstanceText(slotInstance.getParent())
                    + getSlotObjectText(slotInstance.getSlotObject())
                    + getStatusText(slotInstance)
                    + InstanceTooltip.getDebugInfo(slotInstance, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    private String getInstanceText(Instance instance) {
        // A slot without a parent adds no line.
        return Objects.isNull(instance) ? "" : instance.getName() + LINE_BREAK;
    }

    /**
     * The object in the slot in bold with its catalogue object; "" for an empty slot.
     */
    private String getSlotObjectText(Instance slotObject) {
        if (Objects.isNull(slotObject)) {
            return "";
        }
        // E.g. plugged object "LC-3" with catalogue object "Card" gives "<b>LC-3</b>&nbsp;(Card)".
        // Without a catalogue object the parentheses are left out.
        return "<b>" + slotObject.getName() + "</b>"
                + (Objects.nonNull(slotObject.getCatalogObject()) ? "&nbsp;(" + slotObject.getCatalogObject().getName() + ")" : "")
                + LINE_BREAK;
    }
}
