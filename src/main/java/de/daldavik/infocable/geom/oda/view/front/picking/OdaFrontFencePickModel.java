package de.daldavik.infocable.geom.oda.view.front.picking;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaPickable;
import de.daldavik.cafm.geom.oda.view.picking.OdaGeometryPickModel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Auswahl innerhalb eines Auswahlfensters in einer Frontalansicht
 */
class OdaFrontFencePickModel extends OdaGeometryPickModel {

  /**
   * Cached on first use by getFenceExtents3d and never reset, so one instance serves a single pick
   * only.
   */
  private OdGeExtents3d fenceExtents3d;

  /**
   * @param odaFrontView eine Frontalansicht
   * @param odaPickMode Auswahl-Modus
   * @param viewCenterX View-Center X
   * @param viewCenterY View-Center Y
   * @param pxToleranceX X-Toleranz in Pixel
   * @param pxToleranceY Y-Toleranz in Pixel
   */
  OdaFrontFencePickModel(AbstractOdaFrontView<?> odaFrontView,
      OdaPickMode odaPickMode, int viewCenterX, int viewCenterY,
      int pxToleranceX, int pxToleranceY) {
    super(odaFrontView, odaPickMode, viewCenterX, viewCenterY, pxToleranceX, pxToleranceY);
  }

  @Override
  public List<OdDbHandle> selectOdDbHandles() {
    // Every scene symbol is tested against the fence; the result holds one handle per symbol
    // inside it, in scene order.
    return getOdaSceneRoot().getOdaSceneSymbols().stream()
        .filter(this::isInsideFence)
        .map(OdaPickable::getOdDbHandle)
        .collect(Collectors.toList());
  }

  /**
   * Prüft ob der übergebene OdaSceneSymbol über einen Geometrischen Bereich (Extends) verfügt
   * und ob diese im Auswahlsbereich liegen.
   * @param odaSceneSymbol ein OdaSceneSymbol
   * @return {@code true} wenn vorhanden und Extends im Auswahlfenster, sonst {@code false}
   */
  private boolean isInsideFence(OdaSceneSymbol<?> odaSceneSymbol) {
    // A symbol without a block reference yields an empty Optional and is therefore never selected.
    return odaSceneSymbol.getOdDbBlockReference(OpenMode.kForRead)
        .filter(odDbBlockReference -> {
          OdGeExtents3d geomExtents = new OdGeExtents3d();
          odDbBlockReference.getGeomExtents(geomExtents);
          // The symbol counts as inside only if its whole geometric extent lies within the fence,
          // widened by the world pick tolerance.
          return getFenceExtents3d()
              .contains(geomExtents, getWorldPickTolerance());
        }).isPresent();
  }

  /**
   * @return Geomterische Bereich mit Z-Achse des Auswahlbereiches
   */
  private OdGeExtents3d getFenceExtents3d() {
    // Computed lazily because the world corners come from the superclass and are read only at this
    // point.
    if (Objects.isNull(fenceExtents3d)) {
      // Z is ordered with min/max because the corners give no fixed order for depth.
      double minZ = Math.min(getWorldUpperLeft().getZ(), getWorldLowerRight().getZ());
      double maxZ = Math.max(getWorldUpperLeft().getZ(), getWorldLowerRight().getZ());
      // Upper left supplies the smallest X and lower right the smallest Y, so min is the lower
      // left corner; for example X 10..50 and Y 80..20 give min (10, 20) and max (50, 80).
      OdGePoint3d min = new OdGePoint3d(getWorldUpperLeft().getX(), getWorldLowerRight().getY(), minZ);
      OdGePoint3d max = new OdGePoint3d(getWorldLowerRight().getX(), getWorldUpperLeft().getY(), maxZ);
      this.fenceExtents3d = new OdGeExtents3d(min, max);
    }
    return fenceExtents3d;
  }
}
