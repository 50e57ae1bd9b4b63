package de.daldavik.cafm.geom.j2d.util;

import de.daldavik.cafm.geom.j2d.model.J2DNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Iterates depth first over the nodes of a subtree (the root included) that a predicate accepts.
 *
 * @param <T> type of the nodes accepted
 */
public class J2DNodeIterator<T> implements Iterable<T> {

    /**
     * The tree is walked again on every call to iterator(), so each iteration sees the tree as it
     * is at that call.
     */
    private final J2DNode root;
    private final Predicate<? super J2DNode> predicate;

    public J2DNodeIterator(J2DNode root, Predicate<? super J2DNode> predicate) {
        this.root = root;
        this.predicate = Objects.requireNonNull(predicate);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Iterator<T> iterator() {
        // The whole subtree is collected before iterating, so changes to the tree during the loop
        // are not seen.
        List<T> nodes = new ArrayList<>();
        // This cast is unchecked. The predicate must accept only nodes of type T, or a
        // ClassCastException surfaces where the caller uses the element.
        collect(root, node -> nodes.add((T) node));
        return nodes.iterator();
    }

    private void collect(J2DNode node, java.util.function.Consumer<J2DNode> consumer) {
        if (node == null) {
            return;
        }
        if (predicate.test(node)) {
            consumer.accept(node);
        }
        for (J2DNode child : node.getSceneGraphChildren()) {
            collect(child, consumer);
        }
    }
}
