/*
 * Singleton with no overrides, so net rule text visibility comes entirely from
 * AbstractStructureVisibility.
 */
package de.daldavik.infocable.geom.app.options.model.structure.net;

import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;

public class NetRuleTextStructureVisibility extends AbstractStructureVisibility
{
    private NetRuleTextStructureVisibility()
    {
        super();
    }

    public static NetRuleTextStructureVisibility getInstance()
    {
        return NetRuleTextVisibilityHolder.INSTANCE;
    }

    /**
     * Holder class that creates the instance once, on the first getInstance call.
     */
    private static class NetRuleTextVisibilityHolder
    {
        private static final NetRuleTextStructureVisibility INSTANCE = new NetRuleTextStructureVisibility();
    }
}
