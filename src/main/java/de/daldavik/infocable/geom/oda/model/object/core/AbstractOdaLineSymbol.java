/*
 * Gives a line-based net symbol its geometry by reading the OdDbLine entities that
 * OdDbBlockTableRecordUtil finds through the symbol's handle. Both getLinePath and createZoneArea
 * start from getOdDbLines: the first turns the chained lines into a vertex array, the second turns
 * their start points into a java.awt Area. invalidate writes the symbol's state back into the
 * drawing through a lazily created OdDbLineSymbolFactory, then cascades to text symbols and
 * attachments. The factory is built from the database present on first use and is kept afterwards.
 */
package de.daldavik.infocable.geom.oda.model.object.core;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.core.util.function.Invalidatable;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbLineSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

public abstract class AbstractOdaLineSymbol<T extends TextNetObject> extends AbstractOdaNetObjectLineSymbol<T> implements OdaConverter {

  /**
   * Created on the first call to getOdDbLineSymbolFactory and reused after that; it stays null
   * until invalidate runs on a visible symbol with a non-null database.
   */
  private OdDbLineSymbolFactory odDbLineSymbolFactory;

  public AbstractOdaLineSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T netObject) {
    super(odaSceneCategory, odDbHandle, netObject);
  }

  @Override
  public void invalidate() {
    // Invisible symbols and symbols without a database are skipped entirely, so neither the
    // drawing nor any child is touched.
    if (isVisible()) {
      OdDbDatabase odDbDatabase = getOdDbDatabase();
      if (Objects.nonNull(odDbDatabase)) {
        // The line geometry is updated first, then each text symbol and each attachment is
        // invalidated in turn.
        getOdDbLineSymbolFactory().updateOdaLineSymbol(getOdDbDatabase(), this);
        getTextSymbols().forEach(Invalidatable::invalidate);
        getOdaAttachments().forEach(OdaAttachments::invalidate);
      }
    }
  }
  
  private OdDbLineSymbolFactory getOdDbLineSymbolFactory() {
    if (Objects.isNull(odDbLineSymbolFactory)) {
      odDbLineSymbolFactory = new OdDbLineSymbolFactory(getOdDbDatabase());
    }
    return odDbLineSymbolFactory;
  }

  @Override
  public Point3d[] getLinePath() {
    // Collects the first start point plus every end point: for lines A→B and B→C the result is A,
    // B, C. Start points after the first are never read, so the lines are taken as joined end to
    // start.
    List<OdGePoint3d> odGePoint3ds = new ArrayList<>(2);
    try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
      for (OdDbLine odDbLine : getOdDbLines(OpenMode.kForRead)) {
        if (odGePoint3ds.isEmpty()) {
          odGePoint3ds.add(odDbLine.startPoint());
        }
        odGePoint3ds.add(odDbLine.endPoint());
      }
    } catch (Throwable ex) {
      OdErrorLogger.logThrowable(ex);
    }
    return odGePoint3ds.stream()
        .map(this::cnvToPoint3d)
        .toArray(Point3d[]::new);
  }

  public Area createZoneArea() {
    // Uses the start point of each line: the first one moves the pen and the rest draw segments.
    // With lines A→B, B→C and C→A the path is A, B, C, closed back to A.
    GeneralPath generalPath = new GeneralPath();
    OdDbLine[] odDbLines = getOdDbLines(OpenMode.kForRead);
    for (int i = 0; i < odDbLines.length; i++) {
      OdGePoint3d startPoint3d = new OdGePoint3d();
      odDbLines[i].getStartPoint(startPoint3d);
      if (i == 0) {
        generalPath.moveTo(startPoint3d.getX(), startPoint3d.getY());
      } else {
        generalPath.lineTo(startPoint3d.getX(), startPoint3d.getY());
      }
    }
    // With one or two lines no closing segment is added.
    if (odDbLines.length > 2) {
      generalPath.closePath();
    }
    return new Area(generalPath);
  }

  /**
   * Opens the lines in the given mode; the callers in this class only read, with kForRead.
   */
  public OdDbLine[] getOdDbLines(OpenMode openMode) {
    return OdDbBlockTableRecordUtil.getOdDbLines(getOdDbDatabase(), getOdDbHandle(), openMode);
  }

}
