/*
 * Singleton that supplies the front rule-text port event name, built as "class " plus the
 * qualified class name plus "#SHOW_PORT_PROPERTY_NAME", so it differs from the free-text name.
 */
package de.daldavik.infocable.geom.app.options.model.structure.front;

public class FrontRuleTextStructureVisibility extends AbstractFrontStructureVisibility
{
    @SuppressWarnings("WeakerAccess")
    public static final String SHOW_PORT_PROPERTY_NAME = FrontRuleTextStructureVisibility.class + "#SHOW_PORT_PROPERTY_NAME";

    private FrontRuleTextStructureVisibility()
    {
        super();
    }

    public static FrontRuleTextStructureVisibility getInstance()
    {
        return FrontRuleTextStructureVisibilityHolder.INSTANCE;
    }

    @Override
    protected String getShowPortPropertyName()
    {
        return SHOW_PORT_PROPERTY_NAME;
    }

    /**
     * The JVM initializes this holder once, when getInstance first runs.
     */
    private static class FrontRuleTextStructureVisibilityHolder
    {
        private static final FrontRuleTextStructureVisibility INSTANCE = new FrontRuleTextStructureVisibility();
    }
}
