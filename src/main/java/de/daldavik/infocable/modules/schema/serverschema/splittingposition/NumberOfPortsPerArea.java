/*
 * Holds occupied-port counts for the four quadrants: left or right, upper or lower. Values can be
 * read and written either directly or through a PositionInView key, and pairs can be summed per
 * side or per half. A counter class builds it from port node positions.
 */
package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;

public class NumberOfPortsPerArea {
    private int leftUpper;
    private int rightUpper;
    private int leftLower;
    private int rightLower;


    public NumberOfPortsPerArea(int leftUpper, int rightUpper, int leftLower, int rightLower) {
        this.leftUpper = leftUpper;
        this.rightUpper = rightUpper;
        this.leftLower = leftLower;
        this.rightLower = rightLower;
    }

    /**
     * Gives all four counts as 0, which is what the counter returns for an empty node list.
     */
    public NumberOfPortsPerArea() {
        rightLower = 0;
        leftLower = 0;
        rightUpper = 0;
        leftUpper = 0;
    }

    public int getLeftUpper() {
        return leftUpper;
    }

    public int getRightUpper() {
        return rightUpper;
    }

    public int getLeftLower() {
        return leftLower;
    }

    public int getRightLower() {
        return rightLower;
    }

    public void setLeftUpper(int leftUpper) {
        this.leftUpper = leftUpper;
    }

    public void setRightUpper(int rightUpper) {
        this.rightUpper = rightUpper;
    }

    public void setLeftLower(int leftLower) {
        this.leftLower = leftLower;
    }

    public void setRightLower(int rightLower) {
        this.rightLower = rightLower;
    }

    /**
     * Only the four area constants have a case. Any other position leaves every count unchanged,
     * and a null position throws NullPointerException from the switch.
     */
    public void setNumberOfPortsForPosition(PositionInView position, int numberOfPorts) {
        switch (position) {
            case UPPER_LEFT_AREA:
                setLeftUpper(numberOfPorts);
                break;
            case UPPER_RIGHT_AREA:
                setRightUpper(numberOfPorts);
                break;
            case LOWER_LEFT_AREA:
                setLeftLower(numberOfPorts);
                break;
            case LOWER_RIGHT_AREA:
                setRightLower(numberOfPorts);
                break;
        }
    }

    /**
     * Positions other than the four areas read as 0, so callers cannot tell them apart from an
     * empty area.
     */
    public int getNumberOfPortsForPosition(PositionInView position) {
        switch (position) {
            case UPPER_LEFT_AREA:
                return getLeftUpper();
            case UPPER_RIGHT_AREA:
                return getRightUpper();
            case LOWER_LEFT_AREA:
                return getLeftLower();
            case LOWER_RIGHT_AREA:
                return getRightLower();
            default:
                return 0;
        }
    }

    /**
     * Sums the two upper quadrants. The other three methods sum the lower halves, left sides and
     * right sides in the same way, so each count appears in exactly one upper/lower sum and one
     * left/right sum.
     */
    public int calculateNumberOfPortsUpperAreas() {
        return getLeftUpper() + getRightUpper();
    }

    public int calculateNumberOfPortsLowerAreas() {
        return getLeftLower() + getRightLower();
    }

    public int calculateNumberOfPortsLeftAreas() {
        return getLeftUpper() + getLeftLower();
    }

    public int calculateNumberOfPortsRightAreas() {
        return getRightUpper() + getRightLower();
    }
}
