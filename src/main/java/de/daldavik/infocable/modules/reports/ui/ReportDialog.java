package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.app.reports.ReportListener;
import de.daldavik.core.app.reports.ReportParameter;
import de.daldavik.core.app.reports.controller.ReportController;
import de.daldavik.core.app.reports.controller.ReportControllerConsumer;
import de.daldavik.core.app.reports.controller.ReportControllerWrapper;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.Disableable;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A {@link Dialog} for reporting that provides a
 * {@link ReportControllerConsumer}. An informative report title, e.g. the name
 * of the reported object, should be specified.
 * 
 * <p>
 * If there is a need to modify the key aspects of this class, an extension is
 * recommended.
 *
 * @param <T>
 *            Type of the Component used to display report
 */
public abstract class ReportDialog<T extends JComponent> extends Dialog implements Disableable {

	/**
	 * Delay before the dialog is disabled or enabled; each new call within this window cancels the
	 * pending one, so only the last request is applied.
	 */
	private static final int DISABLE_TIMER_DELAY_MS = 50;

	private final ReportControllerWrapper<T> reportControllerWrapper;
	private final ReportTabbedPane<T> reportTabbedPane;
	private final RibbonTask reportRibbonTask;

	/**
	 * Volatile because the timer is replaced from listener callbacks and cancelled on whichever
	 * thread calls setDisabled.
	 */
	private volatile Timer disableTimer;

	/**
	 * Creates a {@link Dialog} for reporting.
	 * 
	 * @param owner
	 *            Owner of this Dialog, {@code null} is allowed
	 * @param name
	 *            Dialog name
	 * 
	 * @param reportOptions
	 *            Options for reporting
	 * 
	 */
	@SafeVarargs
	public ReportDialog(final Window owner, final String name, final ReportOption<?>... reportOptions) {
		// The name serves as both the dialog name and its title.
		super(owner, name, name);

		// The wrapper is created before the ribbon task and tabbed pane because both are built
		// around it.
		this.reportControllerWrapper = new ReportControllerWrapper<>();
		this.reportRibbonTask = new ReportRibbonTask(this.reportControllerWrapper);
		this.reportTabbedPane = new ReportTabbedPane<>(this.reportControllerWrapper);

		// Runs before initUi so the listener and shown handler are registered before the prompting
		// handler added by addReportOptions; both fire in that order on show.
		initReportDialog();
		initUi(reportOptions);
	}

