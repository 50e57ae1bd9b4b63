/*
 * Row filter for the group table. A row stays only when the GroupInstance in column 0 has one of
 * the configured types and its name contains a match of the current pattern. Changing the pattern
 * or the types notifies the registered Update callbacks. The table uses these callbacks to sort
 * again and so re-apply the filter.
 */
package de.daldavik.infocable.modules.gruppen.core.ui.table.group;

import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

public class GroupInstanceFilter extends RowFilter<TableModel, Integer> {

	private final transient List<Update> updates = new ArrayList<>(2);
	private Pattern rowFilterPattern;
	/**
	 * An empty array lets no row pass, because anyMatch over no types is false.
	 */
	private GroupType[] groupTypes;

	public GroupInstanceFilter(GroupType... groupTypes) {
		this.groupTypes = Optional.ofNullable(groupTypes).orElseGet(() -> new GroupType[0]);
	}

	public void setFilterPattern(Pattern pattern) {
		rowFilterPattern = pattern;
		fireUpdate();
	}

	public void setGroupTypes(GroupType... groupTypes) {
		this.groupTypes = Optional.ofNullable(groupTypes).orElseGet(() -> new GroupType[0]);
		fireUpdate();
	}

	public void addUpdate(Update update) {
		synchronized (updates) {
			// Duplicates are ignored, so registering the same callback twice still runs it once
			// per change.
			if (!updates.contains(update)) {
				updates.add(update);
			}
		}
	}

	public void removeUpdate(Update update) {
		synchronized (updates) {
			updates.remove(update);
		}
	}

	private void fireUpdate() {
		for (Update update : getUpdates()) {
			update.update();
		}
	}

	private Update[] getUpdates() {
		synchronized (updates) {
			// The list is copied under the lock, so fireUpdate runs the callbacks without holding
			// it. A callback that adds or removes updates does not disturb the loop in progress.
			return updates.toArray(new Update[updates.size()]);
		}
	}

	@Override
	public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
		// Column 0 must hold a GroupInstance. The type check runs first, so names are matched only
		// for the wanted types.
		if (includeRackOrPatchGroup((GroupInstance)entry.getValue(0))) {
			return matchesRegularExpression(((GroupInstance)entry.getValue(0)).getName());
		}
		return false;
	}

	private boolean includeRackOrPatchGroup(GroupInstance groupInstance) {
		return Stream.of(groupTypes).anyMatch(groupType -> groupType == groupInstance.getGroupType());
	}

	private boolean matchesRegularExpression(String groupName) {
		if (Objects.nonNull(rowFilterPattern)) {
			try {
				// find matches anywhere in the name, so the pattern "ack" keeps "Rack-12". With a
				// null pattern, every row of a wanted type is kept.
				return rowFilterPattern.matcher(groupName).find();
			} catch (Exception e) {
				// Pattern wurde vom Anwender falsch erfasst (z.B. \) -> werte es als unvollständig.
				return true;
			}
		}
		return true;
	}

}
