/*
 * Plain enum with no fields; only names and ordinals distinguish the three constants.
 */
package de.daldavik.infocable.model.records;

public enum Relation {
    None,
    Uni,
    Bi
}
