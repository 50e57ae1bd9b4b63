/*
 * Gives access to a SchemaLayoutView and lets Notify listeners register to hear when that view has
 * been created.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

public interface LayoutViewSupport<V extends SchemaLayoutView> {
    V getLayoutView();
    boolean isLayoutViewCreated();

    void addNotify(Notify pnl);

    void removeNotify(Notify pnl);

    public interface Notify {
        void layoutViewHasBeenCreated(SchemaLayoutView<?,?> view);
    }
}
