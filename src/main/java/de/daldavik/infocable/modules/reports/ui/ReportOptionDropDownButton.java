/*
 * Builds a ribbon drop-down button whose popup shows a titled panel with a label and component for
 * each report option, above a start action panel. The same panel instance is moved into a lazily
 * created modal dialog when that dialog is shown, and handed back to the popup through
 * setComponents when it is hidden. Pressing start hides the dialog if it is visible, closes the
 * popup, and then passes the constructor's options array to the consumer.
 */
package de.daldavik.infocable.modules.reports.ui;

import de.daldavik.core.ui.layout.DialogLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonDropDownButton;
import de.daldavik.core.ui.ribbon.RibbonPopupWindowPosition;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Button for report options. The options can be shown in a drop down popup or
 * in a separate dialog, and are passed on when the report is started.
 * 
 */
final class ReportOptionDropDownButton extends RibbonDropDownButton {

	private static final long serialVersionUID = 4766204668931860933L;

	/**
	 * One panel shared by the popup and the dialog; as a Swing component it has only one parent at
	 * a time.
	 */
	private final JPanel dropDownPanel;
	/**
	 * Null until getReportOptionDialog first runs; StartActionListener reads it to hide the
	 * dialog.
	 */
	private JDialog reportOptionDialog;

	ReportOptionDropDownButton(final Consumer<ReportOption<?>[]> optionsConsumer,
			final ReportOption<?>... options) {
		super(createDropDownAction(), RibbonPopupWindowPosition.LEFT);
		// The listener keeps this same options array, so start hands the consumer these option
		// objects rather than new ones.
		this.dropDownPanel = createDropDownPanel(new StartActionListener(optionsConsumer, options), options);

		this.setComponents(dropDownPanel);
		this.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
	}

	private static Action createDropDownAction() {
		return new RibbonAction(ReportResource.RESOURCE.getString("5f04fc68-73e4-4515-8eb7-ac39fab24d31"),
				IfcaImg.getIcon(IconName.PREFERENCES_BG, ImgSize.SMALL), IfcaImg.getIcon(IconName.PREFERENCES_BG, ImgSize.SMALL),
				ReportResource.RESOURCE.getString("66fcc96f-9a8b-4292-a5ce-aeee584de544"));
	}

	private JPanel createDropDownPanel(final ActionListener startActionListener, final ReportOption<?>... options) {
		final JPanel dropDown = new JPanel(new BorderLayout());

		final JPanel center = new JPanel();
		center.add(createOptionPanel(options));

		dropDown.add(BorderLayout.CENTER, center);
		dropDown.add(BorderLayout.SOUTH, createReportStartActionPanel(startActionListener));

		return dropDown;
	}

	private JPanel createOptionPanel(final ReportOption<?>... options) {
		final JPanel optionPanel = new JPanel(DialogLayout.standard());

		final String title = ReportResource.RESOURCE.getString("59b64bf7-932f-4691-a8fb-0f29fa726ace");
		optionPanel.setBorder(BorderFactory.createTitledBorder(title));

		// Labels and components are added alternately, one pair per option in array order.
		Arrays.stream(options).forEach(option -> {
			optionPanel.add(new JLabel(option.getLabelText()));
			optionPanel.add(option.getComponent());
		});

		return optionPanel;
	}

	private static JPanel createReportStartActionPanel(final ActionListener startActionListener) {
		final SingleActionPanel startActionPanel = new ReportStartActionPanel();
		startActionPanel.addSingleActionListener(startActionListener);
		return startActionPanel;
	}

	/**
	 * Returns the dialog for report options and creates the dialog if it is
	 * {@code null}.
	 * 
	 * @return {@link JDialog} for report options.
	 * 
	 */
	JDialog getReportOptionDialog() {
		// Built on first request, so the owner is the button's window at that moment. If the
		// button is not yet in a window, the owner is null and stays so for later calls.
		if (Objects.isNull(this.reportOptionDialog)) {
			this.reportOptionDialog = new ReportOptionDialog(SwingUtilities.getWindowAncestor(this));
		}
		return this.reportOptionDialog;
	}

	private final class ReportOptionDialog extends JDialog {

		private static final long serialVersionUID = 1786617654627576722L;

		private ReportOptionDialog(final Window onwer) {
			super(onwer);
			initUI();
			addComponentListener(new ReportOptionDialogComponentListener());
		}

		private void initUI() {
			final Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());

			// Title and icon are taken from the button's own action, so the dialog matches the
			// ribbon button.
			setTitle((String) getAction().getValue(Action.NAME));
			setIconImage(ImgUtil.getImage((Icon) getAction().getValue(Action.SMALL_ICON)));

			addDropDownPanel();
		}

		private void addDropDownPanel() {
			// Adding the panel here detaches it from its current parent, the popup, because AWT
			// allows one parent per component.
			getContentPane().add(BorderLayout.CENTER, dropDownPanel);
			pack();
		}

		@Override
		protected void dialogInit() {
			super.dialogInit();

			setType(Type.UTILITY);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			// Application modal, so setVisible(true) on this dialog blocks the caller until it is
			// hidden.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		}

		private class ReportOptionDialogComponentListener extends ComponentAdapter {

			@Override
			public void componentShown(ComponentEvent e) {
				// The panel may have been returned to the popup by componentHidden, so it is
				// reattached and the layout refreshed before use.
				if (!Objects.equals(getContentPane(), dropDownPanel.getParent())) {
					addDropDownPanel();
					revalidate();
					repaint();
				}
			}

			@Override
			public void componentHidden(ComponentEvent e) {
				// Gives the panel back to the popup so the drop-down shows the options again after
				// the dialog closes.
				setComponents(dropDownPanel);
			}
		}

	}

	private class StartActionListener implements ActionListener {

		private final Consumer<ReportOption<?>[]> optionsConsumer;
		private final ReportOption<?>[] options;

		private StartActionListener(final Consumer<ReportOption<?>[]> consumer, final ReportOption<?>[] os) {
			this.optionsConsumer = consumer;
			this.options = os;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Queued on the event thread so both windows are closed before the consumer runs;
			// hiding the dialog also lets a blocked modal setVisible call return.
			SwingUtilities.invokeLater(() -> {
				closeReportOptionDialog();
				closeDropDownButtonPopup();
				optionsConsumer.accept(options);
			});
		}

		private void closeReportOptionDialog() {
			Optional.ofNullable(reportOptionDialog).filter(Component::isVisible)
					.ifPresent(d -> d.setVisible(false));
		}

		private void closeDropDownButtonPopup() {
			if (isPopulated()) {
				closePopup();
			}
		}

	}

}
