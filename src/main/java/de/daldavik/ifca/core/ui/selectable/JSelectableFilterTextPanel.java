/*
 * Panel that pairs a filter text field with an icon-only reset button. Every document change
 * passes the field's full text to the given consumer, then enables reset only if the text is not
 * blank. Pressing reset clears the field. That change reports the empty text and disables the
 * button again. Subclasses only supply the two tool tips.
 */
package de.daldavik.ifca.core.ui.selectable;

import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Ein JTextField mit Löschbutton.
 */
@Deprecated
public abstract class JSelectableFilterTextPanel extends JPanel {

  private final JTextField filterTextField;

  /**
   *
   * @param columns In der JTextField angezeigte Spaltenanzahl.
   * @param basicWildcardConsumer wird aufgerufen, wenn der Inhalt des Textfeldes geändert wird. 
   */
  public JSelectableFilterTextPanel(int columns, Consumer<String> basicWildcardConsumer) {
    super(new BorderLayout(5, 0));
    this.filterTextField=new JTextField(columns);
    initUi(basicWildcardConsumer);
    
  }

  private void initUi(Consumer<String> basicWildcardConsumer)
  {
    RibbonAction resetAction = createResetAction();
    RibbonButton ribbonButton=new RibbonButton(resetAction);
    // The caller's consumer runs first, then the enablement update. For example, "  " trims to
    // empty and keeps reset disabled, while " a" enables it; null is treated as empty.
    DocumentListener documentListener=new FilterTextFieldDocumentListener(basicWildcardConsumer.andThen(
        basicWildcard->resetAction.setEnabled(
            Optional.ofNullable(basicWildcard)
                .map(String::trim)
                .orElse("").length()>0)
    ));
    filterTextField.setToolTipText(getTextFieldToolTip());
    filterTextField.getDocument().addDocumentListener(documentListener);
    add(BorderLayout.CENTER, filterTextField);
    // Starts disabled because the field is empty and no document event has fired yet.
    resetAction.setEnabled(false);
    // Clearing goes through the document, so the listener passes the now-empty text to the
    // consumer.
    resetAction.addActionListener(evt->setText(""));
    ribbonButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
    add(BorderLayout.EAST, ribbonButton);
  }

  private RibbonAction createResetAction()
  {
    // Empty name and the same small undo icon for both icon arguments; the button shows no text
    // because of TextPosition.NONE.
    return new RibbonAction("", 
        IfcaImg.getIconByObject(IconName.UNDO, ImgSize.SMALL.getSize()),
      IfcaImg.getIconByObject(IconName.UNDO, ImgSize.SMALL.getSize()),
      getResetActionToolTip());
    
  }

  protected abstract String getResetActionToolTip();

  /**
   *
   * @return Tooltip für das JTextField.
   */
  protected abstract String getTextFieldToolTip();
  
  public void setText(String text) {
    this.filterTextField.setText(text);
  }
  
  private static final class FilterTextFieldDocumentListener implements DocumentListener {
    private final Consumer<String> basicWildcardConsumer;

    private FilterTextFieldDocumentListener(Consumer<String> consumer) {
      this.basicWildcardConsumer=consumer;
    }

    @Override
    public void insertUpdate(DocumentEvent evt) {
      filterDocumentText(evt.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent evt) {
      filterDocumentText(evt.getDocument());
    }

    @Override
    public void changedUpdate(DocumentEvent evt) {
      // Attribute changes are handled like edits, so the consumer may receive unchanged text
      // again.
      filterDocumentText(evt.getDocument());
    }

    private void filterDocumentText(Document document) {
      try {
        // Always passes the whole text, from offset 0 to the document's length; a
        // BadLocationException is only logged.
        basicWildcardConsumer.accept(document.getText(0, document.getLength()));
      } catch (BadLocationException ex) {
        Logger.getLogger(JSelectableFilterTextPanel.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      }
    }
  }
}
