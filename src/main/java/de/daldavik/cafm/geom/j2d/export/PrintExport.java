package de.daldavik.cafm.geom.j2d.export;

/**
 * An export to a printed page (PDF): substitutions make the drawing printable on white paper.
 */
public class PrintExport extends Export {
}
