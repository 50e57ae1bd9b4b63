/*
 * Builds the ODA export parameters for writing a drawing database to PDF, taking resolution and
 * colour mode from the export options. One DPI value drives hatches, geometry and both kinds of
 * image, and all hatches are exported as bitmaps.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.PDFExportParams;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;

public class PDFExportParamsFactory {
	private static final String CREATOR = "GFaI Pdf Export";

	public static PDFExportParams create(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, OdDbDatabase odDbDatabase, OdGePoint3d lowerLeftPoint, OdGePoint3d upperRightPoint, PDFExportSettings pdfExportSettings) throws Exception {
		PDFExportParams exportParams = new PDFExportParams();

		// The resolution chosen in the options. For example, 300 gives 300 for all four DPI
		// settings below.
		int dpi = pdfExportSettings.getExportOptions().getDPI().getDpi();

		exportParams.setVersion(PDFExportParams.PDFExportVersions.kLast);
		exportParams.setCreator(CREATOR);
		exportParams.setHatchDPI(dpi);
		exportParams.setGeomDPI(dpi);
		exportParams.setColorImagesDPI(dpi);
		exportParams.setBWImagesDPI(dpi);

		// Monochrome options force mono output. Otherwise no colour policy is applied.
		if (pdfExportSettings.getExportOptions().isMonochrom()) {
			exportParams.setColorPolicy(PDFExportParams.ColorPolicy.kMono);
		} else {
			exportParams.setColorPolicy(PDFExportParams.ColorPolicy.kNoPolicy);
		}

		exportParams.setTransparentShadedVpBg(false);

		exportParams.setExportFlags(8192);
		exportParams.setExportFlags(-2051);
		exportParams.setOtherHatchesExportType(PDFExportParams.ExportHatchesType.kBitmap);
		exportParams.setSolidHatchesExportType(PDFExportParams.ExportHatchesType.kBitmap);
		exportParams.setDatabase(odDbDatabase);

		return exportParams;
	}
}
