/*
 * Exports a drawing database to an SVG file. The user picks a file name first; if none is chosen,
 * nothing is written. The database is copied and its line widths set to zero, and the SVG module
 * renders that copy into the chosen file through its active layout views. The copy is erased
 * afterwards whether rendering worked or not. Two static helpers build a string-based IO object
 * and a command context around a database.
 */
package de.daldavik.infocable.geom.oda.export;

import com.opendesign.core.FileAccessMode;
import com.opendesign.core.FileCreationDisposition;
import com.opendesign.core.FileShareMode;
import com.opendesign.core.Globals;
import com.opendesign.core.OdAbstractViewPE;
import com.opendesign.core.OdEdBaseIO;
import com.opendesign.core.OdGsDCRect;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsModule;
import com.opendesign.core.OdRxDictionary;
import com.opendesign.core.OdRxVariantValue;
import com.opendesign.core.OdStreamBuf;
import com.opendesign.td.ExDbCommandContext;
import com.opendesign.td.ExStringIO;
import com.opendesign.td.OdDbCommandContext;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdGiContextForDbDatabase;
import com.opendesign.td.OdGsLayoutHelper;
import com.opendesign.td.OpenMode;
import com.opendesign.td.SaveType;
import com.opendesign.td.TD_Db;

import de.daldavik.cafm.geom.oda.view.event.zoom.OdaLineWidthScaler;
import de.daldavik.infocable.geom.oda.file.OdaFileFilter;
import de.daldavik.infocable.geom.oda.file.OdaFilePathUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.system.TD_DbUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OdaSVGExport {

	private OdaSVGExport() {
	}

	/**
	 * A null database is only logged at INFO level and nothing else happens. A null result from
	 * the file chooser skips the export silently.
	 */
	public static void export(Component parent, OdDbDatabase odDbDatabase, OdaFileFilter odaFileFilter) {

		if (Objects.isNull(odDbDatabase)) {
			Logger.getLogger(OdaSVGExport.class.getName()).log(Level.INFO, "odDbDatabase is null");
		} else {

			Optional.ofNullable(OdaFilePathUtil.chooseExportFileName(parent, odaFileFilter, odDbDatabase))
					.ifPresent(exportFileName -> SVGExport(odDbDatabase, odaFileFilter.getSaveType(), exportFileName));
		}
	}

	/**
	 * The clone is created before the try so that the finally block can always erase it. Any
	 * Throwable, including a missing module, is logged and not rethrown, so the caller never
	 * learns whether the export succeeded.
	 */
	private static void SVGExport(OdDbDatabase odDbDatabase, SaveType saveType, String exportFileName) {

		OdDbDatabase odDbDatabaseClone = cloneAndSetupForExport(odDbDatabase);

		try {

			try (OdaMemoryTransaction odaTransaction = new OdaMemoryTransaction()) {

				OdGsModule pModule =
						(OdGsModule) Globals.odrxDynamicLinker().loadModule("TD_SvgExport");
				// The exception thrown here is caught by the outer catch and only logged.
				if (null == pModule)
					throw new Exception("TD_SvgExport.tx is missing");
				OdGsDevice svgDevice = pModule.createDevice();
				OdRxDictionary properties = svgDevice.properties();

				for (int i = 0; i < properties.numEntries(); ++i)
					System.out.println(properties.keyAt(i));

				// kCreateAlways replaces an existing file, and kShareDenyNo lets other handles
				// open it during the write.
				OdStreamBuf file =
						TD_DbUtil.getSystemServices().createFile(exportFileName, FileAccessMode.kFileWrite,
								FileShareMode.kShareDenyNo, FileCreationDisposition.kCreateAlways);
				properties.putAt("Output", file);
				if (properties.has("LineWeightScale"))
					System.out.println("test Erfog");
				// The scale is set to 4.0 whether or not the device already had a LineWeightScale
				// entry.
				properties.putAt("LineWeightScale", OdRxVariantValue.createObject(4.0));
				svgDevice.setLogicalPalette(Globals.odcmAcadLightPalette(), 256);

				OdGiContextForDbDatabase pDwgContext = OdGiContextForDbDatabase.createObject();
				pDwgContext.setDatabase(odDbDatabaseClone);
				// The context renders the clone, not the caller's database, so the changes made to
				// the copy never reach the original.
				pDwgContext.setPlotGeneration(true);

				// The helper ties the device to the clone's active layout. It must run after the
				// Output stream is set, because update() later draws into that stream.
				OdGsLayoutHelper helper = TD_Db.setupActiveLayoutViews(svgDevice, pDwgContext);

				odDbDatabaseClone.setTILEMODE(true);
				OdDbObjectId id = odDbDatabaseClone.activeViewportId();
				// Without an active viewport id the zoom is skipped and the view keeps its stored
				// extents.
				if (null != id) {
					OdDbObject pVp = id.safeOpenObject(OpenMode.kForWrite);
					OdAbstractViewPE pAVP = OdAbstractViewPE.cast(pVp);
					pAVP.zoomExtents(pVp);
				}

				// Sizing the device to a 1024 by 768 rectangle sets the output resolution. The
				// update that follows renders the views into the SVG stream.
				helper.onSize(new OdGsDCRect(0, 1024, 768, 0));
				helper.update();
			}

		} catch (Throwable ex) {
			OdErrorLogger.logThrowable(ex);
		} finally {
			odDbDatabaseClone.erase();
		}
	}

	/**
	 * wblock() yields a separate database, so zeroing line widths here leaves the displayed
	 * drawing untouched.
	 */
	private static OdDbDatabase cloneAndSetupForExport(OdDbDatabase odOrigDbDatabase) {
		OdDbDatabase databaseClone = odOrigDbDatabase.wblock();

		OdaLineWidthScaler.setLineSymbolsWidth(0, 0, 0, databaseClone);
		OdaLineWidthScaler.setBlockTableLineWidth(0, databaseClone);

		return databaseClone;
	}


	public static OdEdBaseIO CreateExStringIO(String strIO) {
		return ExStringIO.create(strIO);
	}

	/**
	 * The string is wrapped by CreateExStringIO and serves as the command input for a context
	 * bound to db.
	 */
	public static OdDbCommandContext CreateDbCommandContext(String strIO, OdDbDatabase db) {
		return ExDbCommandContext.createObject(CreateExStringIO(strIO), db);
	}

}
