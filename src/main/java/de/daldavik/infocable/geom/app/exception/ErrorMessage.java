package de.daldavik.infocable.geom.app.exception;

import java.util.Objects;
import java.util.Optional;

public class ErrorMessage {

	private boolean consumed, continuable;
	private final String errorMessage;

	private final int messageType;

	/**
	 *
	 * @param errorMessage
	 * @param messageType - Typ siehe {@link javax.swing.JOptionPane}
	 *            <ul>
	 *            <li><code>
	 *               <b>ERROR_MESSAGE</b> (0) - used for error messages</code></li>
	 *            <li><code>
	 *               <b>INFORMATION_MESSAGE</b>(1) - used for information messages</code></li>
	 *            <li><code>
	 *               <b>WARNING_MESSAGE</b>(2) - used for warning messages</code></li>
	 *            <li><code>
	 *               <b>QUESTION_MESSAGE</b>(3) - used for questions</code></li>
	 *            <li><code>
	 *               <b>PLAIN_MESSAGE</b>(-1) - no icon used</code></li>
	 *            </ul>
	 */
	public ErrorMessage(String errorMessage, int messageType) {

		// A null message fails here, so the DefaultThrowable path throws for exceptions without a
		// localized message.
		this.errorMessage = Objects.requireNonNull(errorMessage);
		// messageType is a primitive int, so this wrapping never yields the fallback 0.
		this.messageType = Optional.ofNullable(messageType).orElse(0);
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void setConsumed(boolean consumed) {
		this.consumed = consumed;
	}

	public boolean isContinuable() {
		return continuable;
	}

	public void setContinuable(boolean continuable) {
		this.continuable = continuable;
	}

	/**
	 * Over 255 characters the dialog is shown in a scroll pane instead of a plain option pane.
	 */
	public boolean isToLong() {
		return getMessage().length() > 255;
	}

	public String getMessage() {
		return errorMessage;
	}

	public int getMessageType() {
		return messageType;
	}
}
