/*
 * Computes the text area height as an odd multiple of the 7-unit grid: raw height = line height *
 * label count, rounded up to a grid multiple, then to the next odd multiple if needed. Example:
 * 18*3=54, 54%7=5, so (7+1)*7=56, quotient 8 is even, giving 9*7=63, scaled by 1.0.
 */
package de.daldavik.infocable.modules.schema.j2d;

import static de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants.SCALE;
import static de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants.SIZE_OF_LINEGRID_UNSCALED;

public class ServerSchemeConstantsCalculator {

    protected static double calculateTextareaHeight(){
        int linesPerTextArea = ServerSchemeConstants.LINE_HEIGHT_OF_TEXTAREA_UNSCALED;
        int numberOfLabels = ServerSchemeConstants.DEFAULT_NUMBER_OF_LABELS;

        int  rounded = linesPerTextArea*numberOfLabels;
        // ungerade vielfache
        if(rounded%SIZE_OF_LINEGRID_UNSCALED == 0)
        {
            return nearestOdd(rounded) * SCALE;
        }
        else
        {
            int ceiled = rounded / SIZE_OF_LINEGRID_UNSCALED;
            int textAreaHeight = (ceiled + 1) * SIZE_OF_LINEGRID_UNSCALED;

            return  nearestOdd(textAreaHeight) * SCALE;

        }
    }

    /**
     * Assumption: 7 | n
     */
    private static int nearestOdd(int n){
        // Requires n divisible by 7. With quotient 6 (n=42) it returns 49, and with quotient 9
        // (n=63) it returns n unchanged.
        if((n/SIZE_OF_LINEGRID_UNSCALED)%2==0)
            return (n/SIZE_OF_LINEGRID_UNSCALED+1)*SIZE_OF_LINEGRID_UNSCALED;
        else
            return n;
    }
}
