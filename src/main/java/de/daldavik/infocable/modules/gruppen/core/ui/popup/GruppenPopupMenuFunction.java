/*
 * Adds an edit entry to the popup menu for network objects. It does so when the clicked object, or
 * a group instance passed as extra info, has one of the configured group types.
 * createPopupMenuComponents finds that instance, filters it by type and builds a separator, the
 * edit item and a second separator. Choosing the item hands the instance to the consumer given at
 * construction. When no instance matches, the menu gets an empty list.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.popup;

import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.core.res.GroupResourceUtil;
import de.daldavik.infocable.ui.popup.NetObjectPopupMenuFunction;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class GruppenPopupMenuFunction implements NetObjectPopupMenuFunction {

	private final Consumer<GroupInstance> groupInstanceConsumer;
	private final GroupType[] groupTypes;

	public GruppenPopupMenuFunction(Consumer<GroupInstance> groupInstanceConsumer, GroupType... groupTypes) {
		this.groupInstanceConsumer = groupInstanceConsumer;
		// A null varargs array becomes the empty array, so the type predicate matches nothing and
		// this function then never adds entries.
		this.groupTypes = Optional.ofNullable(groupTypes).orElse(GroupType.EMPTY_ARRAY);
	}

	@Override
	public List<Component> createPopupMenuComponents(Component mouseEventComponent, Point mouseEventPoint, NetObject[] netObjects, Object... additionalInfo) {
		// Types are compared by identity. For example, if this is built with one type T, a group
		// instance of any other type fails the filter and a new, mutable empty list is returned.
		Predicate<GroupInstance> predicate = groupInstance -> Stream.of(groupTypes).anyMatch(groupType -> groupInstance.getGroupType() == groupType);
		return Optional.ofNullable(getGroupInstance(netObjects, additionalInfo))
				.filter(predicate)
				.map(this::createGroupInstanceMenuItems)
				.orElseGet(() -> new ArrayList<>(2));
	}

	/**
	 * Prefers the net object that getNetObject picks from the clicked objects. Only when that is
	 * not a GroupInstance does it fall back to the first GroupInstance in additionalInfo,
	 * returning null if there is none.
	 */
	private GroupInstance getGroupInstance(NetObject[] netObjects, Object... additionalInfo) {
		NetObject netObject = getNetObject(netObjects);
		if (netObject instanceof GroupInstance) {
			return (GroupInstance)netObject;
		}
		return Arrays.stream(additionalInfo)
				.filter(GroupInstance.class::isInstance)
				.findFirst()
				.map(GroupInstance.class::cast).orElse(null);
	}

	private List<Component> createGroupInstanceMenuItems(GroupInstance groupInstance) {
		// The priorities 69, 70 and 71 are consecutive, so the separator, edit item and separator
		// stay together in that order relative to other components tagged with
		// POPUP_MENU_PRIORITY.
		return Stream.of(
				createJSeparator(69),
				createEditGroupInstanceMenuItem(groupInstance, 70),
				createJSeparator(71))
				.collect(Collectors.toList());
	}

	public JSeparator createJSeparator(int popupMenuOrderPriority) {
		JSeparator jSeparator = new JSeparator();
		jSeparator.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, popupMenuOrderPriority);
		return jSeparator;
	}

	public JMenuItem createEditGroupInstanceMenuItem(GroupInstance groupInstance, int popupMenuOrderPriority) {
		JMenuItem menuItem = new JMenuItem(getMenuText(groupInstance), IfcaImg.getIcon(IconName.GROUPS, ImgSize.SMALL, IfcaIconType.EDIT));
		// The listener captures this particular instance, so each built menu item edits the group
		// it was created for.
		menuItem.addActionListener(evt -> groupInstanceConsumer.accept(groupInstance));
		menuItem.putClientProperty(PopupMenuFunction.POPUP_MENU_PRIORITY, popupMenuOrderPriority);
		return menuItem;
	}

	private String getMenuText(GroupInstance groupInstance) {
		// The looked-up resource text is used as a String.format pattern, filled with the group
		// type's object label and then the group's name.
		String format = GroupResourceUtil.getString("b7eb34b2-8850-4e50-b66d-84d720ed53a3");
		return String.format(format, groupInstance.getGroupType().getObjectLabel(), groupInstance.getName());
	}

}
