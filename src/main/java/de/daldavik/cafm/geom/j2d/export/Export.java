package de.daldavik.cafm.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.model.schema.J2DNodeLabel;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.dxf.core.section.entities.model.AbstractDXFEntity;
import de.daldavik.dxf.core.section.header.DXFHeader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An export in progress. While the model is painted for the export, the graphics carries the
 * export (see {@code J2DView.KEY_GRAPHICS_EXPORTTYPE}); substitutions registered per paintable
 * class may change colors and strokes for the export. The export records the values they replace
 * and puts them back in {@link #restore()}.
 */
public class Export {

    /**
     * Changes the graphics (or the paintable) before a paintable is painted for an export.
     */
    @FunctionalInterface
    public interface GraphicsSubstitution {
        void substitute(Graphics2DPaintable paintable, Graphics2D graphics);
    }

    /**
     * The line type and color settings of a drawing before an export replaced them.
     */
    public static class UseAttributes {
        private final boolean showLineType;
        private final boolean useColor;

        /**
         * @param useColor a {@link Boolean}; anything else counts as true
         */
        public UseAttributes(boolean showLineType, Object useColor) {
            this.showLineType = showLineType;
            // Only Boolean.FALSE turns colors off; null or any other value counts as true.
            this.useColor = !Boolean.FALSE.equals(useColor);
        }

        public boolean isShowLineType() {
            return showLineType;
        }

        public boolean isUseColor() {
            return useColor;
        }
    }

    /**
     * Insertion order makes the interface search in getGraphicsSubstitution try substitutions in
     * the order they were registered.
     */
    private final Map<Class<?>, GraphicsSubstitution> substitutions = new LinkedHashMap<>();
    /**
     * Keyed by identity, so distinct objects that are equal each keep their own record.
     */
    private final Map<Object, Object> objects = new IdentityHashMap<>();
    private final Map<Object, Paint> paints = new IdentityHashMap<>();
    /**
     * Each object appears once, in the order of its first record of either kind.
     */
    private final List<Object> order = new ArrayList<>();

    /**
     * Registers the substitution for paintables of a class (and its subclasses).
     */
    public void putGraphicsSubstitution(Class<?> paintableClass, GraphicsSubstitution substitution) {
        substitutions.put(paintableClass, substitution);
    }

    /**
     * @return the substitution registered for the nearest class or interface of the paintable
     */
    public GraphicsSubstitution getGraphicsSubstitution(Graphics2DPaintable paintable) {
        // The exact class wins, then the nearest superclass; a subclass of FillShape gets the
        // FillShape substitution.
        for (Class<?> type = paintable.getClass(); type != null; type = type.getSuperclass()) {
            GraphicsSubstitution substitution = substitutions.get(type);
            if (substitution != null) {
                return substitution;
            }
        }
        // Only then any other registered type the paintable is an instance of, typically an
        // interface; the first registered wins.
        for (Map.Entry<Class<?>, GraphicsSubstitution> entry : substitutions.entrySet()) {
            if (entry.getKey().isInstance(paintable)) {
                return entry.getValue();
            }
        }
        // Null: the paintable is painted without a substitution.
        return null;
    }

    /**
     * Records the value of an object before the export replaces it; the first record counts.
     */
    public void addObject(Object object, Object oldValue) {
        // Added to the order only on the first record for this object, paint or value.
        if (!objects.containsKey(object) && !paints.containsKey(object)) {
            order.add(object);
        }
        // The earliest value is kept, so an object substituted twice in one export still gets its
        // value from before the export.
        objects.putIfAbsent(object, oldValue);
    }

    /**
     * Records the paint of an object before the export replaces it; the first record counts.
     */
    public void addPaint(Object object, Paint oldPaint) {
        if (!objects.containsKey(object) && !paints.containsKey(object)) {
            order.add(object);
        }
        paints.putIfAbsent(object, oldPaint);
    }

    /**
     * Puts back every recorded value, the last recorded first.
     */
    public void restore() {
        // Last recorded first; for the same object the paint is put back before the value.
        for (int i = order.size() - 1; i >= 0; i--) {
            Object object = order.get(i);
            if (paints.containsKey(object)) {
                restorePaint(object, paints.get(object));
            }
            if (objects.containsKey(object)) {
                restoreObject(object, objects.get(object));
            }
        }
        // Emptied, so a second restore does nothing and the export can record anew.
        order.clear();
        paints.clear();
        objects.clear();
    }

    private static void restorePaint(Object object, Paint paint) {
        // A recorded paint that fits none of these cases is not put back.
        if (object instanceof FillShape) {
            ((FillShape) object).setPaint(paint);
        } else if (object instanceof LineStyle && paint instanceof Color) {
            ((LineStyle) object).setColor((Color) paint);
        } else if (object instanceof AbstractDXFEntity && (paint == null || paint instanceof Color)) {
            ((AbstractDXFEntity) object).substituteColor((Color) paint);
        }
    }

    private static void restoreObject(Object object, Object value) {
        if (object instanceof J2DNodeLabel && (value == null || value instanceof Image)) {
            ((J2DNodeLabel) object).setImage((Image) value);
        } else if (object instanceof DXFHeader && value instanceof UseAttributes) {
            ((DXFHeader) object).substituteIsShowLineStyle(((UseAttributes) value).isShowLineType());
            ((DXFHeader) object).substituteIsUseColor(((UseAttributes) value).isUseColor());
        } else if (object instanceof AbstractDXFEntity && value instanceof Number) {
            ((AbstractDXFEntity) object).substituteStrokeWidth(((Number) value).floatValue());
        } else if (object instanceof FillShape && value instanceof LineStyle) {
            ((FillShape) object).setLineStyle((LineStyle) value);
        }
    }
}
