/*
 * Keeps an ordered list of child nodes, links each one to this group as its parent, and paints and
 * measures the visible ones in list order. Every list change fires PROPERTY_CHILD on this group,
 * which reaches the listeners of the group and of its ancestors. The copy-on-write list lets
 * painting, measuring and iteration walk a snapshot while children change.
 */
package de.daldavik.cafm.geom.j2d.model;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node holding child nodes, painted in the order they were added. The children may be changed
 * while the group is painted.
 */
public class J2DGroup extends J2DNode<Object> implements Iterable<J2DNode> {

    /**
     * Event values: (null, child) on add, (old, child) on replace, (child, null) on remove, and
     * (removed list, null) on clear.
     */
    public static final String PROPERTY_CHILD = "J2DGroup.child";

    private List<J2DNode> children = new CopyOnWriteArrayList<>();

    public J2DGroup() {
    }

    public void addChild(J2DNode child) {
        Objects.requireNonNull(child);
        // Detaching first, even from this group, makes re-adding a child that is already here move
        // it to the end rather than list it twice.
        child.removeFromSceneGraphParent();
        children.add(child);
        child.setSceneGraphParent(this);
        // Runs after the parent is set: addNotify drops the child's own model once the parent
        // chain has one, so getSceneModel finds it through the parent.
        child.addNotify();
        firePropertyChanged(PROPERTY_CHILD, null, child);
    }

    /**
     * Puts a child at an index, replacing the child there; an index at the end appends.
     */
    public void setChild(J2DNode child, int index) {
        Objects.requireNonNull(child);
        if (index == children.size()) {
            addChild(child);
            return;
        }
        int current = children.indexOf(child);
        if (current == index) {
            return;
        }
        child.removeFromSceneGraphParent();
        // Removing the child from this group shifts later entries down, so the target index drops
        // by one. For example, [A, B, C] with setChild(A, 2) becomes [B, C], then index 1 is set,
        // giving [B, A].
        J2DNode old = children.set(current >= 0 && current < index ? index - 1 : index, child);
        old.setSceneGraphParent(null);
        child.setSceneGraphParent(this);
        child.addNotify();
        firePropertyChanged(PROPERTY_CHILD, old, child);
    }

    public boolean removeChild(J2DNode child) {
        if (child != null && children.remove(child)) {
            child.setSceneGraphParent(null);
            firePropertyChanged(PROPERTY_CHILD, child, null);
            return true;
        }
        return false;
    }

    public void clear() {
        if (!children.isEmpty()) {
            // Copied before clearing so the removed children can still be detached and reported in
            // one event.
            List<J2DNode> removed = List.copyOf(children);
            children.clear();
            removed.forEach(child -> child.setSceneGraphParent(null));
            firePropertyChanged(PROPERTY_CHILD, removed, null);
        }
    }

    public J2DNode getChild(int index) {
        return children.get(index);
    }

    public int countChildren() {
        return children.size();
    }

    public int indexOfChild(J2DNode child) {
        return children.indexOf(child);
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    @Override
    public J2DNode[] getSceneGraphChildren() {
        return children.toArray(new J2DNode[0]);
    }

    @Override
    public Iterator<J2DNode> iterator() {
        return children.iterator();
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            paintChildren(g);
        }
    }

    /**
     * Paints the visible children, each on its own copy of the graphics.
     */
    protected void paintChildren(Graphics2D g) {
        for (J2DNode child : children) {
            if (child.isVisible()) {
                // Each child gets its own copy so transform, clip or colour changes it makes don't
                // carry over to later siblings.
                Graphics2D childGraphics = (Graphics2D) g.create();
                try {
                    child.paint(childGraphics);
                } finally {
                    childGraphics.dispose();
                }
            }
        }
    }

    /**
     * @return the union of the bounds of the visible children, or null if none has bounds
     */
    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        Rectangle2D bounds = null;
        for (J2DNode child : children) {
            if (child.isVisible()) {
                Rectangle2D childBounds = child.getBounds2D(forCulling);
                if (childBounds != null) {
                    if (bounds == null) {
                        bounds = new Rectangle2D.Double();
                        // Copies into a new rectangle so add() never changes a rectangle a child
                        // returned.
                        bounds.setRect(childBounds);
                    } else {
                        bounds.add(childBounds);
                    }
                }
            }
        }
        return bounds;
    }

    /**
     * @return a copy holding copies of the children
     */
    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        J2DGroup copy = (J2DGroup) super.clone();
        // super.clone shares the children list, so the copy needs its own; addChild then makes the
        // copy the parent of the cloned children.
        copy.children = new CopyOnWriteArrayList<>();
        for (J2DNode child : children) {
            copy.addChild(child.clone());
        }
        return copy;
    }
}
