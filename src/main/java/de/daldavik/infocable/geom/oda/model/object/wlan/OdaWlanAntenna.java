package de.daldavik.infocable.geom.oda.model.object.wlan;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramHatchOption;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramScaleOption;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna.OdaWlanAntennaRecordName;
import de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna.OdaWlanZoneIntersections;
import de.daldavik.infocable.geom.oda.model.object.core.net.AbstractOdaNetViewSymbol;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Grafische Darstellung einer WlanAntenna als Kreis um die Location der assoziierten AP.
 */
public class OdaWlanAntenna extends AbstractOdaNetViewSymbol<WlanAntenna> implements OdaWlanAntennaRecordName, OdaWlanZoneIntersections {

    /**
     * Konstruktor.
     *
     * @param odaSceneCategory die grafische Umgebung
     * @param odDbHandle die ID für die Zuordnung der grafischen Umgebung
     * @param wlanAntenna die WlanAntenna.
     */
    public OdaWlanAntenna(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, WlanAntenna wlanAntenna) {
        // The antenna registers itself as scene support with its parent instance during
        // construction, before any invalidate.
        super(odaSceneCategory, odDbHandle, wlanAntenna);
        getInstance().getParentInstance().addSceneSupport(this);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Unlike the other symbols, this ignores isVisible and updates on every call.
     */
    @Override
    public void invalidate() {

        try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

            // Position und Radius aktualisieren.
            if (setPosition(cnvToOdGePoint3d(getTknLocationM()))) {
                // allgemeines Update des Wlan-Grafik-Bereiches
                updateWlanZoneIntersections();
            }

            // The argument is ignored. The radius comes from the antenna range and the diagram
            // scale.
            if (setScale(null)) {
                // allgemeines Update des Wlan-Grafik-Bereiches
                updateWlanZoneIntersections();
            }

            // Color and visibility are set only when the color changes, so a channel-number change
            // that keeps the same color has no effect.
            setWpoChannelColor();

        } catch (Throwable er) {
            OdErrorLogger.logThrowable(er);
        }
    }

