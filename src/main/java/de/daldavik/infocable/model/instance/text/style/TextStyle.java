/*
 * A mutable text style holding a font name, a height in millimetres, line spacing, alignment,
 * color and bold/italic/underline flags, plus an id and a name. Each setter except setStyId
 * records the old value, assigns the new one, then reports the change through a
 * PropertyChangeSupport under one of the public key constants, so listeners can subscribe per
 * property. Every constructor ends in the ten-argument one, which sets the fields directly without
 * firing events. Equality covers all ten value fields, while ordering and toString go by name.
 */
package de.daldavik.infocable.model.instance.text.style;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class TextStyle implements Comparable<TextStyle> {

    /**
     * Fallback that getFontName returns while the stored font name is null.
     */
    public static final String DEFAULT_FONT_NAME = "Dialog"; // Font.DIALOG

    /**
     * Event names are the simple class name plus a suffix, e.g. "TextStyle#HEIGHT", and can be
     * passed to the per-property listener methods. No setter here fires ID, because setStyId
     * changes the id without an event.
     */
    public static final String ID = TextStyle.class.getSimpleName() + "#ID";
    public static final String NAME = TextStyle.class.getSimpleName() + "#NAME";
    public static final String FONT = TextStyle.class.getSimpleName() + "#FONT";
    public static final String HEIGHT = TextStyle.class.getSimpleName() + "#HEIGHT";
    public static final String LINE_SPACING = TextStyle.class.getSimpleName() + "#LINE_SPACING";
    public static final String ALIGNMENT = TextStyle.class.getSimpleName() + "#ALIGNMENT";
    public static final String COLOR = TextStyle.class.getSimpleName() + "#COLOR";
    public static final String BOLD = TextStyle.class.getSimpleName() + "#BOLD";
    public static final String ITALIC = TextStyle.class.getSimpleName() + "#ITALIC";
    public static final String UNDERLINED = TextStyle.class.getSimpleName() + "#UNDERLINED";

    /**
     * Uses this style as the event source. PropertyChangeSupport suppresses an event when the old
     * and new values are equal and non-null, so setting a value to itself notifies nobody.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * These initial values are always overwritten, because every constructor ends in the
     * ten-argument one, which assigns each field.
     */
    private long styId = 0;
    private String name;
    private String fontName;
    private double heightMM = 12;
    private int lineSpacing = 0;
    private int alignment = 0;
    private Color color;
    private boolean bold;
    private boolean italic;
    private boolean underlined;

    /**
     * Defaults are id 0, name "DEFAULT", the Dialog font, height 70 mm, line spacing 0, alignment
     * 6 and white, with no bold, italic or underline.
     */
    public TextStyle() {
        this(0, "DEFAULT", DEFAULT_FONT_NAME, 70, 0, 6, Color.WHITE, false, false, false);
    }

    /**
     * Copies values through the getters, so a source with a null font name yields a copy that
     * holds DEFAULT_FONT_NAME, and the copy is then not equal to the source. Listeners are not
     * carried over, since each instance owns its own PropertyChangeSupport.
     */
    public TextStyle(TextStyle style) {
        this(style.getStyId(), style.getName(), style.getFontName(), style.getHeightMM(), style.getLineSpacing(),
             style.getAlignment(), style.getColor(), style.isBold(), style.isItalic(), style.isUnderlined());
    }
    /**
     * Assigns the fields without firing events; a new instance has no listeners yet.
     */
    public TextStyle(long id, String name, String fontName, double heightMM, int lineSpacing,
                     int alignment, Color color, boolean bold, boolean italic, boolean underlined) {
        this.styId = id;
        this.name = name;
        this.fontName = fontName;
        this.heightMM = heightMM;
        this.lineSpacing = lineSpacing;
        this.alignment = alignment;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
    }

    public long getStyId() {
        return styId;
    }

    public void setStyId(long id) {
        this.styId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        String oldValue = this.name;
        this.name = name;
        propertyChangeSupport.firePropertyChange(NAME, oldValue, name);
    }

    public double getHeightMM() {
        return heightMM;
    }

    public void setHeightMM(double heightMM) {
        double oldValue = this.heightMM;
        this.heightMM = heightMM;
        // The doubles are boxed, so Double.equals decides whether an event goes out.
        propertyChangeSupport.firePropertyChange(HEIGHT, oldValue, heightMM);
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        int oldValue = this.lineSpacing;
        this.lineSpacing = lineSpacing;
        propertyChangeSupport.firePropertyChange(LINE_SPACING, oldValue, lineSpacing);
    }
    
    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        int oldValue = this.alignment;
        this.alignment = alignment;
        propertyChangeSupport.firePropertyChange(ALIGNMENT, oldValue, alignment);
    }
    
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        Color oldValue = this.color;
        this.color = color;
        propertyChangeSupport.firePropertyChange(COLOR, oldValue, color);
    }

    /**
     * Builds java.awt.Font style bits: PLAIN is 0, BOLD adds 1 and ITALIC adds 2, so bold plus
     * italic gives 3. Underlining has no Font style bit and is not included.
     */
    public int getFontStyle() {
        int fontStyle = Font.PLAIN;
        if (isBold()) {
            fontStyle |= Font.BOLD;
        }
        if (isItalic()) {
            fontStyle |= Font.ITALIC;
        }

        return fontStyle;
    }
    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        boolean oldValue = this.bold;
        this.bold = bold;
        propertyChangeSupport.firePropertyChange(BOLD, oldValue, bold);
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        boolean oldValue = this.italic;
        this.italic = italic;
        propertyChangeSupport.firePropertyChange(ITALIC, oldValue, italic);
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public void setUnderlined(boolean underlined) {
        boolean oldValue = this.underlined;
        this.underlined = underlined;
        propertyChangeSupport.firePropertyChange(UNDERLINED, oldValue, underlined);
    }

    public String getFontName() {
        // Never returns null: a null stored name reads as "Dialog".
        return (fontName == null ? DEFAULT_FONT_NAME : fontName);
    }

    /**
     * The event's old value is the raw field, which may be null even when getFontName reported
     * "Dialog".
     */
    public void setFontName(String fontName) {
        String oldValue = this.fontName;
        this.fontName = fontName;
        propertyChangeSupport.firePropertyChange(FONT, oldValue, fontName);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return propertyChangeSupport.getPropertyChangeListeners();
    }

    /**
     * Removes a listener that was registered for a single property name, such as one of the key
     * constants.
     */
    public void removePropertyChangeListener(String propertyName,
                                             PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
        return propertyChangeSupport.getPropertyChangeListeners(propertyName);
    }

    /**
     * These overloads let other code fire events under any property name, with this style as the
     * source.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void firePropertyChange(PropertyChangeEvent event) {
        propertyChangeSupport.firePropertyChange(event);
    }

    public boolean hasListeners(String propertyName) {
        return propertyChangeSupport.hasListeners(propertyName);
    }
    
    /**
     * Compares every value field, including the raw font name, and ignores listeners. Primitives
     * are compared with == and references with Objects.equals, so two null colors match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final TextStyle other = (TextStyle) obj;
        if (this.styId != other.styId) {
            return false;
        }
        if (this.heightMM != other.heightMM) {
            return false;
        }
        if (this.lineSpacing != other.lineSpacing) {
            return false;
        }
        if (this.alignment != other.alignment) {
            return false;
        }
        if (!Objects.equals(this.color, other.color)) {
            return false;
        }
        if (this.bold != other.bold) {
            return false;
        }
        if (this.italic != other.italic) {
            return false;
        }
        if (this.underlined != other.underlined) {
            return false;
        }
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.fontName, other.fontName)) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        int hash = 3;
        // Folds the 64-bit id into 32 bits by XOR of its two halves, the same scheme Long.hashCode
        // uses.
        hash = 17 * hash + (int) (this.styId ^ (this.styId >>> 32));
        hash = 17 * hash + Objects.hashCode(this.name);
        hash = 17 * hash + Objects.hashCode(this.fontName);
        // The height is truncated, so 12.0 and 12.7 add the same amount, and underlined is left
        // out. Both only narrow what the hash tells apart, so styles that are equal under equals
        // still hash alike.
        hash = 17 * hash + (int) this.heightMM;
        hash = 17 * hash + this.lineSpacing;
        hash = 17 * hash + this.alignment;
        hash = 17 * hash + Objects.hashCode(this.color);
        hash = 17 * hash + (this.bold ? 1 : 0);
        hash = 17 * hash + (this.italic ? 1 : 0);
        return hash;
    }

    @Override
    public int compareTo(TextStyle anotherTextStyle) {
       // Equal styles compare as 0; otherwise the names decide, so "Body" sorts before "Title".
       // Two different styles with the same name also give 0, and a null name on either side
       // throws NullPointerException.
       if (Objects.equals(anotherTextStyle, this)) {
           return 0;
       }
       return getName().compareTo(anotherTextStyle.getName());
    }
    @Override
    public String toString() {
        // Returns just the name, so this is null for a style whose name is null.
        return getName();
    }
}
