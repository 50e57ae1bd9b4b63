/*
 * Immutable pair of an id and a PointOfView, compared by value.
 */
package de.daldavik.infocable.model.records;

public final class PointOfViewValue {
    private final long id;
    private final PointOfView pointOfView;

    public PointOfViewValue(long id, PointOfView pointOfView) {
        this.id = id;
        this.pointOfView = pointOfView;
    }

    public PointOfView getPointOfView() {
        return pointOfView;
    }

    public long getId() {
        return id;
    }

    /**
     * Identical references are equal first; otherwise another PointOfViewValue is equal when both
     * its view constant and its id match, e.g. (5, TOP) equals (5, TOP) but not (5, BACK).
     */
    @Override
    public boolean equals(Object obj) {
        boolean bRet = super.equals(obj);
        if(!bRet) {
            if(obj instanceof PointOfViewValue) {
                PointOfViewValue vtv = (PointOfViewValue) obj;
                bRet = (this.pointOfView==vtv.pointOfView)  &&  (this.id==vtv.id);
            }
        }
        return bRet;
    }

}
