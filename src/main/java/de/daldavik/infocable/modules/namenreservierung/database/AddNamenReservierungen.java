/*
 * Inserts a batch of name reservations in one database transaction. Before each insert it looks
 * for an existing reservation with the same name in the same project. The first conflict opens a
 * modal dialog naming the other reservation and its database user, and the user can continue or
 * cancel. Continue skips that reservation and every later conflicting one without further dialogs,
 * while the others are still inserted. Cancel or a database error rolls back the whole batch and
 * returns an empty list. Otherwise the transaction is committed and the reservations with a
 * positive id are returned.
 */
package de.daldavik.infocable.modules.namenreservierung.database;

import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.function.ReturnCode;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.NamenReservierungMethods;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.LogonRenderer;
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
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class AddNamenReservierungen implements Serializable, LogonRenderer {

    private static final long serialVersionUID = 7042695025679365654L;

    private static final Icon ERROR_ICON = (Icon) UIManager.getDefaults().get("OptionPane.errorIcon");
    /**
     * Format pattern with two slots: the conflicting reservation's name, then its owner's database
     * user.
     */
    private static final String FORMAT_NRE_NAME = NamenReservierungsModulResourceUtil.getString("2ac72ef3-8f23-4a7d-aaf6-3a10ca0e2dbf");

    private static final String OPTION_CONTINUE = NamenReservierungsModulResourceUtil.getString("00fd449f-5468-4304-a2b4-e7644581db5f");
    private static final String OPTION_CANCEL = NamenReservierungsModulResourceUtil.getString("67305cdb-b31e-4b1c-902e-9e7d96ea130d");
    private static final String DIALOG_TITLE = NamenReservierungsModulResourceUtil.getString("0c3ef0a4-58aa-4622-9507-edeeae8fdb59");

    private final Window ownerWindow;
    private final transient NamenReservierungMethods namenReservierungMethods;
    /**
     * Created lazily and reused for every conflict dialog of this instance, so the message and
     * initial selection are reset before each showing.
     */
    private JOptionPane jOptionPane;
    /**
     * True until the user picks Continue once. It is reset at the start of each add call so every
     * batch asks again.
     */
    private boolean showErrorMessage;

    public AddNamenReservierungen(Window ownerWindow, IfcaDatabase ifcaDatabase) {
        super();
        this.ownerWindow = ownerWindow;
        namenReservierungMethods = NamenReservierungMethods.getInstance(ifcaDatabase);
    }

    public List<NamenReservierung> add(List<NamenReservierung> namenReservierungen) {
        // Starts as Success so an empty list commits an empty transaction and returns an empty
        // list.
        ReturnCode returnCode = ReturnCode.Success;
        try {
            showErrorMessage = true;
            namenReservierungMethods.getDatabase().startTransaction();
            for (NamenReservierung namenReservierung : namenReservierungen) {
                returnCode = plausiCheck(namenReservierung);
                // Error ends the loop at once, and the finally block then rolls back inserts
                // already made in this batch.
                if (returnCode == ReturnCode.Error) {
                    break;
                }
                // Continue falls through without inserting, so that reservation is skipped but the
                // loop goes on.
                if (returnCode == ReturnCode.Success) {
                    namenReservierungMethods.insertNamenReservierungen(namenReservierung);
                }
            }
        } catch (SQLException ex) {
            returnCode = ReturnCode.Error;
            OdErrorLogger.logThrowable(ex);
        } finally {
            // Continue counts as success here. Example: three reservations where the second
            // conflicts and the user continues give returnCode Success or Continue at the end, the
            // first and third inserted, and a commit.
            if (returnCode == ReturnCode.Error) {
                namenReservierungMethods.getDatabase().rollbackTransaction();
            } else {
                namenReservierungMethods.getDatabase().commitTransaction();
            }
        }
        if (returnCode == ReturnCode.Error) {
            return Collections.emptyList();
        }
        // Filters on the id, so a caller gets back only reservations with a positive id, not
        // simply the input list.
        return namenReservierungen.stream().filter(namenReservierung -> namenReservierung.getNreId() > 0L).collect(Collectors.toList());
    }

    private ReturnCode plausiCheck(NamenReservierung namenReservierung) throws SQLException {
        ReturnCode returnCode = checkReservations(namenReservierung);
        // once the user chose to continue, further conflicts are skipped without asking again
        if (returnCode == ReturnCode.Continue) {
            showErrorMessage = false;
        }
        return returnCode;
    }

    private ReturnCode checkReservations(NamenReservierung namenReservierung) throws SQLException {
        // Only whether a match exists matters, because both branches return on the first element.
        // Its name and user fill the message.
        for (NamenReservierung otherNamenReservierung : selectNamenReservierungen(namenReservierung)) {
            if (showErrorMessage) {
                Logon logon = otherNamenReservierung.getLogon();
                // getLogon() of the other reservation must be non-null here.
                String message = String.format(FORMAT_NRE_NAME, otherNamenReservierung.getNreName(), logon.getDbUser());
                return showErrorMessage(message);
            }
            return ReturnCode.Continue;
        }
        return ReturnCode.Success;
    }

    private List<NamenReservierung> selectNamenReservierungen(NamenReservierung namenReservierung) throws SQLException {
        return namenReservierungMethods.selectNamenReservierungen(namenReservierung.getLogon().getProject(), namenReservierung.getNreName());
    }

    /**
     * Blocks until the application-modal dialog is dismissed. Any value other than the continue
     * option, including none at all, maps to Error.
     */
    private ReturnCode showErrorMessage(String message) {
        getJOptionPane().setMessage(message);
        getJOptionPane().setInitialSelectionValue(OPTION_CONTINUE);
        showErrorDialog();
        if (Objects.equals(getJOptionPane().getValue(), OPTION_CONTINUE)) {
            return ReturnCode.Continue;
        }
        return ReturnCode.Error;
    }

    private void showErrorDialog() {
        JDialog jDialog = getJOptionPane().createDialog(ownerWindow, DIALOG_TITLE);
        WindowUtil.closeJDialogWithEscape(jDialog);
        // Only the continue and cancel buttons, or the Escape binding from WindowUtil, dismiss the
        // dialog; the window's close button does nothing.
        jDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        jDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        jDialog.setLocationRelativeTo(ownerWindow);
        jDialog.pack();
        jDialog.toFront();
        jDialog.setVisible(true);
    }

    private JOptionPane getJOptionPane() {
        if (Objects.isNull(jOptionPane)) {
            // The option type is ignored for layout because the custom option array supplies
            // exactly two buttons, continue and cancel. Their strings are what getValue later
            // returns.
            jOptionPane = new JOptionPane("",
                    JOptionPane.ERROR_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION,
                    ERROR_ICON,
                    new Object[]{
                        OPTION_CONTINUE,
                        OPTION_CANCEL,});
        }
        return jOptionPane;
    }

}
