package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.scene.entity.SceneType;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

/**
 * A node of the Java2D scene graph.
 * <p>
 * Coordinates: {@link #paint(Graphics2D)} gets a graphics in the coordinate system of the parent;
 * nodes with a transform ({@link #getTransform()}) apply it for what they hold.
 * {@link #getAffineTransform()} maps the node's own coordinates to world coordinates, and
 * {@link #getBounds2D(boolean)} is given in world coordinates. Property changes are told to the
 * listeners of the node and of all its ancestors.
 *
 * @param <T> type of the user data
 */
public abstract class J2DNode<T> implements SceneGraphNode2D, Graphics2DPaintable, Cloneable {

    public static final String PROPERTY_VISIBILITY = "J2DNode.visibility";
    public static final String PROPERTY_NAME = "J2DNode.name";
    public static final String PROPERTY_BOUNDS = "J2DNode.bounds";

    private String name;
    private T userData;
    private boolean visible = true;
    private J2DGroup parent;
    private J2DModel sceneModel;
    private Properties properties;
    /**
     * Created when the first listener is added; a clone starts without one.
     */
    private transient PropertyChangeSupport propertyChangeSupport;

    protected J2DNode() {
    }

    /**
     * Paints the node on a graphics in the coordinate system of its parent.
     */
    @Override
    public abstract void paint(Graphics2D g);

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        String old = this.name;
        this.name = name;
        firePropertyChanged(PROPERTY_NAME, old, name);
    }

    @Override
    public T getUserData() {
        return userData;
    }

    public void setUserData(T userData) {
        this.userData = userData;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // Fires only on a real change, so the old value is always the negation of the new one.
            firePropertyChanged(PROPERTY_VISIBILITY, !visible, visible);
        }
    }

    // ---------------- hierarchy ----------------

    @Override
    public J2DGroup getSceneGraphParent() {
        return parent;
    }

    /**
     * Sets the parent without adding the node to the children of the parent; groups set it when
     * they add a child.
     */
    public void setSceneGraphParent(J2DGroup parent) {
        // Fires nothing and leaves the children of both groups as they are; J2DLink relies on this
        // to give a shared group another parent for a while.
        this.parent = parent;
    }

    @Override
    public J2DNode[] getSceneGraphChildren() {
        // A new empty array on each call, so callers may keep or change it.
        return new J2DNode[0];
    }

    @Override
    public void removeFromSceneGraphParent() {
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    @Override
    public J2DNode[] getPathToUserModelRoot() {
        // Walking up and adding at the front puts the top first: for root R, group G and leaf L,
        // the path of L is [R, G, L].
        Deque<J2DNode> path = new ArrayDeque<>();
        for (J2DNode node = this; node != null; node = node.getSceneGraphParent()) {
            path.addFirst(node);
        }
        return path.toArray(new J2DNode[path.size()]);
    }

    @Override
    public J2DNode getUserModelRoot() {
        J2DNode root = this;
        while (root.getSceneGraphParent() != null) {
            root = root.getSceneGraphParent();
        }
        return root;
    }

    /**
     * Called when the node has been added to a parent.
     */
    protected void addNotify() {
        // A node added under a parent that has a model drops its own model and then finds the
        // parent's through getSceneModel.
        invalidateSceneModel();
    }

    private void invalidateSceneModel() {
        // A node without parent, or under a parent without model, keeps its own model.
        if (parent != null && sceneModel != null && parent.getSceneModel() != null) {
            sceneModel = null;
        }
    }

    // ---------------- model ----------------

    /**
     * @return the model set on this node or on the nearest ancestor
     */
    @Override
    public J2DModel getSceneModel() {
        // The nearest model wins, so a model set on a subtree overrides the one above it.
        for (J2DNode node = this; node != null; node = node.getSceneGraphParent()) {
            if (node.sceneModel != null) {
                return node.sceneModel;
            }
        }
        return null;
    }

    @Override
    public void setSceneModel(J2DModel j2DModel) {
        this.sceneModel = j2DModel;
    }

    @Override
    public SceneType getSceneType() {
        J2DModel model = getSceneModel();
        // A node in no model reports the default scene type.
        return model == null ? SceneType.Default : model.getSceneType();
    }

    // ---------------- geometry ----------------

    /**
     * @return the transform of this node relative to its parent; the identity for plain nodes
     */
    public AffineTransform getTransform() {
        // A new instance on each call, so callers may change it.
        return new AffineTransform();
    }

    /**
     * @return the transforms of the nodes from the topmost ancestor down to this node
     */
    public AffineTransform[] getAffineTransforms() {
        J2DNode[] path = getPathToUserModelRoot();
        AffineTransform[] transforms = new AffineTransform[path.length];
        for (int i = 0; i < path.length; i++) {
            transforms[i] = path[i].getTransform();
        }
        return transforms;
    }

    /**
     * @return the transform from the coordinates of this node to world coordinates
     */
    public AffineTransform getAffineTransform() {
        // Concatenating from the top down makes the topmost transform the outermost: with parent
        // translate(10,0) and child scale(2), point (1,0) maps to (12,0).
        AffineTransform tx = new AffineTransform();
        for (AffineTransform t : getAffineTransforms()) {
            tx.concatenate(t);
        }
        return tx;
    }

    /**
     * @return the transform from the coordinates of the parent to world coordinates
     */
    public AffineTransform getParentAffineTransform() {
        // A node without parent is at the top, so its parent coordinates are world coordinates.
        return parent == null ? new AffineTransform() : parent.getAffineTransform();
    }

    /**
     * @param forCulling true if the bounds are only used to skip invisible nodes
     * @return the bounds in world coordinates, or null if the node has no geometry
     */
    public Rectangle2D getBounds2D(boolean forCulling) {
        return null;
    }

    // ---------------- properties ----------------

    public Properties getProperties() {
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    public Object getProperty(String key) {
        // Reading does not create the table, so a node that never sets a property keeps none.
        return properties == null ? null : properties.get(key);
    }

    /**
     * Sets a property; a null value removes it.
     */
    public void setProperty(String key, Object value) {
        // The old value is read before the change so listeners get both values; removing an absent
        // key fires with null for both.
        Object old = getProperty(key);
        if (value == null) {
            getProperties().remove(key);
        } else {
            getProperties().put(key, value);
        }
        firePropertyChanged(key, old, value);
    }

    // ---------------- property change ----------------

    private PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Tells the listeners of this node and of its ancestors about a change of this node.
     */
    public void firePropertyChanged(String propertyName, Object oldValue, Object newValue) {
        // One event, with this node as its source, goes to the listeners of each node up to the
        // top, so a listener on a group hears of changes deep inside it. PropertyChangeSupport
        // drops an event whose old and new values are equal and non-null.
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        for (J2DNode node = this; node != null; node = node.getSceneGraphParent()) {
            if (node.propertyChangeSupport != null) {
                node.propertyChangeSupport.firePropertyChange(event);
            }
        }
    }

    /**
     * @return a copy without parent, listeners and model
     */
    @Override
    @SuppressWarnings("unchecked")
    public J2DNode clone() throws CloneNotSupportedException {
        // super.clone is shallow, so name and user data are shared; parent, model and listeners
        // are cleared so the copy starts detached, and the properties table is copied.
        J2DNode<T> copy = (J2DNode<T>) super.clone();
        copy.parent = null;
        copy.sceneModel = null;
        copy.propertyChangeSupport = null;
        copy.properties = properties == null ? null : (Properties) properties.clone();
        return copy;
    }

    @Override
    public String toString() {
        return name == null ? getClass().getSimpleName() : name;
    }
}
