/*
 * Supplies icons of a requested size, by layout name or for a layout object.
 */
package de.daldavik.infocable.geom.j2d.view.schema;

import java.awt.Dimension;

import javax.swing.Icon;

public interface SvgIconHandler {

    Icon getSvgIcon(String layoutName, Dimension dim);

    Icon getIfcaIcon(Object ifcaLayout, Dimension dim);
}
