package de.daldavik.infocable.geom.oda.export.pdf.model;

import de.daldavik.cafm.geom.app.view.export.ExportPageSize;

import java.util.Arrays;

/**
 * The ISO A page sizes the PDF export of the ODA views offers, each bound to the export page size
 * of the same name.
 */
public enum OdaPDFPageSize {
	A0(ExportPageSize.A0),
	A1(ExportPageSize.A1),
	A2(ExportPageSize.A2),
	A3(ExportPageSize.A3),
	A4(ExportPageSize.A4);

	private final ExportPageSize exportPageSize;

	OdaPDFPageSize(ExportPageSize exportPageSize) {
		this.exportPageSize = exportPageSize;
	}

	/**
	 * Returns the page size for the export page size; null or an unknown size falls back to A4.
	 */
	public static OdaPDFPageSize getOdaPDFPageSize(ExportPageSize exportPageSize) {
		// Matches by reference (==); each constant is bound to a different export size, so at most
		// one matches.
		return Arrays.stream(OdaPDFPageSize.values())
				.filter(value -> value.exportPageSize == exportPageSize)
				.findFirst()
				.orElse(A4);
	}
}
