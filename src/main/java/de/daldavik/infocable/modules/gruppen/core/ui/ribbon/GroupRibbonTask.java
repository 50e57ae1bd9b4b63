/*
 * Builds the standard ribbon task for group views: first a filter band, then a band for groups and
 * one for members. The filter band holds a wildcard text panel that reports entered patterns to
 * the pattern consumer passed in. The other two bands get no content in this class.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.ribbon;

import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.gruppen.core.res.GroupResourceUtil;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public class GroupRibbonTask extends RibbonTask {

	private static final long serialVersionUID = 1901651523136922625L;
	/**
	 * Class.toString yields "class " followed by the qualified name, so the task id reads "class
	 * ...GroupRibbonTask#STANDARD".
	 */
	private static final String GRUPPEN_RIBBON_TASK = GroupRibbonTask.class + "#STANDARD";

	public GroupRibbonTask(Consumer<Pattern> patternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
		super(GRUPPEN_RIBBON_TASK);
		groupRibbonTaskInit(patternConsumer, groupTypesConsumer);
	}

	private void groupRibbonTaskInit(Consumer<Pattern> patternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
		createFilterRibbonBand(patternConsumer, groupTypesConsumer);
		createGroupInstanceRibbonBand();
		createGroupMemberRibbonBand();
	}

	/**
	 * These creators are protected, so subclasses can change a band. The constructor calls them in
	 * the order filter, groups, members.
	 */
	protected RibbonBand createFilterRibbonBand(Consumer<Pattern> patternConsumer, Consumer<GroupType[]> groupTypesConsumer) {
		RibbonBand filterRibbonBand = getBand(GroupResourceUtil.getString("0024df68-8c4f-4b7f-8057-f2b5636bd855"), true);
		filterRibbonBand.add(new BasicWildcardTextPanel(20, patternConsumer));
		return filterRibbonBand;
	}

	protected RibbonBand createGroupInstanceRibbonBand() {
		return getBand("Gruppen", true);
	}

	protected RibbonBand createGroupMemberRibbonBand() {
		return getBand("Member", true);
	}

}
