/*
 * Provides two toggle buttons that filter groups by GroupType, one for RACK and one for PATCH.
 * Each button is created lazily and cached in its constant; unlike the edit buttons it is not
 * disabled on creation. setGroupTypeConsumer hooks one shared listener to both buttons, so any
 * toggle reports the full set of currently selected types rather than only the button that
 * changed.
 */
package de.daldavik.infocable.modules.gruppen.app.schraenke.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.app.schraenke.res.SchrankGruppenResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.Icon;

public enum SchrankGruppenFilterButtons {
    FilterRackGroups("catalog/schrank.svg", "777c2958-5bc3-456e-812b-679db81455a5", GroupType.RACK),
    FilterPatchGroups("catalog/kkabel.svg", "1f7f87ab-a945-4269-8384-7330371bd99f", GroupType.PATCH);

    private final String iconName;

    private final String ttResourceKey;
    private final GroupType groupType;
    private RibbonToggleButton ribbonToggleButton;

    private SchrankGruppenFilterButtons(String iconName, String ttResourceKey, GroupType groupType) {
        this.iconName = iconName;

        this.ttResourceKey = ttResourceKey;
        this.groupType = groupType;
    }


    public static void setGroupTypeConsumer(Consumer<GroupType[]> groupTypesConsumer) {
        // The event itself is ignored; the consumer gets a fresh array from getSelectedGroupTypes
        // each time. Each call adds another listener to both buttons instead of replacing earlier
        // ones.
        ItemListener itemListener = itemEvent -> groupTypesConsumer.accept(getSelectedGroupTypes());
        Arrays.stream(values()).forEach(value -> value.getRibbonToggleButton().addItemListener(itemListener));
    }

    public static GroupType[] getSelectedGroupTypes() {
        // Keeps declaration order: with only FilterPatchGroups selected the result is [PATCH],
        // with both it is [RACK, PATCH], with none it is an empty array.
        return Arrays.stream(values()).filter(SchrankGruppenFilterButtons::isSelected).map(value -> value.groupType).toArray(GroupType[]::new);
    }

    public boolean isSelected() {
        return getRibbonToggleButton().isSelected();
    }

    public RibbonToggleButton getRibbonToggleButton() {
        if (Objects.isNull(this.ribbonToggleButton)) {
            // The icon is looked up here on first access, not when the enum initializes.
            Icon icon = IfcaImg.getIcon(iconName, ImgSize.SMALL);

            String ttip = SchrankGruppenResourceUtil.getString(this.ttResourceKey);
            ribbonToggleButton = new RibbonToggleButton(icon, true);
            ribbonToggleButton.setToolTipText(ttip);
        }
        return ribbonToggleButton;
    }

}
