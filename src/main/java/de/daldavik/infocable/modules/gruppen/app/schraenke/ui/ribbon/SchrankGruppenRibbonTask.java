/*
 * Fills the filter, group and member bands of a GroupRibbonTask with the button enums of this
 * package. The filter band gets the group-type toggles after whatever the base class adds, and the
 * given consumer is wired to them. The group band shows the open buttons, then the group edit
 * buttons; the member band shows Select, Add and Delete, then Up and Down. Since each button is
 * cached in its enum constant, the bands hold the same instances that the enums enable and
 * disable.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.core.ui.ribbon.GroupRibbonTask;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class SchrankGruppenRibbonTask extends GroupRibbonTask {
    private static final long serialVersionUID = -8181372680372865059L;

    public SchrankGruppenRibbonTask(Consumer<Pattern> patternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
        super(patternConsumer, groupTypesConsumer);
    }

    protected RibbonBand createFilterRibbonBand(Consumer<Pattern> patternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
        // The base band is built first, so the separator and the toggles come after its own
        // contents.
        RibbonBand ribbonBand = super.createFilterRibbonBand(patternConsumer, groupTypesConsumer);
        ribbonBand.addSeparator();
        Arrays.stream(SchrankGruppenFilterButtons.values())
                .map(SchrankGruppenFilterButtons::getRibbonToggleButton)
                .forEach(ribbonBand::add);
        // Wired after the buttons are added; from then on each toggle passes the selected
        // GroupType array to the consumer.
        SchrankGruppenFilterButtons.setGroupTypeConsumer(groupTypesConsumer);
        return ribbonBand;
    }

    protected RibbonBand createGroupInstanceRibbonBand() {
        RibbonBand ribbonBand = this.getBand(SchrankGruppenResourceUtil.getString("7c0fa45d-d512-48cb-b79c-dff94244971e"), true);
        Arrays.stream(SchrankGruppenOpenButtons.values()).map(SchrankGruppenOpenButtons::getRibbonButton).forEach(ribbonBand::add);
        ribbonBand.addSeparator();

        Arrays.stream(SchrankGruppenEditButtons.values()).map(SchrankGruppenEditButtons::getRibbonButton).forEach(ribbonBand::add);


        return ribbonBand;
    }


    protected RibbonBand createGroupMemberRibbonBand() {
        RibbonBand ribbonBand = this.getBand(SchrankGruppenResourceUtil.getString("198c4adf-0229-45d0-83b3-4bf43036d9bf"), true);
        // The constants are listed explicitly instead of using values(), so that a separator can
        // sit between Select, Add and Delete and the Up and Down pair.
        Stream.of(SchrankEditButtons.Select, SchrankEditButtons.Add, SchrankEditButtons.Delete)
                .map(SchrankEditButtons::getRibbonAbstractButton)
                .forEach(ribbonBand::add);

        ribbonBand.addSeparator();

        Stream.of(SchrankEditButtons.Up, SchrankEditButtons.Down)
                .map(SchrankEditButtons::getRibbonAbstractButton)
                .forEach(ribbonBand::add);

        return ribbonBand;
    }
}
