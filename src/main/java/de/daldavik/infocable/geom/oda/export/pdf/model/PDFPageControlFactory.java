/*
 * Decorates the PDF pages produced for a scene view with an optional header and an optional footer
 * that holds a scale ruler. createPDFPageControl wraps the PDF file in an adapter, then runs the
 * header pass and the footer pass over every page of its document. Each pass reads its text once,
 * before its loop. The ruler spans a third of the page width and is labelled with a third of the
 * exported world width, scaled to a readable metric unit.
 */
package de.daldavik.infocable.geom.oda.export.pdf.model;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.cafm.geom.app.view.export.ExportOptions;
import de.daldavik.cafm.geom.app.view.export.ExportPageSize;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.cafm.physics.units.Metric;
import de.daldavik.pdf.app.PDFPageControl;
import de.daldavik.pdf.app.PDFPageControlAdapter;
import de.daldavik.pdf.app.Vecmath;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;

public class PDFPageControlFactory implements JOdaSceneViewPanelWrapper, PDFExportHeader, PDFExportFooter, Vecmath {
	/**
	 * Units ordered from smallest to largest. getMetricsAsString steps through them in this order,
	 * so the order must stay ascending.
	 */
	private static final Metric[] METRICS = new Metric[]{Metric.NANO, Metric.MIKRO, Metric.MILLI, Metric.ZENTI, Metric.BASE, Metric.KILO};
	/**
	 * Default-locale number format. Its maximum fraction digits set both the rounding in the unit
	 * search and the decimals shown in the label.
	 */
	private static final DecimalFormat DECIMAL_FORMAT = ((DecimalFormat)NumberFormat.getInstance());

	private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;

	public PDFPageControlFactory(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
		this.jOdaSceneViewPanel = jOdaSceneViewPanel;
	}

	public PDFPageControl createPDFPageControl(File pdfFile, ExportOptions exportOptions, ExportPageSize exportPageSize, OdGePoint3d worldUpperLeft, OdGePoint3d worldLowerRight) throws Exception {
		PDFPageControlAdapter pDFPageControlAdapter = new PDFPageControlAdapter(pdfFile);

		if (exportOptions.isExportHeader()) {
			exportHeader(pDFPageControlAdapter, exportPageSize);
		}
		if (exportOptions.isExportFooter()) {
			exportFooter(pDFPageControlAdapter, exportPageSize, worldUpperLeft, worldLowerRight);
		}

		return pDFPageControlAdapter;
	}

	private void exportHeader(PDFPageControlAdapter pDFPageControlAdapter, ExportPageSize exportPageSize) throws IOException {
		// the header text is evaluated once and used on every page
		String headerText = getHeader(getJOdaSceneViewPanel());
		for (int pageIndex = 0; pageIndex < pDFPageControlAdapter.getPDDocument().getNumberOfPages(); pageIndex++) {
			PDPage pDPage = pDFPageControlAdapter.getPDDocument().getPage(pageIndex);
			pDFPageControlAdapter.addHeader(pDPage, headerText, Color.BLACK, exportPageSize.getFontSize(), exportPageSize.getMargin(), true);
		}
	}

	private void exportFooter(PDFPageControlAdapter pDFPageControlAdapter, ExportPageSize exportPageSize, OdGePoint3d worldUpperLeft, OdGePoint3d worldLowerRight) throws IOException, Exception {
		// Read once so every page carries the same project, contact and date.
		String footerText = getFooter();
		for (int pageIndex = 0; pageIndex < pDFPageControlAdapter.getPDDocument().getNumberOfPages(); pageIndex++) {
			PDPage pDPage = pDFPageControlAdapter.getPDDocument().getPage(pageIndex);
			addRuler(pDFPageControlAdapter, exportPageSize, pDPage, worldUpperLeft, worldLowerRight);
			pDFPageControlAdapter.addFooter(pDPage, footerText, Color.BLACK, exportPageSize.getFontSize(), exportPageSize.getMargin(), false);
		}

	}

	private void addRuler(PDFPageControlAdapter pDFPageControlAdapter, ExportPageSize exportPageSize, PDPage pDPage, OdGePoint3d worldUpperLeft, OdGePoint3d worldLowerRight) throws IOException {
		// Height of the ruler's upturned ends, which is half the page margin.
		double endLength = exportPageSize.getMargin() / 2.0f;
		double rulerWidth = pDPage.getMediaBox().getWidth() / 3;
		// World width covered by one third of the page. For example, a view from x=0 to x=30 gives
		// 10.
		double meter = (worldLowerRight.getX() - worldUpperLeft.getX()) / 3;

		addMetrics(pDFPageControlAdapter, exportPageSize, pDPage, endLength, rulerWidth, meter);
		pDFPageControlAdapter.addPath(pDPage, createPathIterator(exportPageSize, endLength, rulerWidth), Color.BLACK);
	}

	private void addMetrics(PDFPageControlAdapter pDFPageControlAdapter, ExportPageSize exportPageSize, PDPage pDPage, double endLength, double rulerWidth, double meter) throws IOException {
		String metrics = getMetricsAsString(meter);
		PDFont pDFont = pDFPageControlAdapter.getDefaultPDFont(pDPage);
		// Horizontal start of the label: half the ruler width minus the full text width at half
		// font size.
		float tx = (float) (rulerWidth / 2.0) - pDFPageControlAdapter.getStringWidth(pDFont, metrics, exportPageSize.getFontSize() / 2.0f);
		// Places the label just above the top of the ruler's end ticks.
		float ty = (float) (exportPageSize.getMargin() + endLength);

		pDFPageControlAdapter.addTextAt(pDPage, pDFont, metrics, Color.BLACK, exportPageSize.getFontSize() / 2.0f, tx, ty);
	}

	/**
	 * Finds the largest unit where the value stays at least one, rounding at each step to the
	 * decimals the label shows.
	 */
	private String getMetricsAsString(double meter) {
		int index = 0;
		double length = Metric.BASE.convertTo(meter, METRICS[index]);

		// A zero or negative width never reaches one, so the label stays in the first unit.
		while (index < METRICS.length - 1 && METRICS[index].convertTo(length, METRICS[index + 1]) >= 1) {
			length = METRICS[index].convertTo(length, METRICS[index + 1]);
			length = round(length, DECIMAL_FORMAT.getMaximumFractionDigits());
			index++;
		}

		return DECIMAL_FORMAT.format(length) + METRICS[index].getPrefix() + "m";
	}

	private PathIterator createPathIterator(ExportPageSize exportPageSize, double endLength, double rulerWidth) {
		GeneralPath generalPath = new GeneralPath();

		// Draws an open U shape: down the left tick, along the base at margin height, then up the
		// right tick.
		generalPath.moveTo(exportPageSize.getMargin(), exportPageSize.getMargin() + endLength);
		generalPath.lineTo(exportPageSize.getMargin(), exportPageSize.getMargin());
		generalPath.lineTo(exportPageSize.getMargin() + rulerWidth, exportPageSize.getMargin());
		generalPath.lineTo(exportPageSize.getMargin() + rulerWidth, exportPageSize.getMargin() + endLength);

		return generalPath.getPathIterator(null);
	}

	@Override
	public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
		return jOdaSceneViewPanel;
	}
}
