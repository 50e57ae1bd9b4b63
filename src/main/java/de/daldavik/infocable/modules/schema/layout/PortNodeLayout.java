/*
 * Computes sizes and positions for the port nodes of a schema. createOrderedPortGroups splits a
 * port graph into its connected components and puts each component's ports into left and right
 * lists. It then sorts the resulting groups and marks them alternately even and odd. The BoxNode
 * types model nested rectangles whose size comes from their members: a horizontal group sums the
 * widths and takes the largest height, and a vertical group does the reverse. Growing the summed
 * dimension is handed to a Scaler. createStackedNodes turns a group's members into transform
 * groups and stacks them with J2DStacking.
 */
package de.daldavik.infocable.modules.schema.layout;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.util.J2DStacking;
import de.daldavik.cafm.math.graph.Graph;
import de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * helper class to make calculating the size and positioning of
 * PortNodes easier.
 *
 */
public class PortNodeLayout {

    public static enum PortSide {
        LEFT, RIGHT
    }

    /**
     * Each connected component becomes one PortGroup. Each side list is a LinkedList sorted by
     * portComp, and a component with no ports on one side gets an empty list for that side.
     */
    public <P extends PortObject> List<PortGroup<P>> createOrderedPortGroups(Graph<P> portGraph, Comparator<P> portComp, Comparator<PortGroup<P>> portGroupComp) {
        ConnectedCompontensAlgorithm<P> alg = new ConnectedCompontensAlgorithm<>();
        de.daldavik.cafm.math.graph.algorithm.ConnectedCompontensAlgorithm.ConnectedComponents<P> components = alg.getConnectedComponents(portGraph);
        // The capacity of 2 is only an initial size; the list grows to one entry per component.
        List<PortGroup<P>> portGroups = new ArrayList<>(2);

        for (int i = 0; i < components.getNumberOfConnectedComponents(); i++) {
            List<P> leftPorts = components.getConnectedComponent(i).stream()
                    .filter(p -> p.getPortSide().equals(PortSide.LEFT))
                    .sorted(portComp)
                    .collect(Collectors.toCollection(() -> new LinkedList<>()));;
            List<P> rightPorts = components.getConnectedComponent(i).stream()
                    .filter(p -> p.getPortSide().equals(PortSide.RIGHT))
                    .sorted(portComp)
                    .collect(Collectors.toCollection(() -> new LinkedList<>()));;

            
            portGroups.add(new PortGroup<>(leftPorts, rightPorts));
        }

        // Sorting must come before the even loop so that the alternating flags follow the final
        // order of the groups.
        portGroups.sort(portGroupComp);

        // Example: three sorted groups get the flags false, true, false, in that order.
        boolean even = false;
        for (PortGroup<P> g : portGroups) {
            g.setEven(even);
            even = !even;
        }

        return portGroups;
    }

    /**
     * groups an equal to the connected component of a port graph, which is a cable.
     * so all ports on the left side are cut to connect to a ports on the right
     * side and vice versa.
     * @param <P>
     */
    public static class PortGroup<P> {

        /**
         * Stays false until createOrderedPortGroups assigns it by the group's position after
         * sorting.
         */
        private boolean even;
        private List<P> leftPorts;
        private List<P> rightPorts;

        /**
         * The lists are stored as passed in, and the getters return those same list objects.
         */
        public PortGroup(List<P> leftPorts, List<P> rightPorts) {
            this.leftPorts = leftPorts;
            this.rightPorts = rightPorts;
        }

        public List<P> getLeftPorts() {
            return leftPorts;
        }

        public List<P> getRightPorts() {
            return rightPorts;
        }

        public boolean isEven() {
            return even;
        }

        public void setEven(boolean even) {
            this.even = even;
        }
    }

    public static interface PortObject {

        /**
         * Decides whether createOrderedPortGroups puts the port into a group's left list or its
         * right list.
         */
        public PortSide getPortSide();
    }

    /**
     * Setters may ignore a value when that dimension is not scalable, as DefaultBoxNode does.
     */
    public static interface BoxNode {

        public boolean isWidthScalable();

        public boolean isHeightScalable();

        public double getWidth();

        public void setWidth(double width);

        public double getHeight();

        public void setHeight(double height);
    }

    public static interface BoxNodeGroup<N extends BoxNode> extends BoxNode {

        /**
         * Group sizes and scaling are computed from the members returned by this stream.
         */
        public Stream<N> streamBoxNodes();
    }

    public static interface Scaler<T extends BoxNodeGroup<?>> {

        /**
         * size is the requested total along the dimension the group sums; how it is distributed is
         * left to the implementation.
         */
        public void scale(T group, double size);
    }

    public static class DefaultBoxNode implements BoxNode {

        private boolean widthScalable;
        private boolean heightScalable;
        private double width;
        private double height;

        public DefaultBoxNode(boolean widthScalable, boolean heightScalable, double width, double height) {
            this.widthScalable = widthScalable;
            this.heightScalable = heightScalable;
            this.width = width;
            this.height = height;
        }

