package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.instancelabels.PortInstanceTextTypes;

/**
 * Implementations both compute a component and place its port area.
 */
public interface SchemeComponentCreator {
    /**
     * Move the portarea to an intended location
     * 
     * @param schemecomponent
     */
    void movePortArea(J2DServerSchemeComponent schemecomponent);

    /**
     * Loads an j2d scheme component
     * @param schemecomponent
     * @param labeltypes
     * @param constants
     */
    J2DServerSchemeComponent calculateJ2DComponent(J2DServerSchemeComponent schemecomponent,
            PortInstanceTextTypes labeltypes, SchemeGroupConstants constants) throws NoValidServerSchemeFoundException;

}
