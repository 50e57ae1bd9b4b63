/*
 * Instance text whose content is the instance's name, read on each call, with a fixed height of
 * 70. Editing the text, angle or translation is unsupported.
 */
package de.daldavik.infocable.geom.app.model.text.instance;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.model.instance.Instance;

import javax.vecmath.Point3d;

public class InstanceTextDbObject extends AbstractInstanceTextDbObject {

    public InstanceTextDbObject(Instance instance, SceneType... sceneTypes) {
        super(instance, sceneTypes);
    }

    /**
     * The narrowing cast holds because the only constructor accepts an Instance.
     */
    @Override
    public Instance getTextNetObject() {
        return (Instance) super.getTextNetObject();
    }

    @Override
    public long getId() {
        return getTextNetObject().getId();
    }

    @Override
    public boolean setText(String textValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getText() {
        // Because no value is cached, a renamed instance shows its new name on the next read.
        return getTextNetObject().getName();
    }

    @Override
    public boolean setAngle(double radians) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean setTranslation(Point3d translation) {
        throw new UnsupportedOperationException(getClass().getName() + "!");
    }

    @Override
    public double getTxtHeight() {
        return 70d;
    }

}
