package de.daldavik.infocable.geom.app.model.text.factory;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbTextStyleTable;
import com.opendesign.td.OdDbTextStyleTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.dxf.core.factory.DXFFontFactory;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.util.Objects;

/**
 * Utility class for creating OdDdText styles.
 */
public class OdaTextStyleFactory {

    /**
     * Default charset.
     */
    public static final int DEFAULT_CHARSET = 0x02; // TODO: Check if necessary TO_BE_TESTED
    /**
     * Default font name.
     */
    private static final String DEFAULT_FONT_NAME = "Calibri"; // TODO: this should be configurable
    /**
     * Default font height.
     */
    private static final int DEFAULT_HEIGHT = 1;
    /**
     * Default font x scale
     */
    private static final int DEFAULT_XSCALE = 1;
    /**
     * Default font weight.
     */
    private static final boolean DEFAULT_BOLD = false;

    /**
     * Default italic flag, used when no text style is given.
     */
    private static final boolean DEFAULT_ITALIC = false;

    /**
     * Private constructor to hide the implicit public one.
     */
    private OdaTextStyleFactory() {
    }

    /**
     * @return 1. A matching Oda text style id corresponding to the geometry text element's properties and attributes
     * 2. A default Oda text style supplied by definitions in the present Factory
     *
     * @param odaDatabase the Oda database providing the required objects (ids, styles/..)
     * @param textStyle the draw symbol's text style supplied by the geometry element
     * @return getOdaTextStyle
     */
    public static OdDbObjectId getOdaTextStyleId(final OdDbDatabase odaDatabase, final TextStyle textStyle) {

        // The table is opened for write because a missing style record may be added below.
        final OdDbTextStyleTable odDbTextStyleTable = (OdDbTextStyleTable.cast(odaDatabase.getTextStyleTableId()
                .safeOpenObject(OpenMode.kForWrite)));

        final String odaStyleName = getStyleName(textStyle);

        // Reuse an existing record with the same derived name so repeated calls do not create
        // duplicates.
        if (odDbTextStyleTable.has(odaStyleName)) {
            return odDbTextStyleTable.getAt(odaStyleName);
        }

        // With a style, its height in millimetres, font, bold and italic are used; without one,
        // every value falls back to the defaults. DEFAULT_HEIGHT is also passed as pitch and
        // family.
        if (Objects.nonNull(textStyle)) {
            return addTextStyleTableRecord(odaDatabase,
                                           odaStyleName,
                                           textStyle.getHeightMM(),
                                           DEFAULT_XSCALE,
                                           getFontName(textStyle),
                                           textStyle.isBold(),
                                           textStyle.isItalic(),
                                           DEFAULT_CHARSET,
                                           DEFAULT_HEIGHT);
        } else {
            return addTextStyleTableRecord(odaDatabase,
                                           odaStyleName,
                                           DEFAULT_HEIGHT,
                                           DEFAULT_XSCALE,
                                           getFontName(textStyle),
                                           DEFAULT_BOLD,
                                           DEFAULT_ITALIC,
                                           DEFAULT_CHARSET,
                                           DEFAULT_HEIGHT);
        }
    }

    /**
     * Derives the style name from the font properties.
     * @param textStyle a {@link TextStyle} object
     */
    public static String getStyleName(final TextStyle textStyle) {
        // With no style the name is the default font name alone, with no flag suffix.
        if (Objects.isNull(textStyle)) {
            return getFontName(textStyle);
        } else {
            final int bold = (textStyle.isBold()) ? 1 : 0;
            final int italic = (textStyle.isItalic()) ? 1 : 0;
            final int underLine = (textStyle.isUnderlined()) ? 1 : 0;

            // The suffix holds one digit each for bold, italic and underline, e.g. "Arial" bold
            // and underlined gives "Arial101".
            return getFontName(textStyle) + bold + italic + underLine;
        }
    }

    /**
     *
     * @param textStyle a {@link TextStyle}
     * @return The underlyingFont name
     */
    public static String getFontName(final TextStyle textStyle) {
        String fontName = DEFAULT_FONT_NAME;

        if (Objects.nonNull(textStyle)) {
            fontName = textStyle.getFontName();
        }

        // The name is mapped through the DXF font lookup before it is checked.
        fontName = DXFFontFactory.determineFontName(fontName);

        // A mapped result of "Dialog" is replaced by the default font name.
        if (fontName.equals("Dialog")) {
            return DEFAULT_FONT_NAME;// TODO: this should be configurable
        }
        return fontName;
    }

    /**
     * Retrieves an {@link OdDbObjectId} according to a given style name by opening a specified OdDatabase.
     * @param odDbDatabase an OdDatabase the text style is found in
     * @param stylName the name of the desired text style
     * @param openMode the required mode of access to the underlying OdDatabase (kForWrite/kForRead)
     */
    public static OdDbObjectId getTextStyleTableRecordId(final OdDbDatabase odDbDatabase,
                                                         final String stylName,
                                                         final OpenMode openMode) {
        // Returns null when no record with this name exists. The openMode argument is ignored and
        // the table is always opened for write.
        final OdDbObjectId odDbTextStyleTableId = odDbDatabase.getTextStyleTableId();
        final OdDbTextStyleTable odDbTextStyleTable = (OdDbTextStyleTable.cast(odDbTextStyleTableId.safeOpenObject
                (OpenMode.kForWrite)));

        if (odDbTextStyleTable.has(stylName)) {
            return odDbTextStyleTable.getAt(stylName);
        }
        return null;
    }

    /**
     * Adds a new record under styleName without checking for an existing one; callers check with
     * has() first.
     */
    public static OdDbObjectId addTextStyleTableRecord(final OdDbDatabase odaDatabase,
                                                       final String styleName,
                                                       final double textSize,
                                                       final double xScale,
                                                       final String windowsFontName,
                                                       final boolean bold,
                                                       final boolean italic,
                                                       final int charset,
                                                       final int pitchAndFamily) {

        final OdDbTextStyleTable odDbTextStyleTable = (OdDbTextStyleTable.cast(odaDatabase.getTextStyleTableId()
                .safeOpenObject(OpenMode.kForWrite)));

        final OdDbTextStyleTableRecord odDbTextStyleTableRecord = OdDbTextStyleTableRecord.createObject();

        odDbTextStyleTableRecord.setName(styleName);
        odDbTextStyleTableRecord.setIsShapeFile(false);

        // The record is added to the table before its size, scale and font are set, and the id
        // from add is returned.
        final OdDbObjectId odDbObjectId = odDbTextStyleTable.add(odDbTextStyleTableRecord);

        // A text size of zero or less is not applied, so the record keeps its own default size.
        if (textSize > 0) {
            odDbTextStyleTableRecord.setTextSize(textSize);
        }

        odDbTextStyleTableRecord.setXScale(xScale);

        // An empty font name leaves the font unset, so bold, italic, charset and pitchAndFamily
        // are then ignored.
        if (!windowsFontName.isEmpty()) {
            odDbTextStyleTableRecord.setFont(windowsFontName, bold, italic, charset, pitchAndFamily);
        }

        return odDbObjectId;
    }


}
