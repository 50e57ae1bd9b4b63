/*
 * Builds the report ribbon. A standard band holds save, print and refresh, and a page band holds
 * page navigation, a page number spinner and zoom buttons, each shown as an icon-only button
 * around a RibbonAction. Every click asks the given ReportController for its current file, page or
 * zoom sub-controller through a supplier, and acts only if one is present. The inner Handler
 * listens to report events and works out again which actions are enabled and what the spinner and
 * its label show; it also turns spinner edits back into page changes. All actions start disabled
 * until a report has loaded or failed to load.
 */
package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.app.reports.ReportListener;
import de.daldavik.core.app.reports.controller.ReportController;
import de.daldavik.core.app.reports.controller.ReportFileController;
import de.daldavik.core.app.reports.controller.ReportPageController;
import de.daldavik.core.app.reports.controller.ReportZoomController;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonSeparator;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Window;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * {@link RibbonTask}-Anzeige von Reports.
 *
 */
final class ReportRibbonTask extends RibbonTask {

	/**
	 * Shared factory for all eleven buttons here: it wraps the action with TextPosition.NONE, so
	 * the band shows the icon without its text.
	 */
	private static final Function<RibbonAction, RibbonButton> RIBBON_BUTTON = action -> {
		RibbonButton ribbonButton = new RibbonButton(action);
		ribbonButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		return ribbonButton;
	};

	/**
	 * Each action takes an icon resource plus two resource keys, the name key and the ttResource
	 * key, which createRibbonAction resolves through ReportResource.
	 */
	private final RibbonAction cmdSave = createRibbonAction(IconName.SAVE, "d2347d1b-01cf-4070-b895-0f1ebda7098e", "2dc22480-e655-4205-b46a-6000b1361b62");

	private final RibbonAction cmdPrint = createRibbonAction(IconName.PRINT, "8e15ebd4-e823-49e0-af0a-9fe2234ca9c7", "0cb51561-32c5-47c5-8ada-a0739f715baa");

	private final RibbonAction cmdRefresh = createRibbonAction(IfcaIconType.REFRESH, "2e9cd416-5363-46c5-bb51-29805138d152", "104ec90e-ba5b-441e-be45-8f801caa0637");

	private final RibbonAction cmdNext = createRibbonAction(IfcaIconType.GO_NEXT, "3543af19-7762-47d7-b4e7-bc5397a98e12", "cdb8f604-7efd-4b41-ab0f-f52c9efcb780");

	private final RibbonAction cmdPrevious = createRibbonAction(IfcaIconType.GO_PREVIOUS, "fd46bc9a-988a-4844-b388-13153743a1f1",
			"fdc2b019-bd30-475d-9c45-5847765dd3b5");

	private final RibbonAction cmdFirst = createRibbonAction(IfcaIconType.GO_FIRST, "92fb6792-a171-4d8a-9f67-27a75b524dbb", "66d6c13a-96a2-4fe7-a233-721963371bfe");

	private final RibbonAction cmdLast = createRibbonAction(IfcaIconType.GO_LAST, "fb1c45e5-d117-4830-85af-75f67c3aa9ec", "cde70a0d-6015-4381-a3e7-f549cdf75dd7");

	private final RibbonAction cmdZoomOut = createRibbonAction(IfcaIconType.ZOOM_OUT, "2e184467-6459-4a4c-bf47-3a8778355ed6", "81ba92c5-4ddb-4fa3-bbdc-595bc3cc142c");

	private final RibbonAction cmdZoomIn = createRibbonAction(IfcaIconType.ZOOM_IN, "129e9539-d421-449b-a438-5107d077c423", "00e40be0-db36-4039-b068-cc46a30de8a1");

	/**
	 * These two pass an SVG file name as the icon resource instead of an icon constant;
	 * createRibbonAction accepts any Object and hands it on to IfcaImg.getIcon.
	 */
	private final RibbonAction cmdZoomPage = createRibbonAction("view-zoom-page.svg", "57ac9339-54de-4aa7-8db1-a5b9085b78a7", "f3adcdd5-d742-4563-b17a-b754cd37ddc5");

	private final RibbonAction cmdZoomPageWidth = createRibbonAction("view-zoom-pagewidth.svg", "c5dd67dc-8dfb-47fc-a50d-d6509fdf5225",
			"f821fba0-12f7-43a8-a771-b6f3f8114674");

