/*
 * Text symbol for free text db objects that takes its scale and rotation directly from the text
 * object.
 */
package de.daldavik.infocable.geom.oda.model.object.text;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.model.text.free.AbstractFreeTextDbObject;

import java.util.Optional;

public class OdaInstanceFreeTextSymbol extends AbstractOdaTextSymbol<AbstractFreeTextDbObject> {

    public OdaInstanceFreeTextSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, AbstractFreeTextDbObject instance) {
        super(odaSceneCategory, odDbHandle, instance);
    }

    @Override
    protected OdGeScale3d getTextDbObjectScale() {
        // A null scale falls back to 1; x and y share the scale while z stays at 0.001, so a scale
        // of 2.5 gives (2.5, 2.5, 0.001).
        double scale = Optional.ofNullable((Double) getInstance().getScale()).orElse(1d);
        return new OdGeScale3d(scale, scale, 0.001);
    }

    @Override
    protected double getRadians() {
        // The text object supplies the rotation already in radians, so no conversion is applied.
        return getInstance().getRadians();
    }

    @Override
    public AbstractFreeTextDbObject getInstance() {
        return (AbstractFreeTextDbObject) super.getInstance();
    }
}
