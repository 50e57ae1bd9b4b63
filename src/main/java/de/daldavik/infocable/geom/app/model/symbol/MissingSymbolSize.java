/*
 * Maps each symbol context to a size in meters that MissingSymbol uses as the half-length of each
 * arm of its cross.
 */
package de.daldavik.infocable.geom.app.model.symbol;

/**
 * Symbol sizes for the {@link MissingSymbol}.
 * @see {@link MissingSymbol}.
 */
public enum MissingSymbolSize {
	
	SlotSize (8E-3),
	PinSize (8E-3),
	PortSize (1E-2),
	RackViewSize (1E-1),
	/**
	 * NetViewSize 1 makes arms run from -1 to 1 meter, so the cross is 2 meters wide.
	 */
	NetViewSize (1),
	FrontViewSize (1),
	SymbolViewSize (1E-1),
	;
	
	private final double symbolSizeInMeter;
	
	private MissingSymbolSize(double size) {
		this.symbolSizeInMeter = size;
	}

	public double getSymbolSizeInMeter() {
		return symbolSizeInMeter;
	}

}
