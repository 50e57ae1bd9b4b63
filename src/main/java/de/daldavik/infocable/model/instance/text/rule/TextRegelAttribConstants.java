/*
 * Defines the fixed set of text-rule attributes. Each constant bundles a category, the integer
 * stored in the database, a resource key for its display label and a small icon that is built once
 * when the enum class initializes. Callers turn a stored integer back into a constant with
 * getTextRegelAttrib and build the choices for one category with getTextRegelAttribList. Both
 * methods scan values() in declaration order, so the order of the constants below decides which
 * constant wins a lookup and how the returned lists are ordered. Labels are not stored; each call
 * fetches them from the rule property resources.
 */
package de.daldavik.infocable.model.instance.text.rule;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.instance.text.rule.res.RulePropertyResourceUtil;
import de.daldavik.infocable.ui.util.icon.LabelIcon;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.Icon;

/**
 * Implements the same TextRegelAttrib contract as TextRegelAttribSql, so callers can handle fixed
 * and SQL-defined attributes through one type.
 */
public enum TextRegelAttribConstants implements TextRegelAttrib
{
        // weitere regeln ab 100

        ATT_UNDEFINED( TextRegelAttribType.GeneralAttribute, 0, "15731c5c-9d20-465e-ba53-13a26076a8f0",  LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        ATT_FESTWERT( TextRegelAttribType.GeneralAttribute, 180, "961db79d-9a42-4618-b130-7e01cdbf6475", LabelIcon.FesteZeichenkette.getIcon( ImgSize.SMALL)),
        /**
         * getTextRegelAttribList leaves this constant out of every list it builds, but
         * getTextRegelAttrib still resolves 181 to it.
         */
        ATT_NUMBER( TextRegelAttribType.GeneralAttribute, 181, "58d5673e-285a-424e-9bd1-d60c46d7d5e3", LabelIcon.Numerierung.getIcon( ImgSize.SMALL)),
        /**
         * getTextRegelAttrib never compares this constant's own field 195; this constant matches
         * only a value equal to one of the two sensor constants from SensorTextRegelAttribSql.
         */
        ATT_SENSOR( TextRegelAttribType.GeneralAttribute, 195, "5e7b2c30-4f3d-4eba-bf8f-16ea6e93246a", LabelIcon.SensorValue.getIcon( ImgSize.SMALL)),

        /**
         * Instance attribute numbers are not consecutive (100 to 105, then 182, 183, 192), so
         * numeric order and list order differ.
         */
        ATT_INST_NAME( TextRegelAttribType.InstanceAttribute, 100, "895155de-189d-4b79-a70b-bcea8c9c9d0f", LabelIcon.InstanzKatalog.getIcon( ImgSize.SMALL)),
        ATT_INST_BESCHR( TextRegelAttribType.InstanceAttribute, 101, "8098eb00-e828-4b2c-aec2-cec8173dedc4", LabelIcon.InstanzKatalog.getIcon( ImgSize.SMALL)),
        ATT_KAT_NAME( TextRegelAttribType.InstanceAttribute, 102, "a6faafb0-bd28-4dad-950d-277961bdc67e", LabelIcon.InstanzKatalog.getIcon( ImgSize.SMALL)),
        ATT_KAT_TYP( TextRegelAttribType.InstanceAttribute, 103, "ceb1b78b-ade9-432f-8472-e7cad80a5644", LabelIcon.InstanzKatalog.getIcon( ImgSize.SMALL)),
        ATT_MITARB( TextRegelAttribType.InstanceAttribute, 104, "805c8fe5-6fed-444e-8281-2d4242785e4f", LabelIcon.Mitarbeiter.getIcon( ImgSize.SMALL)),
        ATT_KABEL( TextRegelAttribType.InstanceAttribute, 105, "a63e99a7-7228-49af-9bdb-7843f18c68e7", LabelIcon.Kabel.getIcon( ImgSize.SMALL)),
        ATT_INST_STAT( TextRegelAttribType.InstanceAttribute, 182, "ff51359c-8599-498a-920b-5f579d2a8c8a", LabelIcon.Status.getIcon( ImgSize.SMALL)),
        ATT_INST_GEWERK( TextRegelAttribType.InstanceAttribute, 183, "ed2f3732-ea7d-4dea-bec6-dbed22066110", LabelIcon.Gewerk.getIcon( ImgSize.SMALL)),
        ATT_INST_TELANSCHL( TextRegelAttribType.InstanceAttribute, 192, "e0d5dd33-da25-40b0-8054-67b57978e6fe", LabelIcon.TeilnehmerNr.getIcon( ImgSize.SMALL)),

        /**
         * A PortAttribute request returns ATT_UNDEFINED, ATT_FESTWERT and ATT_SENSOR first, then
         * these 14 port constants in declaration order.
         */
        ATT_PORT_NAME( TextRegelAttribType.PortAttribute, 150, "08f30133-0999-4101-9b36-3aacdce3da52", LabelIcon.PortNameTyp.getIcon( ImgSize.SMALL)),
        ATT_PORT_NAME_KAT( TextRegelAttribType.PortAttribute, 151, "57d9170b-7797-4d73-9afa-d7820da0955a", LabelIcon.PortNameTyp.getIcon( ImgSize.SMALL)),
        ATT_PORT_TYP( TextRegelAttribType.PortAttribute, 152, "15b1af60-2669-47df-8e2b-c85411d652d7", LabelIcon.PortNameTyp.getIcon( ImgSize.SMALL)),
        ATT_PORT_KABEL_V( TextRegelAttribType.PortAttribute, 153, "9c9ce97f-ac25-4d8f-b553-d3ef54f3fa60", LabelIcon.Kabel.getIcon( ImgSize.SMALL)),
        ATT_PORT_KABEL_H( TextRegelAttribType.PortAttribute, 154, "ced4d65a-097d-4bbb-b88b-2dd333aa90ed", LabelIcon.Kabel.getIcon( ImgSize.SMALL)),
        ATT_PORT_BELEG_V( TextRegelAttribType.PortAttribute, 155, "01464a60-5a05-4cbb-9c07-eefc8511e514", LabelIcon.PortBelegung.getIcon( ImgSize.SMALL)),
        ATT_PORT_BELEG_H( TextRegelAttribType.PortAttribute, 156, "7bca6fc5-25fe-42f6-ad20-cfb83e9b03d3", LabelIcon.PortBelegung.getIcon( ImgSize.SMALL)),
        ATT_PORT_SWG_V( TextRegelAttribType.PortAttribute, 157, "5a30f37c-a6da-4351-97d8-0ebfea1f5469", LabelIcon.Signalweg.getIcon( ImgSize.SMALL)),
        ATT_PORT_SWG_H( TextRegelAttribType.PortAttribute, 158, "95b90d60-f190-47d1-a3ef-01a4d1acaa8e", LabelIcon.Signalweg.getIcon( ImgSize.SMALL)),
        ATT_PORT_STAT( TextRegelAttribType.PortAttribute, 184, "01b921fa-db7f-4083-982d-3f1d0d482aea", LabelIcon.StatusPort.getIcon( ImgSize.SMALL)),
        ATT_PORT_SWGENDE( TextRegelAttribType.PortAttribute, 190, "30291b10-0620-4d94-80f8-7bbd42a7bc74", LabelIcon.Signalweg.getIcon( ImgSize.SMALL)),
        ATT_PORT_TELANSCHL( TextRegelAttribType.PortAttribute, 191, "f502f536-6ed4-4b1f-9910-3170ef4593c5", LabelIcon.TeilnehmerNr.getIcon( ImgSize.SMALL)),
        ATT_PORT_PPVGERAET( TextRegelAttribType.PortAttribute, 193, "6d80a800-c282-4921-8ac9-9c611a512525", LabelIcon.PPV.getIcon( ImgSize.SMALL)),
        ATT_PORT_PPVPORT( TextRegelAttribType.PortAttribute, 194, "c939e4b4-c54d-4cdc-91a4-a09ed56c94db", LabelIcon.PPV.getIcon( ImgSize.SMALL)),

        /**
         * FormatAttribute is the only category returned without the general attributes, so a
         * FormatAttribute request yields exactly the 11 FMT_ constants in this order.
         */
        FMT_NO( TextRegelAttribType.FormatAttribute, 200, "ccb503e9-fd7b-4de9-8298-cdbfa2050af4", LabelIcon.Leer.getIcon( ImgSize.SMALL)),

        FMT_TEILKETTE( TextRegelAttribType.FormatAttribute, 201, "b7bc7997-da13-444e-8202-d9be0970f4ed", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_LETZTEZEI( TextRegelAttribType.FormatAttribute, 202, "7747d339-1e16-4eca-8c6d-399da8e01f04", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_BISTRENN1( TextRegelAttribType.FormatAttribute, 203, "799f73ca-bcb8-420e-b7c4-2e95773c26bc", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_BISTRENN2( TextRegelAttribType.FormatAttribute, 204, "af4ff017-db91-4c78-8b40-5b95fa86f5de", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_BISTRENN3( TextRegelAttribType.FormatAttribute, 205, "ab3af596-dec6-4389-9fcd-f9c76db21d1b", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        /**
         * 209 comes after 206 to 208 numerically, but lists follow declaration order, so
         * FMT_BISTRENN4 is listed before FMT_ABSTRENN1.
         */
        FMT_BISTRENN4( TextRegelAttribType.FormatAttribute, 209, "578ca1a5-aded-4bbc-b8d4-f0b44725b985", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        
        FMT_ABSTRENN1( TextRegelAttribType.FormatAttribute, 206, "14216c1e-ed90-4b85-b3dc-89247a92a489", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_ABSTRENN2( TextRegelAttribType.FormatAttribute, 207, "9d322d54-cb38-4a78-8bf6-803f5f29a0a7", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_ABSTRENN3( TextRegelAttribType.FormatAttribute, 208, "a36ab0de-1907-40fe-8506-fa25c2b5c900", LabelIcon.Leer.getIcon( ImgSize.SMALL)),
        FMT_ABSTRENN4( TextRegelAttribType.FormatAttribute, 210, "0acafe6e-f8bc-4996-8af4-f4c18fb0c546", LabelIcon.Leer.getIcon( ImgSize.SMALL));

        private final TextRegelAttribType ruleAttributeType;
        /**
         * Value persisted for the attribute. It must stay unique among the constants, because
         * getTextRegelAttrib returns the first match and would hide a later duplicate.
         */
        private final int databaseConstant;
        /**
         * Key passed to RulePropertyResourceUtil.getString to fetch the label.
         */
        private final String propertyResourceKey;
        /**
         * Obtained once per constant during enum initialization, so getTextRegelAttribIcon returns
         * the same object on every call.
         */
        private final Icon icon;

        private TextRegelAttribConstants( TextRegelAttribType type, int constant, String propertyResource, final Icon labelIcon)
        {
                ruleAttributeType = type;
                databaseConstant = constant;
                propertyResourceKey = propertyResource;
                icon = labelIcon;
        }

        @Override
        public TextRegelAttribType getTextRegelAttribType()
        {
                return ruleAttributeType;
        }

        @Override
        public int getDatabaseConstant()
        {
                return databaseConstant;
        }

        public String getPropertyResourceKey()
        {
                return propertyResourceKey;
        }

        @Override
        public String getTextRegelAttribLabel()
        {
                // Looks the label up on each call instead of caching it, so the text reflects
                // whatever the resource utility returns at that moment.
                return RulePropertyResourceUtil.getString( propertyResourceKey);
        }

        /**
         * Reverse lookup from a stored integer: returns the first constant in declaration order
         * that matches, or null when none does, so callers must handle null. ATT_UNDEFINED is
         * declared first with 0, so the value 0 resolves to it. That includes the 0 returned by a
         * non-sensor TextRegelAttribSql.
         */
        public static TextRegelAttrib getTextRegelAttrib( int databaseConstant)
        {
                return Arrays.stream( values())
                                .filter( value ->
                                {
                                        // sensor values from SQL attributes (196) map to the sensor attribute as well
                                        if ( value == ATT_SENSOR)
                                        {
                                                return databaseConstant == SensorTextRegelAttribSql.SENSOR_DB_CONSTANT || databaseConstant == SensorTextRegelAttribSql.PDU_DB_CONSTANT;
                                        }

                                        // Every constant except ATT_SENSOR matches only its own
                                        // stored value.
                                        return value.databaseConstant == databaseConstant;
                                })
                                .findFirst()
                                .orElse( null);
        }

        /**
         * Builds the attribute choices for one category and keeps declaration order, general
         * attributes included.
         */
        public static List<TextRegelAttrib> getTextRegelAttribList( TextRegelAttribType textRegelAttribType)
        {
                if( textRegelAttribType == TextRegelAttribType.FormatAttribute)
                {
                        return Arrays.stream( values())
                                        .filter( textRegelAttrib -> textRegelAttrib.getTextRegelAttribType() == textRegelAttribType)
                                        .collect( Collectors.toList());
                }
                else
                {
                        // Any other category gets the general attributes merged in, minus
                        // ATT_NUMBER. SQLAttribute is carried by no constant, so for it the result
                        // is just ATT_UNDEFINED, ATT_FESTWERT and ATT_SENSOR. A null argument
                        // matches no type here and yields the same three.
                        return Arrays.stream( values())
                                        .filter( textRegelAttrib -> textRegelAttrib.getTextRegelAttribType() == textRegelAttribType
                                                        || textRegelAttrib.getTextRegelAttribType() == TextRegelAttribType.GeneralAttribute)
                                        .filter( textRegelAttrib -> !Objects.equals( textRegelAttrib, TextRegelAttribConstants.ATT_NUMBER))
                                        .collect( Collectors.toList());
                }
        }

        @Override
        public Icon getTextRegelAttribIcon()
        {
                return icon;
        }
}
