/*
 * Holds one static helper that takes the path nodes from a component's port lines, gives each the
 * port-line colour and a stroke width of 2, creates its line symbol and adds it as a child of that
 * component.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.modules.patchassitent.PaintProperties;
import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;

public class J2DPatchAssistentSchemeUtil {

    /**
     * styles the path nodes of the port lines, creates their line symbols and adds them to the component
     *
     */
    public static void addPathes(J2DPatchAssistentComponent j2DPatchAssistentComponent) {
        J2DNode[] pathes = j2DPatchAssistentComponent.getSchemeComponent().getPortLines().getSceneGraphChildren();
        for(int i=0; i<pathes.length; i++){
            J2DNode path = pathes[i];
            // Children that are not J2DPath are skipped and left unstyled.
            if(path instanceof J2DPath){
                path.setProperty(PaintProperties.COLOR.name(), PatchAssistentConstants.COLOR_OF_PORTLINE.getRGB());
                path.setProperty(PaintProperties.STROKE.name(), 2f);
                ((J2DPath) path).createJ2DLineSymbol();
                // Added only after styling and symbol creation, so the child is drawn with these
                // properties.
                j2DPatchAssistentComponent.addChild(path);
            }
        }
    }

}
