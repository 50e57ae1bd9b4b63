/*
 * Static factory that returns a new RectangleAroundPortCalculator on each call.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

public class RectangleAroundPortCalculatorFactory {
    public static RectangleAroundPortCalculator create() {
        return new RectangleAroundPortCalculator();
    }

    ;
}
