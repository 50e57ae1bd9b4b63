/*
 * Singleton that supplies the front free-text port event name, built from Class.toString plus a
 * suffix, for example "class
 * de.daldavik...FrontFreeTextStructureVisibility#SHOW_PORT_PROPERTY_NAME".
 */
package de.daldavik.infocable.geom.app.options.model.structure.front;

public class FrontFreeTextStructureVisibility extends AbstractFrontStructureVisibility
{
    @SuppressWarnings("WeakerAccess")
    public static final String SHOW_PORT_PROPERTY_NAME = FrontFreeTextStructureVisibility.class + "#SHOW_PORT_PROPERTY_NAME";

    private FrontFreeTextStructureVisibility()
    {
        super();
    }

    public static FrontFreeTextStructureVisibility getInstance()
    {
        return FrontFreeTextStructureVisibilityHolder.INSTANCE;
    }

    @Override
    protected String getShowPortPropertyName()
    {
        return SHOW_PORT_PROPERTY_NAME;
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, which creates the
     * single instance.
     */
    private static class FrontFreeTextStructureVisibilityHolder
    {
        private static final FrontFreeTextStructureVisibility INSTANCE = new FrontFreeTextStructureVisibility();
    }
}
