/*
 * Port node for the patch assistant that draws nothing and takes its geometry from its J2D port
 * instance instead of stored bounds, so setBounds and computeBounds have no effect. It also
 * carries the patch work step that InputForSchemeCreationPreparer links to it.
 */
package de.daldavik.infocable.modules.patchassitent.nodes;

import de.daldavik.infocable.modules.patchassitent.worksteps.WorkStepPatchen;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class J2DServerPortNodePatchAssistent extends J2DServerPortNode {

    private WorkStepPatchen workStep;

    @Override
    public void paint(Graphics2D g) {
        // intentionally paints nothing
    }

    @Override
    public J2DServerPortNode copyNode() {
        // Copying is not supported for this node type.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isOccupied() {
        return super.isOccupied();
    }

    @Override
    public String getName() {
        return getPortInstance().getName();
    }

    @Override
    public Rectangle2D getBounds2D(boolean addTextBounds) {
        // The addTextBounds flag is ignored; text bounds are never included.
        return getJ2DportInstance().getBounds2D(false);
    }

    @Override
    public void setBounds(Rectangle2D bounds) {
    }

    @Override
    public double getLowerBoundsOfNode() {
        // Derived from the port instance's bounds, so it follows the instance rather than anything
        // passed to setBounds.
        return getBounds2D(false).getY();
    }


    @Override
    public double getLeftBoundsOfNode() {
        return getBounds2D(false).getX();
    }

    @Override
    public void computeBounds() {

    }

    public WorkStepPatchen getWorkStep() {
        return workStep;
    }

    public void setWorkStep(WorkStepPatchen workStep) {
        this.workStep = workStep;
    }
}
