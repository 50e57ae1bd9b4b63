/*
 * Builds the ribbon task for port groups. The pattern consumer goes to GroupRibbonTask, and a
 * consumer that ignores group types is passed along with it. Two bands are filled from the shared
 * enum buttons: one for creating and deleting groups, one for editing group members.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.infocable.modules.gruppen.app.ports.res.PortGruppenResourceUtil;
import de.daldavik.infocable.modules.gruppen.core.ui.ribbon.GroupRibbonTask;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class PortGruppenRibbonTask extends GroupRibbonTask {
    private static final long serialVersionUID = -8181372680372865059L;

    public PortGruppenRibbonTask(final Consumer<Pattern> patternConsumer) {
        // Changes to the group type need no reaction here.
        super(patternConsumer, groupTypes -> { /*Nothing to do*/});
    }

    @Override
    protected RibbonBand createGroupInstanceRibbonBand() {
        final RibbonBand ribbonBand = getBand(PortGruppenResourceUtil.getString("46ef515d-3bb9-4802-8aa7-5daf51dd4b18"), true);
        // Adds every PortGruppenEditButtons constant in declaration order: new group first, then
        // delete group.
        Arrays.stream(PortGruppenEditButtons.values()).map(PortGruppenEditButtons::getRibbonButton).forEach(ribbonBand::add);
        return ribbonBand;
    }

    @Override
    protected RibbonBand createGroupMemberRibbonBand() {
        final RibbonBand ribbonBand = getBand(PortGruppenResourceUtil.getString("fb6957e3-c092-420b-ab07-ce686a4db036"), true);
        // The band ends up as Select, Add and Delete, then a separator, then Up and Down.
        Stream.of(PortEditButtons.Select, PortEditButtons.Add, PortEditButtons.Delete).map(PortEditButtons::getRibbonAbstractButton).forEach(ribbonBand::add);
        ribbonBand.addSeparator();
        Stream.of(PortEditButtons.Up, PortEditButtons.Down).map(PortEditButtons::getRibbonAbstractButton).forEach(ribbonBand::add);
        return ribbonBand;
    }
}
