/*
 * Deletes a list of name reservations after a modal confirmation. The delete runs inside one
 * database transaction, which is committed on success. On an SQL error it is rolled back and the
 * error logged. The caller receives the deleted list on success and an empty list when the user
 * declines or the delete fails.
 */
package de.daldavik.infocable.modules.namenreservierung.database;

import de.daldavik.core.util.WindowUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.NamenReservierungMethods;
import de.daldavik.infocable.model.naming.NamenReservierung;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Dialog;
import java.awt.Window;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class DeleteNamenReservierungen implements Serializable {

    private static final long serialVersionUID = -5599843591352889338L;

    private static final Icon QUESTION_ICON = (Icon) UIManager.getDefaults().get("OptionPane.questionIcon");
    private static final String DELETE_MESSAGE = NamenReservierungsModulResourceUtil.getString("d27e4a60-d0c9-4aea-973d-a24674448206");

    private static final String OPTION_CANCEL = NamenReservierungsModulResourceUtil.getString("67305cdb-b31e-4b1c-902e-9e7d96ea130d");
    private static final String OPTION_DELETE = NamenReservierungsModulResourceUtil.getString("b38cf9e2-e7b0-432e-837e-2e629cc6b27f");

    private final Window ownerWindow;
    private final transient NamenReservierungMethods namenReservierungMethods;
    /**
     * Built once and reused, so the fixed delete message and buttons are shared by every
     * confirmation from this instance.
     */
    private JOptionPane jOptionPane;

    public DeleteNamenReservierungen(Window ownerWindow, IfcaDatabase ifcaDatabase) {
        super();
        this.ownerWindow = ownerWindow;
        namenReservierungMethods = NamenReservierungMethods.getInstance(ifcaDatabase);
    }

    /**
     * All reservations go in a single deleteNamenReservierung call, so they succeed or fail
     * together. Declining skips the database entirely.
     */
    public List<NamenReservierung> delete(List<NamenReservierung> namenReservierungen) {
        if (confirmDelete()) {
            try {
                namenReservierungMethods.getDatabase().startTransaction();
                namenReservierungMethods.deleteNamenReservierung(namenReservierungen);
                namenReservierungMethods.getDatabase().commitTransaction();
                // Returns the caller's own list instance, not a copy.
                return namenReservierungen;
            } catch (SQLException ex) {
                namenReservierungMethods.getDatabase().rollbackTransaction();
                OdErrorLogger.logThrowable(ex);
            }
        }
        return Collections.emptyList();
    }

    /**
     * The delete option is made the initial selection, so pressing Enter confirms. Anything other
     * than the delete option, such as Cancel or Escape, counts as no.
     */
    private boolean confirmDelete() {
        getJOptionPane().setInitialSelectionValue(OPTION_DELETE);
        showConfirmDialog();
        return Objects.equals(getJOptionPane().getValue(), OPTION_DELETE);
    }

    private void showConfirmDialog() {
        // The dialog title reuses the delete option's text.
        JDialog jDialog = getJOptionPane().createDialog(ownerWindow, OPTION_DELETE);
        WindowUtil.closeJDialogWithEscape(jDialog);
        // Only the two buttons or the Escape binding from WindowUtil close the dialog; the
        // window's close button does nothing. Being application-modal, setVisible(true) blocks
        // until the user answers.
        jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        jDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        jDialog.setLocationRelativeTo(ownerWindow);
        jDialog.pack();
        jDialog.toFront();
        jDialog.setVisible(true);
    }

    private JOptionPane getJOptionPane() {
        if (Objects.isNull(jOptionPane)) {
            // The custom option array replaces the OK/Cancel buttons. The option strings
            // themselves become the pane's value, which confirmDelete compares with OPTION_DELETE.
            jOptionPane = new JOptionPane(DELETE_MESSAGE,
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION,
                    QUESTION_ICON,
                    new Object[]{
                        OPTION_DELETE,
                        OPTION_CANCEL,});

        }
        return jOptionPane;
    }

}
