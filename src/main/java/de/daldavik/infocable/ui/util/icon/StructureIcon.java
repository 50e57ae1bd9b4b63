/*
 * Picks an icon for a catalog Structure by trying the constants in declaration order and keeping
 * the first non-null result. The first six constants match on the structure name and return null
 * otherwise. Catalog asks IfcaImg for a path built from the lowercased name. getIcon moves to the
 * parent structure when no constant yields an icon, and it returns the "kti" icon once it reaches
 * a null structure.
 */
package de.daldavik.infocable.ui.util.icon;

import de.daldavik.infocable.model.catalog.Structure;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.swing.Icon;

/**
 * Each constant is one rule: it returns an icon when it recognises the structure and null
 * otherwise. The order of values() is therefore the priority order.
 */
enum StructureIcon implements BiFunction<Structure, Dimension, Icon> {
    Zubehoer { @Override
    public Icon apply(Structure structure, Dimension dimension) {
        // This is a case-insensitive substring test, so a name such as "KabelZubehoer" matches. It
        // is checked before the exact-name rules below.
        if(structure.getName().toLowerCase().contains("zubehoer")){
            return IfcaImg.getIcon(IfcaIconType.ZUBEHOER, dimension);
        }
        return null;
    } },
    Geopin { @Override
    public Icon apply(Structure structure, Dimension dimension) {
        // This match is exact and case-sensitive. A structure named "Geopin" does not match here;
        // it falls through to Catalog and is looked up as "catalog/geopin".
        if(Objects.equals(structure.getName(), "GEOPIN")){
            return IfcaImg.getIconByObject(IconName.GEOPIN, dimension);
        }
        return null;
    } },
    Routing { @Override public Icon apply(Structure structure, Dimension dimension) {
        if(Objects.equals(structure.getName(), "ROUTING")){
            return IfcaImg.getIconByObject(IconName.ROUTING, dimension);
        }
        return null;
    } },
    Riser { @Override public Icon apply(Structure structure, Dimension dimension) {
        if(Objects.equals(structure.getName(), "STEIGKNOTEN")){
            return IfcaImg.getIconByObject(IconName.RISER, dimension);
        }
        return null;
    } },
    PropertyPoint { @Override public Icon apply(Structure structure, Dimension dimension) {
        if(Objects.equals(structure.getName(), "UEBERGABEKNOTEN")){
            return IfcaImg.getIconByObject(IconName.PROPERTY_POINT, dimension);
        }
        return null;
    } },
    SupportNode { @Override public Icon apply(Structure structure, Dimension dimension) {
        if(Objects.equals(structure.getName(), "STUETZKNOTEN")){
            return IfcaImg.getIconByObject(IconName.SUPPORT_NODE, dimension);
        }
        return null;
    } }, Catalog {
        @Override
        public Icon apply(Structure structure, Dimension dimension) {
            // Catalog has no condition, so its result alone decides whether the search moves to
            // the parent. A name of "Rack" is looked up as "catalog/rack", and only a null result
            // from IfcaImg leads to the parent.
            return IfcaImg.getIcon("catalog/"+structure.getName().toLowerCase(), dimension);
        }
    };

    // falls back to the parent structure's icon, and to the default icon above the root
    static Icon getIcon(Structure structure, Dimension dimension){
        if(Objects.nonNull(structure)){
            return Optional.ofNullable(getStructureIcon(structure,dimension)).orElse(getIcon(structure.getParent(),dimension));
        }
        return IfcaImg.getIcon("kti", dimension);
    }

    private static Icon getStructureIcon(Structure structure,Dimension dimension){
        // The stream is lazy. Once a constant returns non-null, findFirst stops and the later
        // constants are never applied.
        return Arrays.stream(StructureIcon.values()).map(value -> value.apply(structure,dimension)).filter(Objects::nonNull).findFirst().orElse(null);
    }
}
