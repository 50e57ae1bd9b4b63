/*
 * Fixed class types whose constructor strings serve as keys in the patch resource bundle for their
 * labels. getByName maps a constant name back to its type and falls back to ALLE.
 */
package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;

import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * Klassentypen mit festen IDs; die IDs dienen als Schlüssel im
 * Ressourcenbündel für die Beschriftung.
 *
 */
public enum ClassType {
	ALLE("65fea9d4-c561-4747-826d-993318ccf0e3"),
	ADAPTER("ac8594bf-162b-4425-b1b0-566d454f9733"),
	AKKOMP("103df1fc-b75b-4c98-b6b1-fa03c011273f"),
	ENDGERAET("cf598435-f5d6-4a95-b517-c2d2208047e2"),
	UMSETZER("dd246491-29d9-4c15-b9ef-e7a1a4dd7dad"),
	VERTEILER("16586483-e6e5-4fb3-a1c4-3267515e1cd1"),
	SCHRANKTYP("4bf3f508-94ba-4a37-b8c2-e86c95bc2764");

	String label;

	ClassType(String label) {
		this.label = label;
	}

	/**
	 * Loaded once with the enum, from the patch bundle in PatchDialog's package path; a missing
	 * key makes getString throw.
	 */
	protected final static ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil
		.getPackagePath(PatchDialog.class.getName()) + "/patch");

	public String getLabel() {
		return RESOURCE.getString(this.label);
	}

	public static ClassType getByName(String name) {
		// The match is exact and case-sensitive: "VERTEILER" gives VERTEILER, while "verteiler" or
		// null gives ALLE.
		return Arrays.stream(values()).filter(c -> c.name().equals(name)).findAny().orElse(ALLE);
	}
}
