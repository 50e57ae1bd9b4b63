/*
 * Orders RenameableSignalpath objects in up to three stages, each used only when the one before
 * returns 0. First, an optional id-sign rule puts ids of one sign ahead of the other and keeps
 * negative ids in reverse numeric order. Second, it compares by either the editable name or the
 * wrapped path's name, as byNewName selects. Third, in new-name mode, it breaks ties by the
 * wrapped path's name.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model;

import java.util.Comparator;

public class RenameableSPComparator implements Comparator<RenameableSignalpath> {

	public static enum CompareOldNew {

		/**
		 * The sign multiplies Long.compare of two ids whose signs differ. With OLD_FIRST, ids 5
		 * and -2 give 1 × -1 = -1, so 5 sorts first; NEW_FIRST puts -2 first.
		 */
		OLD_FIRST(-1), NEW_FIRST(1), BY_NAME_ONLY(0);

		private int sign;

		CompareOldNew(int sign) {
			this.sign = sign;
		}

		public int getSign() {
			return sign;
		}

	}

	private boolean byNewName;
	private CompareOldNew oldNew;

	public RenameableSPComparator(boolean byNewName, CompareOldNew oldNew) {
		this.byNewName = byNewName;
		this.oldNew = oldNew;
	}

	public RenameableSPComparator(boolean byNewName) {
		this(byNewName, CompareOldNew.BY_NAME_ONLY);
	}

	public boolean isByNewName() {
		return byNewName;
	}

	public void setByNewName(boolean byNewName) {
		this.byNewName = byNewName;
	}

	public CompareOldNew getOldNew() {
		return oldNew;
	}

	public void setOldNew(CompareOldNew oldNew) {
		this.oldNew = oldNew;
	}

	@Override
	public int compare(RenameableSignalpath o1, RenameableSignalpath o2) {
		// first compare old or new:
		int comp = compareNewAndOld(o1, o2);
		if (comp == 0) {
			comp = getName(o1).compareTo(getName(o2));
		}
		// Runs only in new-name mode when the editable names are equal, so the original path name
		// breaks the tie.
		if (comp == 0 && byNewName) {
			comp = o1.getSignalPath().getName().compareTo(o2.getSignalPath().getName());
		}
		return comp;
	}

	private String getName(RenameableSignalpath rs) {
		return byNewName ? rs.getName() : rs.getSignalPath().getName();
	}

	private int compareNewAndOld(RenameableSignalpath o1, RenameableSignalpath o2) {
		int comp = 0;
		// When both ids are negative, the order is reversed, so -1 comes before -2. When both are
		// zero or both positive, comp stays 0 and the names decide.
		if (oldNew.getSign() != 0) {
			if (Math.signum(o1.getId()) != Math.signum(o2.getId())) {
				comp = oldNew.getSign() * Long.compare(o1.getId(), o2.getId());
			} else if (o1.getId() < 0) {
				// both are newly created, return in order of creation:
				comp = -Long.compare(o1.getId(), o2.getId());
			}
		}
		return comp;
	}

}
