/*
 * Holds one text rule as a Regel subclass: naming settings, placement settings, the structures it
 * applies to, its content attributes, and whether it is an instance or port rule. Every setter
 * stores the new value and then calls firePropertyChange with the old and new value under one of
 * the PROPERTY_ keys, so listeners can follow each field. The copy constructor builds a rule from
 * a template with a negated id, copying each attribute by reflection while only the outer
 * structures map is copied.
 */
package de.daldavik.infocable.model.text;

import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.instance.text.rule.RuleAttribute;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class TextRegel extends Regel {

    /**
     * Each key is the simple class name, a '#' and a suffix, for example "TextRegel#ANGLE", and is
     * the property name the matching setter passes to firePropertyChange.
     */
    public static final String PROPERTY_INTERVAL_NAMING_TYPE = TextRegel.class.getSimpleName() + "#INTERVAL_NAMING_TYPE";
    public static final String PROPERTY_NAME_EVERY_NTH = TextRegel.class.getSimpleName() + "#NAME_EVERY_NTH";
    public static final String PROPERTY_FIRST_NAMED_INDEX = TextRegel.class.getSimpleName() + "#FIRST_NAMED_INDEX";
    public static final String PROPERTY_ENFORCE_PLACEMENT = TextRegel.class.getSimpleName() + "#ENFORCE_PLACEMENT";
    public static final String PROPERTY_BASE_POINT = TextRegel.class.getSimpleName() + "#BASE_POINT";
    public static final String PROPERTY_TRANSLATE_X = TextRegel.class.getSimpleName() + "#TRANSLATE_X";
    public static final String PROPERTY_TRANSLATE_Y = TextRegel.class.getSimpleName() + "#TRANSLATE_Y";
    public static final String PROPERTY_INHERIT_ANGLE = TextRegel.class.getSimpleName() + "#INHERIT_ANGLE";
    public static final String PROPERTY_ANGLE = TextRegel.class.getSimpleName() + "#ANGLE";
    public static final String PROPERTY_TEXT_RULE_TYPE = TextRegel.class.getSimpleName() + "#TEXT_RULE_TYPE";
    public static final String PROPERTY_VALID_STRUCTURES = TextRegel.class.getSimpleName() + "#VALID_STRUCTURES";
    public static final String PROPERTY_RULE_ATTRIBUTES = TextRegel.class.getSimpleName() + "#PROPERTY_RULE_ATTRIBUTES";
    public static final String PROPERTY_SCENE_TYPE = TextRegel.class.getSimpleName() + "#SCENE_TYPE";

    //General rules//
    private IntervalNamingType intervalNamingType = IntervalNamingType.ALL;
    private int nameEveryNth = 1;
    private int firstNamedElement = 1;

    //Placement Rules//
    private boolean enforcePlacement = true;
    /**
     * A new rule anchors at the object insertion point with no offset, no inherited angle and
     * angle 0 until the setters change it.
     */
    private BasePoint basePoint = BasePoint.OBJECT_INSERTION_POINT;
    private double translateX = 0;
    private double translateY = 0;
    private boolean inheritAngle = false;
    private double angle = 0;

    //Scope rules//
    private HashMap<Structure, Collection<Long>> validStructures = new HashMap<>(2);

    //Content rules//
    private List<RuleAttribute> ruleAttribute = new ArrayList<>(2);

    //rule level//
    private TextRegelType textRuleType = TextRegelType.INSTANCE_TEXT_REGEL;

    public TextRegel(long id, String name) {
        super(id, name);
    }

    /**
     * Copies every field of the template; the id is negated, so a template with id 42 yields a
     * copy with id -42, while name and description carry over unchanged.
     */
    public TextRegel(TextRegel template) {
        super(-template.getId(), template.getName());
        this.setDescription(template.getDescription());
        this.intervalNamingType = template.getIntervalNamingType();
        this.nameEveryNth = template.getNameEveryNth();
        this.firstNamedElement = template.getFirstNamedElement();
        this.enforcePlacement = template.getEnforcePlacement();
        this.basePoint = template.getBasePoint();
        this.translateX = template.getTranslateX();
        this.translateY = template.getTranslateY();
        this.inheritAngle = template.getInheritAngle();
        this.angle = template.getAngle();
        this.textRuleType = template.getTextRegelType();
        // Only the map is new: its Collection<Long> values are the same objects as in the
        // template, so changing one of those collections affects both rules.
        this.validStructures = new HashMap<>(template.getValidStructures());
        // getRuleAttributes sorts the template's list by position first, so the copied list keeps
        // that order while each element is a new object.
        this.ruleAttribute = copyRuleAttributes(template.getRuleAttributes());
    }

    public void setTextRegelType(TextRegelType newTextRuleType) {
        // The old value is read before assignment so the change event carries both; every setter
        // below follows the same pattern.
        TextRegelType oldTextRuleType = getTextRegelType();
        this.textRuleType = newTextRuleType;
        firePropertyChange(PROPERTY_TEXT_RULE_TYPE, oldTextRuleType, newTextRuleType);
    }

    public TextRegelType getTextRegelType() {
        return textRuleType;
    }

    /**
     * For each attribute, finds a public constructor of its runtime class that takes an instance
     * of that same class, calls it with the attribute and negates the copy's attId. If no such
     * constructor exists or the call throws, the error is logged at SEVERE and null takes that
     * element's place, so the result has as many entries as the input, in the same order.
     */
    private List<RuleAttribute> copyRuleAttributes(List<RuleAttribute> attributes) {
        return attributes.stream().map(attribute -> {
            RuleAttribute att = null;
            try {
                Class classObject = attribute.getClass();
                Constructor c = Class.forName(classObject.getName()).getConstructor(classObject);
                Object o = c.newInstance(attribute);
                if (o instanceof RuleAttribute) {
                    att = (RuleAttribute) o;
                    // An attribute with attId 7 yields a copy with attId -7, matching the negated
                    // rule id set in the copy constructor.
                    att.setAttId(-attribute.getAttId());
                }
            } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | ClassNotFoundException | NoSuchMethodException | SecurityException ex) {
                Logger.getLogger(TextRegel.class.getName()).log(Level.SEVERE, null, ex);
            }
            return att;
        }).collect(Collectors.toList());
    }

    public IntervalNamingType getIntervalNamingType() {
        return intervalNamingType;
    }

    public void setIntervalNamingType(final IntervalNamingType intervalNamingType) {
        final IntervalNamingType oldValue = this.intervalNamingType;
        this.intervalNamingType = intervalNamingType;
        firePropertyChange(PROPERTY_INTERVAL_NAMING_TYPE, oldValue, intervalNamingType);
    }

    public int getNameEveryNth() {
        return nameEveryNth;
    }

    public void setNameEveryNth(int nameEveryNth) {
        final int oldValue = this.nameEveryNth;
        this.nameEveryNth = nameEveryNth;
        firePropertyChange(PROPERTY_NAME_EVERY_NTH, oldValue, nameEveryNth);
    }

    public int getFirstNamedElement() {
        return firstNamedElement;
    }

    public void setFirstNamedElement(int firstNamedElement) {
        final int oldValue = this.firstNamedElement;
        this.firstNamedElement = firstNamedElement;
        firePropertyChange(PROPERTY_FIRST_NAMED_INDEX, oldValue, firstNamedElement);
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        final double oldValue = this.angle;
        this.angle = angle;
        firePropertyChange(PROPERTY_ANGLE, oldValue, angle);
    }

    public List<RuleAttribute> getRuleAttributes() {
        // Sorts the stored list in place by ascending position on each call and returns that same
        // list, so callers see and can alter the rule's own attributes; positions 3, 1, 2 come
        // back as 1, 2, 3.
        ruleAttribute.sort((a1, a2) -> Integer.compare(a1.getPosition(), a2.getPosition()));
        return ruleAttribute;
    }

    public void setRuleAttribute(List<RuleAttribute> ruleAttribute) {
        final List<RuleAttribute> oldValue = this.ruleAttribute;
        // The list is stored by reference, not copied, so the caller's list becomes the rule's
        // list.
        this.ruleAttribute = ruleAttribute;
        firePropertyChange(PROPERTY_RULE_ATTRIBUTES, oldValue, ruleAttribute);
    }

    public HashMap<Structure, Collection<Long>> getValidStructures() {
        // Returns the live map; changes made through it fire no property event.
        return validStructures;
    }

    public void setValidStructures(HashMap<Structure, Collection<Long>> validStructures) {
        final HashMap<Structure, Collection<Long>> oldValue = this.validStructures;
        // Stored by reference like the attribute list, so later edits to the caller's map reach
        // this rule without an event.
        this.validStructures = validStructures;
        firePropertyChange(PROPERTY_VALID_STRUCTURES, oldValue, validStructures);
    }

    public boolean getEnforcePlacement() {
        return enforcePlacement;
    }

    public void setEnforcePlacement(boolean enforcePlacement) {
        final boolean oldValue = this.enforcePlacement;
        this.enforcePlacement = enforcePlacement;
        firePropertyChange(PROPERTY_ENFORCE_PLACEMENT, oldValue, enforcePlacement);
    }

    public BasePoint getBasePoint() {
        return basePoint;
    }

    public void setBasePoint(BasePoint basePoint) {
        final BasePoint oldValue = this.basePoint;
        this.basePoint = basePoint;
        firePropertyChange(PROPERTY_BASE_POINT, oldValue, basePoint);
    }

    public double getTranslateX() {
        return translateX;
    }

    public void setTranslateX(double translateX) {
        final double oldValue = this.translateX;
        this.translateX = translateX;
        firePropertyChange(PROPERTY_TRANSLATE_X, oldValue, translateX);
    }

    public double getTranslateY() {
        return translateY;
    }

    public void setTranslateY(double translateY) {
        final double oldValue = this.translateY;
        this.translateY = translateY;
        firePropertyChange(PROPERTY_TRANSLATE_Y, oldValue, translateY);
    }

    public boolean getInheritAngle() {
        return inheritAngle;
    }

    public void setInheritAngle(boolean inheritAngle) {
        final boolean oldValue = this.inheritAngle;
        this.inheritAngle = inheritAngle;
        firePropertyChange(PROPERTY_INHERIT_ANGLE, oldValue, inheritAngle);
    }
}