        /**
         * Both dimensions are scalable with this constructor.
         */
        public DefaultBoxNode(double width, double height) {
            this(true, true, width, height);
        }

        @Override
        public boolean isWidthScalable() {
            return widthScalable;
        }

        @Override
        public boolean isHeightScalable() {
            return heightScalable;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public void setWidth(double width) {
            // A non-scalable width silently keeps its old value; no error is raised.
            if (isWidthScalable()) {
                this.width = width;
            }
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public void setHeight(double height) {
            // Like setWidth, a fixed height ignores the new value.
            if (heightScalable) {
                this.height = height;
            }
        }

    }

    /**
     * scales a BoxNodeGroup by dividing the difference between existing size and
     * wished size uniformly among its scalable members. It doesn't reduce the size of a group.
     */
    public static class PositiveScaler implements Scaler<BoxNodeGroup<? extends BoxNode>> {

        private boolean horizontal;

        public PositiveScaler(boolean horizontal) {
            this.horizontal = horizontal;
        }

        @Override
        public void scale(BoxNodeGroup<? extends BoxNode> group, double size) {
            // Only scalable members absorb the difference, and non-scalable ones keep their size.
            // Example: group width 100 with two width-scalable members and a requested width of
            // 140 gives add = 20, so each scalable member grows by 20.
            double oldSize = horizontal ? group.getWidth() : group.getHeight();
            Predicate<BoxNode> scalePred = horizontal ? (n -> n.isWidthScalable()) : (n -> n.isHeightScalable());
            List<BoxNode> scalable = group.streamBoxNodes().filter(scalePred).collect(Collectors.toList());

            // Without any scalable member nothing changes, which also avoids dividing by zero.
            if (scalable.size() > 0) {
                double add = (size - oldSize) / scalable.size();

                // A request below the current size gives a negative add and is ignored. Example: a
                // request of 80 on width 100 leaves the group unchanged.
                if (add > 0) {
                    Consumer<BoxNode> consumer = horizontal ? (n -> n.setWidth(n.getWidth() + add)) : (n -> n.setHeight(n.getHeight() + add));
                    scalable.forEach(consumer);
                }
            }
        }
    }

    /**
     * Members are laid out side by side: widths add up, and the height is the tallest member.
     */
    public static class HorizontalBoxNode<N extends BoxNode> implements BoxNodeGroup<N> {

        private List<N> boxNodes;
        private Scaler<? super HorizontalBoxNode<N>> scaler;

        public HorizontalBoxNode(List<N> boxNodes, Scaler<? super HorizontalBoxNode<N>> scaler) {
            this.boxNodes = boxNodes;
            this.scaler = scaler;
        }

        public HorizontalBoxNode(List<N> boxNodes) {
            this(boxNodes, new PositiveScaler(true));
        }

        @Override
        public double getWidth() {
            // For an empty list the sum is 0.
            return boxNodes.stream().mapToDouble(b -> b.getWidth()).sum();
        }

        @Override
        public void setWidth(double width) {
            // The requested total width is passed to the scaler, which by default is a horizontal
            // PositiveScaler and only grows members.
            if (isWidthScalable()) {
                scaler.scale(this, width);
            }
        }

        @Override
        public double getHeight() {
            // The height is the tallest member, or 0 when there are no members.
            return boxNodes.stream().mapToDouble(b -> b.getHeight()).max().orElse(0);
        }

        @Override
        public void setHeight(double height) {
            if (isHeightScalable()) {
                // Every member receives the same height, and members whose own setter ignores
                // heights keep theirs.
                boxNodes.forEach(b -> b.setHeight(height));
            }
        }

        @Override
        public Stream<N> streamBoxNodes() {
            return boxNodes.stream();
        }

        @Override
        public boolean isWidthScalable() {
            // The group counts as scalable if at least one member is; an empty group is not
            // scalable.
            return boxNodes.stream().anyMatch(n -> n.isWidthScalable());
        }

        @Override
        public boolean isHeightScalable() {
            return boxNodes.stream().anyMatch(n -> n.isHeightScalable());
        }

        /**
         * sets the height of all members to the height of this
         * HorizontalBoxNode i. e. the maximum height of its members.
         */
        public void equalizeHeight() {
            // Example: members 10 and 30 high are both set to 30, except those whose own setter
            // refuses the change.
            if (isHeightScalable()) {
                setHeight(getHeight());
            }
        }
    }

    /**
     * Members are stacked top to bottom: heights add up, and the width is the widest member.
     */
    public static class VerticalBoxNode<N extends BoxNode> implements BoxNodeGroup<N> {

        private List<N> boxNodes;
        private Scaler<? super VerticalBoxNode<N>> scaler;

        public VerticalBoxNode(List<N> boxNodes, Scaler<? super VerticalBoxNode<N>> scaler) {
            this.boxNodes = boxNodes;
            this.scaler = scaler;
        }

        public VerticalBoxNode(List<N> boxNodes) {
            this(boxNodes, new PositiveScaler(false));
        }

        @Override
        public Stream<N> streamBoxNodes() {
            return boxNodes.stream();
        }

        @Override
        public double getWidth() {
            // The width is the widest member, or 0 when there are no members.
            return boxNodes.stream().mapToDouble(n -> n.getWidth()).max().orElse(0);
        }

        @Override
        public void setWidth(double width) {
            if (isWidthScalable()) {
                // Every member receives the same width; non-scalable members may keep theirs.
                boxNodes.forEach(n -> n.setWidth(width));
            }
        }

        @Override
        public double getHeight() {
            return boxNodes.stream().mapToDouble(n -> n.getHeight()).sum();
        }

        @Override
        public void setHeight(double height) {
            if (isHeightScalable()) {
                // The requested total height goes to the scaler, which by default is a vertical
                // PositiveScaler and only grows members.
                scaler.scale(this, height);
            }
        }

        @Override
        public boolean isWidthScalable() {
            return boxNodes.stream().anyMatch(n -> n.isWidthScalable());
        }

        @Override
        public boolean isHeightScalable() {
            return boxNodes.stream().anyMatch(n -> n.isHeightScalable());
        }

        /**
         * sets the width of this VerticalBoxNode i. e. the width of all its
         * members.
         */
        public void equalizeWidth() {
            // Example: members 50 and 80 wide are both set to 80, so the column gets one common
            // width.
            if (isWidthScalable()) {
                setWidth(getWidth());
            }
        }
    }

    /**
     * A horizontal group of exactly two members, held in a fixed-size list.
     */
    public static class HorizontalPair<N extends BoxNode> extends HorizontalBoxNode<N> {

        public HorizontalPair(N leftNode, N rightNode) {
            super(Arrays.asList(leftNode, rightNode));
        }

        public N getLeftNode() {
            // Index 0 is the leftNode constructor argument; the member list is collected anew on
            // each call.
            return streamBoxNodes().collect(Collectors.toList()).get(0);
        }

        public N getRightNode() {
            return streamBoxNodes().collect(Collectors.toList()).get(1);
        }
    }

    /**
     * A vertical group of exactly two members, held in a fixed-size list.
     */
    public static class VerticalPair<N extends BoxNode> extends VerticalBoxNode<N> {

        public VerticalPair(N topNode, N bottomNode) {
            super(Arrays.asList(topNode, bottomNode));
        }

        public N getTopNode() {
            // Index 0 is the topNode constructor argument; the member list is collected anew on
            // each call.
            return streamBoxNodes().collect(Collectors.toList()).get(0);
        }

        public N getBottomNode() {
            return streamBoxNodes().collect(Collectors.toList()).get(1);
        }
    }

    /**
     * Holds a list of groups together with a height and left and right widths that callers set.
     * All sizes are 0 until set.
     */
    public static class PortNodeGroupGroup<P> {

        private List<P> groups;
        private double height;
        private double leftWidth;
        private double rightWidth;

        public PortNodeGroupGroup(List<P> groups) {
            this.groups = groups;
        }

        public List<P> getGroups() {
            return groups;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public double getLeftWidth() {
            return leftWidth;
        }

        public void setLeftWidth(double leftWidth) {
            this.leftWidth = leftWidth;
        }

        public double getRightWidth() {
            return rightWidth;
        }

        public void setRightWidth(double rightWidth) {
            this.rightWidth = rightWidth;
        }

        public double getWidth() {
            // The total width is the left part plus the right part, for example 30 + 50 = 80.
            return leftWidth + rightWidth;
        }
    }

    /**
     * Stacks the members horizontally; this is a shortcut for the general method below.
     */
    public <N extends BoxNode, T extends J2DTransformGroup> List<T> createStackedNodes(HorizontalBoxNode<N> nodes, Function<N, T> factory, J2DStacking.StackOrientation orientation, double stackDist) {
        return createStackedNodes(nodes, factory, J2DStacking.StackDirection.HORIZONTAL, orientation, stackDist);
    }

    /**
     * Stacks the members vertically; this is a shortcut for the general method below.
     */
    public <N extends BoxNode, T extends J2DTransformGroup> List<T> createStackedNodes(VerticalBoxNode<N> nodes, Function<N, T> factory, J2DStacking.StackOrientation orientation, double stackDist) {
        return createStackedNodes(nodes, factory, J2DStacking.StackDirection.VERTICAL, orientation, stackDist);
    }

    public <N extends BoxNode, T extends J2DTransformGroup> List<T> createStackedNodes(BoxNodeGroup<N> nodes, Function<N, T> factory, J2DStacking.StackDirection direction, J2DStacking.StackOrientation orientation, double stackDist) {
        // The factory is applied in member order, so the returned list matches the order of the
        // group's members.
        List<T> trfGroups = nodes.streamBoxNodes().map(n -> factory.apply(n)).collect(Collectors.toList());

        // The stacker uses the FOOT stack order and the given orientation, with stackDist as the
        // distance between the stacked groups.
        J2DStacking.Stacker stacker = new J2DStacking.Stacker(direction, J2DStacking.StackOrder.FOOT, orientation);
        stacker.setDist(stackDist);
        stacker.stack(trfGroups);
        return trfGroups;
    }
}
