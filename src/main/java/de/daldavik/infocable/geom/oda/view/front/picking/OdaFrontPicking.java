package de.daldavik.infocable.geom.oda.view.front.picking;

import de.daldavik.cafm.geom.oda.view.picking.OdaGeometryPickModel;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickMode;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickType;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.infocable.geom.oda.view.front.AbstractOdaFrontView;
import de.daldavik.infocable.geom.oda.view.picking.OdaInteriorPickModel;

/**
 * Auswahlobjekt einer Frontalansicht
 */
public class OdaFrontPicking extends OdaPicking {

  /**
   * Standard Konstruktor
   *
   * @param odaFrontView eine Frontalansicht
   */
  public OdaFrontPicking(AbstractOdaFrontView<?> odaFrontView) {
    super(odaFrontView);
  }

  /**
   * Baut ein Auswahlmodel für verschiedene Szenarien
   *
   * @param odaPickMode Auswahl Modus
   * @param pickCenterX Auswahl Position in X
   * @param pickCenterY Auswahl Position in Y
   * @param pxToleranceX PX Toleranz X
   * @param pxToleranceY PX Toleranz Y
   * @return Auswahl Modell für verschiedene Szenarien
   */
  @Override
  protected OdaGeometryPickModel createOdaPickModel(OdaPickMode odaPickMode,
      int pickCenterX, int pickCenterY, int pxToleranceX, int pxToleranceY) {
    // Fence picks get the front-specific model, interior picks the shared interior model, and
    // every other pick type falls back to the plain geometry model.
    if (odaPickMode.getOdaPickType() == OdaPickType.FENCE) {
      return new OdaFrontFencePickModel(getJOdaSceneViewPanel(), odaPickMode, pickCenterX, pickCenterY,
          pxToleranceX, pxToleranceY);
    } else if (odaPickMode.getOdaPickType() == OdaPickType.GEOMETRY_INTERIOR) {
      return new OdaInteriorPickModel(getJOdaSceneViewPanel(), odaPickMode, pickCenterX, pickCenterY,
          pxToleranceX, pxToleranceY);
    }
    return new OdaGeometryPickModel(getJOdaSceneViewPanel(), odaPickMode, pickCenterX, pickCenterY,
        pxToleranceX, pxToleranceY);
  }

  @Override
  public AbstractOdaFrontView<?> getJOdaSceneViewPanel() {
    // The cast holds because the constructor accepts only an AbstractOdaFrontView.
    return (AbstractOdaFrontView<?>) super.getJOdaSceneViewPanel();
  }
}
