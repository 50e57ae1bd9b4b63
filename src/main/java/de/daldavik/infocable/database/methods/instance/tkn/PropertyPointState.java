package de.daldavik.infocable.database.methods.instance.tkn;

import java.util.function.Predicate;

/**
 * Statusflags eines Merkmalspunktes, jeweils als Bit einer Zweierpotenz
 */
public enum PropertyPointState implements Predicate<Integer> {
   DELETABLE_MULTI_TKN,
   DISSOLVABLE_PATH_WAY_NODE,
   NOT_DELETABLE_PPV,
   NOT_DELETABLE_KTI;

   private final int intValue;
   
   /**
    * Konstruktor
    */
   private PropertyPointState(){
      // Each constant gets bit 2^ordinal: 1, 2, 4, 8 in declaration order, so reordering the
      // constants changes the stored values.
      intValue = (int) Math.pow(2,this.ordinal());
   }

   /**
    * Prüft ob das gelieferte Statusflag eine Löschoperation erlaubt
    * @param status statusflag
    * @return true, wenn der Status keines der Flags enthält, die NOT_DELETABLE_PPV und NOT_DELETABLE_KTI entsprechen,
    * ansonsten false
    */
   public static boolean isDeletable(int status){
      // Deletable only when neither bit 4 nor bit 8 is set; for example, status 5 is not
      // deletable.
      return (status & ( NOT_DELETABLE_PPV.intValue | NOT_DELETABLE_KTI.intValue)) == 0;
   }
   
   /**
    * Vergleicht die Instanz mit einem Wert
    * @param u zu vergleichender Wert
    * @return Wahrheitswert
    */
   @Override
   public boolean test(Integer u) {
      // True when this constant's bit is set in u; a null u throws on unboxing.
      return (getIntValue() & u) == getIntValue();
   }

   /**
    * @return the intValue
    */
   public int getIntValue() {
      return intValue;
   }
}
