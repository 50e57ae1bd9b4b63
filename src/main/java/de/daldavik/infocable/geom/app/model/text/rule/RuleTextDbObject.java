/*
 * Rule-generated text with its own text and compfile ids, style taken from its rule attribute, and
 * placement split between its own translation and the RuleTextSymbolGroup it is assigned to. The
 * group supplies the net object, the scene type and the angle. Before a group is set, the net
 * object falls back to the constructor's, isSceneType is false, the angle reads 0 and setAngle
 * does nothing. The text, translation and angle setters return true only when the value actually
 * changed.
 */
package de.daldavik.infocable.geom.app.model.text.rule;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.app.model.text.AbstractTextDbObject;
import de.daldavik.infocable.geom.app.model.text.CompfileTextDbObject;
import de.daldavik.infocable.geom.app.options.model.structure.StructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.front.FrontRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.net.NetRuleTextStructureVisibility;
import de.daldavik.infocable.geom.app.options.model.structure.rack.RackRuleTextStructureVisibility;
import de.daldavik.infocable.model.instance.text.TextNetObject;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.awt.Color;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

public class RuleTextDbObject extends AbstractTextDbObject implements CompfileTextDbObject {

    private final long txtId;
    private final long cpfId;
    private final RuleAttribute ruleAttribute;

    private RuleTextSymbolGroup ruleTextSymbolGroup;
    private Point3d translation;
    private String text, wildcard;
    /**
     * Constant boxed Double 1.0; setScale is unsupported, so this never changes.
     */
    private final Object scale = 1.0;
    private Color textColor;

    public RuleTextDbObject(TextNetObject textNetObject, long txtId, long cpfId, RuleAttribute ruleAttribute) {
        super(textNetObject);
        this.txtId = txtId;
        this.ruleAttribute = ruleAttribute;
        this.cpfId = cpfId;
    }

    @Override
    public TextNetObject getTextNetObject() {
        // The group's instance takes precedence over the net object given to the constructor.
        return Optional.ofNullable(getRuleTextSymbolGroup())
                .map(RuleTextSymbolGroup::getInstance).orElseGet(super::getTextNetObject);
    }

    @Override
    public long getId() {
        return txtId;
    }

    @Override
    public long getCpfId() {
        return cpfId;
    }

    public RuleTextSymbolGroup getRuleTextSymbolGroup() {
        return ruleTextSymbolGroup;
    }

    public void setRuleTextSymbolGroup(RuleTextSymbolGroup ruleTextSymbolGroup) {
        this.ruleTextSymbolGroup = ruleTextSymbolGroup;
    }

    @Override
    public boolean isSceneType(SceneType... sceneTypes) {
        // False without a group or when no argument equals the group's scene type; identity
        // comparison suffices for enum constants.
        return Optional.ofNullable(getRuleTextSymbolGroup()).map(RuleTextSymbolGroup::getSceneGeomType)
                .filter(groupSceneType -> Stream.of(sceneTypes).anyMatch(sceneType -> sceneType == groupSceneType)).isPresent();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean setText(String text) {
        // Returns whether anything changed, so callers can tell a real update from a repeat.
        if (!Objects.equals(this.text, text)) {
            this.text = text;
            return true;
        }
        return false;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public String getWildcard() {
        // Falls back to the text while no wildcard is set. Example: text "A-01" with no wildcard
        // gives "A-01"; clearWildcard restores this fallback.
        return Optional.ofNullable(wildcard).orElse(text);
    }

    public void setWildcard(String wildcard) {
        this.wildcard = wildcard;
    }

    public void clearWildcard() {
        wildcard = null;
    }

    @Override
    public Point3d getTranslation() {
        return translation;
    }

    public boolean setTranslation(Point3d newTranslation) {
        // Point3d equality compares coordinates, so an equal point at a new reference reports no
        // change. The given reference is stored as is.
        if (!Objects.equals(translation, newTranslation)) {
            translation = newTranslation;
            return true;
        }
        return false;
    }

    @Override
    public double getAngle() {
        return Optional.ofNullable(ruleTextSymbolGroup)
                .map(RuleTextSymbolGroup::getAngle).orElse(0d);
    }

    public boolean setAngle(double newRadians) {
        // Objects.equals boxes both angles and compares them as Double, so 0.0 and -0.0 count as
        // different while NaN equals NaN.
        if (Objects.nonNull(ruleTextSymbolGroup) && !Objects.equals(ruleTextSymbolGroup.getAngle(), newRadians)) {
            ruleTextSymbolGroup.setAngle(newRadians);
            return true;
        }
        return false;
    }

    @Override
    public Object getScale() {
        return scale;
    }

    @Override
    public boolean setScale(Object newScale) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public TextStyle getTextStyle() {
        return ruleAttribute.getTextStyle();
    }

    @Override
    public double getTxtHeight() {
        // Height and alignment dereference ruleAttribute directly, whereas isStatic tolerates a
        // null attribute.
        return ruleAttribute.getTextStyle().getHeightMM();
    }

    @Override
    public int getAlignment() {
        return ruleAttribute.getTextStyle().getAlignment();
    }

    public long getAttId() {
        return ruleAttribute.getAttId();
    }

    public boolean isStatic() {
        // With no rule attribute, the text counts as static.
        return Optional.ofNullable(getRuleAttribute()).map(RuleAttribute::isStatic).orElse(Boolean.TRUE);
    }

    public RuleAttribute getRuleAttribute() {
        return ruleAttribute;
    }

    @Override
    public Collection<StructureVisibility> getStructureTextOptionVisibilities(SceneType sceneType) {
        // Same scene-type dispatch as for instance texts, but using the rule-text visibility
        // singletons.
        if (sceneType == SceneType.Net) {
            return getStructureVisibilities(NetRuleTextStructureVisibility.getInstance());
        } else if (sceneType == SceneType.Schacht) {
            return getStructureVisibilities(FrontRuleTextStructureVisibility.getInstance());
        } else if (sceneType == SceneType.Rack) {
            return getStructureVisibilities(RackRuleTextStructureVisibility.getInstance());
        }
        return StructureVisibility.EMPTY_COLLECTION;
    }

    @Override
    public String toString() {
        // Shows the raw wildcard field, not the text fallback of getWildcard.
        return super.toString() + " [wildcard=" + Objects.toString(wildcard, "null") + "]";
    }

}
