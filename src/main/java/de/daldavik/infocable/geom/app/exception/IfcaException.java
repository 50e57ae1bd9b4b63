package de.daldavik.infocable.geom.app.exception;

import de.daldavik.core.app.Application;
import de.daldavik.core.ui.message.DialogMessage;
import de.daldavik.core.ui.message.MessageType;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.selection.Editing;

import java.awt.Component;
import java.awt.Window;
import java.util.Objects;
import java.util.Optional;

import javax.swing.SwingUtilities;

public class IfcaException extends Exception {

	private static final long serialVersionUID = -6221228964746835227L;

	private boolean consumed = false;

	/**
	 * Transient, so after deserialization it is null and getExceptionType falls back to NULL.
	 */
	private transient final IfcaExceptionType ifcaExceptionType;

	/**
	 * 'Owner-' oder 'Parentcomponent' für Meldungen.
	 * <p>
	 * Beispiel: Das Parentcomponent einer Fehlermeldung, die bei einem Öffnen-Dialog auftritt, wäre dieser Dialog.
	 */
	private Component component;

	public IfcaException(IfcaExceptionType ifcaExceptionType, Component defaultComponent) {
		this("", ifcaExceptionType, defaultComponent);
	}

	public IfcaException(String message, IfcaExceptionType ifcaExceptionType, Component defaultComponent) {
		this(null, message, ifcaExceptionType, defaultComponent);
	}

	/**
	 * comp takes precedence over defaultComponent; both may be null.
	 */
	public IfcaException(Component comp, String message, IfcaExceptionType ifcaExceptionType, Component defaultComponent) {
		super(message);
		this.ifcaExceptionType = ifcaExceptionType;

		this.component = Optional.ofNullable(comp).orElse(defaultComponent);
	}

	/**
	 * Always false here; subclasses override it to offer Continue in the dialog.
	 */
	public boolean isContinuable() {
		return false;
	}

	public IfcaExceptionType getExceptionType() {
		// Never returns null, so callers can read the message type without a check.
		return Optional.ofNullable(ifcaExceptionType).orElse(IfcaExceptionType.NULL);
	}

	public void consume() {
		consumed = true;
	}

	/**
	 * Geschluckt oder verarbeitet? Wenn eine Exception konsumiert wurde, dann war sie nicht fatal oder sie wurde bereits gemeldet/in einer Nachricht aufgeführt.
	 *
	 * @return <ul>
	 *         <li><code><b>true:</b> Exception wurde abgefangen, konsumiert</code></li>
	 *         <li><code>false: Exception nach außen weitergeben</code></li>
	 *         </ul>
	 */
	public boolean isConsumed() {
		return consumed;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type=" + getExceptionType() + ", " + getLocalizedMessage() + "]";
	}

	/**
	 * Zeigt die Fehlermeldung der Exception an.
	 *
	 * @param parentComponent Falls <code>null</code>, dann wird {@link #component} oder der Desktop der Anwendung verwendet.
	 * @return <ul>
	 *         <li><code>TRUE: </code> Exception ist fortsetzbar und der Benutzer hat Fortfahren gewählt.</li>
	 *         <li><code>FALSE:</code> sonst.</li>
	 *         </ul>
	 */
	public boolean showErrorMessage(Component parentComponent) {

		ErrorMessage errorMessage = createErrorMessage();

		if (Objects.isNull(parentComponent)) {
			// Resolution order: argument, then the stored component, then the application desktop,
			// else null.
			parentComponent = Optional.ofNullable(component).orElseGet(() -> Application.getInstance().getDesktopPane().orElse(null));
		}
		// Both the user's choice and the continuable flag must hold; the handler already requires
		// continuable.
		return ExceptionHandler.getInstance().showErrorMessage(parentComponent, errorMessage, component) && errorMessage.isContinuable();
	}

	public ErrorMessage createErrorMessage() {
		// The message type comes from the exception type; the NULL type gives -1, the plain
		// message type.
		ErrorMessage errorMessage = new ErrorMessage(getLocalizedMessage(), getExceptionType().getMessageType());
		errorMessage.setContinuable(isContinuable());

		return errorMessage;
	}

	/**
	 * Gibt das Editing als Titel und die Ausführliche Exception-Nachricht als Detail in {@link DialogMessage} aus.
	 *
	 * @param editing Editier-Objekt, z.B. übergebener Parameter der Methode, in der die Exception aufgefangen wird.
	 * @param defaultComponent Zur Ermittlung des Darstellungsortes der Nachricht
	 */
	public void showLocalizedMessage(Editing editing, Component defaultComponent) {

		// editing must not be null.
		String title = editing.getText();
		MessageType msgType = new MessageType(editing.getIcon(ImgSize.SMALL));

		DialogMessage.getInstance(getOwner(defaultComponent), title, msgType).print(getLocalizedMessage());
	}

	/**
	 * Meldet die Exception über den {@link ExceptionHandler}. Wird die Verarbeitung nicht fortgesetzt, wird die Exception
	 * als konsumiert weitergeworfen.
	 *
	 * @param defaultComponent falls {@link #component} nicht gesetzt wurde
	 * @param ifcaDatabase
	 * @throws IfcaException Falls die Exception-Handler-Instanz nicht konsumiert.
	 */
	public void exceptionHandler(Component defaultComponent, IfcaDatabase ifcaDatabase) throws IfcaException {
		// When the user does not continue or no message resolves, the exception is marked consumed
		// and rethrown so the caller aborts with the already reported error.
		if (!ExceptionHandler.getInstance().consume(getOwner(defaultComponent), this, defaultComponent, ifcaDatabase)) {
			consume();
			throw this;
		}
	}

	/**
	 * Gibt die Komponente der Exception zurück, falls sie ein Window ist, sonst deren
	 * {@link SwingUtilities#getWindowAncestor(Component) WindowAncestor}.
	 *
	 * @param defaultComponent falls {@link #component} nicht gesetzt wurde
	 * @return das Window, das Component-Objekt der Exception oder WindowAncestor des übergebenen Component-Objektes der Exception
	 */
	public Window getOwner(Component defaultComponent) {

		// The component is resolved up to three times; a null component and a null default give
		// no owner.
		if (getComponent(defaultComponent) instanceof Window) {
			return (Window) getComponent(defaultComponent);
		} else if (getComponent(defaultComponent) == null) {
			return null;
		} else {
			return SwingUtilities.getWindowAncestor(getComponent(defaultComponent));
		}
	}

	public Component getComponent(Component defaultComponent) {
		return Optional.ofNullable(component).orElse(defaultComponent);
	}
}
