/*
 * Front end for all text location queries of one text symbol. The parent location is delegated to
 * a lazily created OdaTextSymbolParentLocationAdapter. Height, scale and virtual-null shifting go
 * to a delegate chosen once by the symbol's scene type. The Net and front adapters subclass this
 * wrapper and override those three methods, so the delegation stops after one level.
 */
package de.daldavik.infocable.geom.oda.model.object.core.text.location.text;

import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbolParent;
import de.daldavik.infocable.geom.oda.model.object.core.text.location.parent.OdaTextSymbolParentLocation;
import de.daldavik.infocable.geom.oda.model.object.core.text.location.parent.OdaTextSymbolParentLocationAdapter;

import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaTextLocationWrapper implements OdaTextLocation{

    private final OdaTextSymbol odaTextSymbol;
    /**
     * Created on first use and then kept, so a later change of the symbol's scene type is not
     * picked up.
     */
    private OdaTextLocationWrapper delegate;
    private OdaTextSymbolParentLocation odaTextSymbolParentLocation;

    public OdaTextLocationWrapper(OdaTextSymbol odaTextSymbol) {
        this.odaTextSymbol = Objects.requireNonNull(odaTextSymbol);
    }

    @Override
    public Point3d getTextParentLocationInMeter() {
        return getOdaTextSymbolParentLocation().getTextParentLocationInMeter();
    }

    private OdaTextSymbolParentLocation getOdaTextSymbolParentLocation() {
        if (Objects.isNull(odaTextSymbolParentLocation)) {
            // The symbol's parent is cast to OdaTextSymbolParent, and a null parent fails in the
            // adapter's constructor.
            OdaTextSymbolParent odaTextSymbolParent = (OdaTextSymbolParent) getOdaTextSymbol().getTextSymbolParent();
            odaTextSymbolParentLocation = new OdaTextSymbolParentLocationAdapter(odaTextSymbolParent);
        }
        return odaTextSymbolParentLocation;
    }

    @Override
    public void subOdaVirtualNull(Point3d point3dInMeter) {
        getDelegate().subOdaVirtualNull(point3dInMeter);
    }

    @Override
    public OdGeScale3d getBlockReferenceScaleFactors() {
        return getDelegate().getBlockReferenceScaleFactors();
    }

    @Override
    public double getTextHeightM() {
        return getDelegate().getTextHeightM();
    }

    protected OdaTextSymbol getOdaTextSymbol() {
        return odaTextSymbol;
    }

    private OdaTextLocationWrapper getDelegate() {
        if (Objects.isNull(delegate)) {
            delegate = createDelegate();
        }
        return delegate;
    }

    private OdaTextLocationWrapper createDelegate() {
        // Net symbols get the locality-based adapter; every other scene type gets the front
        // adapter.
        if (odaTextSymbol.getSceneType() == SceneType.Net) {
            return new OdaNetTextLocationAdapter(odaTextSymbol);
        }
        return new OdaFrontTextLocationAdapter(odaTextSymbol);
    }
}
