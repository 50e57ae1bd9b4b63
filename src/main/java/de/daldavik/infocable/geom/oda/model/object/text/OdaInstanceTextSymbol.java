/*
 * Text symbol for instance text db objects, registered with its text object for invalidation. For
 * texts on a port instance it places the text at the parent symbol's centre plus the text's own
 * translation. It also shows the port text chosen by PortInstanceTextType. Texts stay unrotated in
 * the net scene and on rack or schacht instances; elsewhere they take the installation angle.
 */
package de.daldavik.infocable.geom.oda.model.object.text;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.model.text.instance.AbstractInstanceTextDbObject;
import de.daldavik.infocable.geom.app.model.text.instance.PortInstanceTextDbObject;
import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;
import de.daldavik.infocable.geom.oda.model.object.core.text.OdaTextSymbol;
import de.daldavik.infocable.geom.util.IfcaPredicate;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaInstanceTextSymbol extends OdaTextSymbol {

    public OdaInstanceTextSymbol(OdaSceneCategory odaSceneCategory, OdDbHandle odDbHandle, AbstractInstanceTextDbObject instanceTextDbObject) {
        super(odaSceneCategory, odDbHandle, instanceTextDbObject);
        instanceTextDbObject.addInvalidatable(this);
    }

    @Override
    protected Point3d getAbsolutLocationInMeter() {
        if (getInstance().getTextNetObject() instanceof PortInstance) {
            // Without a text symbol parent, nothing is added, so the result is the text
            // translation alone.
            var textObjectTranslationM = getTextDbObjectTranslation();
            getParentSymbolCenter().ifPresent(textObjectTranslationM::add);
            return textObjectTranslationM;
        } else
            return super.getAbsolutLocationInMeter();
    }

    private Optional<Point3d> getParentSymbolCenter() {
        return Optional.ofNullable(getTextSymbolParent())
                .map(p -> ((OdaSceneSymbol<?>) p).center())
                .map(OdaConverter::cnvTo);
    }

    @Override
    protected String getInstanceText() {
        if (getInstance() instanceof PortInstanceTextDbObject)
            return getPortInstanceText((PortInstanceTextDbObject) getInstance());
        return super.getInstanceText();
    }

    private String getPortInstanceText(PortInstanceTextDbObject options) {
        String[] textValues = options.getTextValues();
        // The selected type's ordinal indexes the values array, so the third constant reads
        // textValues[2]; the array must be at least that long.
        return textValues[PortInstanceTextType.getSelected().ordinal()];
    }

    @Override
    protected double getRadians() {
        // Net-scene texts and texts on rack or schacht instances get 0 radians; all others use
        // MdlDrawingConstants.INSTALLATION_ANGLE.
        return (getInstance().isSceneType(SceneType.Net) ||
                IfcaPredicate.IS_RACK_INSTANCE
                        .or(IfcaPredicate.IS_SCHACHT_INSTANCE)
                        .test(getInstance().getTextNetObject()))
                ? 0d :
                MdlDrawingConstants.INSTALLATION_ANGLE;
    }

    @Override
    public AbstractInstanceTextDbObject getInstance() {
        return (AbstractInstanceTextDbObject) super.getInstance();
    }
}
