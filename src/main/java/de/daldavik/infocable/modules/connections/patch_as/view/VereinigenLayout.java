/*
 * Arranges exactly three child components in a row. The middle one keeps its preferred size and is
 * centred, while the outer ones fill the remaining width with a gap and take the full inner
 * height. Layout and preferred size throw IllegalArgumentException for any other count. Add and
 * remove keep no state because children are read by index.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VereinigenLayout implements LayoutManager {

    /**
     * Horizontal gap in pixels between the middle component and each outer one.
     */
    private int hgap = 5;

    @Override
    public void addLayoutComponent(String name, Component comp) {

    }

    @Override
    public void layoutContainer(Container parent) {

        if (parent.getComponentCount() == 3) {
            Dimension pDim = parent.getSize();

            Insets insets = parent.getInsets();
            int top = insets.top;
            int bottom = insets.bottom;
            int left = insets.left;
            int right = insets.right;

            Component m = parent.getComponent(1);
            Dimension mDim = m.getPreferredSize();

            // Example: parent 400 wide, middle 100 wide gives mX = 150, so with no insets the left
            // part ends at 145 and the right part starts at 255.
            int mX = (pDim.width - mDim.width) / 2;
            int mY = (pDim.height - mDim.height) / 2;
            // Only the top is clamped, so a middle taller than the parent is pinned to the top
            // inset.
            if (mY < top) {
                mY = top;
            }

            m.setBounds(mX, mY, mDim.width, mDim.height);

            Component l = parent.getComponent(0);
            l.setBounds(left, top, mX - hgap - left,
                    pDim.height - top - bottom);

            Component r = parent.getComponent(2);
            // The right part reuses the left part's width instead of measuring the space to the
            // right edge.
            r.setBounds(mX + mDim.width + hgap, top, mX - hgap - left,
                    pDim.height - top - bottom);
        } else {
            throw new java.lang.IllegalArgumentException("Parent muss 3 Componenten haben.");
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Dimension d = this.preferredLayoutSize(parent);
        Insets insets = parent.getInsets();
        Component m = parent.getComponent(1);
        // Keeps the preferred width but only the middle's height, so the outer components may
        // become shorter.
        d.height = m.getPreferredSize().height + insets.top + insets.bottom;

        return d;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Dimension dim = new Dimension();

        if (parent.getComponentCount() == 3) {

            Insets insets = parent.getInsets();
            int top = insets.top;
            int bottom = insets.bottom;
            int left = insets.left;
            int right = insets.right;

            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component c = parent.getComponent(i);
                Dimension d = c.getPreferredSize();
                dim.width += d.width;
                dim.height = Math.max(dim.height, d.height);
            }

            // Example: widths 100, 80 and 100 with zero insets give 280 + 10 = 290.
            dim.width += left + right + 2 * hgap;
            dim.height += top + bottom;

            return dim;
        } else {
            throw new java.lang.IllegalArgumentException("Parent muss 3 Componenten haben.");
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }
}
