/*
 * Shows a save dialog for a report and writes the file with the exporter chosen in the dialog. A
 * single shared instance remembers the folder of the last saved file, so each dialog opens where
 * the previous save went. The filter list is built from the file controller's exporters, with a
 * filter for the default exporter preselected and the report name suggested as the file name.
 */
package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.app.reports.controller.ReportExporter;
import de.daldavik.core.app.reports.controller.ReportFileController;

import java.awt.Component;
import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Manager für die Dialoge zum Speichern von Reports.
 *
 */
final class ReportSaveManager {

	/**
	 * Created lazily by getInstance on first use.
	 */
	private static ReportSaveManager instance;

	/**
	 * Starts at the user home directory and becomes the parent folder of each approved file.
	 */
	private File lastFolder;

	private ReportSaveManager() {
		lastFolder = new File(System.getProperty("user.home"));
	}

	/**
	 * Liefert die Singleton Instanz von {@link ReportSaveManager}.
	 * 
	 * @return Singleton Instanz von {@link ReportSaveManager}.
	 */
	static ReportSaveManager getInstance() {
		if (instance == null) {
			instance = new ReportSaveManager();
		}
		return instance;
	}

	/**
	 * Navigiert zum letzt besuchtem Verzeichnis und speichert das Report.
	 * 
	 * @param parent Parent Komponente für den Dialog.
	 * @param ctrl   {@link ReportFileController}.
	 * @param locale UI Locale.
	 */
	void save(Component parent, ReportFileController ctrl, Locale locale) {
		JFileChooser jFileChooser = createJFileChooser(locale);
		initJFileChooser(jFileChooser, ctrl);
		// On cancel nothing is saved and the folder is kept. The cast relies on initJFileChooser
		// leaving only ReportFileFilter entries; the selected filter's exporter writes the file,
		// so choosing another format in the dialog changes the exporter.
		if (jFileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			ReportFileFilter reportFileFilter = (ReportFileFilter) jFileChooser.getFileFilter();
			File file = jFileChooser.getSelectedFile();
			reportFileFilter.getReportExporter().saveAs(file);
			lastFolder = file.getParentFile();
		}
	}

	private JFileChooser createJFileChooser(Locale locale) {
		JFileChooser jFileChooser = new JFileChooser();
		jFileChooser.setLocale(locale);
		// updateUI rebuilds the look-and-feel delegate after setLocale, so the dialog's texts
		// follow the given locale.
		jFileChooser.updateUI();
		return jFileChooser;
	}

	private void initJFileChooser(JFileChooser jFileChooser, ReportFileController ctrl) {
		jFileChooser.setCurrentDirectory(lastFolder);
		for (ReportFileFilter reportFileFilter : getChoosableFileFilter(ctrl)) {
			jFileChooser.addChoosableFileFilter(reportFileFilter);
		}
		// With the accept-all filter gone, every selectable filter wraps an exporter, which save
		// depends on.
		jFileChooser.removeChoosableFileFilter(jFileChooser.getAcceptAllFileFilter());
		jFileChooser.setFileFilter(new ReportFileFilter(ctrl.getDefaultExporter()));
		jFileChooser.setSelectedFile(new File(ctrl.getReportName()));
	}

	private Iterable<ReportFileFilter> getChoosableFileFilter(ReportFileController ctrl) {
		return ctrl.getAvailableExporters().stream().map(exporter -> new ReportFileFilter(exporter)).collect(Collectors.toList());
	}

	/**
	 * Adapts a ReportExporter to a Swing FileFilter; file matching and description come from the
	 * exporter, and save reads the exporter back through getReportExporter.
	 */
	private static final class ReportFileFilter extends FileFilter {

		private final ReportExporter reportExporter;

		private ReportFileFilter(ReportExporter exporter) {
			Objects.requireNonNull(exporter);
			this.reportExporter = exporter;
		}

		private ReportExporter getReportExporter() {
			return this.reportExporter;
		}

		@Override
		public boolean accept(File f) {
			return this.reportExporter.accept(f);
		}

		@Override
		public String getDescription() {
			return this.reportExporter.getDescription();
		}

	}

}
