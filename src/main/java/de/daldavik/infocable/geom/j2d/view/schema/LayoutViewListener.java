/*
 * Single-method callback told when a SchemaLayoutView switches layouts, receiving the view and the
 * old and new layout.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import de.daldavik.infocable.model.schema.Layout;
import de.daldavik.infocable.model.schema.Selection;

@FunctionalInterface
public interface LayoutViewListener {
    void newLayout(SchemaLayoutView<? extends Selection, ? extends Layout> pnl, Layout oldLayout, Layout newLayout);
}
