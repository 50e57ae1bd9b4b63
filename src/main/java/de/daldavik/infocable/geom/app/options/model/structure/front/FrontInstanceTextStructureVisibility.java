/*
 * Front singleton whose port text follows the global PortInstanceTextType selection instead of its
 * own flag, so it keeps no listeners. Other objects use the base rule.
 */
package de.daldavik.infocable.geom.app.options.model.structure.front;

import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

public class FrontInstanceTextStructureVisibility extends AbstractStructureVisibility
{
    private FrontInstanceTextStructureVisibility()
    {
        super();
    }

    public static FrontInstanceTextStructureVisibility getInstance()
    {
        return FrontInstanceTextStructureVisibilityHolder.INSTANCE;
    }

    @Override
    public boolean isTextVisible(final NetObject netObject)
    {
        if (netObject instanceof PortInstance)
        {
            // For example, a visible structure with the selection NONE hides port text, and any
            // other selection shows it.
            return this.isVisible() && PortInstanceTextType.getSelected() != PortInstanceTextType.NONE;
        }
        else
        {
            return super.isTextVisible(netObject);
        }
    }

    private static class FrontInstanceTextStructureVisibilityHolder
    {
        /**
         * Created once, on the first getInstance call.
         */
        private static final FrontInstanceTextStructureVisibility INSTANCE = new FrontInstanceTextStructureVisibility();
    }
}
