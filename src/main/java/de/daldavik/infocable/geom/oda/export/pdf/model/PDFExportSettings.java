/*
 * Bundles page orientation, page size and export options for a PDF export. create returns an
 * implementation that hands back the three values given to it on every call, unchanged and without
 * null checks.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import de.daldavik.cafm.geom.app.view.export.ExportOptions;
import de.daldavik.cafm.geom.app.view.export.ExportPageFormat;
import de.daldavik.cafm.geom.app.view.export.ExportPageSize;

public interface PDFExportSettings {
	ExportPageFormat getExportPageFormat();

	ExportPageSize getExportPageSize();

	ExportOptions getExportOptions();

	static PDFExportSettings create(ExportPageFormat exportPageFormat, ExportPageSize exportPageSize, ExportOptions exportOptions) {
		return new PDFExportSettings() {
			@Override
			public ExportPageFormat getExportPageFormat() {
				return exportPageFormat;
			}

			@Override
			public ExportPageSize getExportPageSize() {
				return exportPageSize;
			}

			@Override
			public ExportOptions getExportOptions() {
				return exportOptions;
			}
		};
	}
}
