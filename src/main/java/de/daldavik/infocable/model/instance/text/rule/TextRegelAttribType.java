/*
 * Categories of text-rule attributes; only TextRegelAttribSql uses SQLAttribute, and no enum
 * constant does.
 */
package de.daldavik.infocable.model.instance.text.rule;

public enum TextRegelAttribType
{
        InstanceAttribute,
        PortAttribute,
        GeneralAttribute,
        FormatAttribute,
        SQLAttribute;
}
