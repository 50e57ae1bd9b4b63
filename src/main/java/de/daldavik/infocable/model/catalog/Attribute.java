package de.daldavik.infocable.model.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Instances of the class Attribute represent GUI-related attributes.
 * <p>
 * An attribute may carry a collection of {@link AttributeValue} instances.
 */
public class Attribute {

    /**
     * Instances id.
     * <p>
     * <b>Hint:</b> Numbers greater than 0 are assigned to database attributes
     * (which is an unique identification). Instances that are not yet committed
     * to the database carry the dummy numer 0.
     */
    private long id = 0;
    /**
     * Instances name.
     * <p>
     * <b>Hint:</b> This key string is used internally and therefore considered <i>unique</i>.
     */
    private String name = "";
    /**
     * Switch specifies, if the current {@link Attribute} is <em>fixed</em> (set by program, not changeable by user) or <em>variable</em> (edited by user
     * for specific processes).
     */
    private boolean variable = false;
    /**
     * Instances label id.
     * <p>
     * This is an aspect of <i>localization</i>.
     */
    private long lblId = 0;
    /**
     * The label name that is configured specifically for this Attribute.
     * <p>
     * This is an aspect of <i>localization</i>.
     */
    private String label = "";
    /**
     * Attribute s order shown within a Groupbox and attached to an appropriate gui field.
     */
    private int order = 0;
    /**
     * Instance association to some well-known gui type.
     */
    private String guiTyp = "";
    /**
     * Instances knowledge about the <em>level</em> on that its attributevalues belong.
     */
    private int level = 1;
    /**
     * Collection of possible values for this attribute instance.
     * <p>
     * <b>Hint:</b> This collection stays <em>null</em> as long as no attribute values are added.
     */
    private Collection<AttributeValue> values = null;

    /**
     * Instantiate a new Attribute instance. Defines the attribute by a primary key, a distinct name and discriminates with the information on whether it is
     * variable (or static) and a short label description within a user interface.
     * <p>
     * <b>Hint:</b> Constructor initializes the Attribute instance with the {@code level} <i>1</i>.
     *
     * @param id  Instances primary identification (corresponding to the database value of the according ID).
     * @param name  System-internal <i>unique</i> key name.
     * @param variable States, whether the values associated to the concrete Attribute instance is fixed and cannot be changed at runtime, or is variable and
     *                 may be changed at runtime.
     * @param order Attribute-instances sequence the stored corresponding gui field contains (in the box it belongs to).
     * @param lblId Instances corresponding label id.
     * @param label Message to identify the related GUI component at user level.
     * @param guiTyp Name of a gui type.
     */
    public Attribute(long id, String name, boolean variable, int order, long lblId, String label, String guiTyp) {
        this.id = id;
        this.name = name;
        this.variable = variable;
        this.lblId = lblId;
        this.label = label;
        this.order = order;
        this.guiTyp = guiTyp;
    }

    /**
     * Instantiate an attribute instance with the given level.
     *
     * @param level Level the attribute values belong to.
     */
    public Attribute(long id, String name, boolean variable, int order, long lblId, String label, String guiTyp, int level) {
        this(id, name, variable, order, lblId, label, guiTyp);
        // The delegated constructor leaves level at 1, so this assignment must come after it.
        this.level = level;
    }

    /**
     * Getter for member id.
     */
    public long getId() {
        return id;
    }

    /**
     * Setter for member id.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Getter for member name.
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for member name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for member variable.
     */
    public boolean isVariable() {
        return variable;
    }

    /**
     * Setter for member variable.
     */
    public void setVariable(boolean variable) {
        this.variable = variable;
    }

    /**
     * Getter for member lblId.
     */
    public long getLblId() {
        return lblId;
    }

    /**
     * Setter for member lblId.
     */
    public void setLblId(long lblId) {
        this.lblId = lblId;
    }

    /**
     * Getter for member label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Setter for member label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Getter for member order.
     */
    public int getOrder() {
        return order;
    }

    /**
     * Setter for member order.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Getter for member guiTyp.
     */
    public String getGuiTyp() {
        return guiTyp;
    }

    /**
     * Setter for member guiTyp.
     */
    public void setGuiTyp(String guiTyp) {
        this.guiTyp = guiTyp;
    }

    /**
     * Getter for member level.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Setter for member level.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Checks, whether values have been added already or not.
     */
    public boolean isValuesAdded() {
        return values != null;
    }

    /**
     * Adds a new value to the values-collection. Ignores the value, if it already exists in the values-collection (check on equality).
     */
    public void add(AttributeValue value) {
        // The list is created lazily, so isValuesAdded stays false until the first add.
        if (values == null) {
            values = new ArrayList<>(2);
        }
        // Duplicates are found with AttributeValue.equals, at linear cost per add.
        if (!values.contains(value)) {
            values.add(value);
        }
    }

    /**
     * Returns the attributes values.
     *
     * @return A new list of the contained values sorted by the order of the values.
     */
    public Collection<AttributeValue> getValues() {
        // Returns a new sorted list on each call, so changes to it never reach the stored values;
        // an attribute with no values yields an empty list.
        return Optional.ofNullable(values).orElse(Collections.emptyList()).stream().sorted((v1, v2) -> Integer.compare(v1.getOrder(), v2.getOrder())).collect(Collectors.toList());
    }

    /**
     * Checks, if the given object is equal to the current Attribute instance.
     * Equality occurs, if the given object is the same instance, or is an Attribute with the same id.
     *
     * @param obj Instance of class Object
     */
    @Override
    public boolean equals(Object obj) {
        // Object.equals only checks identity here. Any two attributes with the same id are equal,
        // so all uncommitted ones with id 0 compare equal.
        boolean eq = super.equals(obj);
        if (!eq && obj instanceof Attribute) {
            eq = this.getId() == ((Attribute) obj).getId();
        }
        return eq;
    }

    /**
     * Generates a hash code for the attribute that is based on the id of this instance.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int, matching equals, which also uses only the id.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * Returns the essential data of the current Attribute (mostly for logging and debug purposes).
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[name=" + getName() + "; id=" + getId() + "]";
    }
}