	/**
	 * Created in initFlip; the handler reads the page number from it and keeps its maximum and
	 * value in step with the page controller.
	 */
	private JSpinner inputPageSpinner;

	/**
	 * Shows "# " followed by the page count, and is updated together with the spinner maximum.
	 */
	private JLabel inputPageLabel;

	/**
	 * Loads the same icon resource in small and large size. The action starts disabled, and the
	 * handler enables it only once a report event shows that the matching sub-controller can serve
	 * it.
	 */
	private static RibbonAction createRibbonAction(Object icResource, String nameResource, String ttResource) {
		RibbonAction ribbonAction = new RibbonAction(ReportResource.RESOURCE.getString(nameResource), IfcaImg.getIcon(icResource, ImgSize.SMALL),
				IfcaImg.getIcon(icResource, ImgSize.LARGE),
				ReportResource.RESOURCE.getString(ttResource));
		ribbonAction.setEnabled(false);
		return ribbonAction;
	}

	/**
	 * Konstruktor.
	 * 
	 * @param reportController Controller für die Anzeige von Reports.
	 */
	ReportRibbonTask(ReportController reportController) {
		// The handler is registered with the controller's listener support, so every report event
		// on this controller updates the ribbon; building the bands afterwards creates the spinner
		// and label that the handler's page updates write to.
		super(ReportResource.RESOURCE.getString("b9ac9dc8-3d1f-4a8e-90ff-ad367ac143bb"));
		Objects.requireNonNull(reportController);
		reportController.getReportListenerSupport().addReportListener(new Handler());
		initReportRibbonTask(reportController);
	}

	/**
	 * Links report events to the ribbon state, and the page spinner to the page controller; it
	 * keeps the controller from the last load event so that spinner edits can be applied to it.
	 */
	private class Handler implements ReportListener, ChangeListener {

		/**
		 * Null until the first reportLoaded or reportLoadFailed; stateChanged does nothing while
		 * it is null.
		 */
		private ReportController reportController;

		@Override
		public void stateChanged(ChangeEvent e) {
			// Only events from the spinner's model are handled. The spinner shows 1-based page
			// numbers while the page controller uses 0-based indexes, so spinner value 3 becomes
			// setPageIndex(2).
			if (e.getSource().equals(inputPageSpinner.getModel())) {
				Optional.ofNullable(reportController).ifPresent(ctrl -> {
					Integer pageIndex = (Integer) inputPageSpinner.getValue();
					ctrl.getOptionalReportPageController().ifPresent(o -> o.setPageIndex(pageIndex.intValue() - 1));
				});
			}
		}

		@Override
		public void reportLoaded(ReportController ctrl) {
			reportController = ctrl;
			// Save, print and both fit actions need at least one page, and refresh needs a file
			// controller that supports reloading; page and zoom state are then refreshed so
			// navigation, spinner and zoom buttons match the new report.
			Stream.of(cmdSave, cmdPrint, cmdZoomPage, cmdZoomPageWidth).forEach(action -> action.setEnabled(hasPages(ctrl)));
			cmdRefresh.setEnabled(isReloadSupported(ctrl));
			pageChanged(ctrl);
			zoomChanged(ctrl);
		}

		/**
		 * False when the controller has no page sub-controller.
		 */
		private boolean hasPages(ReportController ctrl) {
			Optional<ReportPageController> optPageCtrl = ctrl.getOptionalReportPageController();
			return optPageCtrl.map(ReportPageController::hasPages).orElse(false);
		}

		private boolean isReloadSupported(ReportController ctrl) {
			Optional<ReportFileController> optFileCtrl = ctrl.getOptionalReportFileController();
			return optFileCtrl.map(ReportFileController::isReloadSupported).orElse(false);
		}

		@Override
		public void reportLoadFailed(ReportController ctrl) {
			// A failed load goes through the same path as a successful one, so each action is
			// checked again against whatever sub-controllers the controller still exposes.
			reportLoaded(ctrl);
		}

