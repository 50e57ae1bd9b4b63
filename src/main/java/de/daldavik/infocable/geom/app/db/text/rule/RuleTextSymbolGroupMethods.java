/*
 * Builds the group of text objects that a text rule places beside a scene object.
 * insertRuleTextDbObjects works out the component file id, a scale factor, the start point and the
 * angle. createRuleTextSymbolGroup then registers a new group in the factory and walks the rule's
 * attributes in order. Each addRuleTextDbObject call inserts one text object and returns the
 * position for the next one, so placement is threaded through the loop. At a line break the
 * position goes back to the first object of the current line.
 */
package de.daldavik.infocable.geom.app.db.text.rule;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.app.db.text.TextDataUtil;
import de.daldavik.infocable.geom.app.db.text.factory.RuleTextSymbolGroupFactory;
import de.daldavik.infocable.geom.app.db.text.rule.element.InsertRuleTextObjectMethods;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextDbObject;
import de.daldavik.infocable.geom.app.model.text.rule.RuleTextSymbolGroup;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.geom.util.SceneGeometryWizard;
import de.daldavik.infocable.geom.util.SceneObjectWizard;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.text.TextRegel;
import de.daldavik.infocable.model.text.TextRegelType;

import java.awt.Graphics;
import java.sql.SQLException;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class RuleTextSymbolGroupMethods extends IfcaDatabaseMethods implements TextDataUtil {

    private RuleTextSymbolGroupMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered with the given database, creating and registering it on the
     * first request so later calls reuse it.
     */
    public static RuleTextSymbolGroupMethods getInstance(Database db) {
        RuleTextSymbolGroupMethods ruleTextSymbolGroupMethods = db.getDatabaseMethods(RuleTextSymbolGroupMethods.class);
        if (Objects.isNull(ruleTextSymbolGroupMethods)) {
            ruleTextSymbolGroupMethods = new RuleTextSymbolGroupMethods(db);
            db.addDatabaseMethods(ruleTextSymbolGroupMethods);
        }
        return ruleTextSymbolGroupMethods;
    }

    public RuleTextSymbolGroup insertRuleTextDbObjects(SceneObject sceneObject, TextRegel textRegel, Graphics graphics) throws SQLException {
        InsertRuleTextObjectMethods insertRuleTextElementMethods = InsertRuleTextObjectMethods.getInstance(getDatabase());
        // initialisierungen:
        CompFile compFile = getCompfile(sceneObject);
        // Rack and Schacht objects, and objects whose component file cannot be resolved, get id 0.
        long cpfId = Optional.ofNullable(compFile).map(CompFile::getId).orElse(0L);
        double scalingFactor = getScalingFactor(sceneObject, compFile);
        // Symbols inside an Area locality are shrunk by the area symbol scale; for example, a
        // factor of 2.0 with a scale of 4 gives 0.5.
        if (LocalityUtil.getSceneModelLocality(sceneObject.getSceneModel()) instanceof Area) {
            scalingFactor = scalingFactor / AreaComponentSymbolScale.getInstance().getScale();
        }
        Point3d textRegelPosition = insertRuleTextElementMethods.getNewTextLocation(textRegel, sceneObject, graphics, scalingFactor);
        double textAngle = textRegel.getAngle();
        // With an inherited angle, the object's rotation is converted from radians to degrees and
        // added to the rule angle; for example, 10 plus a rotation of pi/2 gives 100 before
        // flipAngleIfNeeded may adjust it.
        if (textRegel.getInheritAngle()) {
            textAngle += Math.toDegrees(SceneGeometryWizard.getAngle(sceneObject));
            textAngle = insertRuleTextElementMethods.flipAngleIfNeeded(textAngle);
        }
        return createRuleTextSymbolGroup(sceneObject, textRegel, graphics, cpfId, textRegelPosition, textAngle, scalingFactor);
    }

    private RuleTextSymbolGroup createRuleTextSymbolGroup(SceneObject sceneObject, TextRegel textRegel, Graphics graphics, long cpfId,
            Point3d textPosition, double textAngle, double scalingFactor) throws SQLException {
        RuleAttributeMethods ruleAttributeMethods = RuleAttributeMethods.getInstance(getDatabase());
        RuleTextSymbolGroup ruleTextElementGroup = createRuleTextElementGroup(textRegel.getId(), getTextNetObject(sceneObject, textRegel),
                sceneObject.getSceneType());
        // The group is created with angle 0, so it gets the real angle here before any object is
        // added.
        ruleTextElementGroup.setAngle(textAngle);
        // Attributes are handled in the order returned for the rule, and each one takes the
        // position left by the previous one.
        for (long attId : ruleAttributeMethods.getTextRuleAttributeIds(textRegel.getId())) {
            textPosition = addRuleTextDbObject(ruleTextElementGroup, ruleAttributeMethods.getRuleAttributeFromId(attId),
                    sceneObject, textRegel, graphics, cpfId, textPosition, textAngle, scalingFactor);
        }
        return ruleTextElementGroup;
    }

    private Point3d addRuleTextDbObject(RuleTextSymbolGroup ruleTextSymbolGroup, RuleAttribute ruleAttribute,
            SceneObject sceneObject, TextRegel textRegel, Graphics graphics, long cpfId,
            Point3d textPosition, double textAngle, double scalingFactor) throws SQLException {
        InsertRuleTextObjectMethods insertRuleTextObjectMethods = InsertRuleTextObjectMethods.getInstance(getDatabase());
        RuleTextDbObject ruleTextDbObject = insertRuleTextObjectMethods.insertRuleTextDbObject(
                ruleAttribute, textRegel, sceneObject, cpfId, graphics, textPosition, textAngle);
        // For a line-break attribute, the position is reset to the first object of the current
        // line. It is found by walking back from the last object until an object with the
        // line-break flag is met. For example, with A, B(break), C and D already placed, the walk
        // stops at B and leaves C's position. Nothing changes when the group is empty or its last
        // object already ends a line.
        if (ruleAttribute.isNewLine() && !ruleTextSymbolGroup.getRuleTextDbObjects().isEmpty()) {
            for (int i = ruleTextSymbolGroup.getRuleTextDbObjects().size() - 1; i >= 0
                    && !ruleTextSymbolGroup.getRuleTextDbObjects().get(i).getRuleAttribute().isNewLine(); i--) {
                textPosition = ruleTextSymbolGroup.getRuleTextDbObjects().get(i).getTranslation();
            }
        }
        // The object is added only after the walk, which keeps it out of that walk; otherwise a
        // new line-break object would stop the walk at once.
        ruleTextSymbolGroup.addRuleTextDbObject(ruleTextDbObject);
        return insertRuleTextObjectMethods.getNewAttributeLocation(textPosition, ruleAttribute, textAngle, scalingFactor, sceneObject, graphics, ruleAttribute.isNewLine());
    }

    /**
     * Instance rules attach to the scene object's instance and port rules to its port instance;
     * any other rule type yields null.
     */
    private TextNetObject getTextNetObject(SceneObject sceneObject, TextRegel textRegel) {
        if (textRegel.getTextRegelType() == TextRegelType.INSTANCE_TEXT_REGEL) {
            return SceneObjectWizard.getInstance(sceneObject);
        } else if (textRegel.getTextRegelType() == TextRegelType.PORT_TEXT_REGEL) {
            return SceneObjectWizard.getPortInstance(sceneObject);
        }
        return null;
    }

    /**
     * Erzeugt eine Gruppe von Text-Elementen der Regel.
     */
    private RuleTextSymbolGroup createRuleTextElementGroup(long regId, TextNetObject textNetObject, SceneType sceneGraphType) {
        RuleTextSymbolGroupFactory ruleTextFactory = IfcaFactory.getFactory(getDatabase(), RuleTextSymbolGroupFactory.class);
        RuleTextSymbolGroup ruleTextElementGroup = new RuleTextSymbolGroup(regId, sceneGraphType,
                textNetObject, 0.0D, Date.from(Instant.now()));
        ruleTextFactory.addRuleTextSymbolGroup(ruleTextElementGroup);
        return ruleTextElementGroup;
    }

    /**
     * Rack and Schacht objects never have a component file; for other objects, null comes back
     * when the scene model, its locality or the file is missing.
     */
    private CompFile getCompfile(SceneObject sceneObject) {
        if (sceneObject.getSceneType() == SceneType.Rack || sceneObject.getSceneType() == SceneType.Schacht) {
            return null;
        } else {
            return Optional.ofNullable(sceneObject.getSceneModel())
                    .map(LocalityUtil::getSceneModelLocality)
                    .map(LocalityUtil::getCompFile).orElse(null);
        }
    }
}
