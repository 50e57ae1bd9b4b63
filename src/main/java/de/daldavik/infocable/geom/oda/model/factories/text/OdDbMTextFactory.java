/*
 * Builds a multiline text entity for a text object. It resolves a TextStyle by the text object's
 * kind and maps it to a database text style, a scaled height, alignment modes and a colour, then
 * sets the contents, underlined when the style asks. Rule texts take their attribute's style, and
 * free and zone texts get a fresh style from their font, colour and own height. All others share a
 * cached default per scene type, which is rebuilt whenever the wanted height differs from the
 * cached one; the cache map is shared static state guarded by its own lock.
 */
package de.daldavik.infocable.geom.oda.model.factories.text;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.TextHorzMode;
import com.opendesign.td.TextVertMode;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.factory.OdaTextStyleFactory;
import de.daldavik.infocable.geom.app.model.text.factory.TextFactory;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class OdDbMTextFactory {

    /**
     * Holds the last default style built for each scene type; reads and writes go through the two
     * helpers that lock on the map itself.
     */
    private static final Map<SceneType, TextStyle> DEFAULT_TEXT_STYLE_MAP = new HashMap<>(2);

    private OdDbMTextFactory() {}


    public static OdDbMText createOdDbMText(OdaIfcaSceneRootObject<?> odaSceneRoot, TextDbObject textDbObject) {
        OdDbMText odDbMText = OdDbMText.createObject();
        TextHorzMode textHorzMode = getTextHorzMode(textDbObject);
        TextVertMode textVertMode = getTextVertMode(textDbObject);
        OdDbDatabase odDbDatabase = odaSceneRoot.getOdDbDatabase();
        TextStyle textStyle = getTextStyle(odaSceneRoot.getSceneType(), textDbObject);
        // Defaults are applied first so that the style, height, modes and colour set below
        // override them.
        odDbMText.setDatabaseDefaults(odDbDatabase);
        OdDbObjectId odaTextStyleObjectId = OdaTextStyleFactory.getOdaTextStyleId(odDbDatabase, textStyle);
        odDbMText.setTextStyle(odaTextStyleObjectId);
        // Style heights are multiplied by SCALE_MILLI_TO_METER; for the fixed height 70 the entity
        // height is 70 times that constant.
        odDbMText.setTextHeight(SceneViewConstants.SCALE_MILLI_TO_METER * textStyle.getHeightMM());
        odDbMText.setHorizontalMode(textHorzMode);
        odDbMText.setVerticalMode(textVertMode);
        odDbMText.setColor(OdCmColorFactory.createOdCmColor(textStyle.getColor()));

        // A null text leaves the entity without contents; an empty string is still set, and is
        // wrapped in underline codes if the style asks for it.
        if (Optional.ofNullable(textDbObject.getText()).isPresent()) {
            String contents = textDbObject.getText();
            if (textStyle.isUnderlined()) {
                // The codes enclose the whole contents, so every line of the text is underlined.
                contents = OdDbMText.underlineOn() + contents + OdDbMText.underlineOff();
            }
            odDbMText.setContents(contents);
        }
        return odDbMText;
    }


    public static TextStyle getTextStyle(SceneType sceneType, TextDbObject textDbObject) {
        // The checks run in this order, and the first match decides; anything that is not a rule,
        // free or zone text falls through to the shared per-scene default.
        if (textDbObject instanceof RuleTextDbObject) return getRuleTextDbObjectTextStyle((RuleTextDbObject) textDbObject);
        if (textDbObject instanceof AbstractFreeTextDbObject)
            return getFreeTextDbObjectTextStyle(sceneType, (AbstractFreeTextDbObject) textDbObject);
        if (textDbObject instanceof ZoneTextDbObject) return getZoneTextDbObjectTextStyle((ZoneTextDbObject) textDbObject);
        return getDefaultTextStyle(sceneType, textDbObject);
    }


    private static TextStyle getRuleTextDbObjectTextStyle(RuleTextDbObject ruleTextDbObject) {
        RuleAttribute ruleAttribute = ruleTextDbObject.getRuleAttribute();
        return ruleAttribute.getTextStyle();
    }


    private static TextStyle getFreeTextDbObjectTextStyle(SceneType sceneType, AbstractFreeTextDbObject freeTextDbObject) {
        Color textColor = TextFactory.getTxtColor(freeTextDbObject);
        Font font = TextFactory.createAwtFont(freeTextDbObject, 1);
        double textHeight = getTextHeight(sceneType, freeTextDbObject);
        // A fresh style is built on each call with id 0, an empty name, alignment 0 and all three
        // flags false; the height keeps its fractional part.
        return new TextStyle(0L, "", font.getFontName(), textHeight, 0, 0,
            textColor, false, false, false);
    }


    private static TextStyle getZoneTextDbObjectTextStyle(ZoneTextDbObject zoneTextDbObject) {
        LineStyle lineStyle = zoneTextDbObject.getZoneLineStyle();
        // The colour comes from the zone's line style, not from the text object.
        Color textColor = lineStyle.getColor();
        Font font = TextFactory.createAwtFont(zoneTextDbObject, 1);
        double textHeight = getTextHeight(SceneType.Net, zoneTextDbObject);
        // The height is cast to int here, so a zone text height of 2.5 becomes 2.
        return new TextStyle(0L, "", font.getFontName(), (int) textHeight, 0, 0,
            textColor, false, false, false);
    }


    private static TextStyle getDefaultTextStyle(SceneType sceneType, TextDbObject textDbObject) {
        TextStyle defaultTextStyle = getDefaultStyle(sceneType);
        double textHeight = getTextHeight(sceneType, textDbObject);
        // The cached default is reused only while its height equals the wanted height cast to int.
        // In a Schacht scene, a port text (4.5, cast to 4) replaces a cached height of 10. The
        // next non-port text (10) replaces it again, so alternating texts rebuild the default each
        // time.
        if (Objects.isNull(defaultTextStyle) || defaultTextStyle.getHeightMM() != (int) textHeight) {
            Color textColor = TextFactory.getTxtColor(textDbObject);
            Font font = TextFactory.createAwtFont(textDbObject, 1);
            // The default keeps the alignment of the text object that built it for that scene
            // type, and later texts of the same height share it.
            defaultTextStyle = new TextStyle(0L, "DEFAULT", font.getFontName(), (int) textHeight, 0,
                textDbObject.getAlignment(), textColor, false, false, false);
            // This overwrites any earlier default for the scene type, so the map never holds more
            // than one style per type.
            addDefaultStyle(sceneType, defaultTextStyle);
        }
        return defaultTextStyle;
    }


    private static TextStyle getDefaultStyle(SceneType sceneType) {
        synchronized (DEFAULT_TEXT_STYLE_MAP) {
            return DEFAULT_TEXT_STYLE_MAP.get(sceneType);
        }
    }


    private static void addDefaultStyle(SceneType sceneType, TextStyle textStyle) {
        synchronized (DEFAULT_TEXT_STYLE_MAP) {
            DEFAULT_TEXT_STYLE_MAP.put(sceneType, textStyle);
        }
    }


    private static double getTextHeight(SceneType sceneType, TextDbObject textDbObject) {
        // Free and zone texts carry their own height; every other text gets a fixed height chosen
        // by the scene type.
        if ((textDbObject instanceof AbstractFreeTextDbObject) || (textDbObject instanceof ZoneTextDbObject)) {
            return textDbObject.getTxtHeight();
        }
        // Schacht scenes get 4.5 or 10; every other scene type gets 70.
        if (sceneType == SceneType.Schacht) return getDefaultFrontTextHeight(textDbObject);
        return 70D;
    }


    private static double getDefaultFrontTextHeight(TextDbObject textDbObject) {
        // The choice depends on the type of the text's net object. When a default style is built,
        // the 4.5 is truncated to 4.
        if (textDbObject.getTextNetObject() instanceof PortInstance) return 4.5;
        return 10D;
    }


    private static TextHorzMode getTextHorzMode(TextDbObject textDbObject) {
        // The alignment code is mapped through TextAlignment and its horizontal part is taken;
        // getTextVertMode repeats the same lookup for the vertical part.
        TextHorizontalAlignment textHorizontalAlignment = TextAlignment.getMdlTextAlignment(
            textDbObject.getAlignment()).getHAlign();
        return (textHorizontalAlignment.getTextHorzMode());
    }


    private static TextVertMode getTextVertMode(TextDbObject textDbObject) {
        TextVerticalAlignment textVerticalAlignment = TextAlignment.getMdlTextAlignment(
            textDbObject.getAlignment()).getVAlign();
        return (textVerticalAlignment.getTextVertMode());
    }
}
