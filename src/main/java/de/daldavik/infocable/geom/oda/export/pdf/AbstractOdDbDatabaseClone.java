/*
 * Base for exports that plot a fenced part of a scene panel's drawing. The constructor fixes two
 * fence corners in device coordinates. Their world coordinates are computed on first use and
 * cached. cloneOdDbDatabase copies the panel's database under a write lock. It then prepares the
 * copy for output: it turns on line weight display, recolors, thickens highlighted or selected
 * geometry, and optionally makes it monochrome. Last, it sets the active layout to plot that world
 * window, centered and scaled to fit the chosen media.
 */
package de.daldavik.infocable.geom.oda.export.pdf;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayout;
import com.opendesign.td.OdDbMText;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OdDbPlotSettings;
import com.opendesign.td.OdDbPlotSettingsValidator;
import com.opendesign.td.OdDbText;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.export.ExportPageFormat;
import de.daldavik.cafm.geom.app.view.export.ExportPageSize;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanelWrapper;
import de.daldavik.dxf.core.section.entities.OdaColorizer;
import de.daldavik.infocable.geom.oda.export.pdf.model.OdaPDFMediaSize;
import de.daldavik.infocable.geom.oda.export.pdf.model.OdaPDFPageSize;
import de.daldavik.infocable.geom.oda.export.pdf.model.PDFExportSettings;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.oda.core.db.constants.OdaLineWidth;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.awt.Point;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

abstract class AbstractOdDbDatabaseClone implements JOdaSceneViewPanelWrapper {

	private final JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel;
	private final Point fenceUpperLeft;
	private final Point fenceLowerRight;
	private OdGePoint3d worldUpperLeft;
	private OdGePoint3d worldLowerRight;

	/**
	 * If either fence point is null, both corners fall back to the main view's screen minimum and
	 * maximum.
	 */
	AbstractOdDbDatabaseClone(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, Point fenceStartPoint,
			Point fenceEndePoint) {
		this.jOdaSceneViewPanel = jOdaSceneViewPanel;
		this.fenceUpperLeft = Optional.ofNullable(fenceMin(fenceStartPoint, fenceEndePoint))
				.orElseGet(() -> OdaConverter.cnvTo(getMainOdGsViewImpl().dcScreenMin()));
		this.fenceLowerRight = Optional.ofNullable(fenceMax(fenceStartPoint, fenceEndePoint))
				.orElseGet(() -> OdaConverter.cnvTo(getMainOdGsViewImpl().dcScreenMax()));
	}

	/**
	 * Start (10,50) and end (40,20) give (10,50): the smaller x paired with the larger y.
	 */
	private Point fenceMin(Point fenceStartPoint, Point fenceEndePoint) {

		if (Stream.of(fenceStartPoint, fenceEndePoint).allMatch(Objects::nonNull)) {

			int minX = Math.min(fenceStartPoint.x, fenceEndePoint.x);
			int maxY = Math.max(fenceStartPoint.y, fenceEndePoint.y);

			return new Point(minX, maxY);
		}

		return null;
	}

	/**
	 * The same start (10,50) and end (40,20) give (40,20): the larger x with the smaller y.
	 */
	private Point fenceMax(Point fenceStartPoint, Point fenceEndePoint) {

		if (Stream.of(fenceStartPoint, fenceEndePoint).allMatch(Objects::nonNull)) {

			int maxX = Math.max(fenceStartPoint.x, fenceEndePoint.x);
			int minY = Math.min(fenceStartPoint.y, fenceEndePoint.y);

			return new Point(maxX, minY);
		}

		return null;
	}

	/**
	 * The steps are ordered so that wblock runs first and every later step alters only the copy.
	 * The world window comes from the main view, not from the clone.
	 */
	OdDbDatabase cloneOdDbDatabase(PDFExportSettings pdfExportSettings) throws Exception {
		OdDbDatabase odDbDatabaseClone = wblock();

		odDbDatabaseClone.setLWDISPLAY(true);

		OdaColorizer.replaceLightYellowWithBlack(odDbDatabaseClone);
		increaseHighlightedOrSelected(odDbDatabaseClone, pdfExportSettings.getExportPageSize());

		if (pdfExportSettings.getExportOptions().isMonochrom()) {
			OdaColorizer.setMonoColors(odDbDatabaseClone);
		}

		odDbPlotSettings(odDbDatabaseClone, getWorldUpperLeft(), getWorldLowerRight(),
				pdfExportSettings.getExportPageFormat(), pdfExportSettings.getExportPageSize());

		return odDbDatabaseClone;
	}

	private OdDbDatabase wblock() throws Exception {
		// The write lock on the panel's database is held only while wblock runs.
		// try-with-resources releases it even when the copy fails.
		try (AutoCloseable autoClosableLock = OdaLock.writeLock(jOdaSceneViewPanel.getOdDbDatabase())) {
			return getOdDbDatabase().wblock();
		}
	}

	private void increaseHighlightedOrSelected(OdDbDatabase databaseClone, ExportPageSize exportPageSize) {

		// Only block table records matched by the highlighted-or-selected predicate are thickened.
		OdDbBlockTableRecordUtil
				.getOdDbBlockTableRecords(databaseClone, OdDbBlockTableRecords.predicateHighlightedOrSelected())
				.forEach(odDbBlockTableRecord -> increaseLineWith(odDbBlockTableRecord, exportPageSize));
	}

