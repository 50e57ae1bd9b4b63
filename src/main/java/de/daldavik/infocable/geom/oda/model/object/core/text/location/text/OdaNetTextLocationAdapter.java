/*
 * Supplies the text height, block scale and virtual-null shift for text symbols in Net scenes,
 * based on the locality of the symbol's scene root. The wrapper creates it as the delegate for Net
 * symbols. Scale and shift both go through a lazily built TknLocationSupport, and both fall back
 * to neutral behaviour when no locality is found.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.text;

import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.oda.model.object.properties.OdaTransformable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

class OdaNetTextLocationAdapter extends OdaTextLocationWrapper {

    /**
     * Cached after the first successful locality lookup; it stays null while no locality is found,
     * so every call repeats the lookup.
     */
    private TknLocationSupport tknLocationSupport;

    OdaNetTextLocationAdapter(OdaTextSymbol odaTextSymbol) {
        super(odaTextSymbol);
    }

    @Override
    public double getTextHeightM() {
        TextDbObject textDbObject = getOdaTextSymbol().getInstance();
        // Uses the stored text height, converted from millimeters to meters.
        return textDbObject.getTxtHeight() * SceneViewConstants.SCALE_MILLI_TO_METER;
    }

    @Override
    public OdGeScale3d getBlockReferenceScaleFactors() {
        // Without a scene root locality the default scale is used.
        return Optional.ofNullable(getTknLocationSupport()).map(TknLocationSupport::getOdGeScale3d)
                .orElse(OdaTransformable.DEFAULT_SCALE);
    }

    @Override
    public void subOdaVirtualNull(Point3d point3dInMeter) {
        // Shifts the point by the locality's virtual null point; without a scene root locality
        // the point stays as it is.
        Optional.ofNullable(getTknLocationSupport())
                .ifPresent(tknLocationSupport -> tknLocationSupport.subOdaVirtualNull(point3dInMeter));
    }

    public TknLocationSupport getTknLocationSupport() {
        if (Objects.isNull(tknLocationSupport)) {
            Locality locality = LocalityUtil.getSceneRootLocality(getOdaTextSymbol().getOdaSceneRoot());
            if (Objects.nonNull(locality)) {
                // The lambda supplies the captured locality to TknLocationSupport, which derives
                // the scale and the virtual null from it.
                tknLocationSupport = () -> locality;
            }
        }
        return tknLocationSupport;
    }
}
