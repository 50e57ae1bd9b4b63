/*
 * Port side of a node, where LEFT_RIGHT marks an irregular port; getOpposite swaps LEFT and RIGHT
 * and keeps LEFT_RIGHT.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

public enum Side {

    LEFT, RIGHT, LEFT_RIGHT;

    public Side getOpposite() {
        return this.equals(LEFT) ? RIGHT : this.equals(RIGHT) ? LEFT : LEFT_RIGHT;
    }
}
