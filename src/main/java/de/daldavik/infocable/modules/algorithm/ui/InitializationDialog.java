/*
 * Modal dialog that lets the user enter a start value for each position of a naming algorithm. It
 * receives an ordered map of positions to start values and shows one row per entry, with an editor
 * chosen by the position's tag. Editors and their listeners write the current input through
 * getValue into a values array. The array is indexed by the map's iteration order, and that order
 * is the only link between a row and its slot. OK copies the array back into the same map object
 * and sets the return code to 0. Cancel or Escape sets it to 2. doModal blocks until the dialog
 * hides and then returns the code.
 */
package de.daldavik.infocable.modules.algorithm.ui;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.naming.AlgoPosCounter;
import de.daldavik.infocable.model.naming.AlgoPosition;
import de.daldavik.infocable.model.naming.PosArt;
import de.daldavik.infocable.modules.algorithm.ui.res.InitializationResourceUtil;
import de.daldavik.infocable.modules.algorithm.util.AlgorithmUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog zur Eingabe der Startwerte bzw. bestimmter Varianten der
 * Schrittbezeichnungen.
 *
 */
public class InitializationDialog extends JDialog {

    private static final long serialVersionUID = 6064390366238138692L;
    /**
     * One action-map key is bound from both input maps, so Escape reaches the same close action
     * whatever has focus.
     */
    private static final String KEY_CMDCLOSE = "StartvaluesDialogKeyCmdClose";
    /**
     * The caller's map itself, not a copy; doGet overwrites its values in place. Putting existing
     * keys does not reorder a LinkedHashMap, so the order used to build the rows still holds when
     * doGet writes back.
     */
    private final LinkedHashMap<AlgoPosition, String> startValues;
    /**
     * Slot i belongs to the i-th map entry. A slot is null until a non-empty start value or an
     * editor fills it.
     */
    private final String[] values;
    private OkCancelPanel okCancelPanel;

    /**
     * <code>int</code>: -1 initial, 0 confirmed, 2 closed.
     *
     * @see #doModal()
     * @see #doClose()
     */
    private int returnAction;

    /**
     * Creates a new InitializationDialog object.
     *
     * @param owner : <code>Window</code>
     * @param startvaluesList : <code>LinkedHashMap&lt;AlgoPosition, String&gt;</code>
     */
    public InitializationDialog(Window owner, LinkedHashMap<AlgoPosition, String> startvaluesList) {
        super(owner, InitializationResourceUtil.getString("f73ae9b4-35d7-4762-b48b-bca20b71058f"));
        // Stays -1 when the window is closed from its frame, because that path only hides the
        // dialog.
        returnAction = -1;

        startValues = startvaluesList;
        // Must be sized before init(), because the editor factories write into it while the rows
        // are built.
        values = new String[startValues.size()];

        init();
    }

    /** Initializing. */
    private void init() {
        setIconImage(ImgUtil.getImage(IfcaImg.getIcon(IconName.NAME, ImgSize.SMALL)));
        setType(Window.Type.UTILITY);

        // Closing from the title bar just hides the dialog, which releases doModal without
        // changing returnAction.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        JPanel pa = new JPanel(new BorderLayout());
        pa.setBorder(BorderFactory.createEmptyBorder());

        pa.add(createCenterPanel(), BorderLayout.CENTER);
        pa.add(createOkCancelPanel(), BorderLayout.SOUTH);
        getContentPane().add(pa);

        // Packing first gives the dialog its final size, so setLocationRelativeTo can center it
        // correctly.
        pack();

        setLocationRelativeTo(getOwner());

        // Tastatur
        InputMap imwf = pa.getInputMap(JComponent.WHEN_FOCUSED);
        InputMap imww = pa.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Escape is bound for both focus conditions so it closes the dialog whether the panel or
        // one of its editors has focus.
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);