	/**
	 * Registers the report listener and shows the ribbon task whenever this
	 * dialog is shown.
	 * 
	 */
	protected void initReportDialog() {
		this.reportControllerWrapper.getReportListenerSupport().addReportListener(new ReportWindowReportListener());

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				ReportDialog.this.reportRibbonTask.setVisible(true);
			}
		});
	}

	@Override
	protected void dialogInit() {
		super.dialogInit();

		// Hidden rather than disposed on close, so the same dialog and its report state can be
		// shown again.
		setType(Type.UTILITY);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		WindowUtil.closeJDialogWithEscape(this);
	}

	@Override
	protected JRootPane createRootPane() {
		return new ReportWindowRootPane();
	}

	private void initUi(final ReportOption<?>... reportOptions) {
		final Container content = getContentPane();
		final JMenuBar menuBar = new JMenuBar();

		// With no options, no options button and no Parameters band are added to the ribbon.
		if (reportOptions.length > 0) {
			addReportOptions(reportOptions);
		}

		menuBar.add(this.reportRibbonTask);
		this.setJMenuBar(menuBar);

		content.add(BorderLayout.CENTER, initReportContainer(reportTabbedPane));
		content.add(BorderLayout.SOUTH, createCloseButtonPanel());

		WindowUtil.showHideRibbonTaskWithAltDownF10(getRootPane(), this.reportRibbonTask);

		// Packing last sizes the dialog to the menu bar, the report container and the close panel
		// together.
		WindowUtil.pack(this);
	}

	/**
	 * Adds a button for the report options to the ribbon.
	 * 
	 */
	private void addReportOptions(final ReportOption<?>... reportOptions) {
		final ReportOptionDropDownButton button = new ReportOptionDropDownButton(this::applyReportOptions,
				reportOptions);

		final RibbonBand ribbonBand = getParametersRibbonBand();
		ribbonBand.add(button);

		// The option dialog opens on every show, not only the first, as long as any option is for
		// prompting.
		if (Arrays.stream(reportOptions).anyMatch(ReportParameter::isForPrompting)) {
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {
					// Deferred so the option dialog is placed relative to this dialog after it has
					// become visible.
					SwingUtilities.invokeLater(() -> showReportOptionDialog(button));
				}
			});
		}

	}

	@Override
	public boolean isDisabled() {
		return WindowUtil.isDisabled(this);
	}

	@Override
	public void setDisabled(final boolean disable) {
		// Disable and enable both go through the delayed timer, so a quick load that finishes
		// within the delay leaves the dialog enabled without a visible flicker.
		if (disable) {
			startTimer(WindowUtil::disableJDialog);
		} else {
			startTimer(WindowUtil::enableJDialog);
		}
	}

	/**
	 * Each call replaces any pending timer with a new one-shot task; the consumer runs on the
	 * timer thread, not the event dispatch thread.
	 */
	private void startTimer(final Consumer<ReportDialog<T>> consumer) {
		cancelTimer();
		// The lock on Timer.class is shared by every dialog instance, not only this one.
		synchronized (Timer.class) {
			this.disableTimer = new Timer(getClass().getSimpleName());
			disableTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					consumer.accept(ReportDialog.this);
				}
			}, DISABLE_TIMER_DELAY_MS);
		}
	}

	private void cancelTimer() {
		// The field is read again inside the lock because another thread may have cleared it after
		// the unlocked check.
		if (Objects.nonNull(this.disableTimer)) {
			synchronized (Timer.class) {
				Optional.ofNullable(this.disableTimer).ifPresent(Timer::cancel);
				this.disableTimer = null;
			}
		}
	}

	/**
	 * Implement to apply report options.
	 * 
	 */
	protected void applyReportOptions(final ReportOption<?> ...reportOptions) {
		
	}

	/**
	 * returns a {@link  RibbonBand} for report parameters.
	 * 
	 * @return the {@link RibbonBand} for report parameters
	 */
	private RibbonBand getParametersRibbonBand() {
		// The second argument asks for the band to be created when it does not yet exist, so
		// repeated calls return the same band.
		return reportRibbonTask.getBand(ReportResource.RESOURCE.getString("1695ef29-63a9-4177-8339-27e406e45029"), true);
	}

	/**
	 * shows a dialog to configure report options for reporting.
	 * 
	 * @param reportOptionDropDownButton
	 *            button providing the report option dialog
	 */
	private void showReportOptionDialog(final ReportOptionDropDownButton reportOptionDropDownButton) {
		final JDialog reportOptionDialog = reportOptionDropDownButton.getReportOptionDialog();
		reportOptionDialog.setLocationRelativeTo(this);
		reportOptionDialog.setVisible(true);
	}

	/**
	 * Implement to add more components to this Dialog.
	 * 
	 * @param reportContainer
	 *            Container to be placed in the center of this Dialog
	 * @returns the passed container or a container with the passed container.
	 * 
	 */
	protected Container initReportContainer(final Container reportContainer) {
		// Subclasses may wrap the tabbed pane; whatever is returned is placed in the center
		// instead of it.
		return reportContainer;
	}

	private JPanel createCloseButtonPanel() {
		final SingleActionPanel closeComponent = new SingleActionPanel(ActionType.CLOSE);

		closeComponent.addSingleActionListener(evt -> WindowUtil.closeJDialog(this));

		return closeComponent;
	}

	/**
	 * Returns the {@link ReportControllerConsumer} to manage the reporting
	 * process.
	 * 
	 * @returns the {@link ReportControllerConsumer}
	 * 
	 */
	protected final ReportControllerConsumer<T> getReportControllerConsumer() {
		return this.reportControllerWrapper;
	}

	/**
	 * Disables the dialog while a report loads and enables it again on success or failure, so a
	 * failed load never leaves it disabled.
	 */
	private class ReportWindowReportListener implements ReportListener {

		@Override
		public void reportWillBeLoaded(final ReportController reportController) {
			activateReportWindow();
			setDisabled(true);
		}

		@Override
		public void reportLoaded(final ReportController reportController) {
			setDisabled(false);
		}

		@Override
		public void reportLoadFailed(final ReportController reportController) {
			setDisabled(false);
		}

		private void activateReportWindow() {
			// Shown on the event dispatch thread because report callbacks may arrive from another
			// thread.
			SwingUtilities.invokeLater(() -> setVisible(true));
		}
	}

}
