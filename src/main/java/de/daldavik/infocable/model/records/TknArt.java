/*
 * Enumerates node kinds, each keyed by a database symbol and carrying a visibility flag that
 * drives the net scene views. Changing visibility through setVisible first notifies registered
 * ItemListeners and then refreshes every open net view: 2D views are revalidated and repainted,
 * and ODA views get their layer shown or hidden. Each constant maps to a NetCategory and an
 * OdaLayer. Most keep the path-way defaults; INV and ZONE override both, and WTEST overrides only
 * the layer. Static helpers resolve a symbol to a constant and build Tkn filters.
 */
package de.daldavik.infocable.model.records;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.event.EventListenerList;

public enum TknArt implements Visibility, ItemSelectable {

    N("N", true),
    INV("INV") {
        @Override
        public NetCategory getNetViewCategory() {
            return NetCategory.INVENTORY_NODES;
        }

        @Override
        public OdaLayer getOdaLayer() {
            return OdaLayer.InventoryTknLayer;
        }
    },
    ZONE("ZONE") {
        @Override
        public NetCategory getNetViewCategory() {
            return NetCategory.ZONE_NODES;
        }

        @Override
        public OdaLayer getOdaLayer() {
            return OdaLayer.ZoneTknLayer;
        }
    },

    ST_U("ST_U", true),
    ST_OU("ST_OU", true),
    ST_O("ST_O", true),

    TR_H("TR_H", true),

    RP("RP", true),
    LOCHKN("LOCHKN"),
    BOI("BOI"),
    MSR("MSR", true),
    /**
     * WTEST is resolved by the symbol "MSG", not by its constant name, and keeps the default
     * path-way net category.
     */
    WTEST("MSG", false){
        @Override
        public OdaLayer getOdaLayer() {
            return OdaLayer.WlanTestLayer;
        }
    },
    GRAPH("GRAPH"),
    MULTI_TKN("mehrfach", true);

    private final String dbSymbol;
    /**
     * Enum constants are singletons, so this flag is shared by everyone in the JVM. It starts
     * false, so only constructors passing true count as a change.
     */
    private boolean visible;
    private EventListenerList eventListenerList;

    TknArt(final String art) {
        this(art, false);
    }

    /**
     * Calls setVisible rather than assigning the field, so constants built with true fire an item
     * event and walk the scene views during class initialisation. Constants built with false
     * change nothing.
     */
    TknArt(final String dbSymbol, final boolean visible) {
        this.dbSymbol = dbSymbol;
        setVisible(visible);
    }

    public String getDbSymbol() {
        return dbSymbol;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(final boolean visible) {
        // Listeners are notified and views refreshed only on a real change, so repeating the
        // current value does nothing.
        if (!Objects.equals(this.visible, visible)) {
            this.visible = visible;
            fireItemStateChanged();
            updateTknVisibility();
        }
    }

    private void updateTknVisibility() {
        // Only views registered for the Net scene type are touched; panels that are neither
        // J2DNetView nor OdaNetView are ignored.
        SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.Net).forEach((viewPanel) -> {
            if (viewPanel instanceof J2DNetView j2dNetView) {
                j2dNetView.revalidateRepaint();
            } else if (viewPanel instanceof OdaNetView odaNetView) {
                setOdaLayerVisible(odaNetView);
            }
        });
    }

    private void setOdaLayerVisible(final OdaNetView odaNetView) {
        // The layer change is queued to run before the next display, and display() is called
        // afterwards so the change shows without waiting for another repaint.
        odaNetView.getOpenGLEventHandler().updateBeforeDisplay((view, eventHandler) -> {
            view.setOdaLayerVisible(getOdaLayer(), isVisible());
        });
        odaNetView.getCanvas().display();
    }

    public NetCategory getNetViewCategory() {
        return NetCategory.PATH_WAY_NODES;
    }

    public OdaLayer getOdaLayer() {
        return OdaLayer.PathWayTknLayer;
    }

    private void fireItemStateChanged() {
        // The event id is the constant's ordinal and the item is the Boolean visibility. For
        // example, showing ZONE (ordinal 2) sends id 2, item true and SELECTED.
        final ItemEvent itemEvent = new ItemEvent(this, ordinal(), isVisible(), getItemStateChanged());
        for (final ItemListener itemListener : getEventListenerList().getListeners(ItemListener.class)) {
            itemListener.itemStateChanged(itemEvent);
        }
    }

    private int getItemStateChanged() {
        if (isVisible()) {
            return ItemEvent.SELECTED;
        }
        return ItemEvent.DESELECTED;
    }

    @Override
    public Object[] getSelectedObjects() {
        // Reports the visibility as a single Boolean, not the constant itself.
        return new Object[]{isVisible()};
    }

    @Override
    public void addItemListener(final ItemListener l) {
        // A listener that is already registered is not added again, so it never receives the same
        // event twice.
        if (Arrays.stream(getEventListenerList().getListeners(ItemListener.class)).noneMatch((itemListener) -> {
            return Objects.equals(itemListener, l);
        })) {
            getEventListenerList().add(ItemListener.class, l);
        }
    }

    @Override
    public void removeItemListener(final ItemListener l) {
        getEventListenerList().remove(ItemListener.class, l);
    }

    /**
     * Created on first use, so constants with no listeners never allocate a list.
     */
    private EventListenerList getEventListenerList() {
        if (Objects.isNull(eventListenerList)) {
            eventListenerList = new EventListenerList();
        }
        return eventListenerList;
    }

    /**
     * Matches dbSymbol case-insensitively, never the constant name: get("mehrfach") gives
     * MULTI_TKN and get("WTEST") gives null. Null or unknown input also gives null.
     */
    public static TknArt get(final String tknArt) {
        return Optional.ofNullable(tknArt).map((art) -> {
            return Arrays.stream(values()).filter((value) -> {
                return Objects.compare(art, value.dbSymbol, String.CASE_INSENSITIVE_ORDER) == 0;
            }).findFirst().orElse(null);
        }).orElse(null);
    }

    /**
     * Accepts a Tkn whose art equals any of the given constants. With no arguments, the predicate
     * always returns false.
     */
    public static Predicate<Tkn> predicateTkn(final TknArt... tknArts) {
        return (tkn) -> Arrays.stream(tknArts).anyMatch((tknArt) -> Objects.equals(tkn.getTknArt(), tknArt));
    }
}
