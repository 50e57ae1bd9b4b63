/*
 * Moves the drawn symbol of an existing WTest to the WTest's current location. The constructor
 * finds the block table record behind the WTest's block reference and turns the token's location
 * into a point, falling back to the origin when there is no token. It then collects the circle,
 * hatch and up to two lines from that record. The static updateGeometry then moves the circle,
 * redraws the two lines as a cross around it and notifies the graphics model of every part found.
 * The hatch gets no new coordinates here.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWTest;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

// Hilfsklasse zur Aktualisierung einer WTest-Referenz in oda
public class OdaWTestGeometry
  implements OdaConverter {

  private final OdDbBlockTableRecord odDbBlockTableRecord;
  private final OdGePoint3d odGePoint3d;

  private OdDbCircle odDbCircle;
  private OdDbHatch odDbHatch;
  private OdDbLine odDbLine1;
  private OdDbLine odDbLine2;

/*--------------------------------------------------------------------*/

  private OdaWTestGeometry(final OdaWTest odaWTest, OpenMode openMode) {

    // The reference is opened only for read, but its record is opened with the caller's mode. The
    // result is null when the WTest has no block reference.
    odDbBlockTableRecord = odaWTest.getOdDbBlockReference(OpenMode.kForRead)
      .map(blockReference -> OdDbBlockReferenceUtil.getOdDbBlockTableRecord(blockReference, openMode))
      .orElse(null);

    odGePoint3d = Optional.ofNullable(odaWTest.getInstance().getTkn())
      .map(tkn -> odaWTest.getTknLocationSupport().getLocationInMeter(tkn, false))
      .map(this::cnvToOdGePoint3d)
      .orElseGet(OdGePoint3d::new);

    // This has to run after both final fields are set, because it reads odDbBlockTableRecord.
    getGeometry(openMode);

  }

  // static Hilfsmethode zur Aktualisierung der Geometrie eines WTest
  public static void updateGeometry(final OdaWTest odaWTest) {
    OdaWTestGeometry odaWTestGeometry = new OdaWTestGeometry(odaWTest, OpenMode.kForWrite);
    odaWTestGeometry.update();
  }

  // Komponenten des odDbBlockTableRecords holen
  private void getGeometry(final OpenMode openMode) {
    if (Objects.nonNull(odDbBlockTableRecord)) {
      OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
      odDbObjectIterator.start(true, true);
      while (!odDbObjectIterator.done()) {
        OdDbEntity odDbEntity = odDbObjectIterator.entity(openMode);
        // A later circle or hatch replaces an earlier one. Lines after the second are ignored.
        if (odDbEntity.isKindOf(OdDbCircle.desc()))
          odDbCircle = OdDbCircle.cast(odDbEntity);
        else if (odDbEntity.isKindOf(OdDbHatch.desc()))
          odDbHatch = OdDbHatch.cast(odDbEntity);
        else if (odDbEntity.isKindOf(OdDbLine.desc())) {
          // The first line found becomes the horizontal arm and the second the vertical one, which
          // matches the order in which the factory appends them.
          if (Objects.isNull(odDbLine1))
            odDbLine1 = OdDbLine.cast(odDbEntity);
          else if (Objects.isNull(odDbLine2))
            odDbLine2 = OdDbLine.cast(odDbEntity);
        }
        // Without this step the loop would never end.
        odDbObjectIterator.step(true, true);
      }
    }
  }

  // Komponenten anhand der Werte von wTest innerhalb oda aktualisieren
  private void update() {

    // Nothing happens when no circle exists or it already sits at the target point, so a repeated
    // call with an unchanged position sends no notification.
    if (Objects.nonNull(odDbCircle) && odDbCircle.center().isNotEqual(odGePoint3d)) {

      // The radius is read before the move. Example: radius 0.5 gives dl 0.4, the half length of
      // each arm.
      double dl = odDbCircle.radius() * 0.8;
      odDbCircle.setCenter(odGePoint3d);

      updateOdDbLine(odDbLine1, odGePoint3d, dl, 0);
      updateOdDbLine(odDbLine2, odGePoint3d, 0, dl);

      // Notifications are sent only after an actual change.
      onModified();

    }

  }

  // Hilfsmethode zur Aktualisierung des x- und y-Werts eines odDbLine
   private void updateOdDbLine(OdDbLine odDbLine, OdGePoint3d center, double dX, double dY) {
    if (Objects.nonNull(odDbLine)) {
      // Example: center (10, 20, 0) with dX 0.4 and dY 0 gives a line from (9.6, 20, 0) to (10.4,
      // 20, 0).
      odDbLine.setStartPoint(new OdGePoint3d(center.getX()-dX, center.getY()-dY, center.getZ()));
      odDbLine.setEndPoint(new OdGePoint3d(center.getX()+dX, center.getY()+dY, center.getZ()));
    }
  }

  // Notification nach dem Aktualisieren der Werte innerhalb oda
  private void onModified() {
    // Any part the record lacks stays null and is skipped.
    Stream.of(odDbCircle, odDbHatch, odDbLine1, odDbLine2)
      .filter(Objects::nonNull)
      .forEach(odDbEntity -> OdGsModelNotification.onModified(odDbEntity, odDbBlockTableRecord));
  }


}
