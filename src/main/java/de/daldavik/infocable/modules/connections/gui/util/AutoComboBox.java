package de.daldavik.infocable.modules.connections.gui.util;

import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Editierbare ComboBox mit automatischer Vervollständigung: Der eingegebene Text wird zum ersten
 * Eintrag ergänzt, dessen Text (toString) mit der Eingabe beginnt (ohne Beachtung der
 * Groß-/Kleinschreibung), und dieser Eintrag wird ausgewählt. Eingaben, zu denen kein Eintrag
 * passt, werden abgewiesen, so dass immer ein Eintrag der Liste ausgewählt ist. Ein leeres
 * Eingabefeld ohne Fokus zeigt den abgeblendeten Hinweistext.
 */
public class AutoComboBox<T> extends JComboBox<T> {

    private static final long serialVersionUID = -4589913512383227806L;

    private final DefaultComboBoxModel<T> comboBoxModel;

    private String dimText;

    /** True while the box changes the selection or the editor text itself. */
    private boolean selecting;

    public AutoComboBox(List<T> dataList) {
        super(new DefaultComboBoxModel<>());
        // The cast holds because the constructor has just handed a new DefaultComboBoxModel to the
        // superclass.
        this.comboBoxModel = (DefaultComboBoxModel<T>) getModel();
        // The completing editor is set before the box becomes editable, so the editable box never
        // shows the default editor.
        setEditor(new AutoComboBoxEditor());
        setEditable(true);
        setDataList(dataList);
    }

    /**
     * Replaces the entries by those of the list; the selection is cleared.
     */
    public void setDataList(List<T> dataList) {
        comboBoxModel.removeAllElements();
        if (Objects.nonNull(dataList)) {
            // A copy of the list is added, so later changes to the caller's list do not reach the
            // box. A null list leaves the box empty.
            comboBoxModel.addAll(new ArrayList<>(dataList));
        }
    }

    /**
     * Sets the hint shown in the empty editor while it has no focus.
     */
    public void setDimText(String dimText) {
        this.dimText = dimText;
        getEditor().getEditorComponent().repaint();
    }

    /**
     * The selected entry if its text starts with the pattern, else the first such entry in the
     * list, else null.
     */
    private Object lookupItem(String pattern) {
        // The selected entry wins over earlier matches, so typing still matches it. For example,
        // with "ab1" and "ab2" listed and "ab2" selected, typing "a" keeps "ab2".
        Object selected = comboBoxModel.getSelectedItem();
        if (Objects.nonNull(selected) && startsWithIgnoreCase(selected.toString(), pattern)) {
            return selected;
        }
        for (int i = 0; i < comboBoxModel.getSize(); i++) {
            T item = comboBoxModel.getElementAt(i);
            if (Objects.nonNull(item) && startsWithIgnoreCase(item.toString(), pattern)) {
                return item;
            }
        }
        return null;
    }

    private static boolean startsWithIgnoreCase(String text, String prefix) {
        // Locale.ROOT keeps case folding independent of the default locale. An empty prefix
        // matches every text.
        return Objects.nonNull(text) && text.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT));
    }

    private void selectItem(Object item) {
        // While the flag is set, the editor updates that the box makes after the selection changes
        // are ignored by the document, so the typed text is not replaced or checked again.
        selecting = true;
        try {
            comboBoxModel.setSelectedItem(item);
        } finally {
            // The flag is reset in finally; a flag left set by a failing listener would swallow
            // all further typing.
            selecting = false;
        }
    }

    /**
     * The document of the editor: every insertion is completed to the text of a matching entry,
     * and the completed part stays selected, so typing on replaces it.
     */
    private final class AutoCompleteDocument extends PlainDocument {

        private static final long serialVersionUID = 5206412930474669150L;

        private final JTextComponent textComponent;

        private AutoCompleteDocument(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            // The editor text is set by the box itself while it selects an entry.
            if (selecting) {
                return;
            }
            super.remove(offs, len);
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (selecting || Objects.isNull(str)) {
                return;
            }
            super.insertString(offs, str, a);
            // The whole text is matched, not just the inserted piece, so an insertion in the
            // middle is checked in its context.
            Object item = lookupItem(getText(0, getLength()));
            if (Objects.isNull(item)) {
                // No entry matches: only the inserted part is taken back, so the text stays as it
                // was, and the look and feel gives its error feedback.
                super.remove(offs, str.length());
                UIManager.getLookAndFeel().provideErrorFeedback(textComponent);
                return;
            }
            selectItem(item);
            // setText calls the super methods directly; the overridden ones would complete the
            // text again.
            setText(item.toString());
            // The typed part stays, the completed rest is selected.
            int typedEnd = Math.min(offs + str.length(), getLength());
            textComponent.setCaretPosition(getLength());
            textComponent.moveCaretPosition(typedEnd);
            // The list opens only for typing in a shown, focused field, and is not reopened while
            // visible.
            if (textComponent.isFocusOwner() && isShowing() && !isPopupVisible()) {
                setPopupVisible(true);
            }
        }

        /**
         * Replaces the whole text through the super methods, bypassing completion and the
         * selecting check.
         */
        private void setText(String text) throws BadLocationException {
            super.remove(0, getLength());
            super.insertString(0, text, null);
        }
    }

    /**
     * Editor whose text field uses the completing document and shows the dim text.
     */
    private final class AutoComboBoxEditor extends BasicComboBoxEditor {

        @Override
        protected JTextField createEditorComponent() {
            JTextField textField = new DimTextField();
            textField.setBorder(null);
            textField.setDocument(new AutoCompleteDocument(textField));
            return textField;
        }
    }

    private final class DimTextField extends JTextField {

        private static final long serialVersionUID = 1870813347838453245L;

        private DimTextField() {
            // Empty at start and 9 columns wide as preferred size.
            super("", 9);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The hint shows only while the field is empty and unfocused, so it disappears as soon
            // as the field gets focus.
            if (Objects.nonNull(dimText) && !dimText.isEmpty() && getDocument().getLength() == 0 && !isFocusOwner()) {
                Insets insets = getInsets();
                g.setColor(UIManager.getColor("TextField.inactiveForeground"));
                g.setFont(getFont());
                // Centres the baseline vertically. For example, insets 2 and 2, height 24, font
                // height 16 and ascent 12 give y = 2 + (24 - 2 - 2 - 16) / 2 + 12 = 16.
                int y = insets.top + (getHeight() - insets.top - insets.bottom - g.getFontMetrics().getHeight()) / 2
                        + g.getFontMetrics().getAscent();
                g.drawString(dimText, insets.left, y);
            }
        }
    }
}
