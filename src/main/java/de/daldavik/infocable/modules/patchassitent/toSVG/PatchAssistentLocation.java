package de.daldavik.infocable.modules.patchassitent.toSVG;

import static de.daldavik.infocable.modules.patchassitent.ResourceBundlePath.RESOURCE;

import java.io.File;
import java.text.MessageFormat;

/**
 * Diese Klasse verwaltet alle Verzeichnisse die für den PatchAssistenten notwendig sind.
 *
 */
public class PatchAssistentLocation {

	private final String common = "PatchAssistent";
	private final String in = "in";
	private final String out = "out";
	private final String html = "html";
	private final String svg = "svg";

	private final File commonDirectory;
	private final File inDirectory;
	private final File outDirectory;

	private File paInDirectory;
	private File paOutDirectory;
	private File paOutDirectorySVG;

	/**
	 * The three base paths are only composed here; nothing is created on disk until one of the
	 * test or create methods runs.
	 */
	public PatchAssistentLocation(String path) {
		commonDirectory = new File(path, common);
		inDirectory = new File(commonDirectory, in);
		outDirectory = new File(commonDirectory, out);
	}

	/**
	 * Testet die Existenz der Verzeichnisse.
	 *
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 *
	 */
	public String testAllDirectories() {
		// The checks run in order (common, then out, then in) and stop at the first non-empty
		// message, so a missing common directory is reported before anything beneath it is tried.
		String returnMessage = testCommonDirectory();
		if (returnMessage.isEmpty()) {
			returnMessage = testOutDirectory();
			if (returnMessage.isEmpty()) {
				returnMessage = testInDirectory();
			}
		}
		return returnMessage;
	}

	/**
	 * Testet die Existenz des Verzeichnisses.
	 *
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 *
	 */
	public String testCommonDirectory() {
		String returnMessage = "";
		try {
			if (!commonDirectory.exists()) {
				// mkdirs also creates any missing parents of path, unlike the single-level mkdir
				// used for the subdirectories.
				if (!commonDirectory.mkdirs()) {
					returnMessage = RESOURCE.getString("8324cdfe-dc7e-4b5a-8869-d38576c73b8a");
				}
			}
		} catch (SecurityException ex) {
			returnMessage = RESOURCE.getString("158b2185-82c6-42bb-a7b8-f3091670518f") + " " + commonDirectory.getPath();
		}

		return returnMessage;
	}

	/**
	 * Testet die Existenz des Verzeichnisses.
	 *
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 *
	 */
	public String testOutDirectory() {
		String returnMessage = "";
		try {
			if (!outDirectory.exists()) {
				if (!outDirectory.mkdir()) {
					returnMessage = RESOURCE.getString("8324cdfe-dc7e-4b5a-8869-d38576c73b8a");
				}
				// The write check runs only when the directory was just created here; an existing
				// out directory is accepted without checking write access.
				if (returnMessage.isEmpty()
						&& !outDirectory.canWrite()) {
					returnMessage = RESOURCE.getString("bc2b8f08-1fc4-4463-8fc0-a43c60aa6e61");
				}
			}
		} catch (SecurityException ex) {
			returnMessage = RESOURCE.getString("158b2185-82c6-42bb-a7b8-f3091670518f") + " " + outDirectory.getPath();
		}
		return returnMessage;
	}

	/**
	 * Testet die Existenz des Verzeichnisses.
	 *
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 *
	 */
	public String testInDirectory() {
		String returnMessage = "";
		try {
			if (!inDirectory.exists()) {

				if (!inDirectory.mkdir()) {
					returnMessage = RESOURCE.getString("c347b0a0-6174-447a-9af7-c451b929649f");
				}
				// As with the out directory, an existing in directory is never checked for read
				// access; only a freshly created one is.
				if (returnMessage.isEmpty()
						&& !inDirectory.canRead()) {
					returnMessage = RESOURCE.getString("51ce9e4f-2630-4d69-879e-9640249f0302");
				}

			}
		} catch (SecurityException ex) {
			returnMessage = RESOURCE.getString("158b2185-82c6-42bb-a7b8-f3091670518f") + " " + inDirectory.getPath();
		}
		return returnMessage;
	}

	/**
	 * Erzeugt das Ausgabeverzeichnis des Patchassistenten, einschließlich der
	 * Unterverzeichnisse.
	 *
	 * @param vorgangsnummer Vorgangsnummer des Arbeitsvorgangs
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 *
	 */
	public String createPatchAssistentOutDirectory(String vorgangsnummer) {
		String returnMessage = "";
		// vorgangsnummer becomes a directory name under out, so for "4711" this yields out/4711
		// with svg and html beneath it.
		File patchAssistent = new File(outDirectory, vorgangsnummer);
		File svgs = new File(patchAssistent, svg);
		File htmls = new File(patchAssistent, html);
		try {
			//Existenz und Anlage

			if (!patchAssistent.exists()) {
				// mkdir creates one level only, so this relies on testOutDirectory having created
				// out first.
				if (!patchAssistent.mkdir()) {
					returnMessage = RESOURCE.getString("8324cdfe-dc7e-4b5a-8869-d38576c73b8a");
				};
			}

			// Each step runs only while no earlier step has failed, so the returned message always
			// describes the first failure.
			if (returnMessage.isEmpty()
					&& !svgs.exists()) {
				if (!svgs.mkdir()) {
					returnMessage = MessageFormat.format(RESOURCE.getString("1918bf6f-6b99-4100-a52c-0406a52c57c8"), svg);
				}
			}

			if (returnMessage.isEmpty()
					&& !htmls.exists()) {
				if (!htmls.mkdir()) {
					returnMessage = MessageFormat.format(RESOURCE.getString("1918bf6f-6b99-4100-a52c-0406a52c57c8"), html);
				}
			}

			//Write-Test
			if (returnMessage.isEmpty()
					&& (!patchAssistent.canWrite()
					|| !svgs.canWrite()
					|| !htmls.canWrite())) {
				returnMessage = RESOURCE.getString("bc2b8f08-1fc4-4463-8fc0-a43c60aa6e61");
			}

		} catch (SecurityException ex) {
			returnMessage = RESOURCE.getString("158b2185-82c6-42bb-a7b8-f3091670518f") + " " + patchAssistent.getPath();
		}

		// The fields are set only on full success; after a failure the getters keep returning
		// whatever an earlier successful call stored, or null.
		if (returnMessage.isEmpty()) {
			paOutDirectory = patchAssistent;
			paOutDirectorySVG = svgs;
		}

		return returnMessage;
	}

