/*
 * Orders existing signal paths with a pluggable RenameableSignalpath comparator. When byCurrent is
 * true it compares the current versions (replacement, else the original) and breaks ties with the
 * originals; when false it compares only the originals.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import java.util.Comparator;

public class ExistingSPComparator implements Comparator<ExistingSignalpath> {
	
	private boolean byCurrent;
	private Comparator<RenameableSignalpath> signalpathComparator;
	
	public ExistingSPComparator(boolean byCurrent, Comparator<RenameableSignalpath> signalpathComparator) {
		this.byCurrent = byCurrent;
		this.signalpathComparator = signalpathComparator; 

	}
	
	public boolean isByCurrent() {
		return byCurrent;
	}

	public void setByCurrent(boolean byCurrent) {
		this.byCurrent = byCurrent;
	}

	public Comparator<RenameableSignalpath> getSignalpathComparator() {
		return signalpathComparator;
	}

	public void setSignalpathComparator(Comparator<RenameableSignalpath> signalpathComparator) {
		this.signalpathComparator = signalpathComparator;
	}

	@Override
	public int compare(ExistingSignalpath o1, ExistingSignalpath o2) {
		int comp = 0;
		
		comp = getSignalpathComparator().compare(getSignalpath(o1), getSignalpath(o2));
		// E.g. two entries both replaced by paths that compare equal are then ordered by their
		// originals; in by-original mode a tie stays 0.
		if (comp == 0 && byCurrent) comp = getSignalpathComparator().compare(o1.getExisting(), o2.getExisting());
		
		return comp;
	}
	
	private RenameableSignalpath getSignalpath(ExistingSignalpath es) {
		return byCurrent ? es.getCurrentSignalpath() : es.getExisting();
	}

}
