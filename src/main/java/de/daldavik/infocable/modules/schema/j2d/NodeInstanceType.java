package de.daldavik.infocable.modules.schema.j2d;

/**
 * Kinds of node instance; NO_TYPE marks a node without either kind.
 */
public enum NodeInstanceType {
    PASSIVE, ACTIVE, NO_TYPE
}
