/*
 * Exports a fenced region of a scene panel to PDF. exportPDF only opens a dialog holding an
 * instance, and that instance offers preview to a fixed temp file or export to a chosen path. Both
 * run exportPDFFile, which clones and prepares the database through the base class and builds
 * export parameters. It writes through the PDF module and turns a nonzero result code into an
 * exception. The PDF exporter is created once and kept in a static field shared by all instances.
 */
package de.daldavik.infocable.geom.oda.export.pdf;

import com.opendesign.core.FileAccessMode;
import com.opendesign.core.FileCreationDisposition;
import com.opendesign.core.FileShareMode;
import com.opendesign.core.Globals;
import com.opendesign.core.OdPdfExport;
import com.opendesign.core.OdRxModule;
import com.opendesign.core.OdStreamBuf;
import com.opendesign.core.PDFExportParams;
import com.opendesign.core.PdfExportModule;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.infocable.geom.oda.export.pdf.model.PDFExportParamsFactory;
import de.daldavik.infocable.geom.oda.export.pdf.model.PDFExportSettings;
import de.daldavik.infocable.geom.oda.export.pdf.ui.PDFExportDialog;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.core.system.TD_DbUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class OdaPDFExport extends AbstractOdDbDatabaseClone implements Serializable {

	private static final long serialVersionUID = 5543503830430775693L;

	/**
	 * The temp directory and "Operator" are joined with a separator, whether or not
	 * java.io.tmpdir ends with one.
	 */
	private static final String TEMP_OPERATOR_FILEPATH =
			new File(System.getProperty("java.io.tmpdir"), "Operator").getPath();
	/**
	 * Every preview writes to this one path and replaces the previous preview.
	 */
	private static final String PREVIEW_PDF = TEMP_OPERATOR_FILEPATH + File.separator + "preview.pdf";

	private static OdPdfExport odPdfExport;

	private OdaPDFExport(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, Point fenceStartPoint, Point fenceEndePoint) {
		super(jOdaSceneViewPanel, fenceStartPoint, fenceEndePoint);
	}

	/**
	 * The export itself happens later, through whatever the dialog calls on the instance it
	 * receives.
	 */
	public static void exportPDF(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, Point fenceStartPoint,
			Point fenceEndePoint) {

		OdaPDFExport odaPDFExport = new OdaPDFExport(jOdaSceneViewPanel, fenceStartPoint, fenceEndePoint);
		PDFExportDialog pdfExportDialog = new PDFExportDialog(odaPDFExport);

		pdfExportDialog.setVisible(true);
	}

	public File preview(PDFExportSettings pdfExportSettings) throws Exception {
		// The Operator directory is created if needed, because createFile does not create parent
		// directories.
		new File(TEMP_OPERATOR_FILEPATH).mkdirs();
		return exportPDFFile(pdfExportSettings, PREVIEW_PDF);
	}

	public File exportPDFFile(PDFExportSettings pdfExportSettings, String exportFileName) throws Exception {
		File file = new File(exportFileName);
		OdPdfExport pdfExport = getOdPdfExport();

		// Any existing file at the target path is removed before writing starts.
		if (file.exists()) {
			file.delete();
		}

		// The clone, the parameters and the output stream are all created inside one memory
		// transaction.
		try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
			OdDbDatabase odDbDatabase = cloneOdDbDatabase(pdfExportSettings);
			PDFExportParams pdfExportParams = createPDFExportParams(pdfExportSettings, odDbDatabase);
			// kShareDenyReadWrite keeps other handles from reading or writing the file while the
			// PDF is written.
			OdStreamBuf odStreamBuf = TD_DbUtil.getSystemServices().createFile(exportFileName,
					FileAccessMode.kFileWrite, FileShareMode.kShareDenyReadWrite, FileCreationDisposition.kCreateAlways);

			long errorCode = pdfExport.exportPdfStr(pdfExportParams, odStreamBuf);

			// exportPdfErrorCode turns the numeric code into message text for the OdaException.
			if (errorCode != 0) {
				throw new OdaException(pdfExport.exportPdfErrorCode(errorCode));
			}
		}

		return file;
	}

	/**
	 * TD_PdfExport is loaded on the first call only. Its module pointer is wrapped to create the
	 * exporter, and later calls reuse that exporter.
	 */
	private static OdPdfExport getOdPdfExport() {

		if (Objects.isNull(odPdfExport)) {
			OdRxModule odRxModule = Globals.odrxDynamicLinker().loadApp("TD_PdfExport");
			PdfExportModule pdfExportModule = new PdfExportModule(OdRxModule.getCPtr(odRxModule), false);

			odPdfExport = pdfExportModule.create();
		}

		return odPdfExport;
	}

	/**
	 * The same cached world corners used for the plot window are passed to the parameter factory.
	 */
	private PDFExportParams createPDFExportParams(PDFExportSettings pdfExportSettings, OdDbDatabase odDbDatabase)
			throws Exception {
		return PDFExportParamsFactory.create(getJOdaSceneViewPanel(), odDbDatabase, getWorldUpperLeft(),
				getWorldLowerRight(), pdfExportSettings);
	}
}