		@Override
		public void pageChanged(ReportController ctrl) {
			// With no page controller the index is -1 and the count 0, so all four navigation
			// actions are off. Example: index 0 of 3 pages disables first and previous, enables
			// next and last, and sets spinner maximum 3 and value 1.
			int pageIndex = getPageIndex(ctrl);
			int pageCount = getPageCount(ctrl);
			cmdFirst.setEnabled(pageIndex > 0);
			cmdPrevious.setEnabled(pageIndex > 0);
			cmdLast.setEnabled(pageIndex < pageCount - 1);
			cmdNext.setEnabled(pageIndex < pageCount - 1);
			setSpinnerMaximum(pageCount);
			setSpinnerValue(pageIndex + 1);
		}

		/**
		 * Acts only when the maximum really changes. The handler is taken off the model while the
		 * maximum is set and put back afterwards, so this update from code does not reach
		 * stateChanged and move the page controller; e.g. maximum 12 also sets the label to "#
		 * 12".
		 */
		private void setSpinnerMaximum(int maximum) {
			SpinnerNumberModel model = (SpinnerNumberModel) inputPageSpinner.getModel();
			if (!model.getMaximum().equals(maximum)) {
				model.removeChangeListener(this);
				model.setMaximum(Integer.valueOf(maximum));
				inputPageLabel.setText("# " + maximum);
				model.addChangeListener(this);
			}
		}

		private int getPageIndex(ReportController ctrl) {
			Optional<ReportPageController> optPageCtrl = ctrl.getOptionalReportPageController();
			return optPageCtrl.map(ReportPageController::getPageIndex).orElse(-1);
		}

		private int getPageCount(ReportController ctrl) {
			Optional<ReportPageController> optPageCtrl = ctrl.getOptionalReportPageController();
			return optPageCtrl.map(ReportPageController::getPageCount).orElse(0);
		}

		/**
		 * Uses the same detach, set and reattach steps as setSpinnerMaximum, so showing the
		 * current page does not come back as a page change; equal values are skipped and fire no
		 * event.
		 */
		private void setSpinnerValue(int value) {
			SpinnerNumberModel model = (SpinnerNumberModel) inputPageSpinner.getModel();
			if (!model.getValue().equals(value)) {
				model.removeChangeListener(this);
				model.setValue(Integer.valueOf(value));
				model.addChangeListener(this);
			}
		}

		/**
		 * Each zoom step is enabled only when the zoom controller reports it as possible; without
		 * a zoom controller both are off.
		 */
		@Override
		public void zoomChanged(ReportController ctrl) {
			cmdZoomIn.setEnabled(canZoomIn(ctrl));
			cmdZoomOut.setEnabled(canZoomOut(ctrl));
		}

		private boolean canZoomIn(ReportController ctrl) {
			Optional<ReportZoomController> optZoomCtrl = ctrl.getOptionalReportZoomController();
			return optZoomCtrl.map(ReportZoomController::canZoomIn).orElse(false);
		}

		private boolean canZoomOut(ReportController ctrl) {
			Optional<ReportZoomController> optZoomCtrl = ctrl.getOptionalReportZoomController();
			return optZoomCtrl.map(ReportZoomController::canZoomOut).orElse(false);
		}
	}

	/**
	 * Sub-controllers are passed as method-reference suppliers, so each click asks the controller
	 * at that moment instead of using one captured at build time. The page band holds navigation,
	 * then a separator, then zoom.
	 */
	private void initReportRibbonTask(ReportController controller) {
		RibbonBand stdRibbonBand = getBand(ReportResource.RESOURCE.getString("fbb30def-18d5-4840-9489-1e2b46c5b900"), true);
		RibbonBand pageRibbonBand = getBand(ReportResource.RESOURCE.getString("75707e32-0168-48b2-84a5-c8739b430ab3"), true);
		initStandardRibbon(stdRibbonBand, controller::getOptionalReportFileController);
		initFlip(pageRibbonBand, controller::getOptionalReportPageController);
		pageRibbonBand.addSeparator();
		initZoom(pageRibbonBand, controller::getOptionalReportZoomController);
	}

	/**
	 * Save and print act only when a file controller is present at click time; the band order is
	 * save, print, separator, refresh.
	 */
	private void initStandardRibbon(RibbonBand stdRibbonBand, Supplier<Optional<ReportFileController>> optFileCtrl) {
		cmdSave.addActionListener(evt -> optFileCtrl.get().ifPresent(this::saveReport));
		stdRibbonBand.add(RIBBON_BUTTON.apply(cmdSave));
		cmdPrint.addActionListener(evt -> optFileCtrl.get().ifPresent(this::printReport));
		stdRibbonBand.add(RIBBON_BUTTON.apply(cmdPrint));
		initRefreshRibbonButton(stdRibbonBand, optFileCtrl);
	}