	/**
	 * Erzeugt das Eingabeverzeichnis für den PatchAssistenten.
	 *
	 * @param vorgangsnummer Vorgangsnummer des Arbeitsvorgangs
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 *
	 */
	public String createPatchAssistentInDirectory(String vorgangsnummer) {
		String returnMessage = "";
		File patchAssistent = new File(inDirectory, vorgangsnummer);
		try {
			if (!patchAssistent.exists()) {
				if (!patchAssistent.mkdir()) {
					returnMessage = RESOURCE.getString("c347b0a0-6174-447a-9af7-c451b929649f");
				};
			}

			// Unlike testInDirectory, both write and read access are checked here, whether or not
			// the directory already existed.
			if (returnMessage.isEmpty()
					&& !patchAssistent.canWrite()) {
				returnMessage = RESOURCE.getString("1dbc1505-415c-450b-a64c-ff67e32b9641");
			}

			if (returnMessage.isEmpty()
					&& !patchAssistent.canRead()) {
				returnMessage = RESOURCE.getString("51ce9e4f-2630-4d69-879e-9640249f0302");
			}

		} catch (SecurityException ex) {
			returnMessage = RESOURCE.getString("158b2185-82c6-42bb-a7b8-f3091670518f") + " " + patchAssistent.getPath();
		}

		if (returnMessage.isEmpty()) {
			paInDirectory = patchAssistent;
		}

		return returnMessage;
	}

	/**
	 * Getter für paInDirectory
	 *
	 * @return File: File-Objekt des Eingabeverzeichnisses des
	 * Patchassistenten-Arbeitsvorgangs.
	 */
	public File getPatchAssistentInDirectory() {
		// Null until createPatchAssistentInDirectory has succeeded at least once.
		return paInDirectory;
	}

	/**
	 * Getter für paOutDirectory
	 *
	 * @return File: File-Object des Ausgabeverzeichnis des
	 * Patchassistenten-Arbeitsvorgangs
	 */
	public File getPatchAssistentOutDirectory() {
		return paOutDirectory;
	}

	/**
	 * Getter für paOutDirectorySVG
	 *
	 * @return File: File-Object des Ausgabeverzeichnis von dem kompletten
	 * SVG-Samples des Patchassistenten-Arbeitsvorgangs
	 */
	public File getPatchAssistentOutDirectorySVG() {
		return paOutDirectorySVG;
	}

	/**
	 * Löscht recursiv das Verzeichnis getPatchAssistentInDirectory.
	 *
	 * @return Leerstring, oder Fehlermeldung die den Löschvorgang beschreibt.
	 */
	public String deletePatchAssistentInDirectory() {
		// The in directory must have been created first; with a null directory the recursive
		// delete fails at listFiles.
		return deleteDirectoryRecursivly(getPatchAssistentInDirectory());
	}

	/**
	 * Löscht recursiv das Verzeichnis getPatchAssistentOutDirectory.
	 *
	 * @return Leerstring, oder Fehlermeldung die den Löschvorgang beschreibt.
	 */
	public String deletePatchAssistentOutDirectory() {
		return deleteDirectoryRecursivly(getPatchAssistentOutDirectory());
	}

	/**
	 * Löscht recursiv Verzeichnisse.
	 *
	 * @param directory zu löschendes Verzeichnis
	 * @return String mit Beschreibung oder einem Leerstring. Leerer String zeigt
	 * an, dass nichts schief gelaufen ist.
	 */
	private String deleteDirectoryRecursivly(File directory) {
		String returnMessage = "";
		// listFiles returns null if directory is not a directory or cannot be read, and the loop
		// then throws a NullPointerException.
		File[] content = directory.listFiles();

		for (File file : content) {

			if (file.isDirectory()) {
				// A failure in a subdirectory does not stop the loop, so a later entry can
				// overwrite the message with an empty one and the failure is lost.
				returnMessage = deleteDirectoryRecursivly(file);
			} else {
				if (!file.delete()) {
					returnMessage = "" + file.getAbsolutePath() + " " + RESOURCE.getString("4dd6caca-b0cf-478e-a2e9-2a5d6a65c301");
					break;
				}
			}

		}

		// The directory itself is deleted only if nothing above reported an error, because
		// File.delete fails on a non-empty directory.
		if (returnMessage.isEmpty()) {
			if (!directory.delete()) {
				returnMessage = "" + directory.getAbsolutePath() + " " + RESOURCE.getString("4dd6caca-b0cf-478e-a2e9-2a5d6a65c301");
			}

		}

		return returnMessage;
	}
}