    /**
     * Setzen der Position von ant-OdDbCircle. Nach dem setzen wird OdGsModelNotification::onModified mit Parameter OdDbCircle ausgeloest.
     *
     * @param newPosition die neue Position.
     * @return true, wenn sich die Position des Kreises geändert hat, sonst false.
     */
    @Override
    public boolean setPosition(OdGePoint3d newPosition) {

        OdDbCircle circle = getOdDbCircle(OpenMode.kForWrite);
        // If there is no circle it returns false and the position is left unchanged.
        if ((Objects.nonNull(circle)) && (circle.center().isNotEqual(newPosition))) {
            circle.setCenter(newPosition);
            OdGsModelNotification.onModified(circle);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setzt den Radius des ant-OdDbCircle auf die Reichweite der WlanAntenna multipliziert mit der DiagramScaleOption. Die übergebene
     * Skalierung wird nicht verwendet.
     *
     * @param newOdGeScale3d die neue Skalierung
     * @return true, wenn sich der Radius des ant-Kreises geändert hat, sonst false. Wenn der ant-Kreis nicht existiert false.
     */
    @Override
    public boolean setScale(OdGeScale3d newOdGeScale3d) {
        OdDbCircle circle = getOdDbCircle(OpenMode.kForWrite);
        if (Objects.nonNull(circle)) {
            // Example: a range of 20 with a diagram scale of 0.5 gives a radius of 10. The option
            // value must be a Double, otherwise a ClassCastException is thrown.
            double newR = getInstance().getAtRangein() * DiagramScaleOption.getInstance().getValue();
            // This is an exact double comparison, so any tiny difference counts as a change and
            // triggers a redraw.
            if (circle.radius() != newR) {
                circle.setRadius(newR);
                OdGsModelNotification.onModified(circle);
                return true;
            }
        }

        return false;
    }

    /**
     * Zuweisung einer Color und Visibility des ant-Kreises entsprechend dem WpoChannel der WlanAntenna.
     */
    public void setWpoChannelColor() {
        OdDbCircle circle = getOdDbCircle(OpenMode.kForWrite);
        if (Objects.nonNull(circle)) {
            OdCmColor color = getInstance().getWpoChannel().getOdCmColor();

            if (circle.color().isNotEqual(color)) {

                // Channel numbers of 0 or less hide the circle. Only positive numbers show it.
                if (getInstance().getWpoChannel().getWpoChannelNumber() > 0) {
                    circle.setVisibility(Visibility.kVisible);
                } else {
                    circle.setVisibility(Visibility.kInvisible);
                }
                circle.setColor(color);

                // The owner block record is also notified so the change to the block reaches the
                // graphics.
                OdGsModelNotification.onModified(circle, circle.ownerId().safeOpenObject(OpenMode.kForWrite));
            }
        }
    }

    /**
     * Lesen des ant-OdDbCircle aus dem OdDbBlockTableRecord.
     *
     * @param openMode der OpenMode, mit dem der OdDbCircle geöffnet wird.
     * @return der ant gefiltert nach OdDbCircle oder null, wenn antBlockTableRecord nicht existiert oder ant nicht gefunden wurde.
     */
    private OdDbCircle getOdDbCircle(OpenMode openMode) {

        OdDbBlockTableRecord antennaBlockTableRecord = getOdDbBlockTableRecord(openMode).orElse(null);
        if (Objects.nonNull(antennaBlockTableRecord)) {
            // Only the first circle in the block record is used. Any further circles are ignored.
            return streamOdDbEntities(antennaBlockTableRecord, openMode).filter(odDbEntity -> odDbEntity.isKindOf(OdDbCircle.desc()))
                    .findFirst().map(OdDbCircle::cast).orElse(null);
        }

        return null;
    }


    /**
     * Ermittelt die Flächen der Zonen in der Scene und fügt die Schraffuren der Überschneidungen mit dem Kreis der WlanAntenna hinzu.
     */
    private void updateWlanZoneIntersections() throws Exception {

        // ermittle alle Zonen-Flächen
        List<Area> zoneAreas = getOdaZonesAreas(this.getOdaSceneRoot());
        addZoneHatches(this, zoneAreas);
        // This calls the overridden onModified below, which only invalidates viewports when
        // hatching is on.
        onModified();
    }

    /**
     * Kennzeichnet die Geometrie der MainView-Viewports als ungültig, wenn die DiagramHatchOption aktiv ist.
     */
    @Override
    public void onModified() {

        // The option value must be a Boolean. When it is false, no viewport invalidation happens
        // at all.
        if (DiagramHatchOption.getInstance().getValue()) {
            OpenGLPainted.getOpenGLPainted(getOdDbDatabase())
                    .forEach(openGLPainted -> openGLPainted.getOpenGLEventHandler().setInvalidateMainViewCachedViewportGeometry(true));

        }
    }

    /**
     * Liefert die Kreisfläche der Reichweite der WlanAntenna um die Location der assoziierten AP.
     *
     * @return die Kreisfläche.
     */
    public Area createWlanAntennaArea() {

        Point3d tknLocation = getTknLocationM();
        // ermittle den Radius des Kreises
        double r = getInstance().getAtRangein() * DiagramScaleOption.getInstance().getValue();

        // Kreis um die Tkn-Location
        return new Area(new Ellipse2D.Double(tknLocation.getX() - r, tknLocation.getY() - r, 2 * r, 2 * r));
    }

    /**
     * Liefert die Location der Absolutkoordinate von der mit WlanAntenna assoziierten AP.
     *
     * @return die Absolutkoordinate der assoziierten AP. 0-Vektor wenn nicht {@link TknLocationSupport} vorhanden ist.
     */
    public Point3d getTknLocationM() {
        // A missing location support gives the origin, not null. A null parent Tkn is passed on to
        // getLocationInMeter as it is.
        return Optional.ofNullable(getTknLocationSupport()).map(tknLocationSupport -> {
            Tkn tkn = getInstance().getParentInstance().getTkn();
            return tknLocationSupport.getLocationInMeter(tkn, false);
        }).orElseGet(Point3d::new);
    }

}
