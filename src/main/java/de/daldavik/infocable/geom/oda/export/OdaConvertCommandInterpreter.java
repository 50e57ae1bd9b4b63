/*
 * Handles the "convert" command. When the first argument is "dgn" in any case, it asks the user
 * for a DGN file and then converts it to DWG through OdaReferenceFactory on a new background
 * thread. A progress shown meanwhile is cancelled by that thread when it finishes. An optional
 * second argument picks the xref import mode. The last approved chooser directory lives in a
 * static field shared by all instances, so the next dialog opens there.
 */
package de.daldavik.infocable.geom.oda.export;

import de.daldavik.cafm.geom.app.view.export.ExportType;
import de.daldavik.cafm.geom.app.view.export.FileChoosing;
import de.daldavik.core.app.commands.CommandException;
import de.daldavik.core.app.commands.CommandInterpreter;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.infocable.geom.oda.export.res.OdaExportResourceUtil;
import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaReferenceFactory;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FileChooserUI;

public class OdaConvertCommandInterpreter implements CommandInterpreter {

    private static final String CONVERT_COMMAND_LINE = "convert";
    private static final String CONVERT_COMMAND_LINE_ARGUMENT_DGN = "dgn";
    /**
     * Starts at the Documents folder under the user's home directory and is replaced after each
     * approved choice.
     */
    private static File currentDirectory = new File(System.getProperty("user.home") + System.getProperty("file.separator") + "Documents");

    /**
     * Created anew for each conversion that starts. The converter thread cancels whatever progress
     * this field holds when it ends.
     */
    private Progress progress;

    private final Window parent;

    public OdaConvertCommandInterpreter(final Window parent) {
        this.parent = parent;
    }

    @Override
    public String getCommand() {
        return CONVERT_COMMAND_LINE;
    }

    /**
     * Always returns null. Any other first argument, an empty list or a cancelled dialog starts
     * nothing.
     */
    public Object execute(final List<String> argv) throws CommandException {
        if (!argv.isEmpty() && argv.get(0).equalsIgnoreCase(CONVERT_COMMAND_LINE_ARGUMENT_DGN)) {
            final File dgnFile = getDgnFile(parent);
            if (Objects.nonNull(dgnFile)) {
                // Mode 1 is the default. A second argument replaces it only when it is exactly one
                // character from 0 to 3: "2" gives 2, while "12" or "x" keep 1. Because the
                // character is checked first, parseInt cannot throw here.
                int xRefImportMode = 1;
                if (argv.size() > 1 && argv.get(1).length() == 1) {
                    char m = argv.get(1).charAt(0);
                    if (m >= '0' && m <= '3') {
                        xRefImportMode = Integer.parseInt(argv.get(1));
                    }

                }
                // Created before the thread starts so that the thread's finally block finds it
                // set.
                progress = ProgressObserver.getInstance().createProgress(null, true);
                progress.setTitle(OdaExportResourceUtil.getString("4cb6b77c-9bed-4273-9615-d959ef6320d0")); //$NON-NLS-1$
                new Thread(new OdaDgnConverter(dgnFile, xRefImportMode)).start();
            }
        }
        return null;
    }

    /**
     * Returns the canonical file, or null when the dialog is cancelled, when the filter rejects
     * the file, or when canonicalization throws an IOException, which is logged.
     */
    private File getDgnFile(final Component parent) {
        File dgnFile = null;
        final JFileChooser filechooser = FileChoosing.getFileChooser(parent, currentDirectory, ExportType.DGN);
        filechooser.setMultiSelectionEnabled(false);
        if (filechooser.showOpenDialog(SwingUtilities.getWindowAncestor(parent)) == JFileChooser.APPROVE_OPTION) {
            // Remembered even when the chosen file is rejected below.
            currentDirectory = filechooser.getCurrentDirectory();
            final File file = filechooser.getSelectedFile();
            try {
                dgnFile = file.getCanonicalFile();
                // The filter is checked again because a typed file name can bypass what the
                // chooser lists; on rejection an error dialog appears and null is returned.
                if (!filechooser.getFileFilter().accept(dgnFile)) {
                    FileChooserUI ui = filechooser.getUI();
                    JOptionPane.showMessageDialog(parent, "Die gewählte Datei ist keine DGN-Datei", ui.getDialogTitle(filechooser), JOptionPane.ERROR_MESSAGE);
                    dgnFile = null;
                }
            } catch (IOException ex) {
                Logger.getLogger(OdaConvertCommandInterpreter.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        return dgnFile;
    }

    private class OdaDgnConverter implements Runnable {

        private final File dgnFile;
        private final int xRefImportMode;

        public OdaDgnConverter(final File dgnFile, final int xRefImportMode) {
            this.dgnFile = dgnFile;
            this.xRefImportMode = xRefImportMode;
        }

        @Override
        public void run() {
            // The finally block closes the progress even if the conversion throws.
            try {
                new OdaReferenceFactory().convertDgnToDwg(dgnFile.getAbsolutePath(), xRefImportMode);
            } finally {
                if (Objects.nonNull(progress)) {
                    progress.cancel();
                }
            }

        }

    }

}
