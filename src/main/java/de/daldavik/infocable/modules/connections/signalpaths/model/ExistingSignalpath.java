/*
 * Pairs an existing signal path with an optional replacement; the replacement stays null until
 * set.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

public class ExistingSignalpath {
	
	private RenameableSignalpath existing;
	private RenameableSignalpath replacing;

	public ExistingSignalpath(RenameableSignalpath existing) {
		super();
		this.existing = existing;
	}

	public RenameableSignalpath getExisting() {
		return existing;
	}

	public RenameableSignalpath getReplacing() {
		return replacing;
	}

	public void setReplacing(RenameableSignalpath replacing) {
		this.replacing = replacing;
	}

	/**
	 * A replacement wins when set; setting it back to null brings the original back.
	 */
	public RenameableSignalpath getCurrentSignalpath() {
		return replacing != null ? replacing  : existing;
	}
}