        pa.getActionMap().put(KEY_CMDCLOSE,
                new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doClose();
            }
        });

    }

    /**
     * Create Input panel.
     *
     * @return
     */
    private JPanel createCenterPanel() {
        JPanel panel = new JPanel(new RiverLayout());

        int index = 0;
        for (AlgoPosition ap : startValues.keySet()) {
            PosArt pk = ap.getPosArt();

            String start = startValues.get(ap);

            // Start values must not be null, since length() is called on each. An empty string
            // leaves the slot null, so the editor falls back to its default.
            if (start.length() > 0) {
                values[index] = start;
            }

            // Standard
            if (index == 0) {
                // Only the first row omits the RiverLayout "br" constraint. Each later row starts
                // a new line.
                panel.add(new JLabel(String.format(InitializationResourceUtil.getString("2f4dff8f-2d9b-402d-9724-9ff65182bcee"),
                        ap.getPosStelle())));
            } else {
                panel.add("br", new JLabel(String.format(InitializationResourceUtil.getString("2f4dff8f-2d9b-402d-9724-9ff65182bcee"),
                        ap.getPosStelle())));
            }

            panel.add("tab", new JLabel(pk.getName()));

            JComponent editor = createEditor(ap, index);

            // A null editor means an unknown tag or missing counter, word list or zone type. The
            // row then shows only labels, and its slot keeps the start value or null.
            if (editor != null) {
                panel.add("tab hfill", editor);
            }

            panel.add("br hfill", new JSeparator(SwingConstants.HORIZONTAL));

            index++;
        }

        return panel;
    }

    /**
     * Create editor for position depend on position reference.
     *
     * @param ap : <code>AlgoPosition</code>
     * @param index : <code>int</code>
     *
     * @return
     */
    private JComponent createEditor(AlgoPosition ap, int index) {
        JComponent comp = null;

        // Every tag is compared exactly except the zone check, which uses endsWith. Any tag ending
        // in "z" that none of the exact tests caught gets the zone-type label.
        if (ap.getPosArt().getTag().equals("1")) {
            // Zahlenfeld
            comp = createNumberEditor(ap, index);
        } else if (ap.getPosArt().getTag().equals("g")) {
            // Grossgeschrieben A..Z
            comp = createCharacterEditor(ap, index, true);
        } else if (ap.getPosArt().getTag().equals("k")) {
            // Kleingeschrieben a..z
            comp = createCharacterEditor(ap, index, false);
        } else if (ap.getPosArt().getTag().equals("v")) {
            // Freitext
            comp = createTextEditor(ap, index);
        } else if (ap.getPosArt().getTag().equals("x")) {
            // freie Wahlen
            comp = createWordSetEditor(ap, index);
        } else if (ap.getPosArt().getTag().endsWith("z")) {
            // Zonentyp
            comp = createZonetypeEditor(ap, index);
        }

        return comp;
    }

    /**
     * Editor fuer Zahlen erzeugen.
     *
     * @param ap : <code>AlgoPosition</code>
     * @param index : <code>int</code>
     *
     * @return
     */
    private JComponent createNumberEditor(AlgoPosition ap, int index) {
        JComponent comp = null;
        AlgoPosCounter posCounter = ap.getPosCounter();
        if (posCounter != null) {
            // The spinner starts at 1 unless a start value parses; AlgorithmUtil.getIntValue is
            // given 1 as its fallback.
            int v = 1;
            if (values[index] != null) {
                v = AlgorithmUtil.getIntValue(values[index], v);
            }
            // Range is 1 to the counter's end, step 1. Because the double constructor is used, the
            // model holds Double values.
            comp = new JSpinner(new SpinnerNumberModel(v, 1.0, posCounter.getEnd(), 1.0));
            // The spinner's text field is a JFormattedTextField, so getValue stores its text as a
            // parsed integer string.
            JTextField textfield = ((JSpinner.DefaultEditor) ((JSpinner) comp).getEditor()).getTextField();
            textfield.getDocument().addDocumentListener(new DocumentHandler(textfield, index));
            // Stores the shown value right away, so an untouched editor still yields a value on
            // OK.
            getValue(textfield, index);
        }
        return comp;
    }

    /**
     * Editor fuer Zeichen erzeugen.
     *
     * @param ap : <code>AlgoPosition</code>
     * @param index : <code>int</code>
     * @param uppercase : <code>boolean</code>
     *
     * @return
     */
    private JComponent createCharacterEditor(AlgoPosition ap, int index, boolean uppercase) {
        JComponent comp = null;
        AlgoPosCounter posCounter = ap.getPosCounter();
        if (posCounter != null) {
            // One entry per counter step, counting up from 'a' or 'A'. For example, an end of 3
            // with uppercase gives A, B, C. The end must be at least 1, because the do-while
            // writes chars[0] before testing the length.
            String[] chars = new String[(int) posCounter.getEnd()];
            char c = 'a';
            int i = 0;
            if (uppercase) {
                c = 'A';
            }
            do {
                chars[i++] = String.valueOf(c);
                c++;
            } while (i < chars.length);
            comp = new JComboBox<>(chars);
            // A non-editable JComboBox ignores an item not in its list. The following getValue
            // then records the actual selection, which is the first letter.
            if (values[index] != null) {
                ((JComboBox<?>) comp).setSelectedItem(values[index]);
            }
            ((JComboBox<?>) comp).addActionListener(new ActionHandler(index));
            getValue(comp, index);
        }
        return comp;
    }

    /**
     * Editor fuer vorgegebene Stichwoerter erzeugen.
     *
     * @param ap : <code>AlgoPosition</code>
     * @param index : <code>int</code>
     *
     * @return
     */
    private JComponent createWordSetEditor(AlgoPosition ap, int index) {
        JComponent comp = null;
        List<String> words = ap.getValues();
        // A null or empty word list yields no editor, so the slot keeps its start value.
        if (words != null && words.size() > 0) {
            comp = new JComboBox<>(words.toArray(new String[words.size()]));
            if (values[index] != null) {
                ((JComboBox<?>) comp).setSelectedItem(values[index]);
            }
            ((JComboBox<?>) comp).addActionListener(new ActionHandler(index));
            getValue(comp, index);
        }
        return comp;
    }

    /**
     * Editor fuer Zonentyp erzeugen.
     *
     * @param ap : <code>AlgoPosition</code>
     * @param index : <code>int</code>
     *
     * @return
     */
    private JComponent createZonetypeEditor(AlgoPosition ap, int index) {
        JComponent comp = null;
        ZoneType zt = ap.getZoneType();
        if (zt != null) {
            comp = new JLabel(String.format(InitializationResourceUtil.getString("be606fb4-9a0a-495a-bd53-b77bae74da94"),
                    zt.getZotTypname(), zt.getZoneClass().getName()));
            // No input is taken for a zone type. The slot is always set to "Ok", which doGet then
            // writes over the start value.
            values[index] = "Ok";
        }
        return comp;
    }

    /**
     * Editor fuer Text/Buchstaben erzeugen.
     *
     * @param ap : <code>AlgoPosition</code>
     * @param index : <code>int</code>
     *
     * @return
     */
    private JComponent createTextEditor(AlgoPosition ap, int index) {
        JComponent comp;
        comp = new JTextField(10);
        if (values[index] != null) {
            ((JTextField) comp).setText(values[index]);
        }
        ((JTextField) comp).getDocument().
                addDocumentListener(new DocumentHandler(comp, index));
        // Stores the preset text immediately. A null slot becomes the field's empty text.
        getValue(comp, index);
        return comp;
    }

    /**
     * Create OK / Cancel panel.
     *
     * @return
     */
    private OkCancelPanel createOkCancelPanel() {
        // Built only once; later calls return the same panel with its listeners already attached.
        if (Objects.isNull(okCancelPanel)) {
            okCancelPanel = new OkCancelPanel();

            // The panel's single action comes from ActionType.CANCEL and closes with code 2. OK
            // goes through doGet.
            okCancelPanel.addSingleActionListener(e -> doClose());
            okCancelPanel.getOkAction().addActionListener(e -> doGet());
        }

        return okCancelPanel;
    }

    /**
     * Werte auslesen.
     *
     * @param editor : <code>Component</code>
     * @param index : <code>int</code>
     */
    private void getValue(Component editor, int index) {
        // JFormattedTextField is a subclass of JTextField, so it must be tested first. Otherwise
        // spinner text would be stored raw instead of as an integer.
        if (editor instanceof JFormattedTextField) {
            int iv = AlgorithmUtil.getIntValue(((JFormattedTextField) editor).getText(), 1);
            values[index] = ("" + iv);
        } else if (editor instanceof JTextField) {
            values[index] = ((JTextField) editor).getText();
        } else if (editor instanceof JComboBox) {
            // The cast is sound because every combo box here is built from String items.
            values[index] = (String) (((JComboBox<?>) editor).getSelectedItem());
        }
    }

    /** Modaler Dialog. */
    public int doModal() {
        // The doubly nested invokeLater defers repainting the owner until after events queued now
        // and in the next pass. Those events run on the event thread while the modal dialog is
        // showing.
        SwingUtilities.invokeLater(() -> {
            SwingUtilities.invokeLater(() -> {
                Window owner = getOwner();
                if (owner != null) {
                    owner.repaint();
                }
            });
        });

        setModal(true);
        // For a modal dialog this call blocks until doClose, doGet or a frame close hides the
        // window.
        setVisible(true);
        return returnAction;
    }

    /** End.*/
    private void doClose() {
        returnAction = 2;
        setVisible(false);
    }

    /** Confirm and exit. */
    private void doGet() {
        int index = 0;
        // Walks the map in the same order as createCenterPanel, so values[index] lands on the
        // matching position.
        for (AlgoPosition ap : startValues.keySet()) {
            startValues.put(ap, values[index++]);
        }

        // Set before hiding so that doModal, resuming after setVisible(false), returns 0 with the
        // map already updated.
        returnAction = 0;
        setVisible(false);
    }

    /**
     * Inner class DocumentHandler.
     *
     *
     */
    private class DocumentHandler implements DocumentListener {

        private final Component editor;
        private final int index;

        public DocumentHandler(Component editor, int index) {
            this.editor = editor;
            this.index = index;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            getValue(editor, index);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            getValue(editor, index);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            getValue(editor, index);
        }
    }

    /**
     * Inner class ActionHandler.
     *
     *
     */
    private class ActionHandler implements ActionListener {

        private final int index;

        public ActionHandler(int index) {
            this.index = index;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            getValue((Component) e.getSource(), index);
        }
    }

    /**
     * Button bar with the cancel action from the superclass and an added OK action.
     */
    private class OkCancelPanel extends SingleActionPanel {

        private static final long serialVersionUID = -7384759025678157511L;

        private RibbonAction okAction;

        /**
         * Creates a new instance of OkCancelPanel.
         */
        private OkCancelPanel() {
            super(ActionType.CANCEL);
        }

        @Override
        protected Collection<RibbonAction> createRibbonActions() {
            // Uses the lazy getter so the action shown here is the same instance that
            // createOkCancelPanel attaches the doGet listener to.
            return Stream.of(getOkAction())
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        /**
         * Getter for OK action.
         *
         * @return
         */
        private RibbonAction getOkAction() {
            // Created on first use only; the icon size follows the panel's getImgSize.
            if (Objects.isNull(okAction)) {
                Icon icon = IfcaImg.getIcon(IconName.APPLY, getImgSize());
                okAction = new RibbonAction(InitializationResourceUtil.getString("e2e81735-ff24-4e78-ad4b-588ee2597029"),
                        icon,
                        icon,
                        InitializationResourceUtil.getString("e2e81735-ff24-4e78-ad4b-588ee2597029"));
            }

            return okAction;
        }
    }

}
