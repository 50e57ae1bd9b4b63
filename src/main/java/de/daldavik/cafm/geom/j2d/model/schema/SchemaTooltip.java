package de.daldavik.cafm.geom.j2d.model.schema;

/**
 * A schema node with a tooltip. Node labels give the tooltip of their pre-label, else their text.
 *
 * @param <T> type of the node the tooltip is asked for
 */
public interface SchemaTooltip<T> {

    default String getTooltipText(T node) {
        // The node argument is unused. Any other implementor gets null unless it overrides this
        // method.
        return this instanceof J2DNodeLabel ? ((J2DNodeLabel) this).getToolTipText() : null;
    }
}
