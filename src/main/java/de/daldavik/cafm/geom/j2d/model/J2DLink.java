package de.daldavik.cafm.geom.j2d.model;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

/**
 * A leaf that shows a group shared by several links. While the shared group is painted or
 * measured through a link ({@link #preProcessing()} to {@link #postProcessing()}), the link is its
 * parent, so that it is placed where the link is.
 */
public class J2DLink extends J2DLeaf {

    private final J2DGroup sharedGroup;
    private J2DGroup savedParent;
    /**
     * Counts nested preProcessing calls; only the outermost pair swaps the parent of the shared
     * group.
     */
    private int depth;

    public J2DLink(J2DGroup sharedGroup) {
        this.sharedGroup = Objects.requireNonNull(sharedGroup);
    }

    public J2DNode getSharedGroup() {
        return sharedGroup;
    }

    /**
     * Makes the parent of this link the parent of the shared group.
     */
    public synchronized void preProcessing() {
        // Only the first call saves the parent, so a nested call does not save this link's parent
        // as the group's own.
        if (depth++ == 0) {
            savedParent = sharedGroup.getSceneGraphParent();
            sharedGroup.setSceneGraphParent(getSceneGraphParent());
        }
    }

    /**
     * Gives the shared group its own parent again.
     */
    public synchronized void postProcessing() {
        // Extra calls are ignored, so the count never drops below zero; the last matching call
        // restores the saved parent.
        if (depth > 0 && --depth == 0) {
            sharedGroup.setSceneGraphParent(savedParent);
            savedParent = null;
        }
    }

    @Override
    public void paint(Graphics2D g) {
        if (isVisible()) {
            // The finally block gives the shared group its parent back even if painting throws.
            preProcessing();
            try {
                sharedGroup.paint(g);
            } finally {
                postProcessing();
            }
        }
    }

    @Override
    public Rectangle2D getBounds2D(boolean forCulling) {
        preProcessing();
        try {
            return sharedGroup.getBounds2D(forCulling);
        } finally {
            postProcessing();
        }
    }
}
