/*
 * Converts backslash paths into dotted names relative to the operator property ifcaprojects, and
 * dotted names back into backslash directory paths; all parsing splits on backslashes.
 */
package de.daldavik.infocable.geom.oda.file;

import de.daldavik.core.app.properties.OperatorProperties;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

public class OdaDxfFilePathUtil {
	
	private OdaDxfFilePathUtil() {
		
	}
	
	public static String getImportFileName (String path) {
		
		String root = OperatorProperties.getInstance().getProperty("ifcaprojects");
		String rootWithoutPartition = removePartition(root);
		String pathWithoutPartition = removePartition(path);
		
		// Example: root "C:\proj" and path "C:\proj\a\b.dxf" lose their drive and become "proj"
		// and "proj\a\b.dxf"; skipping "proj" and its backslash leaves "a\b.dxf", which is
		// returned as "a.b.dxf".
		if (pathWithoutPartition.startsWith(rootWithoutPartition)) {
			int numberOfChars = rootWithoutPartition.length();
			String subImportString = pathWithoutPartition.substring(numberOfChars + 1);
			return subImportString.replace("\\", ".");
		} 
		return getFileName(path);
	}

	public static String getFileName(String path) {
		
		// Used as the fallback when the path lies outside the root: "D:\x\b.dxf" gives
		// "other_sources.b.dxf", and a path without a backslash gives "".
		int i = path.lastIndexOf("\\");
		if (i != -1)	{
			String modified = "other_sources" + path.substring(i);
			return modified.replace("\\", ".");
		} 
		return "";
	}

	private static String removePartition(String root) {
		
		String copy = root;
		
		// A colon marks a drive, so one segment is removed; otherwise four steps strip a share
		// prefix, e.g. "\\server\share\dir\f" becomes "dir\f".
		if (copy.contains(":")) {
			return getsubImportString (copy, 1);
		} 
		return getsubImportString (copy, 4); //number of backslashes
	}
	
	private static String getsubImportString (String path, int rootDepth) {
		
		String subString = "";
		int firstBackslash = 0;
		
		// Each pass drops the text up to and including the first backslash; when none remains,
		// indexOf is -1 and the string stays whole.
		for (int i = 0; i < rootDepth; i++) {
			firstBackslash = path.indexOf("\\");
			subString = path.substring(firstBackslash + 1, path.length());
			path = subString;
		}
		return subString;
	}

	public static String removeRoot(String path) {
		
		// Drops the first two segments, so "C:\proj\a\b" gives "a\b".
		int firstBackslash = path.indexOf("\\");
		String subString = path.substring(firstBackslash + 1, path.length());
		int secondBackslash = subString.indexOf("\\");
		return subString.substring(secondBackslash + 1, subString.length());	
	}
	
	public static String getFilenameWithoutPath(String filePath) {
		
		return getNameFromOperatorFileName(filePath) + "." + FilenameUtils.getExtension(filePath);
	}

	public static String getNameFromOperatorFileName(String filePath) {
		
		// Only the extension of a known ODA filter is removed, case-insensitively; "a.b.dxf"
		// yields "b", so getFilenameWithoutPath gives "b.dxf".
		String filePathCopy = OdaFileFilter.removeExtension(filePath);
		int lastDotPosition = filePathCopy.lastIndexOf(".");
		if (lastDotPosition == -1) {
			return filePathCopy;
		}
		return filePathCopy.substring(lastDotPosition + 1);
	}
	
	public static String getFilepathOfDxf (String filename) {
		
		String fileNameCopy = filename;
		// Each dot becomes one backslash, and two cuts then drop the extension and the name;
		// "a.b.dxf" gives "a", and a name with fewer than two dots gives "".
		fileNameCopy = fileNameCopy.replaceAll("\\.", "\\\\");
		String subString = getSubstring(fileNameCopy);
		return getSubstring(subString);

	}
	
	private static String getSubstring(String fileNameCopy) {
		
		int i = fileNameCopy.lastIndexOf("\\");
		if (i != -1)	{
			return fileNameCopy.substring(0, i);
		} 
		return "";
	}
	
	/**
	 * Returns the part of the name after the last backslash or platform separator, cut off at its
	 * last dot.
	 */
	public static String getSubReferenceName(String name) {
		
		int i = name.replace(File.separatorChar, '\\').lastIndexOf("\\")	;
		if (i != -1)	{
			name = name.substring(i + 1);
		} 
		i = name.lastIndexOf(".");
		if (i != -1)	{
			name = name.substring(0, i);
		} 
		return name;
		
	}
	
	
}
