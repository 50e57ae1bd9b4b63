/*
 * Holds one shared set of boolean cable-routing flags, reached through getInstance, and notifies
 * registered listeners when some of them change. The route type is not stored but derived from two
 * of the flags in getCableRouteType. Of the setters, only the two whose flags feed
 * getCableRouteType call fireOptionChanged; changes to the other flags reach listeners only if
 * someone calls fireOptionChanged directly.
 */
package de.daldavik.infocable.modules.route.cable.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

public class CableRouteOptions {

    /**
     * INSTANCE is created when this holder class is first loaded, which happens on the first
     * getInstance call. JVM class initialization runs this once, even when several threads call
     * getInstance.
     */
    private static class CableRouteOptionsHolder {
        private final static CableRouteOptions INSTANCE = new CableRouteOptions();
    }

    public interface CableRouteOptionsListener {
        void optionChanged();
    }



    private boolean allHierarchies = false;
    private boolean routeEntireCableWay = false;
    private boolean moveCableEnds = false;
    private boolean correctPatchCableLength = false;
    private boolean correctCableLength = false;
    private boolean autoCorrection = false;
    private boolean copyLength = false;
    private boolean showCopyLength = false;

    /**
     * Stays empty until the first addChangeListener. Removing the last listener leaves an empty
     * list rather than an empty Optional, so fireOptionChanged then simply calls nobody.
     */
    private Optional<Collection<CableRouteOptionsListener>> listener = Optional.empty();



    private CableRouteOptions() {
    }

    public static CableRouteOptions getInstance() {
        return CableRouteOptionsHolder.INSTANCE;
    }

    public boolean isAllHierarchies() {
        return allHierarchies;
    }


    public void setAllHierarchies(boolean allHierarchies) {
        this.allHierarchies = allHierarchies;
    }


    public boolean isRouteEntireCableWay() {
        return this.routeEntireCableWay;
    }

    public void setRouteEntireCableWay(boolean routeEntireCableWay) {
        this.routeEntireCableWay = routeEntireCableWay;
        fireOptionChanged();
    }

    public boolean isMoveCableEnds() {
        return this.moveCableEnds;
    }

    public void setMoveCableEnds(boolean moveCableEnds) {
        this.moveCableEnds = moveCableEnds;
        fireOptionChanged();
    }

    public boolean isCorrectPatchCableLength() {
        return this.correctPatchCableLength;
    }

    public void setCorrectPatchCableLength(boolean correctPatchCableLength) {
        this.correctPatchCableLength = correctPatchCableLength;
    }

    public boolean isCorrectCableLength() {
        return this.correctCableLength;
    }

    public void setCorrectCableLength(boolean correctCableLength) {
        this.correctCableLength = correctCableLength;
    }

    public boolean isAutoCorrection() {
        return this.autoCorrection;
    }

    public void setAutoCorrection(boolean autoCorrecttion) {
        this.autoCorrection = autoCorrecttion;
    }

    public boolean isCopyLength() {
        return this.copyLength;
    }

    public void setCopyLength(boolean copyLength) {
        this.copyLength = copyLength;
    }

    public boolean isShowCopyLength() {
        return this.showCopyLength;
    }

    public void setShowCopyLength(boolean showCopyLength) {
        this.showCopyLength = showCopyLength;
    }

    /**
     * routeEntireCableWay takes precedence over moveCableEnds: both true gives ALL, only
     * moveCableEnds true gives END, and both false gives BETWEEN. NEW and END_CONNECTED are never
     * returned here.
     */
    public CableRouteType getCableRouteType() {
        CableRouteType type = CableRouteType.BETWEEN;
        if (isRouteEntireCableWay()) {
            type = CableRouteType.ALL;
        } else if (isMoveCableEnds()) {
            type = CableRouteType.END;
        }
        return type;
    }



    /**
     * contains compares with equals, so adding the same listener twice still results in one
     * optionChanged call per fire.
     */
    public void addChangeListener(CableRouteOptionsListener l) {
        if (!listener.isPresent()) {
            listener = Optional.of(new ArrayList<>(2));
        }
        
        listener.ifPresent(ll -> {
            if (!ll.contains(l)) {
                ll.add(l);
            }
        });
    }

    public void removeChangeListener(CableRouteOptionsListener l) {
        listener.ifPresent(ll -> ll.remove(l));
    }

    public void fireOptionChanged() {
        listener.ifPresent(ll -> {
            // The listeners are copied to an array before the loop. A listener that adds or
            // removes listeners inside optionChanged then changes the list, not the array being
            // iterated, so the ArrayList does not throw ConcurrentModificationException.
            CableRouteOptionsListener[] lll = ll.toArray(new CableRouteOptionsListener[ll.size()]);
            for(CableRouteOptionsListener l : lll) {
                l.optionChanged();
            }
        });
    }

}
