/*
 * Net singleton that hides text of every PathWay and leaves all other objects to the base rule.
 */
package de.daldavik.infocable.geom.app.options.model.structure.net;

import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.pathway.PathWay;

public class NetInstanceTextStructureVisibility extends AbstractStructureVisibility
{
    private NetInstanceTextStructureVisibility()
    {
        super();
    }

    public static NetInstanceTextStructureVisibility getInstance()
    {
        return NetInstanceTextVisibilityHolder.INSTANCE;
    }

    @Override
    public boolean isTextVisible(final NetObject netObject)
    {
        if (netObject instanceof PathWay)
        {
            // Returned even when the structure is visible, so no isVisible setting brings pathway
            // text back here.
            return false;
        }
        else
        {
            return super.isTextVisible(netObject);
        }
    }

    /**
     * Created once, on the first getInstance call.
     */
    private static class NetInstanceTextVisibilityHolder
    {
        private static final NetInstanceTextStructureVisibility INSTANCE = new NetInstanceTextStructureVisibility();
    }
}
