/*
 * Saves a blank A4 page to a temporary PDF and passes it to a page control factory whose footer is
 * fixed, with the header switched off. The export spans a drawing from x 0 to x 3.75. The text
 * extracted from the resulting document must contain the ruler label, one third of that width in
 * metres.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.cafm.geom.app.view.export.ExportOptions;
import de.daldavik.cafm.geom.app.view.export.ExportPageSize;

import java.io.File;
import java.nio.file.Path;
import java.text.NumberFormat;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The footer of an exported page with its scale ruler.
 */
class PDFPageControlFactoryTest {

	@Test
	void theRulerIsLabelledWithAThirdOfTheWorldWidth(@TempDir Path dir) throws Exception {
		// A PDF file with one page has to exist before the factory can open it.
		File pdfFile = dir.resolve("page.pdf").toFile();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage(PDRectangle.A4));
			document.save(pdfFile);
		}
		ExportOptions exportOptions = new ExportOptions();
		exportOptions.setExportHeader(false);
		// The constructor gets null, and the footer is a fixed text, so only the ruler label
		// depends on the drawing points.
		PDFPageControlFactory factory = new PDFPageControlFactory(null) {
			@Override
			public String getFooter() {
				return "footer";
			}
		};

		// a drawing 3.75 m wide: the ruler stands for 1.25 m of it
		try (PDDocument document = factory.createPDFPageControl(pdfFile, exportOptions, ExportPageSize.A4,
				new OdGePoint3d(0, 2, 0), new OdGePoint3d(3.75, 0, 0)).getPDDocument()) {
			String text = new PDFTextStripper().getText(document);
			// 3.75 / 3 = 1.25. The label is formatted with the default locale's NumberFormat, so
			// the decimal separator follows the JVM that runs the test.
			assertTrue(text.contains(NumberFormat.getInstance().format(1.25) + "m"), text);
		}
	}
}
