/*
 * Rack singleton whose port text depends on the global PortInstanceTextType selection rather than
 * on a stored flag, so it fires no events. Other objects use the base rule.
 */
package de.daldavik.infocable.geom.app.options.model.structure.rack;

import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

public class RackInstanceTextStructureVisibility extends AbstractStructureVisibility
{
    private RackInstanceTextStructureVisibility()
    {
        super();
    }

    public static RackInstanceTextStructureVisibility getInstance()
    {
        return RackInstanceTextVisibilityHolder.INSTANCE;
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

    private static class RackInstanceTextVisibilityHolder
    {
        /**
         * Created once, on the first getInstance call.
         */
        private static final RackInstanceTextStructureVisibility INSTANCE = new RackInstanceTextStructureVisibility();
    }
}
