package de.daldavik.infocable.ui.util.wildcard.control;

/**
 * A search text together with the flags and the mode that say how it is to be read.
 */
public interface Condition {

	/**
	 * Liefert den "normalen" Text, auf den dieses Objekt anzuwenden ist.
	 * 
	 * @return der (nicht normierte) Text.
	 */
	public String getContainingText();

	/**
	 * Entscheidet, ob die Groß-/Kleinschreibung zu beachten ist.
	 * 
	 * @return <code>true</code>: Groß-/Kleinschreibung wird beachtet.
	 */
	public boolean matchCase();

	/**
	 * Entscheidet, ob nur ganze Worte beachtet werden.
	 * 
	 * @return <code>true</code>: ganze Worte.
	 */
	public boolean wholeWords();

	/**
	 * @return der explizierte Typ.
	 */
	public ConditionType getConditionType();
	
	/**
	 * @return die Zeilennummer, standardmäßig -1.
	 */
	public default int getRownum() {
		// -1 stands for no row, so that row 0 stays a real row number.
		return -1;
	}
}
