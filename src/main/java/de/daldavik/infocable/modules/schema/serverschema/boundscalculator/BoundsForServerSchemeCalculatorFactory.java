/*
 * Builds the standard bounds calculator. It creates one instance of each of the four part
 * calculators (port area, component, view and frame) and wires them into a new
 * BoundsForServerSchemeCalculatorImpl through its setters. Every call returns a fresh calculator
 * with its own parts. The implementation uses all four parts without null checks, so a calculator
 * built by hand must have all four set before use.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.componentbounds.ComponentBoundCalculatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.componentbounds.ComponentBoundsCalculator;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds.PortAreaBoundsCalculator;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds.PortAreaBoundsCalculatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.serverframebounds.ServerFrameBoundCalculatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.serverframebounds.ServerFrameBoundsCalculator;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.viewbounds.ViewBoundCalculatorImpl;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.viewbounds.ViewBoundsCalculator;

public class BoundsForServerSchemeCalculatorFactory {

	/**
	 * The return type is the concrete implementation, so callers can still reach its setters to
	 * replace a part calculator.
	 */
	public static BoundsForServerSchemeCalculatorImpl createCalculator() {
		final PortAreaBoundsCalculator boundForPortAreaCalculator = new PortAreaBoundsCalculatorImpl();
		final ComponentBoundsCalculator componentBoundCalculator = new ComponentBoundCalculatorImpl();
		final ViewBoundsCalculator viewBoundCalculator = new ViewBoundCalculatorImpl();
		final ServerFrameBoundsCalculator frameBoundCalculator = new ServerFrameBoundCalculatorImpl();
		final BoundsForServerSchemeCalculatorImpl calculator = new BoundsForServerSchemeCalculatorImpl();
		calculator.setBoundForPortAreaCalculator(boundForPortAreaCalculator);
		calculator.setComponentBoundCalculator(componentBoundCalculator);
		calculator.setViewBoundCalculator(viewBoundCalculator);
		calculator.setFrameBoundCalculator(frameBoundCalculator);
		return calculator;
	}
}
