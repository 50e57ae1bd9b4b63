/*
 * Orders tree nodes by name, ignoring case. Two null names compare equal, but a null on only one
 * side throws.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model;

import java.util.Comparator;
import java.util.Objects;

public class OdaReferenceDataNodeNameComparator implements Comparator<OdaDrawingReferenceTreeNode> {

	@Override
	public int compare(OdaDrawingReferenceTreeNode o1, OdaDrawingReferenceTreeNode o2) {

		return Objects.compare(o1.getName(), o2.getName(), String.CASE_INSENSITIVE_ORDER);
	}
}
