/*
 * Describes a kind of rule attribute: its type, database constant, label, icon and name.
 * createObject builds an anonymous instance that simply returns the values passed in. Its name is
 * the SQL type name for SQL attributes; otherwise it is the name of the constant registered in
 * TextRegelAttribConstants under the same database constant, looked up on each call.
 */
package de.daldavik.infocable.model.instance.text.rule;

import javax.swing.Icon;

public interface TextRegelAttrib {

    public TextRegelAttribType getTextRegelAttribType();

    public int getDatabaseConstant();

    public String getTextRegelAttribLabel();

    public Icon getTextRegelAttribIcon();

    public String name();

    public static TextRegelAttrib createObject(final TextRegelAttribType textRegelAttribType,
            final int databaseConstant,
            final String ruleAttributeLabel,
            final Icon icon) {
        return new TextRegelAttrib() {

            @Override
            public TextRegelAttribType getTextRegelAttribType() {
                return textRegelAttribType;
            }

            @Override
            public int getDatabaseConstant() {
                return databaseConstant;
            }

            @Override
            public String getTextRegelAttribLabel() {
                return ruleAttributeLabel;
            }

            @Override
            public Icon getTextRegelAttribIcon() {
                return icon;
            }

            @Override
            public String name() {
                // All SQL attributes report the same name, so use the database constant or the
                // label to tell them apart.
                if (textRegelAttribType == TextRegelAttribType.SQLAttribute) {
                    return TextRegelAttribType.SQLAttribute.name();
                } else {
                    // The result depends on the registered constant for databaseConstant, so a
                    // value with no registered constant cannot supply a name of its own.
                    return TextRegelAttribConstants.getTextRegelAttrib(databaseConstant).name();
                }
            }
        };
    }

}
