/*
 * Keeps one package-wide current progress; setting a new one, or null, first cancels the previous
 * one, so at most one stays live.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.table;

import de.daldavik.core.ui.progress.Progress;

import java.util.Optional;

public class OdaProgress {

	private static Progress progress;
	
	static Progress getProgress() {
		return progress;
	}

	public static void setProgress(Progress progress) {
		Optional.ofNullable(OdaProgress.progress)
		        .ifPresent(Progress::cancel);
		OdaProgress.progress = progress;
	}

}
