/*
 * Ties the origin marker to one database and reuses an existing reference to the origin block
 * rather than always making a new one. getGeomExtents and moveToTop both call the overriding
 * createOriginOdDbBlockReference, so once a reference exists they act on the first one the block
 * reports.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdGeExtents3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;

/**
 * Implements the origin marker as an
 * OdDbBlockReference of the origin block table record.
 */
public class OdaOriginAdapter implements OdaOrigin {

  /**
   * Database used by getGeomExtents and moveToTop; the overriding method works on its own
   * parameter instead.
   */
  private final OdDbDatabase odDbDatabase;

  public OdaOriginAdapter(OdDbDatabase odDbDatabase) {
    this.odDbDatabase = odDbDatabase;
  }

  public OdGeExtents3d getGeomExtents() {
    // Starts empty and is filled by the reference's geometric extents.
    OdGeExtents3d odGeExtents3d = new OdGeExtents3d();

    OdDbBlockReference odDbBlockReference = createOriginOdDbBlockReference(odDbDatabase);

    odDbBlockReference.getGeomExtents(odGeExtents3d);

    return odGeExtents3d;
  }

  /**
   * Returns the first existing block reference of the origin record,
   * or creates a new one if there is none.
   */
  @Override
  public OdDbBlockReference createOriginOdDbBlockReference(OdDbDatabase odDbDatabase) {
    final OdDbBlockTableRecord odDbBlockTableRecord = getOriginOdDbBlockTableRecord(odDbDatabase);

    final OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
    odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);

    // The first reference id is reused and opened read-only; a fresh reference is built only when
    // the block has none.
    if (odDbObjectIdArray.size() > 0) {
      return OdDbBlockReference.cast(odDbObjectIdArray.get(0).safeOpenObject(OpenMode.kForRead));
    }

    return OdaOrigin.super.createOriginOdDbBlockReference(odDbDatabase);
  }

  public void moveToTop() {
    OdDbBlockReference odDbBlockReference = createOriginOdDbBlockReference(odDbDatabase);
    OdDbBlockReferenceUtil.moveToTop(odDbBlockReference);
  }
}
