/*
 * Orders tree nodes by log name, ignoring case, so "Net" and "net" compare equal. Two null names
 * compare equal, but a null on only one side throws.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model;

import java.util.Comparator;
import java.util.Objects;

public class OdaReferenceDataNodeLogNameComparator implements Comparator<OdaDrawingReferenceTreeNode> {

	@Override
	public int compare(OdaDrawingReferenceTreeNode o1, OdaDrawingReferenceTreeNode o2) {

		return Objects.compare(o1.getLog_name(), o2.getLog_name(), String.CASE_INSENSITIVE_ORDER);
	}
}
