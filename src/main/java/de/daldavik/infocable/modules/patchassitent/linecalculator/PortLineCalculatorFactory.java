/*
 * Assembles a ready port line calculator for one component type: the same type configures both the
 * target and the source calculator, and each call creates a fresh rectangle calculator that only
 * the source calculator uses.
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.markers.RectangleAroundPortCalculator;
import de.daldavik.infocable.modules.patchassitent.markers.RectangleAroundPortCalculatorFactory;

public class PortLineCalculatorFactory {
    public static PortLineCalculatorPatchAssistent createForPatchAssistent(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        RectangleAroundPortCalculator rectangleCalculator = RectangleAroundPortCalculatorFactory.create();
        PortLineCalculatorPatchAssistent portLineCalculator = new PortLineCalculator();
        portLineCalculator.setTargetCalculator(new LineTargetCalculator(patchAssistentComponentType));
        LineSourceCalculator sourceCalculator = new LineSourceCalculator(patchAssistentComponentType);
        // Must happen before the calculator is used, since calculateSource relies on the rectangle
        // calculator.
        sourceCalculator.setRectangleCalculator(rectangleCalculator);
        portLineCalculator.setSourceCalculator(sourceCalculator);
        return portLineCalculator;
    }
}
