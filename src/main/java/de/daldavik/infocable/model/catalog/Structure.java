/*
 * Represents a node in a tree of structures that links each node only upward to its parent.
 * Geometry values and view-type values are inherited: a node without its own collection uses the
 * nearest ancestor's. `isType` and `isStructure` walk the same parent chain, and `getPath` turns
 * it into a root-first array. Attributes are kept deduplicated and returned sorted by their order
 * value. Equality and hash use the id only.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.geom.GeometryTypeValue;
import de.daldavik.infocable.model.records.PointOfViewValue;
import de.daldavik.infocable.model.records.Storable;
import de.daldavik.infocable.model.records.StructureState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class Structure {

    private long id;
    private String name;
    /**
     * A null parent marks a root; no child list exists, so navigation is upward only.
     */
    private Structure parent;

    private long lblId;
    private String tabClass;
    private String label;
    private int order;

    private StructureState structureState;
    private Storable storable;
    private Collection<GeometryTypeValue> geometryValues;
    private Collection<PointOfViewValue> viewTypesValues;

    private Collection<Attribute> attributes;

    /**
     * New structures start HIDDEN and UNSTORABLE, with `lblId` 0 and null geometry, view and
     * attribute collections, so they inherit from the parent until set.
     */
    public Structure(long id, String name, Structure parent) {
        this.id = 0;
        this.name = "";
        tabClass = null;
        label = "";
        order = 0;
        structureState = StructureState.HIDDEN;
        setId(id);
        setName(name);
        setParent(parent);
        this.storable = Storable.UNSTORABLE;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Structure getParent() {
        return parent;
    }

    public final void setParent(Structure parent) {
        this.parent = parent;
    }

    // Falls nicht selbst gesetzt, wird der Wert der Elternstruktur verwendet
    public Collection<GeometryTypeValue> getGeometryValues() {
        // The first non-null collection found going upward wins, and null comes back if no node on
        // the chain has one. Setting an empty collection here stops inheritance, e.g. a child with
        // an empty set under a parent with {A} returns the empty set.
        Collection<GeometryTypeValue> pg = null;
        if (geometryValues != null) {
            pg = geometryValues;
        } else if (parent != null) {
            pg = parent.getGeometryValues();
        }
        return pg;
    }

    public void setGeometryValues(Collection<GeometryTypeValue> geometryValues) {
        this.geometryValues = geometryValues;
    }

    /**
     * Same inheritance rule as geometry values: own collection first, else the parent's, else
     * null.
     */
    public Collection<PointOfViewValue> getViewTypeValues() {
        Collection<PointOfViewValue> pg = null;
        if (viewTypesValues != null) {
            pg = viewTypesValues;
        } else if (parent != null) {
            pg = parent.getViewTypeValues();
        }
        return pg;
    }

    public void setViewTypeValues(Collection<PointOfViewValue> viewTypeValues) {
        this.viewTypesValues = viewTypeValues;
    }

    public final long getLblId() {
        return lblId;
    }

    public final void setLblId(long lblId) {
        this.lblId = lblId;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getTabClass() {
        return tabClass;
    }

    public final void setTabClass(String tabClass) {
        this.tabClass = tabClass;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public StructureState getStructureState() {
        return structureState;
    }

    public void setStructureState(StructureState state) {
        this.structureState = state;
    }

    public boolean isStorable() {
        // Only STORABLE counts; a null value set through `setStorable` reads as not storable.
        return Objects.equals(storable, Storable.STORABLE);
    }

    public void setStorable(Storable storable) {
        this.storable = storable;
    }

    public boolean isType(String type) {
        // Case-insensitive: name "Cable" matches type "CABLE". Both null compare equal, but if
        // only one is null the comparator throws `NullPointerException`.
        if (Objects.compare(name, type, String.CASE_INSENSITIVE_ORDER) == 0)
            return true;
        // Recurses upward, so a node counts as a type when any ancestor's name matches.
        return Optional.ofNullable(getParent())
                .filter(parent -> parent.isType(type))
                .isPresent();
    }

    public boolean isStructure(Structure structure) {
        // Equality is by id, so this is true when this node or any ancestor has the given
        // structure's id.
        if (equals(structure))
            return true;
        return Optional.ofNullable(getParent())
                .map(parenStructure -> parenStructure.isStructure(structure))
                .orElse(Boolean.FALSE);
    }

    public boolean isAttributesAdded() {
        return attributes != null;
    }

    public void add(Attribute attribute) {
        if (attributes == null)
            attributes = new ArrayList<>(2);
        // Deduplicated through `Attribute.equals`; the first instance added is kept.
        if (!attributes.contains(attribute))
            attributes.add(attribute);
    }

    public Collection<Attribute> getAttributes() {
        // Returns a new list sorted ascending by `getOrder`, e.g. orders 3, 1, 2 come back as 1,
        // 2, 3. The sort on this ordered stream is stable, so equal orders keep their insertion
        // order.
        return Optional.ofNullable(attributes)
                .orElse(Collections.emptyList())
                .stream()
                .sorted((a1, a2) -> Integer.compare(a1.getOrder(), a2.getOrder()))
                .collect(Collectors.toList());
    }

    @Override
    public boolean equals(Object obj) {
        // Reference identity first, then id comparison for any `Structure`, including subclasses.
        boolean bRet = super.equals(obj);
        if (!bRet) {
            if (obj instanceof Structure)
                bRet = this.getId() == ((Structure) obj).getId();
        }
        return bRet;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For id 10 the hash is 31*1+10 = 41.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "[name=" + getName() + "; id=" + getId() + "]";
    }

    public Structure[] getPath() {
        return getPath(this);
    }

    // Pfad von der Wurzel bis zur übergebenen Struktur
    public static Structure[] getPath(final Structure structure) {
        // Collects the node and then its ancestors, then reverses, so index 0 is the root and the
        // last element is the given structure; C under B under A gives [A, B, C]. The parent chain
        // must end in a root for the loop to finish, and a null argument throws
        // `NullPointerException`.
        final List<Structure> sts = new ArrayList<>(2);
        Structure parent = structure.getParent();
        sts.add(structure);
        while (parent != null) {
            sts.add(parent);
            parent = parent.getParent();
        }
        Collections.reverse(sts);
        return sts.toArray(new Structure[sts.size()]);
    }

}
