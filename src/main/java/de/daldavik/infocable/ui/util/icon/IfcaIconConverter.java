/*
 * Maps an arbitrary object to an optional Swing icon by trying a list of rules in a fixed order
 * and keeping the first icon one of them produces. Each rule checks whether the object is of the
 * kind it handles. It passes the object, or an object derived from it, to IfcaImg, or it loads a
 * named image directly. A rule that does not apply returns null, so the next rule is tried. The
 * list ends with a catch-all that looks up an icon by the object's runtime class, so the result is
 * empty only for null, or when every lookup finds no image.
 */
package de.daldavik.infocable.ui.util.icon;

import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.ChildCatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.records.FiArt;
import de.daldavik.infocable.model.status.Status;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Icon;

/**
 * Convert to an <code>Icon</code> according to a suitable factory, depending on
 * the object.
 */
public class IfcaIconConverter {

    /**
     * Declaration order is lookup order, because values() returns the constants in that order.
     * Default must stay last since it answers for every non-null object. A new, more specific rule
     * has to go above any rule that would also match its objects.
     */
    private enum ConverterValue {

        Instance() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                // The whole instance goes to IfcaImg, which follows its catalog object and
                // structure when one is set; a null result falls through to the later constants.
                if (object instanceof Instance) {
                    return IfcaImg.getIcon(object, imgSize);
                }
                return null;
            }
        },
        PortInstance() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.instance.port.PortInstance) {
                    return IfcaImg.getIcon(object, imgSize);
                }
                return null;
            }
        },
        Tkn() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof Tkn) {
                    return IfcaImg.getIcon(object, imgSize);
                }
                return null;
            }
        },
        CatalogObject() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.catalog.CatalogObject) {
                    return IfcaImg.getIcon(object, imgSize);
                }
                return null;
            }
        },
        ChildCatalogObject() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                // A child entry uses the icon of the catalog object it wraps, not one for the
                // wrapper type.
                if (object instanceof ChildCatalogObject) {
                    return IfcaImg.getIcon(((ChildCatalogObject) object).getCatalogObject(), imgSize);
                }
                return null;
            }
        },
        GroupInstance() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof GroupInstance) {
                    // Every group instance gets the same fixed GROUPS icon, whatever it contains.
                    return IfcaImg.getIcon(IconName.GROUPS, imgSize);
                }
                return null;
            }
        },
        Structure() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.catalog.Structure) {
                    return IfcaImg.getIcon(object, imgSize);
                }
                return null;
            }
        },
        Attribute() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.catalog.Attribute) {
                    return IfcaImg.getIcon(object, imgSize);
                }
                return null;
            }
        },
        AttributeValue() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.catalog.AttributeValue) {
                    // An attribute value is shown with the icon of its parent; if that lookup
                    // gives null, the remaining constants still run.
                    return IfcaImg.getIcon(((AttributeValue) object).getParent(), imgSize);
                }
                return null;
            }
        },
        Status() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.status.Status) {
                    return IfcaImg.getIcon((de.daldavik.infocable.model.status.Status) object, imgSize);
                }
                return null;
            }
        },
        Company() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.organisation.Company) {
                    // Inside this enum the simple name FiArt is the FiArt constant below, because
                    // a field name takes precedence over a type name here. The company's record
                    // therefore goes through that constant's rule and yields the manufacturer
                    // icon, the supplier icon, or null.
                    return FiArt.getIcon(((Company) object).getFiArt(), imgSize);
                }
                return null;
            }
        },
        FiArt() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.records.FiArt) {
                    // Manufacturer is checked first, so a record flagged as both manufacturer and
                    // supplier gets the manufacturer icon. A record that is neither returns null
                    // and ends up with Default's class-based icon.
                    if (((FiArt) object).isManufacturer()) {
                        return IfcaImg.getIcon(IconName.MANUFACTURER, imgSize);
                    }
                    if (((FiArt) object).isSupplier()) {
                        return IfcaImg.getIcon(IconName.SUPPLIER, imgSize);
                    }
                }
                return null;
            }
        },
        Area() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.infrastructure.Area) {
                    // Passing the class rather than the object sends the lookup down IfcaImg's
                    // class table (for example to "infrastructure/area"). A subclass without its
                    // own entry is resolved by walking up its superclasses.
                    return IfcaImg.getIcon(object.getClass(), imgSize);
                }
                return null;
            }
        },
        Building() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.infrastructure.Building) {
                    return IfcaImg.getIcon(object.getClass(), imgSize);
                }
                return null;
            }
        },
        Floor() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                if (object instanceof de.daldavik.infocable.model.infrastructure.Floor) {
                    return IfcaImg.getIcon(object.getClass(), imgSize);
                }
                return null;
            }
        },
        BePatient() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                // Matches only the shared BE_PATIENT object by equality. It loads "hourglass.svg"
                // directly through ImgUtil, so the file name must carry its extension.
                if (Objects.equals(object, de.daldavik.core.ui.pane.BePatient.BE_PATIENT)) {
                    return ImgUtil.createIcon("hourglass.svg", imgSize.getSize());
                }
                return null;
            }
        },
        Default() {
            @Override
            protected Icon getIcon(final Object object, final ImgSize imgSize) {
                // Catch-all for any non-null object: the icon is chosen by the runtime class and
                // its superclasses. Null yields null, so the overall result stays empty.
                if (Objects.nonNull(object)) {
                    return IfcaImg.getIcon(object.getClass(), imgSize);
                }
                return null;
            }
        };

        /**
         * Contract for every constant: return an icon only for objects this rule handles,
         * otherwise null so the search moves on to the next constant.
         */
        protected abstract Icon getIcon(final Object object, final ImgSize imgSize);
    }

    /**
     * Only static access is intended, so the class cannot be instantiated.
     */
    private IfcaIconConverter() {
    }

    /**
     * The stream is lazy, so constants after the first non-null icon are never called. For
     * example, a Building passes Instance through Floor only if those return null, and then gets
     * "infrastructure/building" from the Building rule.
     */
    public static Optional<Icon> getIcon(final Object object, final ImgSize imgSize) {
        return Arrays.stream(ConverterValue.values()).map(value -> value.getIcon(object, imgSize))
                .filter(Objects::nonNull).findFirst();
    }
}
