/*
 * Renders the low length bits of x as a '0'/'1' string, most significant first; e.g. x=5, length=4
 * gives "0101".
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.rowassignment;

public class BinaryStringCalculator {
	
	protected static String toBinaryWithLeadingZeros(int x, int length) {
		 int mask;
		 char binary[] = new char[length];
		 int i;
		 for(i=length-1;i>=0;i--){
			 mask = 1<<i;
			 binary[length -1 -i] = (x & mask) != 0 ? '1':'0';
		 }
		 return new String(binary);
	}

}
