/*
 * Signals names that already exist by building a warning text from the catalog object and the
 * non-unique names, with its dialog placed near the window under the mouse. The user's answer in
 * that dialog is kept and reported as whether the operation may continue.
 */
package de.daldavik.infocable.database.methods.naming;

import de.daldavik.core.app.Application;
import de.daldavik.infocable.geom.app.exception.IfcaException;
import de.daldavik.infocable.geom.app.exception.OperatorExceptionType;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.naming.NonUniqueName;
import de.daldavik.infocable.model.naming.res.NonUniqueNameMessage;

import java.awt.Component;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.FocusManager;

class NonUniqueNameException extends IfcaException {

    private static final long serialVersionUID = 5570963432832700361L;
    /**
     * Stays true until the dialog has been shown.
     */
    private boolean continuable = true;

    NonUniqueNameException(CatalogObject catalogObject, List<NonUniqueName> nonUniqueNames) {
        super(getOwnerComponent(),
            NonUniqueNameMessage.getInstance()
                .getWarningMessages(catalogObject, nonUniqueNames),
            OperatorExceptionType.NonUniqueName,
            Application.getInstance().getMainFrame().orElse(null));
    }

    @Override
    public boolean showErrorMessage(Component parentComponent) {
        // Stores the answer so that isContinuable reports it afterwards.
        continuable = super.showErrorMessage(parentComponent);
        return continuable;
    }

    // the window under the mouse, else the active window
    private static Component getOwnerComponent() {

        // getMousePosition is null for windows not under the pointer, and the first match in
        // getWindows order wins; the fallback may itself be null.
        return Arrays.stream(Window.getWindows())
            .filter(window -> Objects.nonNull(window.getMousePosition()))
            .findFirst()
            .orElseGet(() -> FocusManager.getCurrentManager().getActiveWindow());

    }

    @Override
    public boolean isContinuable() {

        return continuable;
    }
}
