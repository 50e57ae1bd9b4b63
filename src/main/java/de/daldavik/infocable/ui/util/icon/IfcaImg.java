/*
 * Resolves icons for model objects, classes, names and icon types. It turns each request into a
 * resource path and has ImgUtil load it at the requested size. getIconByObject dispatches on the
 * object's kind and often recurses into a related object, for example from instance to catalog
 * object to structure. It ends in the class table, which walks up superclasses until a path is
 * found. Named images are probed with the extensions svg, png and gif in that order. An IconType
 * can be layered on top of a found icon as a scaled overlay. A static initializer registers the
 * image folders with ImgUtil before any lookup in this class runs.
 */
package de.daldavik.infocable.ui.util.icon;

import de.daldavik.core.ui.image.LayeredIcon;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.dxf.core.section.entities.model.DXFLineEntity;
import de.daldavik.infocable.geom.j2d.model.node.text.J2DAbstractTextSceneSymbol;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Core;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.ComplexBuilding;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Warehouse;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.CoreInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.model.verticalaccess.StairType;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.Icon;

public final class IfcaImg {

    private IfcaImg() {    
    }

    static {
        // Runs once, when the class is first initialized, so both folders are registered before
        // any method here asks ImgUtil for an image.
        ImgUtil.addURL(IfcaImg.class.getResource("/de/daldavik/infocable/ressources"));
        ImgUtil.addURL(IfcaImg.class.getResource("/de/daldavik/ifca/core/resources"));
    }

    /**
     * Probe order is preference order: when the same name exists as svg and png, the svg wins.
     */
    private static final String[] EXTENSIONS = { "svg", "png", "gif", };

    /**
     * Converts the size enum to a Dimension and uses the object dispatch below.
     */
    public static Icon getIcon(Object object, ImgSize imgSize) {
        return getIconByObject(object, imgSize.getSize());
    }

    /**
     * The order of the else-if chain matters, because each object takes only the first branch it
     * matches. The Warehouse branch sits before Instance, and the specific branches sit before the
     * final class-based fallback. A null object matches nothing and yields null.
     */
    public static Icon getIconByObject(Object object, Dimension dim) {
        Icon icon = null;
        if (object instanceof IconName) {
            icon = getIcon((IconName) object, dim, null);
        } else if (object instanceof IconType) {
            icon = getIcon((IconType) object, dim);
        } else if (object instanceof Warehouse && !((Warehouse) object).isPlaced()) {
            icon = getIconByObject(IconName.VIRTUAL_WAREHOUSE, dim);
        } else if (object instanceof  Instance && Objects.nonNull(((Instance) object).getCatalogObject())) {
            icon = getIconByObject(((Instance) object).getCatalogObject(), dim);
        } else if (object instanceof CatalogObject) {
            icon = getIconByObject(((CatalogObject) object).getStructure(), dim);
        } else if (object instanceof Structure) {
            icon = StructureIcon.getIcon((Structure) object, dim);
        } else if (object instanceof Attribute ) {
            // Only an attribute named "UNTERART" (case ignored) gets the folder icon. Any other
            // attribute returns null, because this branch does not fall through to the class
            // fallback.
            if (((Attribute) object).getName().equalsIgnoreCase("UNTERART")) {
                icon = getIconByObject(IconName.FOLDER, dim);
            }
        } else if (object instanceof PortInstance) {
            // Uses the port's occupancy symbol when present, otherwise the default port icon.
            icon = getPortIcon((PortInstance) object, dim);
        } else if (object instanceof PortOccupy) {
            icon = getPortOccupyIcon((PortOccupy) object, dim);
        } else if (object instanceof StairType) {
            icon = getIconByObject(((StairType) object).getIconName(), dim);
        } else if (object instanceof Location) {
            // The location's symbol becomes part of the path: a symbol X gives "catalog/port_X",
            // probed with each extension.
            icon = getIcon("catalog/port_" + ((Location) object).getSymbol(), dim);
        } else if (object instanceof Ppv) {
            icon = getIcon("connect/ppv", dim);
        } else if (object instanceof J2DAbstractTextSceneSymbol) {
            icon = getIconByObject(IconName.DOCUMENT, dim);
        } else if (object instanceof String) {
            icon = getIcon((String) object, dim);
        } else if (object instanceof Class<?>) {
            icon = getIcon((Class<?>) object, dim);
        } else if (object != null) {
            icon = getIcon(object.getClass(), dim);
        }
        return icon;
    }

