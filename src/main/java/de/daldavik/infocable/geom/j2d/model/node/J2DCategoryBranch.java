/*
 * Scene-graph group node bound to one SceneCategory: the category is returned by getInstance,
 * stored as user data and its identifier becomes the node name.
 */
package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.app.model.node.SceneGraphCategorySupplier;

import java.util.Objects;

public class J2DCategoryBranch extends J2DGroup
                                 implements SceneGraphCategorySupplier {
    
    private SceneCategory sceneGraphCategory;
    
    /**
     * Chains to the no-arg constructor, rejects a null category, and only then runs init, because
     * init reads the category back through getInstance.
     */
    public J2DCategoryBranch(SceneCategory category){
        this();
        this.sceneGraphCategory = Objects.requireNonNull(category);
        init();
    }
    
    private void init(){
        this.setUserData(this.getInstance());
        this.setName(this.getInstance().identifier());
    }
    
    /**
     * Leaves the category null and skips init, so no user data or name is set.
     */
    public J2DCategoryBranch(){}

    @Override
    public SceneCategory getInstance() {
        return this.sceneGraphCategory;
    }
    
    @Override
    public J2DNode clone() throws CloneNotSupportedException{
        final J2DCategoryBranch cloned = (J2DCategoryBranch)super.clone();
        // The clone refers to the same category object as the original.
        cloned.sceneGraphCategory = this.sceneGraphCategory;
        return cloned;
    }
    
}