	/**
	 * Every entity with an explicit line weight, block references and texts aside, gets double its
	 * line weight, capped by the page size. Weight 5 with cap 9 becomes 9, and weight 3 becomes 6.
	 */
	private void increaseLineWith(OdDbBlockTableRecord odDbBlockTableRecord, ExportPageSize exportPageSize) {
		OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
		OdaLineWidth increasedOdaLineWidth = getIncreasedOdaLineWidth(exportPageSize);

		// The iterator starts at the beginning and steps forward, skipping erased entities in both
		// calls.
		odDbObjectIterator.start(true, true);

		while (!odDbObjectIterator.done()) {
			OdDbEntity odDbEntity = odDbObjectIterator.entity(OpenMode.kForWrite);

			if (!odDbEntity.isKindOf(OdDbBlockReference.desc()) && !odDbEntity.isKindOf(OdDbMText.desc())
					&& !odDbEntity.isKindOf(OdDbText.desc()) && odDbEntity.lineWeight() >= 0) {
				odDbEntity.setLineWeight(Math.min(2 * odDbEntity.lineWeight(), increasedOdaLineWidth.getOdaLineWidth()));
			}

			odDbObjectIterator.step(true, true);
		}
	}

	/**
	 * The cap is 11 for A0 and A1, 10 for A2, 9 for A3, and 8 for any other size.
	 */
	private OdaLineWidth getIncreasedOdaLineWidth(ExportPageSize exportPageSize) {

		switch (exportPageSize) {
		case A0:
		case A1:
			return OdaLineWidth.JAVA_LINE_WIDTH_11;

		case A2:
			return OdaLineWidth.JAVA_LINE_WIDTH_10;

		case A3:
			return OdaLineWidth.JAVA_LINE_WIDTH_9;

		default:
			return OdaLineWidth.JAVA_LINE_WIDTH_8;
		}
	}

	private void odDbPlotSettings(OdDbDatabase odDbDatabase, OdGePoint3d lowerLeftOdGePoint3d,
			OdGePoint3d upperRightOdGePoint3d, ExportPageFormat exportPageFormat, ExportPageSize exportPageSize) {
		// The layout of the active layout block is used directly as the plot settings, so every
		// setting below lands on that layout.
		OdDbPlotSettings pPlotSettings = createOdDbLayout(odDbDatabase);

		OdDbPlotSettingsValidator odDbPlotSettingsValidator = odDbDatabase.appServices().plotSettingsValidator();
		// The window area is given as the x and y of the first corner, followed by the x and y of
		// the second corner.
		odDbPlotSettingsValidator.setPlotWindowArea(pPlotSettings, lowerLeftOdGePoint3d.getX(),
				lowerLeftOdGePoint3d.getY(), upperRightOdGePoint3d.getX(), upperRightOdGePoint3d.getY());
		odDbPlotSettingsValidator.setCanonicalMediaName(pPlotSettings,
				getOdaPDFMediaSize(exportPageFormat, exportPageSize));
		// Window plot type, centering and scale-to-fit together make the fenced area fill the
		// chosen media.
		odDbPlotSettingsValidator.setPlotType(pPlotSettings, OdDbPlotSettings.PlotType.kWindow);
		odDbPlotSettingsValidator.setPlotCentered(pPlotSettings, true);
		odDbPlotSettingsValidator.setStdScaleType(pPlotSettings, OdDbPlotSettings.StdScaleType.kScaleToFit);
	}

	private OdDbLayout createOdDbLayout(OdDbDatabase odDbDatabase) {
		OdDbBlockTableRecord odDbBlockTableRecord =
				(OdDbBlockTableRecord) odDbDatabase.getActiveLayoutBTRId().safeOpenObject(OpenMode.kForWrite);

		OdDbLayout odDbLayout =
				(OdDbLayout) odDbBlockTableRecord.getLayoutId().safeOpenObject(OpenMode.kForWrite);
		// Scaling line weights makes printed widths follow the plot scale instead of staying
		// fixed.
		odDbLayout.setScaleLineweights(true);

		return odDbLayout;
	}

	/**
	 * The page size is first mapped to a PDF page size. That size is then combined with the page
	 * format to give the canonical media name.
	 */
	private String getOdaPDFMediaSize(ExportPageFormat exportPageFormat, ExportPageSize exportPageSize) {
		OdaPDFPageSize odaPDFPageSize = OdaPDFPageSize.getOdaPDFPageSize(exportPageSize);

		return OdaPDFMediaSize.getOdaPDFMediaSize(exportPageFormat, odaPDFPageSize);
	}

	/**
	 * After the first call the cached point is returned, even if the main view has changed since.
	 */
	public OdGePoint3d getWorldUpperLeft() {

		if (Objects.isNull(worldUpperLeft)) {
			worldUpperLeft = cnvViewToWorld(getMainOdGsViewImpl(), fenceUpperLeft);
		}

		return worldUpperLeft;
	}

	public OdGePoint3d getWorldLowerRight() {

		if (Objects.isNull(worldLowerRight)) {
			worldLowerRight = cnvViewToWorld(getMainOdGsViewImpl(), fenceLowerRight);
		}

		return worldLowerRight;
	}

	@Override
	public JOdaSceneViewPanel<?, ?> getJOdaSceneViewPanel() {
		return jOdaSceneViewPanel;
	}
}