    public static Icon getIcon(Class<?> clazz, ImgSize imgSize) {
        return getIcon(clazz, imgSize.getSize());
    }

    /**
     * Dispatches the matching icon for the given class and if there is no exact match for the superclass.
     * @param clazz the class to get the representing icon to
     * @param dim desired dimension of the icon
     * @return found icon
     */
    public static Icon getIcon(Class<?> clazz, Dimension dim) {

        // Matching uses exact class equality, not instanceof, so a subclass never hits these
        // branches directly. It is handled by the superclass walk at the end.
        Icon icon = null;
        if (clazz == Instance.class) {
            icon = getIcon("kti", dim);
        } else if (clazz == DXFLineEntity.class) {
            icon = getIcon("catalog/trassen", dim);
        } else if (clazz == PortInstance.class || clazz == Port.class) {
            // Passing null selects the default port icon "catalog/poi", since no occupancy can be
            // read.
            icon = getPortIcon(null, dim);
        } else if (clazz == PortType.class) {
            icon = getIcon("catalog/porttyp", dim);
        } else if (clazz == Tkn.class) {
            icon = getIcon("catalog/sondersymb", dim);
        } else if (clazz == Pin.class) {
            icon = getIcon("instance/pin", dim);
        } else if (clazz == PinType.class) {
            icon = getIcon("catalog/pintyp", dim); 
        } else if (clazz == Wire.class) {
            icon = getIconByObject(IconName.WIRE, dim);
        } else if (clazz == Core.class || clazz == CoreInstance.class) {
            icon = getIconByObject(IconName.CORE, dim);
        } else if (clazz == Slot.class || clazz == SlotInstance.class || clazz == SlotType.class) {
            icon = getIcon("instance/sli", dim);
        } else if (clazz == SignalPath.class) {
            icon = getIconByObject(IconName.SIGNALPATH, dim);
        } else if (clazz == Ppv.class) {
            icon = getIcon("connect/ppv", dim);
        } else if (clazz == PhoneInstance.class) {
            icon = getIcon("catalog/telefon", dim);
        } else if (clazz == Area.class) {
            icon = getIcon("infrastructure/area", dim);
        } else if (clazz == Floor.class) {
            icon = getIcon("infrastructure/floor", dim);
        } else if (clazz == Building.class) {
            icon = getIcon("infrastructure/building", dim);
        } else if (clazz == ComplexBuilding.class) {
            icon = getIcon("infrastructure/building_cmplx", dim);
        } else if (clazz == Zone.class) {
            icon = getIcon("infrastructure/zones", dim);
        } else if (clazz == Raumnutzungsart.class) {
            icon = getIcon("infrastructure/rna", dim);
        } else if (clazz == ZoneType.class) {
            icon = getIcon("infrastructure/zone", dim);
        } else if (clazz == ZoneClass.class) {
            icon = getIcon("infrastructure/zonenklasse", dim);
        } else if (clazz == Contact.class) {
            icon = getIcon("organisation/apartner", dim);
        } else if (clazz == Warehouse.class) {
            icon = getIconByObject(IconName.WAREHOUSE, dim);
        } else if (clazz == Status.class) {
            icon = getIconByObject(IconName.STATUS, dim);
        } else if (clazz == Craft.class) {
            icon = getIconByObject(IconName.CRAFT, dim);
        }
        // If nothing matched, retry with the superclass. For example, a subclass of Floor resolves
        // to "infrastructure/floor" one step up. The recursion stops with null once getSuperclass
        // returns null, which happens above Object and for interfaces and primitives.
        if (Objects.isNull(icon) && Objects.nonNull(clazz)) {
            icon = getIcon(clazz.getSuperclass(), dim);
        }
        return icon;
    }


    public static Icon getIcon(Object object, ImgSize imgSize, IconType iconType) {
        Icon icon = getIcon(object, imgSize);
        // The overlay is added only when a base icon was found and a type was given; otherwise the
        // plain icon, or null, is returned.
        if (icon != null && iconType != null) {
            icon = getLayeredIcon(icon, iconType);
        }
        return icon;
    }

