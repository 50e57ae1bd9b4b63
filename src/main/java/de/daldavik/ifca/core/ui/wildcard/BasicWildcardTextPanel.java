package de.daldavik.ifca.core.ui.wildcard;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.wildcard.BasicWildcardFactory;
import de.daldavik.ifca.core.ui.wildcard.res.WildcardResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.ItemSelectable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Text field plus toggle that reports a wildcard pattern; the pattern is only applied while the
 * toggle is selected.
 */
public class BasicWildcardTextPanel extends JPanel implements ItemSelectable {
    private static final long serialVersionUID = -387436536449484737L;
    private final JTextField filterTextField;
    private final RibbonAction filterRibbonAction = new RibbonAction("",
            IfcaImg.getIconByObject(IconName.FILTER,  ImgSize.SMALL.getSize()),
            IfcaImg.getIconByObject(IconName.FILTER,  ImgSize.SMALL.getSize()),
            WildcardResourceUtil.getString("dee0415f-bd08-400a-ac5e-94b07af62d53"));
    
    /**
     * Panel to add to external components to get wildcard pattern
     * @param columns Size of wildcard text field.
     * @param regexPattern Pattern to which search text will be filtered.
     */
    public BasicWildcardTextPanel(int columns, Consumer<Pattern> regexPattern){
        // Horizontal gap of 3 between the text field and the toggle button.
        super(new RiverLayout(3, 0));
        this.filterTextField = new JTextField(columns);
        
        // The UI must exist before listeners are attached, since addListeners touches the text
        // field and the action.
        initUi();
        addListeners(regexPattern);
    }        

    private void initUi(){
        this.filterTextField.setToolTipText(WildcardResourceUtil.getString("3c37d3b0-94d4-4742-8f9a-ef07d8a7632b"));
        this.add(filterTextField);
        this.add(this.createRibbonToggleButton(filterRibbonAction));
    }    
    
    private RibbonToggleButton createRibbonToggleButton(RibbonAction ribbonAction){
        RibbonToggleButton ribbonToggleButton = new RibbonToggleButton(ribbonAction);
        ribbonToggleButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        return ribbonToggleButton;
    }
    
    private void addListeners(Consumer<Pattern> regexPattern){
        this.filterTextField.addFocusListener(this.createFocusListener());
        // Every selection change of the toggle, on or off, pushes a fresh pattern to the consumer;
        // off pushes the pattern built from the empty string.
        this.filterRibbonAction.addItemListener(evt -> filter(regexPattern));        
    }
    
    private FocusListener createFocusListener(){
        // The key listener is attached only while the field has focus, so typing elsewhere never
        // changes the toggle.
        return new FocusListener(){
            // One instance is kept so the same listener added on focus gain can be removed on
            // focus loss.
            private final KeyListener keyListener = createKeyListener();
            @Override
            public void focusGained(FocusEvent e) {                
                filterTextField.addKeyListener(keyListener);                                    
            }

            @Override
            public void focusLost(FocusEvent e) {
                filterTextField.removeKeyListener(keyListener);
            }                    
        };        
    }
    
    private KeyListener createKeyListener(){
        return new KeyAdapter(){
            @Override
            public void keyTyped(KeyEvent evt){
                // Key char 10 is the line feed sent by Enter: Enter selects the toggle, any other
                // typed key deselects it, so editing the text clears an active filter.
                filterRibbonAction.setSelected(evt.getKeyChar() == 10);
            }               
        };
    }
    
    private void filter(Consumer<Pattern> consumer){
        consumer.accept(this.getPattern());
    }       
    
    /**
     * Returns user defined pattern if pretended.
     * @return Wildcard pattern if pretended or empty pattern.
     */
    public Pattern getPattern(){
        // When the toggle is off the typed text is ignored and the pattern built from the empty
        // string is returned.
        if (this.filterRibbonAction.isSelected()){
            return BasicWildcardFactory.convertBasicWildcardToPattern(this.getText());        
        } else {
            return BasicWildcardFactory.convertBasicWildcardToPattern("");        
        }
    }
    
    /**
     * Returns user defined text.
     * @return User text defined in black box.
     */
    public String getText() {
        return filterTextField.getText();
    }
    
    /**
     * Sets user defined text.
     * @param text Text to set.
     */
    public void setText(String text) {
        this.filterTextField.setText(text);
    }
    
    /**
     * Pretends pattern matching
     * @param b If true pattern matching is looked to.
     */
    public void setSelected(boolean b){
        this.filterRibbonAction.setSelected(b);
    }
    
    /**
     * Returns state of pattern matching
     * @return True if pattern matching is looked to, false otherwise.
     */
    public boolean isSelected(){ 
        return this.filterRibbonAction.isSelected();
    }
    
    /**
     * Returns the current setting if pattern matching is togled.
     * @return {@link RibbonAction#getSelectedObjects()}
     */
    @Override
    public Object[] getSelectedObjects() {
        // Delegates to the action so this panel can stand in as an ItemSelectable for the toggle
        // state.
        return this.filterRibbonAction.getSelectedObjects();
    }

    @Override
    public void addItemListener(ItemListener il) {
        // Listeners registered here are attached to the action, so they fire on the same toggle
        // changes as the filter consumer.
        this.filterRibbonAction.addItemListener(il);
    }

    @Override
    public void removeItemListener(ItemListener il) {
        this.filterRibbonAction.removeItemListener(il);
    }
}
