/*
 * Renders cells for the patch selection combo boxes. Areas, buildings, floors, class types and
 * instances get their name or label plus a small icon. ComponentByBuildingHandler.RowType rows get
 * a localized navigation text with an arrow or "all" icon, or a separator in place of the label.
 * Icons are loaded once per key and cached in this renderer's map. Because one label renders every
 * cell, each call first lets the superclass set colors and default text, then resets the icon
 * before applying type-specific content.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JSeparator;

public class SelectByBuildingRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 7207897872086137945L;
    
    /**
     * The bundle is resolved from PatchDialog's package path with base name "patch" when the class
     * is initialized, and all instances share it.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class
        .getName()) + "/patch");
    
    /**
     * The area, building and floor keys are passed to ConnectionSupport.getIcon and also act as
     * cache keys; the more, previous and all keys only name cache entries for icons taken from
     * IfcaImg.
     */
    public static final String KEY_AREA_ICON = "SelectByBuildingRenderer.AreaIcon";
    public static final String KEY_BUILDING_ICON = "SelectByBuildingRenderer.BuildingIcon";
    public static final String KEY_FLOOR_ICON = "SelectByBuildingRenderer.FloorIcon";
    public static final String KEY_MORE_ICON = "SelectByBuildingRenderer.MoreIcon";
    public static final String KEY_PREVIOUS_ICON = "SelectByBuildingRenderer.PreviousIcon";
    public static final String KEY_ALL_ICON = "SelectByBuildingRenderer.AllIcon";

    /**
     * One map serves every value type: ClassType entries use the enum name and Instance entries
     * use the catalog structure name. If a loader returns null, the null is stored, but get still
     * returns null, so that load is repeated on each render.
     */
    private final HashMap<String, Icon> icons = new HashMap<String, Icon>();

    /**
     * One separator instance is returned for every Separator row.
     */
    private final JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);

    @Override
    public Component getListCellRendererComponent(
        final JList list,
        final Object value,
        final int index,
        final boolean isSelected,
        final boolean cellHasFocus) {

        // The superclass configures this label with selection colors and the value's string form;
        // the branches below override text and icon, and only the Separator case returns a
        // different component.
        Component comp = super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();

        // Without this reset, a cell that sets no icon would keep the previous cell's icon. This
        // applies to null, ALLE, an Instance without a catalog object, and unmatched types.
        this.setIcon(null);
        if (value != null) {
            if (value instanceof Area) {
                this.setText(((Area)value).getName());

                String key = KEY_AREA_ICON;
                Icon icon = icons.get(key);
                // The first Area cell loads the icon through ConnectionSupport and caches it;
                // later Area cells reuse the cached icon.
                if (icon == null) {
                    icon = connSupp.getIcon(key, ImgSize.SMALL.getSize());
                    icons.put(key, icon);
                }
                this.setIcon(icon);
            }
            else if (value instanceof Building) {
                this.setText(((Building)value).getName());

                String key = KEY_BUILDING_ICON;
                Icon icon = icons.get(key);
                if (icon == null) {
                    icon = connSupp.getIcon(key, ImgSize.SMALL.getSize());
                    icons.put(key, icon);
                }
                this.setIcon(icon);
            }
            else if (value instanceof Floor) {
                this.setText(((Floor)value).getName());

                String key = KEY_FLOOR_ICON;
                Icon icon = icons.get(key);
                if (icon == null) {
                    icon = connSupp.getIcon(key, ImgSize.SMALL.getSize());
                    icons.put(key, icon);
                }
                this.setIcon(icon);
            }
            else if (value instanceof ClassType) {
                ClassType ct = (ClassType)value;
                setText(ct.getLabel());

                // ALLE shows only its label, without an icon.
                if (!ClassType.ALLE.equals(ct)) {
                    // The icon itself is requested with the ClassType object, but it is cached
                    // under the enum name.
                    String key = ct.name();
                    Icon icon = icons.get(key);
                    if (icon == null) {
                        icon = connSupp.getIcon(ct, ImgSize.SMALL.getSize());
                        icons.put(key, icon);
                    }
                    this.setIcon(icon);
                }
            }
            else if (value instanceof Instance) {
                Instance instance = (Instance)value;
                // An Instance without a catalog object shows only its name.
                CatalogObject co = instance.getCatalogObject();

                this.setText(instance.getName());

                // Icon des KTR
                if (co != null) {
                    // Caching by structure name means all instances of one structure share a
                    // single icon lookup.
                    String key = co.getStructure().getName();
                    Icon icon = icons.get(key);
                    if (icon == null) {
                        icon = connSupp.getIcon(co.getStructure(), ImgSize.SMALL.getSize());
                        icons.put(key, icon);
                    }
                    // A null icon leaves the cell without an icon, as set by the reset above.
                    if (icon != null) {
                        this.setIcon(icon);
                    }
                }
            }
            else if (value instanceof ComponentByBuildingHandler.RowType) {
                switch ((ComponentByBuildingHandler.RowType)value) {
                    case Separator:
                        // The label prepared by the superclass is discarded, and the shared
                        // JSeparator is returned for this row.
                        comp = separator;
                        break;
                    case NextData:
                        String key = KEY_MORE_ICON;
                        // The text is looked up in the bundle by its key; a missing key makes
                        // getString throw MissingResourceException.
                        this.setText(RESOURCE.getString("1865a9df-296c-41cd-a8c9-5ffc0d9cde8c")); //$NON-NLS-1$
                        Icon icon = icons.get(key);
                        if (icon == null) {
                            // The navigation icons come from IfcaImg rather than
                            // ConnectionSupport, and they are cached under the KEY_MORE_ICON and
                            // KEY_PREVIOUS_ICON constants.
                            icon = IfcaImg.getIcon(IfcaIconType.GO_NEXT, ImgSize.SMALL.getSize());
                            icons.put(key, icon);
                        }
                        if (icon != null) {
                            this.setIcon(icon);
                        }
                        break;
                    case PreviousData:
                        key = KEY_PREVIOUS_ICON;
                        this.setText(RESOURCE.getString("cc27f5fb-1122-4294-8b97-db0b256fc5fe")); //$NON-NLS-1$
                        icon = icons.get(key);
                        if (icon == null) {
                            icon = IfcaImg.getIcon(IfcaIconType.GO_PREVIOUS, ImgSize.SMALL.getSize());
                            icons.put(key, icon);
                        }
                        if (icon != null) {
                            this.setIcon(icon);
                        }
                        break;
                    case AllData:
                        key = KEY_ALL_ICON;
                        this.setText(RESOURCE.getString("586d4e34-dc03-4d3c-9fb8-fe49524ec3c7")); //$NON-NLS-1$
                        icon = icons.get(key);
                        if (icon == null) {
                            // Unlike the arrows, this icon is looked up by name through
                            // getIconByObject.
                            icon = IfcaImg.getIconByObject(IconName.ALL, ImgSize.SMALL.getSize());
                            icons.put(key, icon);
                        }
                        if (icon != null) {
                            this.setIcon(icon);
                        }
                        break;
                    // Any other RowType value keeps the superclass text and gets no icon.
                    default:
                        break;
                }

            }
        }

        return comp;
    }

}
