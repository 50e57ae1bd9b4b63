/*
 * Writes an ODA drawing database to a DXF or DWG file. The export method keeps asking for a file
 * name until one is writable or the user cancels. It then calls exportOdDbDatabase, which hides
 * the UCS symbol, doubles the linetype scale, forces stroke rendering on and fill mode off, and
 * writes the file. Afterwards it restores the earlier settings and invalidates the whole graphics
 * model so the view redraws. Only static methods exist; the class is never instantiated.
 */
package de.daldavik.infocable.geom.oda.export;

import com.opendesign.core.DwgVersion;
import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.SaveType;

import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRendering;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRenderingOption;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaLinetypeScalerUtil;
import de.daldavik.cafm.geom.oda.view.ucs.OdaUCSSymbol;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.geom.app.options.database.app.StrokeRenderingDatabaseOption;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil;
import de.daldavik.infocable.geom.oda.file.OdaFileFilter;
import de.daldavik.infocable.geom.oda.file.OdaFilePathUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Component;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class OdaExport {

    private OdaExport() {
    }

    /**
     * A null database is logged at INFO and nothing else happens.
     */
    public static void export(final Component parent, final OdDbDatabase odDbDatabase, final OdaFileFilter odaFileFilter) {
        if (Objects.isNull(odDbDatabase)) {
            Logger.getLogger(OdaExport.class.getName()).log(Level.INFO, "odDbDatabase is null"); //$NON-NLS-1$
            return;
        }
        String exportFileName;
        // A null name means the user cancelled, so nothing is written. A name that fails canExport
        // shows a message and reopens the chooser.
        do {
            exportFileName = OdaFilePathUtil.chooseExportFileName(parent, odaFileFilter, odDbDatabase);
            if (Objects.isNull(exportFileName)) {
                return;
            }
        } while (!canExport(parent, exportFileName));
        exportOdDbDatabase(parent, odDbDatabase, odaFileFilter.getSaveType(), exportFileName);
    }

    public static void exportDXF(final OdDbDatabase odDbDatabase, String exportFileName) {
        // the extension is checked before the path gets quoted
        if (Objects.nonNull(exportFileName) && !exportFileName.endsWith(".dxf")) {
            exportFileName = exportFileName + ".dxf";
        }
        // Turns the name into a path under the user's home directory wrapped in double quotes. For
        // example, with "/" as the separator, "plan" first becomes "plan.dxf" and then
        // "<home>/plan.dxf" in quotes.
        exportFileName = String.format("\"%s%s%s\"", System.getProperty("user.home"), System.getProperty("file.separator"), exportFileName);
        exportOdDbDatabase(null, odDbDatabase, SaveType.kDxf, exportFileName);
    }

    public static void exportOdDbDatabase(final Component parent, final OdDbDatabase odDbDatabase, final SaveType saveType, final String exportFileName) {
        // The three current settings are captured before they are changed, so they can be restored
        // after the write.
        final boolean isVisible = OdaUCSSymbol.isVisible(odDbDatabase);
        final boolean isStrokeRendering = StrokeRenderingOption.getInstance().getStrokeRendering() == StrokeRendering.RENDER_STROKE_ON;
        final boolean isFillMode = VisualizeNetOptions.Filling.isSelected();
        // The UCS symbol is removed under a write lock so it is left out of the file. A failure
        // there is logged, and the export still goes ahead.
        if (isVisible) {
            try (AutoCloseable autoCloseable = OdaLock.writeLock(odDbDatabase)) {
                OdaUCSSymbol.remove(odDbDatabase);
                OdaUCSSymbol.setVisible(odDbDatabase, !isVisible);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        // Export-only settings: linetype scale 2.0, stroke rendering on, fill mode off.
        OdaLinetypeScalerUtil.setLinetypeScale(2.0, odDbDatabase);
        StrokeRenderingDatabaseOption.getInstance().setStrokeRendering(odDbDatabase, true);
        odDbDatabase.setFILLMODE(false);

        final Object[] params = new Object[]{exportFileName};
        Logger.getLogger(OdaExport.class.getName()).log(Level.INFO, "write database to file {0}", params); //$NON-NLS-1$
        // Writes in the given save type with DWG version vAC15.
        odDbDatabase.writeFile(exportFileName, saveType, DwgVersion.vAC15, true);
        Logger.getLogger(OdaExport.class.getName()).log(Level.INFO, "write database to file {0} done", params); //$NON-NLS-1$

        // The linetype scale goes back to 1.0 whatever it was before, while stroke rendering and
        // fill mode return to their captured values.
        OdaLinetypeScalerUtil.setLinetypeScale(1.0, odDbDatabase);
        StrokeRenderingDatabaseOption.getInstance().setStrokeRendering(odDbDatabase, isStrokeRendering);
        odDbDatabase.setFILLMODE(isFillMode);

        if (isVisible) {
            try (AutoCloseable autoCloseable = OdaLock.writeLock(odDbDatabase)) {
                OdaUCSSymbol.setVisible(odDbDatabase, isVisible);
                OdaUCSSymbol.revertRemove(odDbDatabase);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        // Invalidates everything so the view redraws with the restored settings and the UCS
        // symbol.
        odDbDatabase.gsNode().model().invalidate(OdGsModel.InvalidationHint.kInvalidateAll);

    }

    /**
     * FileUtil decides whether the name is usable. On false, an informational dialog is shown and
     * the caller asks again.
     */
    private static boolean canExport(final Component parent, String exportFileName) {
        boolean bool = FileUtil.canExport(exportFileName);
        if (!bool) {
            JOptionPane.showMessageDialog(parent, OdaExportResourceUtil.getString("c66cf84f-f462-46b8-85f8-bae1c3e91dcd"), OdaExportResourceUtil.getString("9a0d1311-97c7-4d83-9471-74b1ebe04bf9"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$  //$NON-NLS-2$
        }
        return bool;
    }
}
