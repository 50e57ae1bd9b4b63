/*
 * Singleton that supplies the rack rule-text port event name, built as "class " plus the qualified
 * class name plus "#SHOW_PORT_PROPERTY_NAME", so it differs from the free-text name.
 */
package de.daldavik.infocable.geom.app.options.model.structure.rack;

public class RackRuleTextStructureVisibility extends AbstractRackStructureVisibility
{
    @SuppressWarnings("WeakerAccess")
    public static final String SHOW_PORT_PROPERTY_NAME = RackRuleTextStructureVisibility.class + "#SHOW_PORT_PROPERTY_NAME";

    private RackRuleTextStructureVisibility()
    {
        super();
    }

    public static RackRuleTextStructureVisibility getInstance()
    {
        return RackRuleTextVisibilityHolder.INSTANCE;
    }

    @Override
    protected String getShowPortPropertyName()
    {
        return SHOW_PORT_PROPERTY_NAME;
    }

    /**
     * The JVM initializes this holder once, when getInstance first runs.
     */
    private static class RackRuleTextVisibilityHolder
    {
        private static final RackRuleTextStructureVisibility INSTANCE = new RackRuleTextStructureVisibility();
    }
}
