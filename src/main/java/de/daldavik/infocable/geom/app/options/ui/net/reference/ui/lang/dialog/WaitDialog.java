/*
 * Shows a small modal window with a message and an endless progress bar while work runs elsewhere.
 * It is tied to the window that contains the given component. The user cannot close it, and it
 * shows a wait cursor while visible, so code has to hide it with setVisible(false).
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class WaitDialog extends JDialog {
    

    private static final long serialVersionUID = 7828819639228195073L;

    public WaitDialog(Component parent, String msg) {
        super(SwingUtilities.getWindowAncestor(parent), DxfReferencesResourceUtil.getString("f4fb1084-9876-47c7-aa11-8436f05a40f2"));
        initUi(msg);
    }
 
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The cursor is set before the superclass call, because showing an application-modal
            // dialog blocks the calling thread until the dialog is hidden.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else {
            setCursor(Cursor.getDefaultCursor());
        }
        super.setVisible(visible);
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();
        setType(Window.Type.UTILITY);
        // Blocks input to every other window of the application while it is shown.
        setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setResizable(false);
        // The window close button does nothing, so only code can end the wait.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    private void initUi(String msg) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createCenter(msg), BorderLayout.CENTER);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private JPanel createCenter(String msg) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.add(createContent(msg), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createContent(String msg) {
        JPanel panel = new JPanel(new RiverLayout()) {
            private static final long serialVersionUID = 1L;
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // Widens the preferred size by half so the message has room. For example, a
                // preferred width of 200 becomes 300.
                dim.width = (int)(dim.width*1.5);
                return dim;
            }
        };
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        panel.add("hfill", new JLabel(msg, JLabel.CENTER));
        panel.add("br hfill", progressBar);
        return panel;
    }
}
