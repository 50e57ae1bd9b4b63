/*
 * Extends the edge settings with a side heuristic for the double-column layout and converts the
 * int-coded label position and heuristic to and from the enums that layout uses. The static
 * transform methods convert in either direction, and the instance getters decode the stored ints
 * with the same mapping. Load and save first delegate to EdgeOptions and then handle one extra
 * key, so a stored record carries all four values.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.core.app.AppData;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.DoubleColumnLayoutPreparator;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model.SideLabel;

public class EdgeOptionsPPV extends EdgeOptions {

    // Specific label properties
    public static final String LAYOUTOPTION_EDGEL_SIDE_HEURISTIC =
        "edgeLabelSideHeuristic";

    /**
     * The encoding is 1 for BY_LAYER, 2 for VARIABLE and any other value for FIXED; converting
     * from the enum writes 0 for FIXED.
     */
    private int sideHeuristic;

    public EdgeOptionsPPV() {
    }

    public EdgeOptionsPPV(
            float edgeLength,
            int egdeLAlign,
            int edgeLPos,
            int sideHeuristic
    ) {
        super(edgeLength, egdeLAlign, edgeLPos);
        this.sideHeuristic = sideHeuristic;
    }

    /**
     * Copies all four stored ints and floats as raw numbers, so an out-of-range code is carried
     * over unchanged.
     */
    public EdgeOptionsPPV getCopy() {
        return new EdgeOptionsPPV(
                this.edgeLength,
                this.egdeLAlign,
                this.edgeLPos,
                this.sideHeuristic
        );
    }

    public static int transformLabelSide(SideLabel.LabelPosition side){
        // For example, START gives 1, START_END gives 2, and any other value such as END gives 0.
        // getLabelSide reverses this, so these three values survive a round trip. side must not be
        // null.
        return side.equals(SideLabel.LabelPosition.START)
                ?1
                : side.equals(SideLabel.LabelPosition.START_END) ?2 :0;
    }

    public SideLabel.LabelPosition getLabelSide(){
        // A freshly constructed instance holds 0 and therefore reports END.
        return (edgeLPos == 1)
                ? SideLabel.LabelPosition.START
                : (edgeLPos == 2)?
                    SideLabel.LabelPosition.START_END:
                    SideLabel.LabelPosition.END;
    }

    public void setLabelSide(SideLabel.LabelPosition side){

        // The base setter fires LAYOUTOPTION_EDGEL_POS with the int codes, not with the enum.
        setEdgeLPos(transformLabelSide(side));
    }

    public static int transformLabelSideHeuristic(
            DoubleColumnLayoutPreparator.SideHeuristic heuristic
    ){
        // BY_LAYER gives 1, VARIABLE gives 2 and anything else gives 0; heuristic must not be
        // null.
        return heuristic.equals(DoubleColumnLayoutPreparator.SideHeuristic.BY_LAYER)
                ?1
                : heuristic.equals(DoubleColumnLayoutPreparator.SideHeuristic.VARIABLE)?2:0;
    }

    public static
    DoubleColumnLayoutPreparator.SideHeuristic transformLabelSideHeuristic(
            int sideHeuristic
    ){
        // Unknown numbers such as 0 or 7 fall back to FIXED.
        return sideHeuristic == 1
                ? DoubleColumnLayoutPreparator.SideHeuristic.BY_LAYER
                : (sideHeuristic == 2
                    ?DoubleColumnLayoutPreparator.SideHeuristic.VARIABLE
                    : DoubleColumnLayoutPreparator.SideHeuristic.FIXED
                );
    }

    public DoubleColumnLayoutPreparator.SideHeuristic getLabelSideHeuristic(){
        return (sideHeuristic == 1)
                ? DoubleColumnLayoutPreparator.SideHeuristic.BY_LAYER
                : (sideHeuristic == 2)
                    ? DoubleColumnLayoutPreparator.SideHeuristic.VARIABLE
                    : DoubleColumnLayoutPreparator.SideHeuristic.FIXED;
    }

    public void setLabelSideHeuristic(
            DoubleColumnLayoutPreparator.SideHeuristic sideHeuristic
    ){

        // The comparison uses decoded enums, not ints, so stored codes of 0 and 5 both count as
        // FIXED. Setting FIXED in that case fires nothing and leaves the raw code untouched.
        // Unlike the base setters, the event carries enum values. The argument must not be null,
        // because it is re-encoded by calling equals on it.
        DoubleColumnLayoutPreparator.SideHeuristic oldValue = getLabelSideHeuristic();

        if(!oldValue.equals(sideHeuristic)) {
            this.sideHeuristic = transformLabelSideHeuristic(sideHeuristic);
            firePropertyChange(
                    LAYOUTOPTION_EDGEL_SIDE_HEURISTIC,
                    oldValue,
                    sideHeuristic
            );
        }
    }

    @Override
    public void loadOption(AppData appData) {
        super.loadOption(appData);

        // The default is 1 (BY_LAYER). The stored int is decoded and then re-encoded by the
        // setter: a stored 7 becomes FIXED and is written back as 0, unless the current value is
        // already FIXED, in which case nothing changes.
        setLabelSideHeuristic(
                transformLabelSideHeuristic(
                        appData.getInt(LAYOUTOPTION_EDGEL_SIDE_HEURISTIC, 1)
                )
        );
    }

    @Override
    public void saveOption(AppData appData) {
        super.saveOption(appData);

        // Writes the raw field, so the code read back is the same number that was held.
        appData.setInt(LAYOUTOPTION_EDGEL_SIDE_HEURISTIC, sideHeuristic);
    }
}
