/*
 * Caches a rendered picture of the scene so that repaints can reuse it instead of painting the
 * whole model again. paintModel draws the cached image from J2DImageFactory when one exists;
 * otherwise it paints the model normally and asks the factory to create an image. Each change to
 * scale, translation, rotation, size, model or root object goes through revalidateRepaint, which
 * discards the image first. One shared listener on the scene root also discards it when children
 * or visibility change, and it is moved from root to root around model loads.
 */
package de.daldavik.infocable.geom.j2d.view;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.view.Graphics2DImageView;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.j2d.view.image.J2DImageFactory;

import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public abstract class J2DIfcaImageView extends J2DIfcaView 
        implements Graphics2DImageView {

    
    private static final long serialVersionUID = -251565219135948469L;

    //-------------------- X's ----------------------//
    
    private J2DImageFactory imageFactory;
    
    private PropertyChangeListener userModelRootChangeListener;

    //-------------------- X'structors ----------------------//
    
    public J2DIfcaImageView() {
        this(null);
    }
    
    protected J2DIfcaImageView(IfcaDatabase ifcaDatabase) {
        super(ifcaDatabase);
    }
  
    //-------------------- properties ----------------------//

    @Override
    public void setSceneModel(J2DModel newJ2DModel) {
        // Detach from the outgoing model's root before it is replaced, so the old root stops
        // triggering repaints.
        removeUserModelRootChangeListener();
        super.setSceneModel(newJ2DModel);
        // Only rack scenes attach the root listener here; net scenes attach it in setRootObject,
        // once a non-null root object is set.
        if (getSceneType() == SceneType.Rack) {
            revalidateRepaint();
            addUserModelRootChangeListener();
        }
    }
    
    @Override
    public void setRootObject(Object newRootObject) {
        revalidateRepaint();        
        // Detach before super.setRootObject, which reloads the user model, so the listener is not
        // left on a root that is about to change.
        removeUserModelRootChangeListener();
        super.setRootObject(newRootObject);
        if (Objects.nonNull(newRootObject) 
            && getSceneType() == SceneType.Net) {
            addUserModelRootChangeListener();
        }
    }

    /**
     * Removal works only because add and remove pass the same lazily created listener instance.
     */
    private void removeUserModelRootChangeListener() {
        Optional.ofNullable(getSceneModel())
                .map(J2DModel::getSceneRoot)
                .ifPresent(userModelRoot ->
                        userModelRoot
                                .removePropertyChangeListener(
                                        getUserModelRootChangeListener()));
    }

    private void addUserModelRootChangeListener() {
        // Registers the one listener for two named properties; nothing happens when there is no
        // model or no scene root.
        Optional.ofNullable(getSceneModel())
                .map(J2DModel::getSceneRoot)
                .ifPresent(userModelRoot ->  {
                userModelRoot.addPropertyChangeListener(
                        J2DGroup.PROPERTY_CHILD,
                        getUserModelRootChangeListener());
                userModelRoot.addPropertyChangeListener(
                         J2DNode.PROPERTY_VISIBILITY,
                        getUserModelRootChangeListener());});
    }

    private PropertyChangeListener getUserModelRootChangeListener() {
        // Created once and reused, so the listener that is added and the one that is later removed
        // are identical.
        if (Objects.isNull(userModelRootChangeListener)) {
            userModelRootChangeListener = evt -> {
                // Only child and visibility changes invalidate the cached image; any other
                // property name is ignored.
                if (Objects.equals(evt.getPropertyName(),
                                    J2DGroup.PROPERTY_CHILD)
                || 
                    Objects.equals(evt.getPropertyName(),
                                J2DNode.PROPERTY_VISIBILITY)) {
                    revalidateRepaint();
                }
            };
        }
        return userModelRootChangeListener;
    }

    //-------------------- methods ----------------------//

    @Override
    public void addNotify() {
        super.addNotify();
        // Once the component is displayable, every resize discards the cached image and repaints.
        addComponentListener(
                new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent evt) {
                        revalidateRepaint();}});
    }

    @Override
    protected void paintModel(Graphics2D graphics2D) {
        // With a cached image, only the image plus background and foreground layers are drawn;
        // without one, the model is painted in full and the factory is asked for an image for
        // later paints.
        if (Objects.nonNull(getImageFactory().getImage())) {
            drawImage(graphics2D);
        } else {
            super.paintModel(graphics2D);
            getImageFactory().createImage();
        }
    }
    
    @Override
    public void revalidateRepaint() {
        // The image must be cleared before the repaint is requested, or the next paint would reuse
        // the stale image.
        clearImage();
        super.revalidateRepaint();
    }

    public void clearImage() {
        getImageFactory().clearImage();
    }

    public void drawImage(Graphics2D graphics2D) {
        // The copy carries the view transform, so the caller's Graphics2D keeps its own transform
        // for the image, which is drawn untransformed at the device origin.
        Graphics2D clonedGraphics2D = 
                (Graphics2D)graphics2D.create();
        clonedGraphics2D.transform(getTransform());
        
        paintModelBackground(clonedGraphics2D);
        graphics2D.drawImage(getImageFactory().getImage(),
                        0, 0,
                        null);
        paintModelForeground(clonedGraphics2D);
    }

    @Override
    public void setScale(double newScale) {
        // Any change of view transform makes the cached image invalid.
        super.setScale(newScale);
        revalidateRepaint();
    }
    
    @Override
    public boolean setTranslation(Point3d newTranslation) {
        super.setTranslation(newTranslation);
        revalidateRepaint();
        // Always reports success, whatever super.setTranslation returned.
        return true;
    }
        
    @Override
    public void setRotation(double newRotation) {
        super.setRotation(newRotation);
        revalidateRepaint();
    }
        
    //-------------------------------------------------//

    private J2DImageFactory getImageFactory() {
        // Creating the factory also registers the model loader listener, so that registration
        // happens only once, on the first factory access.
        if (Objects.isNull(imageFactory)) {
            imageFactory = new J2DImageFactory(this); 
            getUserModelLoader().addUserModelLoaderListener(
                    createModelLoaderListener2D());
        }
        return imageFactory;
    }
    
    private UserModelLoaderListener2D createModelLoaderListener2D() {
        return new UserModelLoaderListener2D() {
            @Override
            public void beforeModelLoad(J2DNode userModelData, 
                                        UserModelLoaderListenerSupport<J2DNode> 
                                                            loaderListenerSupport) {
                // Before a load, discard the image and detach from the root being replaced; after
                // the load, attach to the new root, whatever the scene type.
                revalidateRepaint();
                removeUserModelRootChangeListener();
            }     
            @Override
            public void afterModelLoad(J2DNode userModelData, 
                                       UserModelLoaderListenerSupport<J2DNode> 
                                                        loaderListenerSupport) {
                addUserModelRootChangeListener();
            }
        };
    }

}
