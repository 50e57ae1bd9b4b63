package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Resource class for texts and language-specific content of the package.
 *
 */
final class ReportResource {

	/**
	 * The bundle is loaded once, when the class is first used, from the "ui" base name in this
	 * package's path.
	 */
	static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(ReportResource.class.getName()) + "/ui");

	private ReportResource() {
		// Prevents instantiation
	}

}
