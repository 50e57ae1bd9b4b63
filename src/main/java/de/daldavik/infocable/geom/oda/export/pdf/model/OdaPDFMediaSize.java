/*
 * Maps a page orientation and an ISO A-series size to the media-size string used for PDF output.
 * Each of the ten constants pairs one orientation with one size, and each pair appears exactly
 * once. The static lookup scans the constants for the requested pair.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import de.daldavik.cafm.geom.app.view.export.ExportPageFormat;

import java.util.Arrays;

public enum OdaPDFMediaSize {
	A0_PORTRAIT(ExportPageFormat.PORTRAIT, OdaPDFPageSize.A0, "ISO_A0_(841.00_x_1189.00_MM)"),
	A0_LANDSCAPE(ExportPageFormat.LANDSCAPE, OdaPDFPageSize.A0, "ISO_A0_(1189.00_x_841.00_MM)"),
	A1_PORTRAIT(ExportPageFormat.PORTRAIT, OdaPDFPageSize.A1, "ISO_A1_(594.00_x_841.00_MM)"),
	A1_LANDSCAPE(ExportPageFormat.LANDSCAPE, OdaPDFPageSize.A1, "ISO_A1_(841.00_x_594.00_MM)"),
	A2_PORTRAIT(ExportPageFormat.PORTRAIT, OdaPDFPageSize.A2, "ISO_A2_(420.00_x_594.00_MM)"),
	A2_LANDSCAPE(ExportPageFormat.LANDSCAPE, OdaPDFPageSize.A2, "ISO_A2_(594.00_x_420.00_MM)"),
	A3_PORTRAIT(ExportPageFormat.PORTRAIT, OdaPDFPageSize.A3, "ISO_A3_(297.00_x_420.00_MM)"),
	A3_LANDSCAPE(ExportPageFormat.LANDSCAPE, OdaPDFPageSize.A3, "ISO_A3_(420.00_x_297.00_MM)"),
	A4_PORTRAIT(ExportPageFormat.PORTRAIT, OdaPDFPageSize.A4, "ISO_A4_(210.00_x_297.00_MM)"),
	A4_LANDSCAPE(ExportPageFormat.LANDSCAPE, OdaPDFPageSize.A4, "ISO_A4_(297.00_x_210.00_MM)");

	private final ExportPageFormat exportPageFormat;
	private final OdaPDFPageSize odaPDFPageSize;
	/**
	 * Text whose stated millimetre dimensions put the shorter side first for portrait and the
	 * longer side first for landscape.
	 */
	private final String odaPDFMediaSize;

	OdaPDFMediaSize(ExportPageFormat exportPageFormat, OdaPDFPageSize odaPDFPageSize, String odaPDFMediaSize) {
		this.exportPageFormat = exportPageFormat;
		this.odaPDFPageSize = odaPDFPageSize;
		this.odaPDFMediaSize = odaPDFMediaSize;
	}

	/**
	 * Returns the first matching constant's text. Any pair with no constant, including a null
	 * argument, falls back to the A4 portrait text instead of failing.
	 */
	public static String getOdaPDFMediaSize(ExportPageFormat exportPageFormat, OdaPDFPageSize odaPDFPageSize) {
		return Arrays.stream(OdaPDFMediaSize.values())
				.filter(value -> value.exportPageFormat == exportPageFormat && value.odaPDFPageSize == odaPDFPageSize)
				.findFirst()
				.map(OdaPDFMediaSize::getOdaPDFMediaSize).orElseGet(() -> A4_PORTRAIT.getOdaPDFMediaSize());
	}

	public String getOdaPDFMediaSize() {
		return this.odaPDFMediaSize;
	}
}
