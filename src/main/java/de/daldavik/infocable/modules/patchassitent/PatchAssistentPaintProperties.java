package de.daldavik.infocable.modules.patchassitent;

/**
 * Instanz dieser Klasse wird für das Setzen der Paint Properties für die Paint Methode des erzeugten Rapiers vom Patchassistenten
 */
public class PatchAssistentPaintProperties {

	//Gibt an, ob die J2DInstance des Rapiers gezeichnet werden soll
	boolean paintJ2DInstance;
	
	//Gibt an, ob die TextArea des Rapiers gezeichnet werden soll
	boolean paintTextArea;
	
	//Gibt an, ob die Manhattanlinien des Rapiers gezeichent werden sollen
	boolean paintLines;
	
	//Gibt an, ob die Textlabels des Rapiers gezeichent werden sollen
	boolean paintTextLabels;

	public boolean isPaintJ2DInstance() {
		return paintJ2DInstance;
	}

	public void setPaintJ2DInstance(boolean paintJ2DInstance) {
		this.paintJ2DInstance = paintJ2DInstance;
	}

	public boolean isPaintTextArea() {
		return paintTextArea;
	}

	public void setPaintTextArea(boolean paintTextArea) {
		this.paintTextArea = paintTextArea;
	}

	public boolean isPaintLines() {
		return paintLines;
	}

	public void setPaintLines(boolean paintLines) {
		this.paintLines = paintLines;
	}

	public boolean isPaintTextLabels() {
		return paintTextLabels;
	}

	public void setPaintTextLabels(boolean paintTextLabels) {
		this.paintTextLabels = paintTextLabels;
	}
	
	
}
