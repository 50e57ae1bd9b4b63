/*
 * Singleton with no overrides, so every visibility answer for net free text comes from
 * AbstractStructureVisibility.
 */
package de.daldavik.infocable.geom.app.options.model.structure.net;

import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;

public class NetFreeTextStructureVisibility extends AbstractStructureVisibility
{
    private NetFreeTextStructureVisibility()
    {
        super();
    }

    public static NetFreeTextStructureVisibility getInstance()
    {
        return NetFreeTextVisibilityHolder.INSTANCE;
    }

    /**
     * Holder class that creates the instance once, on the first getInstance call.
     */
    private static class NetFreeTextVisibilityHolder
    {
        private static final NetFreeTextStructureVisibility INSTANCE = new NetFreeTextStructureVisibility();
    }
}
