/*
 * Lets the user edit a drawing reference's name and log name and set a visibility flag in a modal
 * dialog, then hands the result back to the caller. A caller opens it with openModal or
 * openModalCreationTask, which fill the fields, block in doModal and return 0 for OK or -1 for
 * cancel or window close. After a 0 result, the caller reads getLogName and isVisiable and can
 * call changeReferenceNames to write the edited names into a reference. The log-name field has a
 * document filter that limits it to 96 characters, outlines it in red when it is empty, and
 * enables the OK action only while it holds text.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.editDialog;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.AbstractReferenceDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.EditDataDialog;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class OdaLogNameDialog extends AbstractReferenceDialog {

  private static final long serialVersionUID = 5920910583573654212L;


  /**
   * Result of the last modal run: 0 after apply, -1 after cancel or close; it stays -1 until the
   * user presses OK.
   */
  private int returnAction = -1;
  private OkCancelPanel okCancelPanel;
  private JTextField tfName;
  private JTextField tfLogName;
  private JCheckBox cbVisible;
  private LogNameFilter logNameFilter;
  private OdDbDatabase odDbDatabase;

  /**
   * Constructor for OdaLogNameDialog.
   * @param parent Component
   * @param title String
   */
  public OdaLogNameDialog(Component parent,String title) {
    super(parent,title,"EditDataDialog");
    initUi();
  }

  /**
   * The database is kept in a field and is only replaced here; openModalCreationTask leaves the
   * previous value in place.
   */
  public int openModal(DxfReference dxfReference, OdDbDatabase db, boolean visible) {
    this.odDbDatabase = db;
    initData(dxfReference, visible);
    super.doModal();
    return returnAction;
  }

  public int openModalCreationTask(DxfReference dxfReference, boolean visible) {
    initData(dxfReference, visible);
    super.doModal();
    return returnAction;
  }

  private OdDbDatabase getOdDbDatabase() {
    return odDbDatabase;
  }

  /**
   * @return <code>true</code> wenn die Checkbox "sichtbar" ausgewählt ist
   */
  public boolean isVisiable() {
    return cbVisible.isSelected();
  }

  public String getLogName() {
    return tfLogName.getText();
  }


  /**
   * Keeps the directory-like prefix up to and including the second-last dot of originalFileName,
   * and keeps its extension. For example "a/b.old.dwg" with name "new" gives "a/b.new.dwg".
   * "x.dwg" has only one dot, so the prefix is empty and the result is "new.dwg". A name without
   * any dot makes substring(-1, …) throw StringIndexOutOfBoundsException.
   */
  public void changeReferenceNames(DxfReference odaReference, String originalFileName) {
    int lastDotPosition = originalFileName.lastIndexOf(".");
    String extension = originalFileName.substring(lastDotPosition, originalFileName.length());
    String stringWithoutExtension = originalFileName.substring(0,lastDotPosition);
    int secondLastDotPosition = stringWithoutExtension.lastIndexOf(".");
    String path = stringWithoutExtension.substring(0,secondLastDotPosition+1);
    odaReference.setDrName(path+tfName.getText()+extension);
    odaReference.setOperatorDatabaseFileName(path+tfName.getText()+extension);
    odaReference.setLogName(tfLogName.getText());
  }

  @Override
  protected void dialogInit() {
    // The JDialog constructor runs this before the body of this class's constructor, so these
    // window settings apply before initUi builds the content.
    super.dialogInit();
    setType(Type.UTILITY);
    setResizable(false);
  }

  private void initUi() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(createCenter(), BorderLayout.CENTER);
    panel.add(getOkCancelPanel(), BorderLayout.SOUTH);

    getContentPane().add(panel);
    pack();
    setLocationRelativeTo(getOwner());
    // Closing the window from its title bar goes through cancel, so the caller gets -1 rather than
    // a stale result.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        cancel();
      }
    });
  }

  private JPanel createCenter() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    panel.add(createContent(), BorderLayout.CENTER);
    panel.add(new JSeparator(), BorderLayout.SOUTH);
    return panel;
  }


  private JPanel createContent() {
    JPanel panel = new JPanel(new RiverLayout());

    // The tooltip copies each text set in code, so a name wider than 25 columns can still be read
    // in full.
    tfName = new JTextField(25) {
      private static final long serialVersionUID = -4262346862607701579L;

      @Override
      public void setText(String text) {
        super.setText(text);
        setToolTipText(text);
      }
    };
    tfName.setEditable(true);
    tfName.setEnabled(true);
    panel.add(new JLabel(DxfReferencesResourceUtil.getString("f6c1a134-49cd-4473-86c8-3e0adbd3171c")));
    panel.add("tab hfill", tfName);

    tfLogName = new JTextField(25);
    // This call creates okCancelPanel lazily. putActions and initUi later rely on the same
    // instance, so it must exist before the filter takes its OK action.
    final RibbonAction action = getOkCancelPanel().getOkAction();
    logNameFilter = new LogNameFilter(96, action, tfLogName);
    ((AbstractDocument) tfLogName.getDocument()).setDocumentFilter(logNameFilter);
    panel.add("br", new JLabel(DxfReferencesResourceUtil.getString("1bacb2cc-47af-4e80-a04e-3141ea48686a")));
    panel.add("tab hfill", tfLogName);


    cbVisible = new JCheckBox(DxfReferencesResourceUtil.getString("1b7c90d8-496a-4426-8f1a-c9a27ae527de"));
    panel.add("br", cbVisible);

    putActions(panel);

    return panel;
  }

  /**
   * WHEN_IN_FOCUSED_WINDOW makes Enter trigger OK and Escape trigger cancel from any focused child
   * of the dialog, not only from the panel itself.
   */
  private void putActions(JPanel panel) {
    String apply = EditDataDialog.class + ".apply";
    String cancel = EditDataDialog.class + ".cancel";
    InputMap inputMap = panel.getInputMap(JPanel.WHEN_IN_FOCUSED_WINDOW);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), apply);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), cancel);
    panel.getActionMap().put(cancel, okCancelPanel.getSingleAction());
    panel.getActionMap().put(apply, okCancelPanel.getOkAction());
  }




  /**
   * Builds the panel once and attaches the listeners once, so the OK action given to the filter
   * and the key bindings is the one wired to apply.
   */
  private OkCancelPanel getOkCancelPanel() {
    if (Objects.isNull(okCancelPanel)) {
      okCancelPanel = new OkCancelPanel();
      okCancelPanel.addSingleActionListener(e -> cancel());
      okCancelPanel.getOkAction().addActionListener(e -> apply());
    }
    return okCancelPanel;
  }

  private void initData(final DxfReference dxfReference, boolean visible) {
    tfName.setText(dxfReference.getDrName());
    String logName = dxfReference.getLogName();
    // setText passes through LogNameFilter, which marks an empty log name as invalid. The next
    // line then forces the field valid, so OK starts enabled whatever the stored value is, until
    // the user's first edit.
    tfLogName.setText(logName);
    logNameFilter.setValid(true);
    cbVisible.setSelected(visible);
  }


  private String getFormatedValue(double value, int precision) {
    value = switchSign(value, precision);
    return String.format(getFormat(value, precision), Double.valueOf(value));
  }


  private double switchSign(double value, int precision) {
    if (value < 0 && Math.abs(value) < getLimit(precision)) {
      return -value;
    }
    return value;
  }

  private String getFormat(double value, int precision) {
    String format = "%.0f";
    final double limit = getLimit(precision);
    for (int p = 0; p <= precision; p++) {
      format = String.format("%%.%df", p);
      double v = Math.abs(value * Math.pow(10, p));
      if (v - Math.floor(v) < limit) {
        break;
      }
    }
    return format;
  }

  private double getLimit(int precision) {
    return Math.pow(10, -precision);
  }

  /**
   * Hiding the dialog ends doModal, so openModal returns the value set here.
   */
  private void apply() {
    returnAction = 0;
    setVisible(false);
  }

  private void cancel() {
    returnAction = -1;
    setVisible(false);
  }

  /**
   * Uses CANCEL as the single built-in action and adds OK through createRibbonActions. The lazy
   * getter makes sure the listener and the button share one OK action.
   */
  private class OkCancelPanel extends SingleActionPanel {

    private static final long serialVersionUID = -2442512622283319925L;

    private RibbonAction okAction;

    public OkCancelPanel() {
      super(ActionType.CANCEL);
    }

    @Override
    protected Collection<RibbonAction> createRibbonActions() {
      return Stream.of(getOkAction()).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * @see de.daldavik.ifca.core.ui.dialog.SingleActionPanel#getImgSize()
     */
    @Override
    protected ImgSize getImgSize() {
      return ImgSize.SMALL;
    }

    private RibbonAction getOkAction() {
      if (Objects.isNull(okAction)) {
        okAction = ActionType.OK.createRibbonAction(getImgSize());
      }
      return okAction;
    }

  }

  private class LogNameFilter extends DocumentFilter {

    private final int maxSize;
    private boolean valid = true;
    private final RibbonAction action;
    private final JTextField textField;
    private Border defaultBorder;

    private LogNameFilter(int maxSize, RibbonAction action, JTextField textField) {
      super();
      this.maxSize = maxSize;
      this.action = action;
      this.textField = textField;
    }


    @Override
    public void insertString(FilterBypass filterBypass, int offset, final String text, AttributeSet attributes) throws BadLocationException {
      // Rejects an insertion as a whole if it would exceed maxSize. For example, pasting 10
      // characters into 90 existing characters gives 100, which is over 96, so nothing is
      // inserted. Validity is still recomputed.
      if ((filterBypass.getDocument().getLength() + text.length()) <= maxSize) {
        super.insertString(filterBypass, offset, text, attributes);
      }
      handleValid(filterBypass);
    }

    @Override
    public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet attributes) throws BadLocationException {
      // Counts the replaced length as freed space: with 96 characters, selecting 5 and typing 5
      // gives 96 + 5 − 5 = 96, which is allowed.
      if ((filterBypass.getDocument().getLength() + text.length() - length) <= maxSize) {
        super.replace(filterBypass, offset, length, text, attributes);
      }
      handleValid(filterBypass);
    }

    @Override
    public void remove(FilterBypass filterBypass, int offset, int length) throws BadLocationException {
      super.remove(filterBypass, offset, length);
      handleValid(filterBypass);
    }

    public boolean isValid() {
      return valid;
    }

    /**
     * The border changes at once, but enabling the OK action is queued with invokeLater, so it
     * takes effect only after the current event has been handled.
     */
    public void setValid(boolean valid) {
      this.valid = valid;
      textField.setBorder(getValidBorder());
      SwingUtilities.invokeLater(() -> action.setEnabled(valid));
    }

    private Border getValidBorder() {
      // The field's original border is captured on the first call, before any red border has been
      // set, and restored whenever the field is valid.
      if (Objects.isNull(defaultBorder)){
        defaultBorder = textField.getBorder();
      }
      if (valid){
        return defaultBorder;
      }
      return new LineBorder(Color.red);
    }

    private void handleValid(final FilterBypass filterBypass) throws BadLocationException {
      // A non-empty document is valid, an empty one invalid.
      boolean handledValid = filterBypass.getDocument().getLength() > 0;
      final String text = filterBypass.getDocument().getText(0, filterBypass.getDocument().getLength());
      setValid(handledValid);
    }
  }


}
