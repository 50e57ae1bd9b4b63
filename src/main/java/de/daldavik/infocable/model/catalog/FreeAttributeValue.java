/*
 * Holds one typed value of a free attribute for a catalog (kti) id, in one of three fields chosen
 * by the attribute's FreeAttributeType: VARCHAR, DATE or FLOAT. The generic setValue and getValue
 * dispatch on that type to the typed accessors. The typed accessors throw IllegalArgumentException
 * when called for another type. Identity for equals is the pair of attribute id and ktiId, not the
 * value, so two objects holding different contents for the same attribute and catalog compare
 * equal.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.records.FreeAttributeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class FreeAttributeValue {
    /**
     * Shared immutable empty list: any add or remove on it throws UnsupportedOperationException,
     * so callers must copy it before filling.
     */
    public static final List<FreeAttributeValue> EMPTY_FREE_ATTRIBUTE_VALUES =
            Collections.unmodifiableList(new ArrayList<>(2));

    private long ktiId; // kti (catalog) id to which the FreeAttributeValue is assigned
    /**
     * Fixed at construction, its type decides which one of the value fields below is in use for
     * the whole life of the object.
     */
    private final FreeAttribute freeAttribute;

    private String stringValue;
    private Long dateValue;
    private Double floatValue;
    private boolean catalogAssigned;

    
    public FreeAttributeValue(long ktiId, FreeAttribute freeAttribute, Object value) {
        this.ktiId = ktiId;
        // The attribute must be assigned before setValue runs, because setValue reads its type; a
        // null attribute fails here with NullPointerException.
        this.freeAttribute = Objects.requireNonNull(freeAttribute);
        setValue(value);
    }

    
    public void setKtiId(long ktiId) {
        this.ktiId = ktiId;
    }

    public long getKtiId() {
        return ktiId;
    }

    public FreeAttribute getFreeAttribute() {
        return freeAttribute;
    }

    /**
     * Casts the value to the class the attribute type expects, so a wrong runtime class fails with
     * ClassCastException, while a null value passes the casts and clears the field.
     */
    public void setValue(Object value) {
        switch (freeAttribute.getFreeAttributeType()) {
            case VARCHAR:
                setStringValue((String) value);
                break;
            case DATE:
                setDateValue((Long) value);
                break;
            case FLOAT:
                // An Integer such as 3 is widened to 3.0 so integral input is accepted for FLOAT;
                // other numeric classes still go straight to the Double cast.
                if (value instanceof Integer) {
                    value = ((Integer)value).doubleValue();
                }
                setFloatValue((Double) value);
                break;
            default:
                throw new IllegalArgumentException(Objects.toString(value));
        }
    }


    /**
     * Returns the field matching the attribute's type, or null when it is unset or the type is not
     * one of the three handled.
     */
    public Object getValue() {
        switch (freeAttribute.getFreeAttributeType()) {
            case VARCHAR:
                return getStringValue();
            case DATE:
                return getDateValue();
            case FLOAT:
                return getFloatValue();
            default:
        }
        return null;
    }


    public String getStringValue() {
        if (freeAttribute.getFreeAttributeType()!= FreeAttributeType.VARCHAR) {
            throw new IllegalArgumentException("I'm not a VARCHAR");
        }
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        if (freeAttribute.getFreeAttributeType()!= FreeAttributeType.VARCHAR) {
            throw new IllegalArgumentException("I'm not a VARCHAR");
        }
        this.stringValue = stringValue;
    }

    public Long getDateValue() {
        if (freeAttribute.getFreeAttributeType()!= FreeAttributeType.DATE) {
            throw new IllegalArgumentException("I'm not a DATE");
        }
        // Applies the setter's rule again on read, so only positive timestamps come out and
        // anything else is returned as null.
        return Optional.ofNullable(dateValue).filter((value)-> value>0).orElse(null);
    }

    public void setDateValue(Long dateValue) {
        if (freeAttribute.getFreeAttributeType()!= FreeAttributeType.DATE) {
            throw new IllegalArgumentException("I'm not a DATE");
        }
        // Example: 1000 is kept, while 0 or -1000 is stored as null, so "no date" and non-positive
        // input look the same afterwards.
        this.dateValue = Optional.ofNullable(dateValue).filter((value)-> value>0).orElse(null);
    }

    public Double getFloatValue() {
        if (freeAttribute.getFreeAttributeType()!= FreeAttributeType.FLOAT) {
            throw new IllegalArgumentException("I'm not a FLOAT");
        }
        return floatValue;
    }

    public void setFloatValue(Double floatValue) {
        if (freeAttribute.getFreeAttributeType()!= FreeAttributeType.FLOAT) {
            throw new IllegalArgumentException("I'm not a FLOAT");
        }
        this.floatValue = floatValue;
    }


    public boolean isCatalogAssigned() {
        return catalogAssigned;
    }

    public void setCatalogAssigned(boolean catalogAssigned) {
        this.catalogAssigned = catalogAssigned;
    }

    
    @Override
    public boolean equals(Object obj) {
        boolean eq = super.equals(obj);
        if (!eq && obj instanceof FreeAttributeValue) {
            // Compares attribute ids and ktiIds only; the stored value and catalogAssigned play no
            // part.
            eq = getFreeAttribute().getId() == ((FreeAttributeValue)obj).getFreeAttribute().getId()
                    && getKtiId() == ((FreeAttributeValue)obj).getKtiId();
        }
        return eq;
    }

    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        // Objects that are equal share attribute id and ktiId, so they hash alike. Example:
        // attribute id 5 and ktiId 7 give 7>>>32 = 0, 5^0 = 5, result 31*1+5 = 36.
        result = prime * result + (int) (getFreeAttribute().getId() ^ (ktiId >>> 32));
        return result;
    }
    
    
    @Override
    public String toString() {
        String value ="";
        switch (getFreeAttribute().getFreeAttributeType()) {
            case VARCHAR:
                value = stringValue;
                break;
            case DATE:
                // dateValue is null when unset or non-positive, and then no date is printed.
                if (dateValue == null) {
                    break;
                }
                // Formats with the default SimpleDateFormat pattern of the current locale and
                // prefixes "-" when the calendar reports a BC era.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(dateValue);
                SimpleDateFormat sdf = new SimpleDateFormat();
                value = sdf.format(cal.getTime());
                if (cal.get(Calendar.ERA) == GregorianCalendar.BC) {
                    value = "-" + value;
                }
                break;
            case FLOAT:
                value = Objects.toString(floatValue);
                break;
        }
        return getClass().getSimpleName() +
                "[ktiId=" + ktiId + ", freeAttribute=" + getFreeAttribute().toString() + "; value=" + value +  "]";
    }
    
}
