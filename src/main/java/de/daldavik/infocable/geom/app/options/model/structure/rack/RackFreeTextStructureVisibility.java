/*
 * Singleton that supplies the rack free-text port event name, formed from Class.toString, for
 * example "class ...RackFreeTextStructureVisibility#SHOW_PORT_PROPERTY_NAME".
 */
package de.daldavik.infocable.geom.app.options.model.structure.rack;

public class RackFreeTextStructureVisibility extends AbstractRackStructureVisibility
{
    @SuppressWarnings("WeakerAccess")
    public static final String SHOW_PORT_PROPERTY_NAME = RackFreeTextStructureVisibility.class + "#SHOW_PORT_PROPERTY_NAME";

    private RackFreeTextStructureVisibility()
    {
        super();
    }

    public static RackFreeTextStructureVisibility getInstance()
    {
        return RackFreeTextVisibilityHolder.INSTANCE;
    }

    @Override
    protected String getShowPortPropertyName()
    {
        return SHOW_PORT_PROPERTY_NAME;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call.
     */
    private static class RackFreeTextVisibilityHolder
    {
        private static final RackFreeTextStructureVisibility INSTANCE = new RackFreeTextStructureVisibility();
    }
}
