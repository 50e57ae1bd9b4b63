/*
 * Adds the outline of the slot's symbol document to the shapes the superclass returns, placed by
 * the node's affine transform. The transformed outline is built once and kept in a field until
 * invalidate clears it, so a changed transform shows up only after invalidation. Without a
 * document, the superclass shapes are returned unchanged.
 */
package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Shape;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class J2DSymbolSlotInstance extends J2DSlotInstance {

    /**
     * Cached transformed symbol outline; null means not built yet, an empty array means there was
     * no document to build from.
     */
    private Shape[] shapes;

    public J2DSymbolSlotInstance(SlotInstance slotInstance, J2DDXFDocument j2DDXFDocument) {
        super(slotInstance, j2DDXFDocument);
    }

    @Override
    public Shape[] getShapes() {
        Shape[] returnedShapes = super.getShapes();
        if (Objects.nonNull(getJ2DDXFDocument())) {
            if (Objects.isNull(shapes)) {
                shapes = Optional.ofNullable(getJ2DDXFDocument())
                        .map(doc -> getAffineTransform().createTransformedShape(doc.getShape()))
                        .map(shape -> new Shape[] {shape})
                        .orElse(new Shape[0]);
            }
            // Superclass shapes come first and the symbol outline last, in a new array, so the
            // cached array itself is never handed out.
            Shape[] both = Stream.concat(Arrays.stream(returnedShapes), Arrays.stream(shapes))
                    .toArray(Shape[]::new);
            returnedShapes = both;
        }
        return returnedShapes;
    }

    @Override
    public void invalidate() {
        // The cache is cleared before the superclass invalidates, so the next getShapes call
        // rebuilds the outline with the current transform.
        shapes = null;
        super.invalidate();
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
