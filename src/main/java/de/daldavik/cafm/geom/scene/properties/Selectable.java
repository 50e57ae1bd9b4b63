package de.daldavik.cafm.geom.scene.properties;

/**
 * A scene object whose selection state is kept with the object.
 */
public interface Selectable {

    /**
     * Selected and highlighted exclude each other, since both read the one status.
     */
    default boolean isSelected() {
        return getSelectableStatus() == SelectableStatus.SELECTED;
    }

    default boolean isHighlighted() {
        return getSelectableStatus() == SelectableStatus.HIGHLIGHTED;
    }

    SelectableStatus getSelectableStatus();

    void setSelectableStatus(SelectableStatus selectableStatus);
}
