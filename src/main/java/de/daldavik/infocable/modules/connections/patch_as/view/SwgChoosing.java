/*
 * Abstract chooser that keeps a parent component for subclasses and turns an offered NetObject
 * list, optionally with a grey list and poiName, into a chosen list.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.infocable.model.core.NetObject;

import java.awt.Component;
import java.util.List;

public abstract class SwgChoosing {
    protected final Component parent;

    public SwgChoosing(Component parent) {
        this.parent = parent;
    }
    
    public abstract List<NetObject> getSwgList(String poiName, List<NetObject> swgList, List<NetObject> swgGreyList);
    public abstract List<NetObject> getSwgList(List<NetObject> swgList);
}
