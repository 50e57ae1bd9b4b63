package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Ein Kabel, welches an beiden Enden über mindestens einen Port verfügt.
 * Jedes einzelne Kabel (KTI), welches man auf dem Planungsdrawing anlegt, enthält 
 * sich einander spiegelnde Datensätze in den Einträgen für die ArcInstances
 * in der kti_kti_ch-Tabelle.
 * <p>
 * <b>Beispiel</b>
 * <p>
 * Planungsdokument mit einem singulären Kabel K:
 * table kti_kti_ch:
 * <p>
 * kti_id | kti_kti_id_ch | arc_instance
 * 
 *   K    |      K1       |    a1
 * 
 *   K    |      K2       |    a2
 * 
 *   K1   |      K        |    a1
 * 
 *   K2   |      K        |    a2
 * <p>
 * kti_id und kti_kti_id_ch beziehen sich auf ausschließlich Kabel. Arcs werden
 * also ausschließlich über den Keys arc_instance der kti_ch_arc-Tabelle referenziert.
 * <p>
 * Aus dieser Information ist allerdings nicht ersichtlich, an welcher Stelle des
 * Kabels welcher Port existiert. Um dies unter einen Hut zu bringen, wird an dieser
 * Stelle eine Klasse geschaffen, die Kabel über jeweils zwei Listen mit Ports enthält.
 * <p>Hierbei ist es leider notwendig, auf die Kabelports zurückzugreifen,
 * da in die Tabellen kti_ch_arc nur Einträge via der arc_instance-ID 
 * eingepflegt werden.</p> 
 *
 */
public class KKabel extends Instance {
	/**
	 * Index 0 and 1 are the two cable ends; any other index throws ArrayIndexOutOfBoundsException.
	 * This is a raw generic array, so it compiles with an unchecked warning.
	 */
	private List<PortInstance>[] pois = new List[2];
	private Instance instance;

	public KKabel(Instance instance) {
		// Copies id, name and catalog object from the wrapped instance; that instance stays
		// reachable through getInstance_2.
		super(instance.getId(), instance.getName(), instance.getCatalogObject());
		this.instance = instance;
	}

	public List<PortInstance> getPois(int seite) {
		// Created lazily, so callers always get a list they can modify and never null.
		if (pois[seite] == null) {
			pois[seite] = new ArrayList<>();
		}
		return pois[seite];
	}

	/**
	 * Stores the list passed in without copying it, so later changes to it show through getPois.
	 */
	public void setPois(List<PortInstance> pois, int seite) {
		this.pois[seite] = pois;
	}

	public Instance getInstance_2() {
		return instance;
	}

	/**
	 * Swaps the port lists of the two ends. Calling getPois first creates both lists, so neither
	 * side is null after the swap.
	 */
	public void toggleSides() {
		List<PortInstance> pois0 = getPois(0);
		setPois(getPois(1), 0);
		setPois(pois0, 1);
	}

	@Override
	public String toString() {
		return getName();
	}
}
