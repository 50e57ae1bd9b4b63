package de.daldavik.infocable.geom.oda.model.object.core.text.location.text;

import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;

import java.util.Objects;

import javax.vecmath.Point3d;

class OdaNetTextLocationAdapter extends OdaTextLocationWrapper {

    private TknLocationSupport tknLocationSupport;

    OdaNetTextLocationAdapter(OdaTextSymbol odaTextSymbol) {
        super(odaTextSymbol);
    }

    @Override
    public double getTextHeightM() {
        TextDbObject textDbObject = getOdaTextSymbol().getInstance();
        // Height is stored in mm and converted to meters.
        return textDbObject.getTxtHeight() * SceneViewConstants.SCALE_MILLI_TO_METER;
    }

    @Override
    public OdGeScale3d getBlockReferenceScaleFactors() {
        // Returns null if no scene root locality exists, so this call then throws
        // NullPointerException.
        return getTknLocationSupport().getOdGeScale3d();
    }

    @Override
    public void subOdaVirtualNull(Point3d point3dInMeter) {
        // Shifts the point by the locality's virtual null point; same null precondition as the
        // scale factors.
        getTknLocationSupport().subOdaVirtualNull(point3dInMeter);
    }

    /**
     * Built lazily from the scene root locality; stays null and is retried on the next call while
     * no locality is found.
     */
    public TknLocationSupport getTknLocationSupport() {
        if (Objects.isNull(tknLocationSupport)) {
            Locality locality = LocalityUtil.getSceneRootLocality(getOdaTextSymbol().getOdaSceneRoot());
            if (Objects.nonNull(locality)) {
                tknLocationSupport = () -> locality;
            }
        }
        return tknLocationSupport;
    }
}
