package de.daldavik.infocable.geom.app.model.text.factory;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.app.options.model.DefaultInstanceTextHeight;
import de.daldavik.infocable.geom.app.view.text.TextSymbol;
import de.daldavik.infocable.geom.util.LocalityUtil;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Vector3d;

/**
 * Facade for integration of font related requirements.
 *
 * @see FreeTextFactory
 * @see RuleTextFactory
 */
public class TextFactory implements TextFontSupplier, FreeTextFactory, RuleTextFactory {

    /**
     * Singleton created lazily by the holder idiom, so the default interface methods can be called
     * from static code.
     */
    private TextFactory(){}
    private static TextFactory getInstance(){
        return TextFactoryHolder.INSTANCE;
    }
    private static class TextFactoryHolder{
        private static final TextFactory INSTANCE = new TextFactory();
    }

    /**
     * Default {@link Font} creation method for all text implementations used by the geometry service.
     * Considers canvas resolution for result sizes of what is rendered on screen.
     * @param textSymbol the {@link TextSymbol} to which the {@link Font} is assigned
     * @param canvasResolution the canvas resolution as in pixels per 1 mm
     */
    public static Font createFont2D(final TextSymbol textSymbol,
                                    final double canvasResolution) {
        // Size in pixels is derived first, then the font is chosen by text type.
        final int fontSize = fontSize(textSymbol,canvasResolution);
        return createAwtFont(textSymbol, fontSize);
    }

    /**
     * The imperative font size with respect to the canvas resolution in pixels per 1 mm.
     * @param textSymbol the {@link TextSymbol} the font should be rendered for
     * @param canvasResolution the canvas resolution
     */
    public static int fontSize(final TextSymbol textSymbol,
                                       final double canvasResolution) {
        final double textHeight = getTextHeight(textSymbol);
        // The millimetre height is scaled to the MDL font size and multiplied by pixels per mm.
        // The result is truncated toward zero, so small sizes can become 0.
        return (int) (canvasResolution * MdlDrawingConstants.scaleToMdlFontSize(textHeight));
    }

    // ----- Single TextFactory definitions -----

    /**
     * Creates a new AWT {@link Font} regarding the type to which a {@link TextSymbol} related.
     * Comprises both the 2D canvas and the 3D universe text elements.
     * @param textSymbol the {@link TextSymbol} for which the {@link Font} is needed
     * @param fontSize the intended font size
     */
    public static Font createAwtFont(final TextSymbol textSymbol,
                                     final int fontSize) {
        // The symbol's instance is assumed to be a TextDbObject; any other type throws a
        // ClassCastException.
        return createAwtFont(textSymbol.getInstance(),fontSize);
    }

    /**
     * Creates a new AWT {@link Font} regarding the type to which a {@link TextDbObject} related.
     * @param textDbObject the {@link TextDbObject} for which the {@link Font} is needed
     * @param fontSize the intended font size
     */
    public static Font createAwtFont(final TextDbObject textDbObject,
                                     final int fontSize) {
        // Free text is checked before rule text; any other type, including null, falls through to
        // the default font.
        if (textDbObject instanceof AbstractFreeTextDbObject) {
            return TextFactory.getInstance().createFreeTextFont(
                    (AbstractFreeTextDbObject)textDbObject, fontSize);
        } else if (textDbObject instanceof RuleTextDbObject) {
            return TextFactory.getInstance().createRuleTextFont(
                    (RuleTextDbObject)textDbObject, fontSize);
        } else { // Default font creation method when no other service applicable
            return TextFactory.getInstance().getDefaultFont(fontSize);
        }
    }

    public static Vector3d getText3DScale(final TextSymbol textSymbol,
                                           final double canvasResolution) {
        final double textHeight = getTextHeight(textSymbol);
        // Same scale as fontSize but not truncated; z is kept near zero so the text stays flat.
        final double scale = canvasResolution * MdlDrawingConstants.scaleToMdlFontSize(textHeight);
        return new Vector3d(scale,scale,0.001);
    }

    /**
     * Returns the text height derived from the underlying {@link TextDbObject} for a {@link TextSymbol}.
     * The text height returned particularly considers symbol scalings.
     * A default text height is returned if the text instance explicitly don't knows about its height.
     * @param textSymbol the {@link TextSymbol} for which the font size is needed
     */
    public static double getTextHeight(final TextSymbol textSymbol) {
        // Instance texts ignore their stored height and use the configured default height.
        if (textSymbol.getInstance() instanceof AbstractInstanceTextDbObject) {
            return DefaultInstanceTextHeight.getDefaultTextHeight(textSymbol);
        }
        // Zone texts use their stored height unscaled; all other texts are divided by the
        // component scale.
        if (textSymbol.getInstance() instanceof ZoneTextDbObject) {
            return textSymbol.getInstance().getTxtHeight();
        } else {
            return getProportionalTextHeight(textSymbol);
        }
    }

    private static double getProportionalTextHeight(final TextSymbol textSymbol) {
        final double componentScale = LocalityUtil.getComponentScale(textSymbol);
        // A component scale of 0 yields an infinite or NaN height.
        return textSymbol.getInstance().getTxtHeight() / componentScale;
    }

    /**
     * Returns the color of the given {@link TextDbObject} as an ODA color.
     */
    public static OdCmColor getTxtOdCmColor(final TextDbObject textDbObject) {
        final Color color = getTxtColor(textDbObject);
        return OdCmColorFactory.createOdCmColor(color);
    }

    /**
     * The symbol's instance is cast to TextDbObject, as in createAwtFont.
     */
    public static Color getTxtSymbolColor(final TextSymbol textSymbol) {
        return getTxtColor(textSymbol.getInstance());
    }

    public static Color getTxtColor(final TextDbObject textDbObject) {
        if (textDbObject instanceof AbstractFreeTextDbObject) {
            return ((AbstractFreeTextDbObject) textDbObject).getTxtColor();
        } else if (textDbObject instanceof RuleTextDbObject) {
            return RuleTextFactory.getRuleTextColor((RuleTextDbObject) textDbObject);
        } else {
            // All types other than free and rule text share the fixed instance text colour.
            return MdlDrawingConstants.INSTANCE_TEXT_COLOR;
        }
    }

}