    public static Icon getIcon(IconName iconName, ImgSize imgSize, IconType iconType){
        return getIcon(iconName, imgSize.getSize(), iconType);
    }

    public static Icon getIcon(IconName iconName, Dimension dim, IconType iconType){
        // The enum's name string goes through extension probing, so it may be given with or
        // without an extension.
        Icon icon = getIcon(iconName.getIconName(), dim);
        if(icon != null && iconType != null){
            icon = getLayeredIcon(icon, iconType);
        }
        return icon;
    }

    
    public static Icon getIcon(IconName iconName, ImgSize imgSize){
        return getIcon(iconName, imgSize, null);
    }

    public static Icon getLayeredIcon(Icon icon, IconType iconType) {
        // The overlay is sized from the already loaded base icon, so the base must be non-null
        // here.
        return createLayeredIcon(icon, iconType.getIconFileName(), iconType.getAlignment(), iconType.getScalingRatioPercent());
    }

    public static Icon getIcon(IconType iconType, Dimension imgSize) {
        // Loads the type's own image at the requested size, without probing or layering.
        return ImgUtil.createIcon(iconType.getIconFileName(), imgSize);
    }

    public static Icon getIcon(IconType iconType, ImgSize imgSize) {
        return ImgUtil.createIcon(iconType.getIconFileName(), imgSize.getSize());
    }


    /**
     * Checks for a given image name for the available extensions and reads the image.
     * Return the first matching file.
     * @param name name of the file
     * @param dimension desired dimension of the icon
     * @return file that was read
     */
    public static Icon getIcon(String name, Dimension dimension) {
       // Tries each extension in EXTENSIONS order and stops at the first image ImgUtil can load.
       // "connect/ppv" is tried as "connect/ppv.svg", then ".png", then ".gif". A name that
       // already ends in ".png" is first tried as "name.png.svg" and then as itself. The result is
       // null if none loads.
       return Arrays.stream(EXTENSIONS)
                .map((final String ext) -> {
                    if (name.endsWith("." + ext)) {
                        return name;
                    }
                    return name + "." + ext;
                })
                .map(fName -> ImgUtil.createIcon(fName, dimension))
                .filter(Objects::nonNull)
               .findFirst().orElse(null);
    }    
    

    private static Icon getPortIcon(PortInstance port, Dimension dim) {
        String name = "catalog/poi";
        Icon icon = null;
        // A null port, or a port without occupancy, falls through to the default "catalog/poi".
        if (port != null) {
            PortOccupy occupy = port.getPortOccupy();
            if (occupy != null) {
                icon = getPortOccupyIcon(occupy, dim);
            }
        }
        // default
        if (icon == null) {
            // Also covers a port whose occupancy symbol has no image, because getPortOccupyIcon
            // then returns null.
            icon = getIcon(name, dim);
        }
        return icon;
    }

    private static Icon getPortOccupyIcon(PortOccupy occupy, Dimension dim) {
        String name = "catalog/poi";
        if (occupy != null) {
            // The symbol is turned into text with String.valueOf and appended, so symbol X looks
            // for "instance/poi_X". Without an occupancy the plain "catalog/poi" is used.
            String s = String.valueOf(occupy.getSymbol());
            name = "instance/poi_"+s;
        }
        return getIcon(name, dim);
    }

    private static Icon createLayeredIcon(final Icon icon, final String iconName, final int typeAlignment, final double percentage) {
        // Overlay size is a truncated percentage of the base: 62.5 on a 16×16 icon gives
        // (int)(1000/100) = 10, and on 24×24 gives 15.
        final int layerSizeW = (int) (percentage * icon.getIconWidth() / 100);
        final int layerSizeH = (int) (percentage * icon.getIconHeight() / 100);
        Icon layerIcon = ImgUtil.createIcon(iconName, new Dimension(layerSizeW, layerSizeH));
        // The base icon is listed first with alignment code 1, and the overlay second with the
        // type's alignment code.
        return new LayeredIcon(new Icon[]{icon, layerIcon}, new int[]{1, typeAlignment});
    }

}
