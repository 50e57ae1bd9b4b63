/*
 * Supplies the text height, block scale and virtual-null handling for text symbols outside Net
 * scenes. OdaTextLocationWrapper creates it as the delegate for such symbols. Because it overrides
 * the three delegating methods, it answers these itself, while the parent location still comes
 * from the inherited wrapper logic.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.text;

import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.oda.model.object.primitive.AbstractOdaSymbol;
import de.daldavik.cafm.geom.oda.model.object.properties.OdaTransformable;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.text.TextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.PortFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.InstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextScale;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;

import java.util.stream.Stream;

import javax.vecmath.Point3d;

class OdaFrontTextLocationAdapter extends OdaTextLocationWrapper {

    OdaFrontTextLocationAdapter(OdaTextSymbol odaTextSymbol) {
        super(odaTextSymbol);
    }

    @Override
    public double getTextHeightM() {
        TextDbObject textDbObject = getOdaTextSymbol().getInstance();
        // Instance texts ignore their stored height and use a fixed 10 millimeters, converted to
        // meters.
        if (textDbObject instanceof InstanceTextDbObject) {
            return 10d * SceneViewConstants.SCALE_MILLI_TO_METER;
        }
        return textDbObject.getTxtHeight() * SceneViewConstants.SCALE_MILLI_TO_METER;
    }

    @Override
    public OdGeScale3d getBlockReferenceScaleFactors() {
        if (isPortInstanceText()) {
            return getPortInstanceTextOdGeScale3d();
        }
        return OdaTransformable.DEFAULT_SCALE;
    }

    private boolean isPortInstanceText() {
        // True when the symbol's instance is a port instance text, or a port free text flagged as
        // instance text.
        return Stream.of(getOdaTextSymbol())
                .map(AbstractOdaSymbol::getInstance)
                .anyMatch(textDbObject -> textDbObject instanceof PortInstanceTextDbObject
                || (textDbObject instanceof PortFreeTextDbObject && ((PortFreeTextDbObject) textDbObject).isInstanceText()));
    }

    private OdGeScale3d getPortInstanceTextOdGeScale3d() {
        double scale = PortInstanceTextScale.getInstance().getScale();
        // X and Y take the configured port instance text scale; Z is fixed at 0.001.
        return new OdGeScale3d(scale, scale, 0.001d);
    }

    /**
     * Front texts are not shifted, so the point is left unchanged.
     */
    @Override
    public void subOdaVirtualNull(Point3d point3dInMeter) {
    }
}
