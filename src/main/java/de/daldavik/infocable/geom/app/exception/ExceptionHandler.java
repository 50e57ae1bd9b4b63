/*
 * Shows error, warning and information dialogs in one shared option pane, for error objects
 * resolved through Error or for ready ErrorMessages. Each public method first writes the message
 * type, text and options into OPTION_PANE. showOptionPaneDialog then builds a modal dialog from
 * the pane and picks its title and icon from that same message type, so the type must be set
 * before the dialog is built. After the dialog closes, the pane's value holds the chosen option,
 * and showErrorMessage compares it with OK and CONTINUE.
 */
package de.daldavik.infocable.geom.app.exception;

import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.exception.res.ExceptionResourceUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Image;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class ExceptionHandler {

	private static final String OK = ExceptionResourceUtil.getString("6e7fda1c-dfc4-4bb3-be47-1da8f60d7eb2");
	private static final String CONTINUE = ExceptionResourceUtil.getString("1b0b3110-1c28-4d52-b16b-950cb0d8f8b4");
	private static final String CANCEL = ExceptionResourceUtil.getString("92a27572-c0f2-4bcf-9c00-0d17044abb22");

	/**
	 * One pane is reused by every call, and each call overwrites its type, message, options and
	 * selected value.
	 */
	private static final JOptionPane OPTION_PANE = new JOptionPane("", JOptionPane.ERROR_MESSAGE);

	private static final String ERROR_DIALOG_TITLE = ExceptionResourceUtil.getString("1ea79357-f724-49cd-a4f9-b632c9fa333a");
	private static final String INFORMATION_DIALOG_TITLE = ExceptionResourceUtil.getString("b9664d08-0b82-41b5-93e1-9253e0692998");
	private static final String WARNING_DIALOG_TITLE = ExceptionResourceUtil.getString("8ac3515c-89c6-4a81-b49b-0ed6303be7bd");

	private static final Icon ERROR_ICON = (Icon) UIManager.getDefaults().get("OptionPane.errorIcon");
	private static final Icon INFORMATION_ICON = (Icon) UIManager.getDefaults().get("OptionPane.informationIcon");
	private static final Icon WARNING_ICON = (Icon) UIManager.getDefaults().get("OptionPane.warningIcon");
	private static final Icon QUESTION_ICON = (Icon) UIManager.getDefaults().get("OptionPane.questionIcon");

	private ExceptionHandler() {
	}

	private static class ExceptionHandlerHolder{

		private static final ExceptionHandler INSTANCE = new ExceptionHandler();
	}
	public static ExceptionHandler getInstance() {
		return ExceptionHandlerHolder.INSTANCE;
	}

	/**
	 * Always shows an information dialog with a single OK option, ignoring the resolved message's
	 * own type and continuable flag; nothing is shown if no message is resolved.
	 */
	public void shwoInformation(Component parentComponent, Object error, Component defaultComponent, IfcaDatabase ifcaDatabase) {
		Error.getOptionalErrorMessage(error, ifcaDatabase).ifPresent(errorMessage -> {
			OPTION_PANE.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			OPTION_PANE.setMessage(errorMessage.getMessage());
			OPTION_PANE.setOptions(new Object[] { OK });

			showOptionPaneDialog(parentComponent, errorMessage.isToLong(), defaultComponent);
		});
	}

	/**
	 * Returns FALSE without showing a dialog when no Error constant matches the object.
	 */
	public Boolean consume(Component parentComponent, Object error, Component defaultComponent, IfcaDatabase ifcaDatabase) {
		return Error.getOptionalErrorMessage(error, ifcaDatabase)
				.map(errMsg -> showErrorMessage(parentComponent, errMsg, defaultComponent))
				.orElse(Boolean.FALSE);
	}

	public boolean showErrorMessage(Component parentComponent, ErrorMessage errorMessage, Component defaultComponent) {

		OPTION_PANE.setMessageType(errorMessage.getMessageType());
		OPTION_PANE.setMessage(errorMessage.getMessage());
		// Options are picked after the type is set because getOptionPaneOptions reads the type
		// back from the pane.
		OPTION_PANE.setOptions(getOptionPaneOptions(errorMessage.isContinuable()));

		showOptionPaneDialog(parentComponent, errorMessage.isToLong(), defaultComponent);

		// Runs after the modal dialog closes. A non-continuable message returns false whatever was
		// clicked; a continuable one returns true only for OK or CONTINUE.
		return errorMessage.isContinuable() && Stream.of(OK, CONTINUE)
				.anyMatch(option -> Objects.equals(option, OPTION_PANE.getValue()));
	}

	private Object[] getOptionPaneOptions(boolean continuable) {

		if (continuable) {
			// Example: a continuable information message gets OK and CANCEL, while a continuable
			// warning or error gets CONTINUE and CANCEL.
			if (OPTION_PANE.getMessageType() == JOptionPane.INFORMATION_MESSAGE) {
				return new Object[] { OK, CANCEL };
			} else {
				return new Object[] { CONTINUE, CANCEL};
			}
		} else {
			return new Object[] { OK };
		}
	}

	private void showOptionPaneDialog(Component parentComponent, boolean isMessageToLong, Component defaultComponent) {

		JDialog dialog = OPTION_PANE.createDialog(getParentComponent(parentComponent, defaultComponent), getDialogTitle());
		dialog.setIconImage(getDialogIconImage());

		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

		dialog.setResizable(true);

		// Messages over 255 characters have the content pane wrapped in a scroll pane before pack,
		// so that pack sizes the wrapper.
		if (isMessageToLong) {
			setScrollableDialogContent(dialog);
		}
		dialog.pack();

		dialog.setVisible(true);
	}

	private String getDialogTitle() {

		if (OPTION_PANE.getMessageType() == JOptionPane.INFORMATION_MESSAGE) {
			return INFORMATION_DIALOG_TITLE;
		} else if (OPTION_PANE.getMessageType() == JOptionPane.WARNING_MESSAGE || OPTION_PANE.getMessageType() == JOptionPane.QUESTION_MESSAGE) {
			return WARNING_DIALOG_TITLE;
		} else {
			return ERROR_DIALOG_TITLE;
		}
	}

	private Image getDialogIconImage() {

		if (OPTION_PANE.getMessageType() == JOptionPane.INFORMATION_MESSAGE) {
			return ImgUtil.getImage(INFORMATION_ICON);
		} else if (OPTION_PANE.getMessageType() == JOptionPane.QUESTION_MESSAGE) {
			return ImgUtil.getImage(QUESTION_ICON);
		} else if (OPTION_PANE.getMessageType() == JOptionPane.WARNING_MESSAGE) {
			return ImgUtil.getImage(WARNING_ICON);
		} else {
			return ImgUtil.getImage(ERROR_ICON);
		}
	}

	private Component getParentComponent(Component parentComponent, Component defaultComponent) {
		// If both are null, the dialog is created without a parent.
		return Optional.ofNullable(parentComponent).orElse(defaultComponent);
	}

	private void setScrollableDialogContent(JDialog dialog) {
		JScrollPane scroll = new JScrollPane(dialog.getContentPane());
		scroll.setAutoscrolls(true);
		scroll.setWheelScrollingEnabled(true);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		dialog.setContentPane(scroll);
	}
}
