package de.daldavik.infocable.model;

/**
 * Right to change rule texts; only two states, with no read level.
 */
public enum RuleTextRight {

    /**
     * No rights present.
     */
    NONE,

    /**
     * Right to change rule texts.
     */
    RULETEXT

}
