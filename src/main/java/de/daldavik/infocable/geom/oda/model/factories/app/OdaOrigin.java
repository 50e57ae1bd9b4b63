/*
 * Builds an origin marker as a named block definition holding a red line along X, a green line
 * along Y and a small cyan circle, all meeting at the origin. getOriginOdDbBlockTableRecord looks
 * the definition up by name and creates and fills it only when the database lacks it, so its
 * entities are added once per database. createOriginOdDbBlockReference then wraps that definition
 * in a new block reference.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.awt.Color;
import java.util.Arrays;
import java.util.Objects;

public interface OdaOrigin {
  
  /**
   * Block name shared by every database, equal to the simple class name of the adapter,
   * "OdaOriginAdapter".
   */
  String ODA_ORIGIN = OdaOriginAdapter.class.getSimpleName();

  /**
   * Creates the OdDbBlockReference.
   */
  default OdDbBlockReference createOriginOdDbBlockReference(OdDbDatabase odDbDatabase) {
    final OdDbBlockTableRecord odDbBlockTableRecord = getOriginOdDbBlockTableRecord(odDbDatabase);

    return OdDbBlockReferenceUtil.createOdDbBlockReference(odDbBlockTableRecord);
  }

  default OdDbBlockTableRecord getOriginOdDbBlockTableRecord(OdDbDatabase odDbDatabase) {
    // Read-only lookup first; only a missing record is created and filled, so repeated calls do
    // not append the marker geometry twice.
    OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, ODA_ORIGIN, OpenMode.kForRead);
    if (Objects.isNull(odDbBlockTableRecord)) {
      odDbBlockTableRecord = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(odDbDatabase, ODA_ORIGIN);
      
      createRackOriginOdDbLeaders(odDbDatabase)
              .forEach(odDbBlockTableRecord::appendOdDbEntity);
    }
    
    return odDbBlockTableRecord;
  }

  /**
   * Two 0.02-long axis strokes plus a circle of radius 0.004, all centred on the origin of the
   * block.
   */
  default Iterable<OdDbEntity> createRackOriginOdDbLeaders(OdDbDatabase odDbDatabase) {
    return Arrays.asList(
      createOdDbLine(odDbDatabase, Color.RED, 0.0),
      createOdDbLine(odDbDatabase, Color.GREEN, Math.PI / 2.0),
      createOdDbCircle(odDbDatabase)
    );
  }

  /**
   * Every line starts at (0.02, 0, 0) and ends at the origin, then turns about the Z axis by anrad
   * radians. For example, π/2 moves the start to (0, 0.02, 0) while the end stays at the origin.
   */
  default OdDbLine createOdDbLine(OdDbDatabase odDbDatabase, Color color, double anrad) {
    OdDbLine odDbLine = OdDbLine.createObject();
    
    OdGePoint3d startOdGePoint3d = new OdGePoint3d(0.02, 0.0, 0.0);
    OdGePoint3d endOdGePoint3d = new OdGePoint3d(0.0, 0.0, 0.0);
    OdCmColor odCmColor = OdCmColorFactory.createOdCmColor(color);
    
    // Defaults are applied first, so the color and weight set below are not replaced by database
    // defaults.
    odDbLine.setDatabaseDefaults(odDbDatabase);
    odDbLine.setStartPoint(startOdGePoint3d);
    odDbLine.setEndPoint(endOdGePoint3d);
    odDbLine.setColor(odCmColor);
    odDbLine.setLineWeight(20);
    
    // A zero angle keeps the X-axis line as built; any other angle pivots about the origin, which
    // is the shared end point.
    if (anrad != 0.0) {
      OdGeMatrix3d odGeMatrix3d = new OdGeMatrix3d();
      odGeMatrix3d.setToRotation(anrad, OdGeVector3d.getKZAxis());
      odDbLine.transformBy(odGeMatrix3d);
    }
    
    return odDbLine;
  }

  default OdDbCircle createOdDbCircle(OdDbDatabase odDbDatabase) {
    OdDbCircle odDbCircle = OdDbCircle.createObject();
    OdCmColor odCmColor = OdCmColorFactory.createOdCmColor(Color.CYAN);
    
    // As with the lines, the database defaults go first and the explicit color and weight override
    // them.
    odDbCircle.setDatabaseDefaults(odDbDatabase);
    odDbCircle.setCenter(new OdGePoint3d());
    odDbCircle.setRadius(0.004);
    odDbCircle.setColor(odCmColor, true);
    odDbCircle.setLineWeight(20);
    
    return odDbCircle;
  }
}
