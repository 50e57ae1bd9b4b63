/*
 * A modal dialog for entering a key code twice and storing it encrypted for one kti_id. initData
 * reads any stored code, decrypts it with DigestUtil, fills both password fields and sets update,
 * which later chooses the update statement over the insert statement. A document filter on both
 * fields calls enableOk after each edit, so OK is enabled only while the two entries are non-empty
 * and equal. Pressing OK encrypts the code and saves it in its own transaction. doModal then
 * returns returnAction: -1 after closing or cancelling, OK_OPTION after OK, or CANCEL_OPTION when
 * encryption or saving failed.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.DigestUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.connections.gui.util.CancelButton;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class P4cDialog
        extends Dialog
        implements ActionListener {

    private static final long serialVersionUID = 8023114462075822407L;
    protected static final ResourceBundle RESOURCE = ResourceBundle
            .getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");

    /**
     * Stays -1 when the dialog is closed or cancelled; only handleOk changes it.
     */
    private int returnAction = -1;
    /**
     * True only when loadKeyCode found a stored code; save then uses UPD_KTI_KODE instead of
     * INS_KTI_KODE.
     */
    private boolean update;
    private long kti_id;
    private JButton btnOK;
    private JButton btnPwd;
    private CancelButton btnCancel;
    private JPasswordField kode;
    private JPasswordField kode2;

    /** KONSTRUKTOR */
    public P4cDialog(Component component) {
        super(SwingUtilities.getWindowAncestor(component),
                RESOURCE.getString("2317a4c5-013d-4ade-9881-94c3bf7f63ee"),
                "P4CDIALOG");
        init();
    }

    private void init() {
        // Closing the window only hides it and leaves returnAction as it was.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        /* main panel mit Stil */
        JPanel pa = new JPanel(new BorderLayout());

        pa.setBorder(BorderFactory.createEmptyBorder());

        /* Informations-Panel */
        pa.add(createCenterPanel(), BorderLayout.CENTER);

        /* Button-Panel */
        pa.add(createButtonPanel(), BorderLayout.SOUTH);

        // Enter triggers OK, but only while the button is enabled.
        getRootPane().setDefaultButton(btnOK);
        getContentPane().add(pa);
        pack();
    }

    private JPanel createCenterPanel() {
        JPanel panel = new JPanel(new RiverLayout());

        panel.add("vcenter", new JLabel(RESOURCE.getString("a7a25c75-cfc7-423d-bd82-ee4fd556a518")));
        kode = new JPasswordField();
        ((AbstractDocument) kode.getDocument()).setDocumentFilter(new PasswordDocumentFilter());
        panel.add("tab hfill", kode);

        panel.add("br vcenter", new JLabel(RESOURCE.getString("b83a6f06-cfe1-4b83-93e9-72ee44df5cc9")));
        kode2 = new JPasswordField();
        ((AbstractDocument) kode2.getDocument()).setDocumentFilter(new PasswordDocumentFilter());
        panel.add("tab hfill", kode2);

        return panel;
    }

    private JPanel createButtonPanel() {

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new RiverLayout(30, 5));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        /* OK Cancel */
        JPanel panel = new JPanel(new GridLayout(1, 2, 20, 0));

        /* OK-Button */
        btnOK = new JButton(RESOURCE.getString("136ea073-57ab-44b4-8cf4-7a5713bbf83a"));
        btnOK.addActionListener(this);
        panel.add(btnOK);

        btnCancel = new CancelButton(RESOURCE.getString("af82310f-7a88-4b4c-867d-88d19c178cf2"));
        btnCancel.addActionListener(this);
        panel.add(btnCancel);

        buttonPanel.add(panel);

        buttonPanel.add(Box.createHorizontalGlue());

        /* Passwort-Button */
        btnPwd = new JButton(RESOURCE.getString("4abf8f4e-56b8-4d81-bb66-b7a4a916e571"));
        btnPwd.addActionListener(this);
        // Stays disabled until loadKeyCode finds a stored code.
        btnPwd.setEnabled(false);
        buttonPanel.add(btnPwd);

        return buttonPanel;
    }
    /**
     * <br>
     * Zeige Dialog und warte auf Bestätigung der Aktion.<br>
     *
     * @return Bestaetigung
     */
    @Override
    public int doModal() {
        super.doModal();
        // Read after super.doModal returns, so it holds whatever the button handlers set.
        return returnAction;
    }

    public void initData(long kti_id) {
        this.kti_id = kti_id;
        loadKeyCode(kti_id);
    }

    /**
     * Reads the encrypted bytes for the id, decrypts them and puts the text into both fields. On
     * any database or cipher error the error is logged, the fields are cleared and update stays
     * false.
     */
    private boolean loadKeyCode(long kti_id) {
        boolean bRet = true;
        String dc = "";
        update = false;

        // An id of zero or less skips the database, leaving empty fields and both buttons
        // disabled.
        if (kti_id > 0) {
            IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            String sql = String.format(ZutrittsStatements.getQuery("SEL_KTI_KODE"), kti_id);

            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs.next()) {
                    byte[] value = rs.getBytes(1);
                    byte[] plain = DigestUtil.decryptSymetric("TripleDES", "<SYMMETRIC_KEY>", value);

                    // Uses the platform default charset, the same one getBytes() uses in handleOk
                    // when encrypting.
                    dc = new String(plain);
                    update = true;
                }
            } catch (SQLException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        }

        // setText goes through the password filters, which call enableOk. The setEnabled calls
        // that follow override that result, so for a new code OK stays disabled until the user
        // edits a field.
        kode.setText(dc);
        kode2.setText(dc);
        btnOK.setEnabled(update);
        btnPwd.setEnabled(update);

        return bRet;
    }

    private void enableOk() {
        btnOK.setEnabled(isLegal());
    }

    private String getPassword() {
        return new String(kode.getPassword());
    }

    /**
     * Both entries must be non-empty and match exactly; for example "1234" and "1234 " do not
     * match.
     */
    private boolean isLegal() {
        String k1 = getPassword();
        String k2 = new String(kode2.getPassword());

        return k1.length() > 0 && k1.equals(k2);
    }

    /**
     * Does nothing without a positive id or without encrypted bytes. Both statements bind the
     * bytes first and the id second.
     */
    private void save(byte[] encrypted) {
        if (kti_id > 0 && encrypted.length > 0) {
            boolean bRet = true;
            IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            String sql = ZutrittsStatements.getQuery("INS_KTI_KODE");
            String key = "P4cDialog.save";

            if (update) {
                sql = ZutrittsStatements.getQuery("UPD_KTI_KODE");
            }

            // Commits any pending work first, so a rollback here undoes only this save.
            db.commitTransaction();
            db.startTransaction();

            try {
                PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));

                // Binding and execution hold the statement's lock, so they are not interleaved
                // with other use of the same object.
                synchronized (ps) {
                    ps.setBytes(1, encrypted);
                    ps.setLong(2, kti_id);
                    ps.execute();
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                bRet = false;
            } finally {
                // The cached statement under this key is released after every attempt, whether it
                // succeeded or failed.
                db.removePreparedStatement(key);
            }

            if (bRet) {
                db.commitTransaction();
            } else {
                // A failed save rolls back and turns the OK result into CANCEL_OPTION.
                db.rollbackTransaction();
                returnAction = JOptionPane.CANCEL_OPTION;
            }
        }
    }

    private void handleOk() {
        // OK_OPTION is set first and stays set even when the entries do not match and nothing is
        // saved. Only a cipher error or a failed save changes it to CANCEL_OPTION.
        returnAction = JOptionPane.OK_OPTION;
        if (isLegal()) {
            try {
                byte[] encrypted = DigestUtil.encryptSymetric("TripleDES",
                        "<SYMMETRIC_KEY>", getPassword()
                                .getBytes());

                save(encrypted);
            } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                returnAction = JOptionPane.CANCEL_OPTION;
            }
        }

        // The dialog hides whether or not the save succeeded, which ends doModal with the result
        // set above.
        setVisible(false);
    }

    /**
     * Shows the entered code in a message only when both entries match and the user answers Yes to
     * the confirmation.
     */
    private void handlePwd() {
        if (isLegal()) {
            if (JOptionPane.showConfirmDialog(this,
                    RESOURCE.getString("dbbe86d0-2d80-435b-ab12-04e53d5ce77a"),
                    RESOURCE.getString("AccessModule.Management.KeyData.KeyCode.Confirm.Title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, getPassword(), RESOURCE.getString("403d586c-cb49-4049-8526-00e6369e034c"), JOptionPane.PLAIN_MESSAGE);
            }
        }
    }

    /** H A N D L E R H E L P E R <---> */
    /**
     * {@link ActionListener} zur Behandlung Dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        // Each button is matched by the event source to choose its handler.
        if (src.equals(btnOK)) {
            handleOk();
        } // ok pressed
        else if (src.equals(btnPwd)) {
            handlePwd();
        } else if (src.equals(btnCancel)) {
            setVisible(false);
        }
    }

    /**
     * Each override lets the edit through first, so enableOk checks the new text of both fields.
     */
    class PasswordDocumentFilter
            extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
                throws BadLocationException {
            super.insertString(fb, offs, str, a);
            P4cDialog.this.enableOk();
        }

        @Override
        public void replace(FilterBypass fb, int offs, int length, String str, AttributeSet a)
                throws BadLocationException {
            super.replace(fb, offs, length, str, a);
            P4cDialog.this.enableOk();
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length)
                throws BadLocationException {
            super.remove(fb, offset, length);
            P4cDialog.this.enableOk();
        }

    }
}
