/*
 * Contract for turning a Layout into a J2DNode for a given view; loading may be interrupted.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.model.schema.Layout;

public interface ILayoutLoader<L extends Layout> {
    J2DNode loadLayout(J2DIfcaView pnl, L layout) throws InterruptedException;
}
