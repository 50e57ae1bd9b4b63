package de.daldavik.infocable.database.methods.geom.oda;

import de.daldavik.core.util.string.StringHelper;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 *
 * A <code>OdaSymbolNameUtil</code> extracts the base name of a specified
 * symbol name of an <code>OdaSymbol</code> object.
 *
 */
public class OdaSymbolNameUtil {
	
	/**
	 * Only a trailing ".dxf" or ".dg" is matched, e.g. "pump.dxf" gives "pump"; "pump.dxf.bak" is
	 * unchanged.
	 */
	static final String FILE_EXTENSION_REGEX = "\\.dxf$|\\.dg$";
	private static Pattern fileExtensionPattern;

	private OdaSymbolNameUtil() {
	}
	
	
	/**
	 * Remove a trailing .dxf or .dg file extension from the specified symbol name.
	 * 
	 * @param symbolName The symbol name.
	 * @return Returns the symbol name without file extension.
	 */
	public static String getBaseName(String symbolName) {
		// A null symbol name throws.
		return getFileExtensionPattern().matcher(symbolName).replaceAll("");
	}
	
	
	/**
	 * Get the <code>Pattern</code> for finding file extensions.
	 * 
	 * @return Returns the <code>Pattern</code> for finding file extensions.
	 */
	private static Pattern getFileExtensionPattern() {
		// The pattern is compiled lazily and without locking, so concurrent first calls may each
		// compile it; all results are equal.
		if (Objects.isNull(fileExtensionPattern)) {
			fileExtensionPattern = StringHelper.compileRegex(getFileExtensionRegex());
		}
		
		return fileExtensionPattern;
	}

	
	/**
	 * Get a regular expression for finding file extensions.
	 * 
	 * @return Returns a regular expression.
	 */
	public static String getFileExtensionRegex() {
		return FILE_EXTENSION_REGEX;
	}

	
}
