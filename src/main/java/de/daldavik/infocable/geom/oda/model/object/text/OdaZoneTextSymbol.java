/*
 * Zone text symbol that keeps an MText entity in step with its ZoneTextDbObject: contents, colour
 * from the zone line style, height, translation and angle. invalidate applies all five in one
 * memory transaction. It then notifies the graphics model per changed entity: the block table
 * record for contents, colour or height, and the block reference for translation or angle.
 */
package de.daldavik.infocable.geom.oda.model.object.text;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.text.zone.ZoneTextDbObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaZoneTextSymbol extends OdaTextSymbol {

    public OdaZoneTextSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, ZoneTextDbObject zoneTextDbObject) {
        super(odaSceneCategory, odDbHandle, zoneTextDbObject);
    }

    @Override
    public void invalidate() {
        if (isVisible()) {
            try (OdaMemoryTransaction tx = new OdaMemoryTransaction()) {

                // All five setters run before any check, so none is skipped by short-circuiting. A
                // thrown failure is logged, and the rest of the pass is abandoned.
                boolean contentsChanged = setOdDbMTextContents(getInstance().getText());
                boolean colorChanged = setOdCmColor();
                boolean heightChanged = setOdDbMTextHeight();
                boolean translationChanged = setTranslation(getRelativeTranslation());
                // The stored angle is in degrees; 45 becomes about 0.785 radians.
                boolean angleChanged = setAngle(Math.toRadians(getInstance().getAngle()));

                if (contentsChanged || colorChanged || heightChanged)
                    getOdDbBlockTableRecord(OpenMode.kForWrite)
                            .ifPresent(OdGsModelNotification::onModified);
                if (translationChanged || angleChanged)
                    getOdDbBlockReference(OpenMode.kForWrite)
                            .ifPresent(OdGsModelNotification::onModified);

            } catch (Throwable ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    @Override
    public Point3d getRelativeTranslation() {
        double canvasResolution = SceneViewConstants.SCALE_MILLI_TO_METER;
        // The zone text object computes the translation at the metre scale, and subOdaVirtualNull
        // then changes it in place.
        Point3d translationPoint3d = getInstance().getZoneTextTranslation(canvasResolution);
        subOdaVirtualNull(translationPoint3d);
        return translationPoint3d;
    }

    @Override
    public boolean setOdCmColor() {
        Color color = getInstance().getZoneLineStyle().getColor();
        OdCmColor odCmColor = OdCmColorFactory.createOdCmColor(color);
        OdDbMText odDbMText = getOdDbMText(OpenMode.kForWrite);

        // With no MText entity nothing is written and false is returned; otherwise the colour is
        // set only when it differs.
        if (Objects.nonNull(odDbMText) &&
                !Objects.equals(odDbMText.color(), odCmColor)) {
            odDbMText.setColor(odCmColor);
            return true;
        }

        return false;
    }

    public boolean setOdDbMTextHeight() {
        OdDbMText odDbMText = getOdDbMText(OpenMode.kForWrite);
        // Height is converted from millimetres to metres and compared exactly, so even a tiny
        // floating-point difference counts as a change and is written.
        double txtHeight = getInstance().getTxtHeight() * SceneViewConstants.SCALE_MILLI_TO_METER;

        if (Objects.nonNull(odDbMText) &&
                !Objects.equals(odDbMText.textHeight(), txtHeight)) {
            odDbMText.setTextHeight(txtHeight);
            return true;
        }

        return false;
    }

    @Override
    public double getOdDbMTextHeight() {
        OdDbMText odDbMText = getOdDbMText(OpenMode.kForRead);
        // Opens the entity for read only and returns 0 when there is no MText entity.
        return Optional.ofNullable(odDbMText)
                .map(OdDbMText::textHeight)
                .orElse(0d);
    }

    @Override
    public ZoneTextDbObject getInstance() {
        return (ZoneTextDbObject) super.getInstance();
    }
}
