/*
 * Static factory that returns a new CircleAroundPortCalculator on each call.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

public class CircleAroundPortCalculatorFactory {
    public static CircleAroundPortCalculator create(){
        return new CircleAroundPortCalculator();
    };
}
