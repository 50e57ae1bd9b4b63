/*
 * Gives a line-based net symbol its geometry from a single 3D polyline found through its handle,
 * not from separate line entities. getLinePath walks the polyline's vertices in iterator order to
 * build the path. invalidate passes this symbol to the one-argument invalidate overload and then
 * cascades to the text symbols.
 */
package de.daldavik.infocable.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDb3dPolyline;
import com.opendesign.td.OdDb3dPolylineVertex;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDb3dPolylineSymbols;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public abstract class AbstractOdaPolylineSymbol<T extends TextNetObject> extends AbstractOdaNetObjectLineSymbol<T> implements OdDb3dPolylineSymbols {

  public AbstractOdaPolylineSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject) {
    super(odaSceneCategory, odDbHandle, netObject);
  }

  @Override
  public void invalidate() {
    // Nothing happens for an invisible symbol or one without a database; attachments are not
    // invalidated here.
    if (isVisible()) {
      OdDbDatabase odDbDatabase = getOdDbDatabase();
      if (Objects.nonNull(odDbDatabase)) {
        invalidate(this);
        getTextSymbols().forEach(Invalidatable::invalidate);
      }
    }
  }

  @Override
  public Point3d[] getLinePath() {
    // Adds one point per vertex in iterator order: a polyline with vertices A, B, C yields A, B,
    // C, and nothing extra is added when the polyline is closed.
    List<OdGePoint3d> odGePoint3ds = new ArrayList<>(2);
    try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
      OdDb3dPolyline odDb3dPolyline = getOdDb3dPolyline(OpenMode.kForRead);
      OdDbObjectIterator odDbObjectIterator = odDb3dPolyline.vertexIterator();
      for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
        OdDb3dPolylineVertex odDb3dPolylineVertex = odDb3dPolyline.openVertex(odDbObjectIterator.objectId(), OpenMode.kForRead);
        odGePoint3ds.add(odDb3dPolylineVertex.position());
      }
    } catch (Throwable ex) {
      OdErrorLogger.logThrowable(ex);
    }
    return odGePoint3ds.stream()
            .map(this::cnvToPoint3d)
            .toArray(Point3d[]::new);
  }

  /**
   * Opens the polyline in the given mode; getLinePath uses kForRead inside its memory transaction.
   */
  public OdDb3dPolyline getOdDb3dPolyline(OpenMode openMode) {
    return OdDbBlockTableRecordUtil.getOdDb3dPolyline(getOdDbDatabase(), getOdDbHandle(), openMode);
  }

}
