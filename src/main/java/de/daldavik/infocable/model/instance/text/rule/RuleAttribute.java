/*
 * One element of a text rule: which attribute to show, how to format its value, cut positions, a
 * literal or separator text, its position, style, line-break flag and naming algorithm. An
 * instance is built from a space-separated definition string, from explicit field values, or
 * copied from another instance. Setters notify property-change listeners under fixed property
 * names. format() applies the chosen format rule to an input value, using cutBegin and cutEnd for
 * the substring rules and textValue as separator for the split rules.
 */
package de.daldavik.infocable.model.instance.text.rule;

import de.daldavik.core.util.function.NegativeUnique;
import de.daldavik.infocable.model.instance.text.style.TextStyle;
import de.daldavik.infocable.model.naming.Algorithm;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class RuleAttribute implements Cloneable {

    private long attId;
    /**
     * Undefined attribute and no formatting until a setter or the definition string sets them.
     */
    private TextRegelAttrib attributeTextRegelAttrib = TextRegelAttribConstants.ATT_UNDEFINED;
    private TextRegelAttrib formatTextRegelAttrib = TextRegelAttribConstants.FMT_NO;
    /**
     * For FMT_TEILKETTE this is the 1-based start position; for FMT_LETZTEZEI it is the number of
     * trailing characters kept.
     */
    private int cutBegin;
    private int cutEnd;
    /**
     * Also serves as the literal separator for the BISTRENN and ABSTRENN formats.
     */
    private String textValue = "";
    private int positionIndex;
    private TextStyle textStyle;
    private boolean newLine = false;
    private Algorithm algorithm;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Gets a freshly generated id and position 0, parses the definition string and starts with a
     * new default style; algorithm stays null.
     */
    public RuleAttribute(final String attWert) {
        attId = NegativeUnique.nextLong();
        positionIndex = 0;
        processValue(attWert);
        textStyle = new TextStyle();
        newLine = false;
    }

    /**
     * attNr becomes the position and carriage becomes the newLine flag; algorithm is left null.
     */
    public RuleAttribute(long attId,
            int attNr,
            TextRegelAttrib attributeRuleAttib,
            TextRegelAttrib formatRuleAttrib,
            int cutBegin,
            int cutEnd,
            String attribut,
            TextStyle textStyle,
            boolean carriage) {
        this.attId = attId;
        this.positionIndex = attNr;
        this.attributeTextRegelAttrib = attributeRuleAttib;
        this.formatTextRegelAttrib = formatRuleAttrib;
        this.cutBegin = cutBegin;
        this.cutEnd = cutEnd;
        this.textValue = attribut;
        this.textStyle = textStyle;
        this.newLine = carriage;
    }

    /**
     * Takes over every rule field, including algorithm, and assigns the same TextStyle object.
     * Listeners are not copied, because the field initializer gives this instance its own
     * property-change support.
     */
    public RuleAttribute(final RuleAttribute clone) {
        this.attId = clone.getAttId();
        this.attributeTextRegelAttrib = clone.getAttributeTextRegelAttrib();
        this.formatTextRegelAttrib = clone.getFormatTextRegelAttrib();
        this.cutBegin = clone.getCutBegin();
        this.cutEnd = clone.getCutEnd();
        this.textValue = clone.getTextValue();
        this.positionIndex = clone.getPosition();
        this.textStyle = clone.getTextStyle();
        this.newLine = clone.isNewLine();
        this.algorithm = clone.getAlgorithm();
    }

    /**
     * Reads tokens in a fixed order: attribute constant, format constant, cutBegin, cutEnd, then
     * the rest of the line as text. Example: 5 2 3 7 "A B" sets the attribute from 5, the format
     * from 2, cutBegin 3, cutEnd 7 and textValue A B. Missing trailing tokens leave those fields
     * unchanged, except textValue, which is reset to empty. A non-numeric number token throws
     * NumberFormatException.
     */
    protected void processValue(final String value) {
        StringTokenizer tokenizer = new StringTokenizer(value, " ");
        if (tokenizer.hasMoreTokens()) {
            this.attributeTextRegelAttrib = TextRegelAttribConstants.getTextRegelAttrib(Integer.valueOf(tokenizer.nextToken()));
        }

        if (tokenizer.hasMoreTokens()) {
            this.formatTextRegelAttrib = TextRegelAttribConstants.getTextRegelAttrib(Integer.valueOf(tokenizer.nextToken()));
        }

        if (tokenizer.hasMoreTokens()) {
            this.cutBegin = Integer.parseInt(tokenizer.nextToken());
        }

        if (tokenizer.hasMoreTokens()) {
            this.cutEnd = Integer.parseInt(tokenizer.nextToken());
        }

        this.textValue = "";
        if (tokenizer.hasMoreTokens()) {
            // An empty delimiter set turns the whole remainder, spaces included, into one token;
            // surrounding quotes are removed only when both ends carry one.
            this.textValue = tokenizer.nextToken("").trim();
            if (this.textValue.startsWith("\"") && this.textValue.endsWith("\"")) {
                this.textValue = this.textValue.substring(1, this.textValue.length() - 1);
            }
        }
    }

    public long getAttId() {
        return attId;
    }

    public void setAttId(long att_id) {
        this.attId = att_id;
    }

    public boolean isStatic() {
        return true;
    }

    public TextRegelAttrib getAttributeTextRegelAttrib() {
        return attributeTextRegelAttrib;
    }

    /**
     * Setters fire under property names that differ from the field names ("attributeType",
     * "formatType", "algorithmAttributs"), so listeners must use these names.
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
     */
    public void setAttributeTextRegelAttrib(TextRegelAttrib textRegelAttrib) {
        TextRegelAttrib oldTextRegelAttrib = this.attributeTextRegelAttrib;
        this.attributeTextRegelAttrib = textRegelAttrib;
        firePropertyChange("attributeType", oldTextRegelAttrib, textRegelAttrib);
    }

    public TextRegelAttrib getFormatTextRegelAttrib() {
        return formatTextRegelAttrib;
    }

    public void setFormatTextRegelAttrib(TextRegelAttrib textRegelAttrib) {
        TextRegelAttrib oldTextRegelAttrib = this.formatTextRegelAttrib;
        this.formatTextRegelAttrib = textRegelAttrib;
        firePropertyChange("formatType", oldTextRegelAttrib, textRegelAttrib);
    }

    public int getCutBegin() {
        return cutBegin;
    }

    public void setCutBegin(int cutBegin) {
        int oldCutBegin = this.cutBegin;
        this.cutBegin = cutBegin;
        firePropertyChange("cutBegin", oldCutBegin, cutBegin);
    }

    public int getCutEnd() {
        return cutEnd;
    }

    public void setCutEnd(int cutEnd) {
        int oldCutEnd = this.cutEnd;
        this.cutEnd = cutEnd;
        firePropertyChange("cutEnd", oldCutEnd, cutEnd);
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        String oldValue = this.textValue;
        this.textValue = textValue;
        firePropertyChange("textValue", oldValue, textValue);
    }

    public int getPosition() {
        return positionIndex;
    }

    public void setPosition(int position) {
        int oldPosition = positionIndex;
        this.positionIndex = position;
        firePropertyChange("position", oldPosition, position);
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        TextStyle oldStyle = this.textStyle;
        this.textStyle = textStyle;
        firePropertyChange("textStyle", oldStyle, textStyle);
    }

    public boolean isNewLine() {
        return newLine;
    }

    public void setNewLine(boolean newLine) {
        boolean oldValue = this.newLine;
        this.newLine = newLine;
        firePropertyChange("newLine", oldValue, newLine);
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        Algorithm oldValue = this.algorithm;
        this.algorithm = algorithm;
        firePropertyChange("algorithmAttributs", oldValue, algorithm);
    }

    /**
     * A null input is treated as empty text. A format constant matched by none of the branches
     * yields an empty string.
     */
    public String format(String inputText) {
        int begin = getCutBegin();
        int end = getCutEnd();

        if (inputText == null) {
            inputText = "";
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_NO) {
            return inputText;
        }

        // cutBegin is 1-based and cutEnd is the last position included. "ABCDEFG" with begin 2 and
        // end 4 gives substring(1,4) = "BCD". A begin of 0 acts like 1, an end past the length is
        // clipped, and an end before the start gives an empty string through Math.max. The text
        // must be longer than begin; otherwise the result is empty.
        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_TEILKETTE) {
            if (inputText.length() > begin) {
                return inputText.substring(begin >= 1 ? begin - 1 : 0, Math.max(begin >= 1 ? begin - 1 : 0, end <= inputText.length() ? end : inputText.length()));
            } else {
                return "";
            }
        }

        // Keeps the last cutBegin characters, so "ABCDEFG" with 3 gives "EFG"; a count larger than
        // the length returns the whole text.
        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_LETZTEZEI) {
            int defaultCharter = inputText.length() - begin;
            return inputText.substring(defaultCharter < 0 ? 0 : defaultCharter, inputText.length());
        }

        // The number in BISTRENN and ABSTRENN is the part count handed to the split helpers;
        // textValue supplies the separator.
        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_BISTRENN1) {
            return formatBistrenn(inputText, getTextValue(), 1);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_BISTRENN2) {
            return formatBistrenn(inputText, getTextValue(), 2);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_BISTRENN3) {
            return formatBistrenn(inputText, getTextValue(), 3);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_BISTRENN4) {
            return formatBistrenn(inputText, getTextValue(), 4);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_ABSTRENN1) {
            return formatAbtrenn(inputText, getTextValue(), 1);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_ABSTRENN2) {
            return formatAbtrenn(inputText, getTextValue(), 2);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_ABSTRENN3) {
            return formatAbtrenn(inputText, getTextValue(), 3);
        }

        if (getFormatTextRegelAttrib() == TextRegelAttribConstants.FMT_ABSTRENN4) {
            return formatAbtrenn(inputText, getTextValue(), 4);
        }

        return "";

    }

    /**
     * Drops the first startIndex parts and joins the rest with the separator. "A-B-C" with "-" and
     * 1 gives "B-C". The result is empty when there are no parts beyond startIndex. The separator
     * is taken literally, so "." or "|" split only at that character.
     */
    protected static String formatAbtrenn(final String data, final String trennzeichen, final int startIndex) {
        String tmpData = "";
        // String.split drops trailing empty parts, so "A-B-" split on "-" yields A and B, while a
        // leading separator yields an empty first part.
        String[] tokens = data.split(Pattern.quote(trennzeichen));
        for (int index = startIndex; index < tokens.length; index++) {
            tmpData += tokens[index] + trennzeichen;
        }

        if (tmpData.length() > 0) {
            // Removes the separator appended after the last kept part.
            tmpData = tmpData.substring(0, tmpData.length() - trennzeichen.length());
        }

        return tmpData;
    }

    /**
     * Keeps at most the first startIndex parts. "A-B-C" with "-" and 2 gives "A-B". The separator
     * is taken literally, as in formatAbtrenn.
     */
    protected static String formatBistrenn(final String data, final String trennzeichen, final int startIndex) {
        String tmpData = "";
        String[] tokens = data.split(Pattern.quote(trennzeichen));
        for (int index = 0; index < tokens.length && index < startIndex; index++) {
            tmpData += tokens[index] + trennzeichen;
        }

        if (tmpData.length() > 0) {
            tmpData = tmpData.substring(0, tmpData.length() - trennzeichen.length());
        }

        return tmpData;
    }

    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    public void removeAllPropertyChangeListeners() {
        // Iterates over the array returned by getPropertyChangeListeners, so removing listeners
        // inside the loop does not disturb the iteration.
        Stream.of(this.getPropertyChangeListeners()).forEach(this::removePropertyChangeListener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners() {
        return propertyChangeSupport.getPropertyChangeListeners();
    }

    public void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public RuleAttribute clone() throws CloneNotSupportedException {
        // Field-by-field copy: textStyle, algorithm and the property-change support are shared
        // with the original. The copy constructor, by contrast, gives the new instance its own
        // listener support.
        return (RuleAttribute) super.clone();
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal instances get equal hashes; the
        // long id is folded by XOR of its two halves.
        int hash = 5;
        hash = 53 * hash + (int) (this.attId ^ (this.attId >>> 32));
        hash = 53 * hash + Objects.hashCode(this.attributeTextRegelAttrib);
        hash = 53 * hash + Objects.hashCode(this.formatTextRegelAttrib);
        hash = 53 * hash + this.cutBegin;
        hash = 53 * hash + this.cutEnd;
        hash = 53 * hash + Objects.hashCode(this.textValue);
        hash = 53 * hash + this.positionIndex;
        hash = 53 * hash + Objects.hashCode(this.textStyle);
        hash = 53 * hash + (this.newLine ? 1 : 0);
        hash = 53 * hash + Objects.hashCode(this.algorithm);
        return hash;
    }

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

        final RuleAttribute other = (RuleAttribute) obj;
        if (this.attId != other.attId) {
            return false;
        }

        if (this.cutBegin != other.cutBegin) {
            return false;
        }

        if (this.cutEnd != other.cutEnd) {
            return false;
        }

        if (this.positionIndex != other.positionIndex) {
            return false;
        }

        if (this.newLine != other.newLine) {
            return false;
        }

        if (!Objects.equals(this.textValue, other.textValue)) {
            return false;
        }

        if (!Objects.equals(this.attributeTextRegelAttrib, other.attributeTextRegelAttrib)) {
            return false;
        }

        // Format constants are compared by reference, unlike the attribute, which uses equals.
        if (this.formatTextRegelAttrib != other.formatTextRegelAttrib) {
            return false;
        }

        if (!Objects.equals(this.textStyle, other.textStyle)) {
            return false;
        }

        return Objects.equals(this.algorithm, other.algorithm);
    }

    @Override
    public String toString() {
        String ruleAttributName;
        // Every SQL attribute is shown under its type name rather than an individual name.
        if (attributeTextRegelAttrib.getTextRegelAttribType().equals(TextRegelAttribType.SQLAttribute)) {
            ruleAttributName = TextRegelAttribType.SQLAttribute.name();
        } else {
            ruleAttributName = attributeTextRegelAttrib.name();
        }
        return getClass().getSimpleName() + " [attId=" + attId + ", Name=" + ruleAttributName + ", Format=" + formatTextRegelAttrib.name() + ", Text=" + textValue + "]";
    }

}
