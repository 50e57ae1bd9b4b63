/*
 * Two ribbon toggle buttons, one for SCHRANK and one for GESTELL, choose which structures the
 * selection filter lets through. Each constant builds its button with icon and tooltip on first
 * request and keeps it. The static methods read the selection of both buttons together or report
 * it to a consumer on each change.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.select;

import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.Icon;

enum SchrankAuswahlFilterButtons {
    Schrank("catalog/schrank.svg", "d2cac7ed-7dda-4715-9321-0f3deb56f69f", "SCHRANK"),
    Gestell("catalog/gestell.svg", "f5b7279a-1c46-4e96-94b5-f34fa7746d2b", "GESTELL");

    private final String iconName;
    private final String ttResourceKey;
    private final String structureChildName;
    private RibbonToggleButton ribbonToggleButton;

    SchrankAuswahlFilterButtons(String iconName, String ttResourceKey, String structureChildName) {
        this.iconName = iconName;
        this.ttResourceKey = ttResourceKey;
        this.structureChildName = structureChildName;
    }

    static void setChildNameConsumer(Consumer<String[]> structureChildnameConsumer) {
        // Each change sends the full current selection, not just the toggled button, so with only
        // Gestell on the consumer gets {"GESTELL"}. Every call adds another listener to each
        // button.
        ItemListener itemListener = evt -> structureChildnameConsumer.accept(SchrankAuswahlFilterButtons.getSelectedStructureChildNames());
        Arrays.stream(SchrankAuswahlFilterButtons.values()).forEach(value -> value.getRibbonToggleButton().addItemListener(itemListener));
    }

    static String[] getSelectedStructureChildNames() {
        // Names come in constant order, so with both on the result is {"SCHRANK", "GESTELL"}; with
        // none on it is an empty array.
        return Arrays.stream(SchrankAuswahlFilterButtons.values()).filter(SchrankAuswahlFilterButtons::isSelected).map(value -> value.structureChildName).toArray(String[]::new);
    }

    private boolean isSelected() {
        return this.getRibbonToggleButton().isSelected();
    }

    RibbonToggleButton getRibbonToggleButton() {
        // The button is created once per constant and shared by every ribbon that adds it.
        if (Objects.isNull(ribbonToggleButton)) {
            Icon icon = IfcaImg.getIcon(this.iconName, ImgSize.SMALL);
            String ttip = SchrankGruppenResourceUtil.getString(this.ttResourceKey);
            ribbonToggleButton = new RibbonToggleButton(icon, true);
            ribbonToggleButton.setToolTipText(ttip);
        }
        return ribbonToggleButton;
    }
}
