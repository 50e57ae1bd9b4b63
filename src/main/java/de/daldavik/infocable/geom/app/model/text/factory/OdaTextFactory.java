package de.daldavik.infocable.geom.app.model.text.factory;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.TextHorzMode;
import com.opendesign.td.TextVertMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;

/**
 * Factory object used to manage text related to an OdDatabase
 * contained in an ODA drawing. It contains methods for the creation of OdDbMText entities.
 */
public class OdaTextFactory {

    /**
     * The actual ODA drawing file the text entities are added to.
     */
    private final OdDbDatabase odaDatabase;

    /**
     * Initialization with the ODA drawing database the text entities are added to.
     */
    public OdaTextFactory(final OdDbDatabase odaDatabase) {
        this.odaDatabase = odaDatabase;
    }

    /**
     * Creates a an OdDbMText entity and appends it to the modelspace.
     * @param ucsPosition the position of the text in XY-plane
     * @param text the string
     * @param textHorzMode the horizontal adjustment mode
     * @param textVertMode the vertical adjustment mode
     * @param color the desired color
     * @param layerId the id of the target layer
     * @param textStyle the desired text style possessing information about underlining, font etc.
     * @param visible whether the entity is visible
     */
    public OdDbMText addOdDbMText(final OdGePoint3d ucsPosition,
                                  String text,
                                  final double height,
                                  final TextHorzMode textHorzMode,
                                  final TextVertMode textVertMode,
                                  final Color color,
                                  final OdDbObjectId layerId,
                                  final TextStyle textStyle,
                                  final double angle,
                                  final boolean visible) {

        // Creating the OdDbMText text entity and set the properties.
        final OdDbMText odDbMText = OdDbMText.createObject();
        // All geometric and alignment properties are set before the entity is appended to the
        // model space.
        odDbMText.setLocation(ucsPosition);
        odDbMText.setTextHeight(height);
        odDbMText.setHorizontalMode(textHorzMode);
        odDbMText.setVerticalMode(textVertMode);
        setVisibility(odDbMText, visible);

        // Apply text style
        if (Objects.nonNull(textStyle)) {
            // The underline codes wrap the raw string before setContents, so underlining is
            // carried inside the MText contents rather than by the style record.
            if (textStyle.isUnderlined()) {
                text = OdDbMText.underlineOn() + text + OdDbMText.underlineOff();
            }
            // Looks up or creates a style record keyed by font, bold, italic and underline, so
            // equal styles share one record.
            final OdDbObjectId odDbObjectId = OdaTextStyleFactory.getOdaTextStyleId(odaDatabase, textStyle);
            odDbMText.setTextStyle(odDbObjectId);
        }
        // Contents are set after the style block because the underline step may have changed the
        // text.
        odDbMText.setContents(text);

        // A null or null-valued layer id leaves the entity on whatever layer it gets by default.
        Optional.ofNullable(layerId)
                .filter(id -> !id.isNull())
                .ifPresent(id -> odDbMText.setLayer(id, false));

        odDbMText.setColor(OdCmColorFactory.createOdCmColor(color));
        odDbMText.setRotation(angle);

        // Model space must be opened for write before an entity can be appended to it.
        final OdDbBlockTableRecord modelspace = ((OdDbBlockTableRecord) this.odaDatabase.getModelSpaceId()
                .safeOpenObject(OpenMode.kForWrite));

        // Appending hands the entity to the database; the returned object is the same instance
        // that is now part of the drawing.
        modelspace.appendOdDbEntity(odDbMText);

        return odDbMText;
    }

    /**
     * Maps the boolean flag onto the ODA visibility enum.
     */
    private void setVisibility(final OdDbMText odDbMText,
                               final boolean visible) {
        if (visible) {
            odDbMText.setVisibility(Visibility.kVisible);
        } else {
            odDbMText.setVisibility(Visibility.kInvisible);
        }
    }

    /**
     * Returns the {@link #odaDatabase} of the factory instance.
     */
    public OdDbDatabase getOdaDatabase() {
        return odaDatabase;
    }

}
