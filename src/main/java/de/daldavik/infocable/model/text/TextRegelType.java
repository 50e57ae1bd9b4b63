/*
 * Marks whether a text rule applies to instances or to ports and maps each kind to and from a
 * stored integer.
 */
package de.daldavik.infocable.model.text;

import java.util.stream.Stream;

public enum TextRegelType {
    
    INSTANCE_TEXT_REGEL,
    PORT_TEXT_REGEL;
    
    /**
     * The ordinal is the stored constant, so INSTANCE_TEXT_REGEL is 0 and PORT_TEXT_REGEL is 1;
     * reordering the constants changes these numbers.
     */
    public int getDatabaseConstant(){
        return this.ordinal();
    }
    
    /**
     * Any number without a matching constant, such as 2 or -1, throws IndexOutOfBoundsException
     * instead of returning null.
     */
    public static TextRegelType getTextRegelType(int databaseConstant){
        return Stream.of(TextRegelType.values())
                    .filter(type -> type.getDatabaseConstant()==databaseConstant)
                    .findFirst().orElseThrow(()->new IndexOutOfBoundsException("The DatabaseConstant is outside the range of possible constants!"));
    }
    
}