	private void initRefreshRibbonButton(RibbonBand stdRibbonBand, Supplier<Optional<ReportFileController>> optFileCtrl) {
		RibbonButton refreshRibbonButton = RIBBON_BUTTON.apply(cmdRefresh);
		// A vertical separator sits between print and refresh in the standard band.
		RibbonSeparator ribbonSeparator = new RibbonSeparator(RibbonSeparator.Align.VERTICAL);
		stdRibbonBand.add(ribbonSeparator);
		stdRibbonBand.add(refreshRibbonButton);
		cmdRefresh.addActionListener(evt -> optFileCtrl.get().ifPresent(ReportFileController::reload));
	}

	/**
	 * The dialog and export run on a new thread. Save stays disabled until ReportSaveManager.save
	 * returns, and the dialog is parented to the window that holds this ribbon.
	 */
	private void saveReport(ReportFileController ctrl) {
		new Thread(() -> {
			Window window = SwingUtilities.getWindowAncestor(ReportRibbonTask.this);
			cmdSave.setEnabled(false);
			ReportSaveManager.getInstance().save(window, ctrl, getLocale());
			cmdSave.setEnabled(true);
		}).start();
	}

	/**
	 * Printing likewise runs on its own thread, with print disabled while ctrl.print() runs.
	 */
	private void printReport(ReportFileController ctrl) {
		new Thread(() -> {
			cmdPrint.setEnabled(false);
			ctrl.print();
			cmdPrint.setEnabled(true);
		}).start();
	}

	/**
	 * Adds controls in display order: first, previous, page spinner, page count label, next, last.
	 * Each button passes its ReportPage constant to goTo.
	 */
	private void initFlip(RibbonBand pageRibbonBand, Supplier<Optional<ReportPageController>> optPageCtrl) {
		cmdFirst.addActionListener(evt -> optPageCtrl.get().ifPresent(ctrl -> ctrl.goTo(ReportPageController.ReportPage.First)));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdFirst));

		cmdPrevious.addActionListener(evt -> optPageCtrl.get().ifPresent(ctrl -> ctrl.goTo(ReportPageController.ReportPage.Previous)));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdPrevious));

		// Starts at value 1, minimum 1, maximum Integer.MAX_VALUE and step 1; setSpinnerMaximum
		// narrows the maximum to the page count once a report arrives.
		inputPageSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
		pageRibbonBand.add(inputPageSpinner);

		// Matches the initial spinner state until the first page event replaces it.
		inputPageLabel = new JLabel("# 1");
		pageRibbonBand.add(inputPageLabel);

		cmdNext.addActionListener(evt -> optPageCtrl.get().ifPresent(ctrl -> ctrl.goTo(ReportPageController.ReportPage.Next)));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdNext));

		cmdLast.addActionListener(evt -> optPageCtrl.get().ifPresent(ctrl -> ctrl.goTo(ReportPageController.ReportPage.Last)));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdLast));
	}

	/**
	 * Zoom order is fit page, fit width, zoom in, zoom out; each acts only if a zoom controller is
	 * present at click time.
	 */
	private void initZoom(RibbonBand pageRibbonBand, Supplier<Optional<ReportZoomController>> optZoomCtrl) {
		cmdZoomPage.addActionListener(evt -> optZoomCtrl.get().ifPresent(ctrl -> ctrl.fitPage()));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdZoomPage));

		cmdZoomPageWidth.addActionListener(evt -> optZoomCtrl.get().ifPresent(ctrl -> ctrl.fitWidth()));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdZoomPageWidth));

		cmdZoomIn.addActionListener(evt -> optZoomCtrl.get().ifPresent(ctrl -> ctrl.zoomIn()));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdZoomIn));

		cmdZoomOut.addActionListener(evt -> optZoomCtrl.get().ifPresent(ctrl -> ctrl.zoomOut()));
		pageRibbonBand.add(RIBBON_BUTTON.apply(cmdZoomOut));
	}

}
