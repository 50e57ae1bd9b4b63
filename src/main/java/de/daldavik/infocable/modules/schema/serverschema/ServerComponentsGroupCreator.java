package de.daldavik.infocable.modules.schema.serverschema;

public interface ServerComponentsGroupCreator {

    /**
     * Calculates the {@link J2DServerSchemeComponent}s of the group. If no valid server schemes are found, the number
     * of occupied ports per view is reduced and the components are created again.
     * @param componentsGroup
     */
    ServerSchemeComponentsGroup calculateComponentGroup(ServerSchemeComponentsGroup componentsGroup)
            throws InterruptedException, NoValidServerSchemeFoundException;

}
