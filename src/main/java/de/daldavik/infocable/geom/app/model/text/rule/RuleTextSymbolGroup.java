/*
 * Groups rule texts that share a registration id, net object, scene type and angle. Adding a text
 * moves it out of any previous group and links both sides, so each text sits in at most one
 * group's list. Two groups are equal by registration id, net object and timestamps within a small
 * tolerance. The hash leaves out the date, so groups whose timestamps differ slightly still hash
 * alike.
 */
package de.daldavik.infocable.geom.app.model.text.rule;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class RuleTextSymbolGroup implements InstanceSupplier<TextNetObject> {

    private final long regId;
    private final TextNetObject textNetObject;
    private final SceneType sceneType;
    private final Date date;
    private double angle;
    private List<RuleTextDbObject> ruleTextDbObjects;

    /**
     * The net object and scene type must not be null, while the timestamp may be.
     */
    public RuleTextSymbolGroup(long regId, SceneType sceneType, TextNetObject textNetObject,
            double angle, Date timeStamp) {
        this.regId = regId;
        this.angle = angle;
        this.textNetObject = Objects.requireNonNull(textNetObject);
        this.sceneType = Objects.requireNonNull(sceneType);
        this.date = timeStamp;
    }

    @Override
    public TextNetObject getInstance() {
        return textNetObject;
    }

    public long getRegId() {
        return regId;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void addRuleTextDbObject(RuleTextDbObject ruleTextDbObject) {
        // Detaching from the old group first keeps the text in exactly one list; a text already in
        // this group is removed and appended again at the end.
        Optional.ofNullable(ruleTextDbObject.getRuleTextSymbolGroup())
                .ifPresent(ruleText -> ruleText.getRuleTextDbObjects().remove(ruleTextDbObject));
        getRuleTextDbObjects().add(ruleTextDbObject);
        ruleTextDbObject.setRuleTextSymbolGroup(this);
    }

    public List<RuleTextDbObject> getRuleTextDbObjects() {
        // The list is created lazily on first use with capacity 2.
        if (Objects.isNull(ruleTextDbObjects)) {
            ruleTextDbObjects = new ArrayList<>(2);
        }
        return ruleTextDbObjects;
    }

    public Date getTimeStamp() {
        return date;
    }

    public SceneType getSceneGeomType() {
        return sceneType;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Folds the 64-bit regId into an int by XOR-ing its upper and lower halves.
        hash = 79 * hash + (int) (this.regId ^ (this.regId >>> 32));
        hash = 79 * hash + Objects.hashCode(this.textNetObject);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RuleTextSymbolGroup other = (RuleTextSymbolGroup) obj;
        if (this.regId != other.regId) {
            return false;
        }
        if (!Objects.equals(this.textNetObject, other.textNetObject)) {
            return false;
        }
        // With a missing timestamp, two groups match only when both timestamps are null.
        if (date == null || other.date == null) {
            return date == other.date;
        }
        // time stamps up to 200 ms apart count as the same group
        return Math.abs(date.getTime() - other.date.getTime()) <= 200L;
    }

}
