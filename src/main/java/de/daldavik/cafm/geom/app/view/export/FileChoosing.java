package de.daldavik.cafm.geom.app.view.export;

import java.awt.Component;
import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers for drawings.
 */
public final class FileChoosing {

    private FileChoosing() {
    }

    /**
     * @param parent the component the chooser belongs to
     * @param currentDirectory the directory shown first, may be null
     * @return a chooser showing the files of the type
     */
    public static JFileChooser getFileChooser(Component parent, File currentDirectory, ExportType exportType) {
        // A null directory makes the chooser start in its default directory.
        JFileChooser chooser = new JFileChooser(currentDirectory);
        String extension = exportType.getExtension();
        // The description reads, for example, "PDF (*.pdf)". The extension is listed in lower and
        // upper case.
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                exportType.name() + " (*." + extension + ")", extension, extension.toUpperCase(Locale.ROOT));
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        // Without the accept-all filter, only files of this type can be chosen.
        chooser.setAcceptAllFileFilterUsed(false);
        // Without a parent the chooser keeps its own orientation; otherwise it follows the
        // parent's, for example right-to-left.
        chooser.setComponentOrientation(parent == null ? chooser.getComponentOrientation() : parent.getComponentOrientation());
        return chooser;
    }
}
