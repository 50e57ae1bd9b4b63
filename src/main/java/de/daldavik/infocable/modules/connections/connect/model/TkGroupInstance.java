/*
 * Extends GroupInstance with an extra group-to-group id, which is 0 by default, and a toString
 * that never returns null.
 */
package de.daldavik.infocable.modules.connections.connect.model;

import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;

public class TkGroupInstance extends GroupInstance {
    private long grp_grp_id = 0;

    public TkGroupInstance(long id, String name, GroupType groupType) {
        super(id, name, groupType);
    }


    public long getGrpGrpId() {
        return grp_grp_id;
    }

    public void setGrpGrpId(long grp_grp_id) {
        this.grp_grp_id = grp_grp_id;
    }

    @Override
    public String toString() {
        // A null name becomes an empty string instead of the text null.
        return this.getName() != null ? this.getName() : "";
    }
}
