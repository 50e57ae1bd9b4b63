/*
 * Enumerates the sources a TextRegelAttribute can take its content from; no values are attached,
 * so constants differ only by name and ordinal.
 */
package de.daldavik.infocable.model.text;

/**
 * All TextRegelAttributes.
 */
public enum TextRegelAttributeType {
    INSTANCE_NAME,
    INSTANCE_DESCRIPTION,
    CATALOG_NAME,
    CATALOG_TYPE,
    CABLE_IN,
    RESPONSIBLE_WORKER,
    MEMBER_NUMBER,
    INSTALLATION_STATUS,
    INSTALLATION_CRAFT,
    FREE_TEXT,
    AUTO_INCREMENT,
    SENSOR_VALUE,
    FREE_HEIGHT_INCREMENTS,
    ADDITIONAL_LOGICAL_NAME;
}
