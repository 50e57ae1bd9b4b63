/*
 * Base for text symbols whose db object is both an AbstractTextDbObject and a
 * CompfileTextDbObject; each one registers itself with that object for invalidation. In the net
 * scene it anchors the text at an opening's centre or a pathway's midpoint instead of the
 * inherited parent location. It converts the text offset from millimetres to metres, and for rule
 * and free texts it first enlarges the offset by the locality component scale.
 */
package de.daldavik.infocable.geom.oda.model.object.text;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.geom.app.model.text.AbstractTextDbObject;
import de.daldavik.infocable.geom.app.model.text.CompfileTextDbObject;
import de.daldavik.infocable.geom.app.model.text.free.InstanceFreeTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;

import java.util.Objects;

import javax.vecmath.Point3d;

public class AbstractOdaTextSymbol<T extends AbstractTextDbObject & CompfileTextDbObject> extends OdaTextSymbol {

    public AbstractOdaTextSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, T textDbObject) {
        super(odaSceneCategory, odDbHandle, textDbObject);
        // Registering here lets every subclass be invalidated by its text object without doing so
        // itself.
        textDbObject.addInvalidatable(this);
    }

    @Override
    public Point3d getTextParentLocationInMeter() {
        if (getSceneType() == SceneType.Net) {
            NetObject textNetObject = getInstance().getTextNetObject();
            // Only net-scene texts are redirected; pathways that pass the VTRASSE test, other net
            // objects and all other scene types fall back to the inherited location.
            if (textNetObject instanceof Opening)
                return getOpeningCenterM((Opening) getInstance().getTextNetObject());
            else if (textNetObject instanceof PathWay pw && !StructureConstants.testInstance(pw, "VTRASSE"))
                return getPathWayMidPoint3dM(pw);
        }
        return super.getTextParentLocationInMeter();
    }

    @Override
    public Point3d getTextDbObjectTranslation() {
        Point3d textDbObjectTranslation = super.getTextDbObjectTranslation();
        if (getInstance() instanceof RuleTextDbObject ||
                getInstance() instanceof InstanceFreeTextDbObject) {
            // A scale of 1 or less leaves the offset unchanged, so locality can only enlarge it.
            // For example, a scale of 2 turns an offset of (100, 50, 0) mm into (200, 100, 0)
            // before the metre conversion.
            double localityScale = LocalityUtil.getComponentScale(this);
            if (localityScale > 1d)
                textDbObjectTranslation.scale(localityScale);
        }
        textDbObjectTranslation.scale(SceneViewConstants.SCALE_MILLI_TO_METER);
        return textDbObjectTranslation;
    }

    private Point3d getOpeningCenterM(Opening instance) {
        // The centre is computed in millimetres, converted to metres, then passed to
        // subOdaVirtualNull, which changes it in place before it is returned.
        Point3d translation3d = getOpeningCenterMM(instance);
        translation3d.scale(SceneViewConstants.SCALE_MILLI_TO_METER);

        if (Objects.nonNull(translation3d))
            subOdaVirtualNull(translation3d);

        return translation3d;
    }

    private Point3d getPathWayMidPoint3dM(PathWay pathWay) {
        // Same sequence as for openings: millimetre midpoint, conversion to metres, then
        // subOdaVirtualNull.
        Point3d translation3d = getPathWayMidPoint3dMM(pathWay);
        translation3d.scale(SceneViewConstants.SCALE_MILLI_TO_METER);

        if (Objects.nonNull(translation3d))
            subOdaVirtualNull(translation3d);

        return translation3d;
    }
}
