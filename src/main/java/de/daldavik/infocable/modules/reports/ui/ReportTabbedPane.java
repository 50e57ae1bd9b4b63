/*
 * Shows one tab per loaded report and keeps a shared ReportControllerWrapper pointed at the report
 * of the selected tab. Load events from the wrapper add a tab titled with the report name. A main
 * report removes every other tab, while a sub-report is added beside the others and selected. Tab
 * titles also serve as keys into a name-to-controller map, so selecting a tab switches the wrapper
 * to that report's controller.
 */
package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.app.reports.ReportListener;
import de.daldavik.core.app.reports.controller.ReportController;
import de.daldavik.core.app.reports.controller.ReportControllerWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * JTabbedPane mit mehreren {@link ReportController}.
 * 
 */
final class ReportTabbedPane<T extends JComponent> extends JTabbedPane {

	private static final long serialVersionUID = -2968024518381908043L;

	private static final Logger LOG = Logger.getLogger(ReportTabbedPane.class.getName());

	private final transient ReportControllerWrapper<T> reportControllerWrapper;

	ReportTabbedPane(ReportControllerWrapper<T> wrapper) {
		Objects.requireNonNull(wrapper);
		this.reportControllerWrapper = wrapper;
		addChangeListener(new Handler());
	}

	private final class Handler implements ReportListener, ChangeListener {

		/**
		 * Keyed by report name; the first controller loaded under a name stays, and later ones
		 * with the same name are not stored.
		 */
		private final Map<String, ReportController> controllers;

		private Handler() {
			this.controllers = new HashMap<>();
			reportControllerWrapper.getReportListenerSupport().addReportListener(this);
		}

		@Override
		public void reportLoaded(ReportController reportController) {
			String reportName = reportController.getReportName();
			if (!controllers.containsKey(reportName)) {
				controllers.put(reportName, reportController);
			}
			// Tab changes go through a SwingWorker whose background step passes them to the event
			// dispatch thread with invokeAndWait and waits for them to finish.
			initReportContent(reportController);
		}

		private void initReportContent(ReportController reportController) {
			@SuppressWarnings("unchecked")
			T t = (T) reportController.getReportContent();
			final String reportName = reportController.getReportName();
			new SwingWorker<Void, Void>() {

				@Override
				protected Void doInBackground() throws Exception {
					// The tabs change on the event dispatch thread only.
					SwingUtilities.invokeAndWait(() -> {
						if (indexOfTab(reportName) < 0) {
							addTab(reportName, t);
						}
						// Example: with tabs A and A-sub open, loading main report B adds B and
						// removes A and A-sub, leaving only B.
						if (!reportController.isSubReport()) {
							removeTabs(tabTitle -> !tabTitle.equals(reportName));
						}
					});
					return null;
				}

				@Override
				protected void done() {
					// done runs on the event dispatch thread; get rethrows a failure of the tab
					// update as ExecutionException, which is logged, and the sub-report tab is
					// then not selected.
					try {
						get();
						if (reportController.isSubReport()) {
							setSelectedIndex(indexOfTab(reportName));
						}
					} catch (InterruptedException | ExecutionException ex) {
						LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
					}
				}

			}.execute();
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			int index = getSelectedIndex();
			// Ignores no selection (-1) and indexes at or past the number of known controllers; if
			// the wrapper already shows this report, no switch happens.
			if (index >= 0 && index < controllers.size()) {
				String tabTitel = getTitleAt(index);
				if (!reportControllerWrapper.getReportName().equals(tabTitel)) {
					setReportController(tabTitel);
				}
			}
		}

		private void setReportController(String reportName) {
			ReportController reportController = controllers.get(reportName);
			reportControllerWrapper.setReportController(reportController);
			// Passes the page controller's current index back to its own setPageIndex once the
			// wrapper points at the new controller.
			reportControllerWrapper.getOptionalReportPageController().ifPresent(pageController -> {
				int pageIndex = pageController.getPageIndex();
				pageController.setPageIndex(pageIndex);
			});
		}

	}

	private void removeTabs(Predicate<String> predicateTabTitle) {
		// Searches again from the first tab after each removal, because remove shifts the indexes
		// of later tabs; stops when no title matches.
		for (int index = indexOf(predicateTabTitle); index >= 0; index = indexOf(predicateTabTitle)) {
			remove(index);
		}
	}

	private int indexOf(Predicate<String> predicateTabTitle) {
		return IntStream.range(0, getTabCount()).filter(i -> predicateTabTitle.test(getTitleAt(i))).findFirst().orElse(-1);
	}

}
