/*
 * Holds one group of port nodes in the order they were added; GroupCalculator fills it through the
 * package-private add method.
 */
package de.daldavik.infocable.modules.patchassitent.textareaplacer;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.LinkedList;
import java.util.List;

public class GroupOfPortNodes<E extends J2DServerPortNode> {

    private List<E> portNodes;

    public GroupOfPortNodes() {
        this.portNodes = new LinkedList<>();
    }

    void addPortNode(E node) {
        portNodes.add(node);
    }

    public List<E> getPortNodes() {
        return portNodes;
    }

    public void setPortNodes(List<E> portNodes) {
        this.portNodes = portNodes;
    }

    public int size() {
        return portNodes.size();
    }

    @Override
    public String toString() {
        String names = "";
        for (E node : portNodes) {
            // Builds the group's node ids, each with a leading space, for example " a b".
            names += " " + node.getId();
        }
        return names;
    }

}
