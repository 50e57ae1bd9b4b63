package de.daldavik.infocable.modules.gruppen.core.ui.table.objects;

import de.daldavik.infocable.model.core.NetObject;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**Klasse NetObjectsSelectionListener dient der Listener-Implementierung der Tabellen bzw. Tabellenmodelle, die sich mit
 * NetObjects beschäftigen.
 * <br>
 * Nach einer abgeschlossenen Selektionsänderung werden die aktuell markierten Netzobjekte über den
 * selectedNetObjectsSupplier geholt und an den selectedNetObjectsConsumer übergeben.<br>
 *
 */
public class NetObjectsSelectionListener implements ListSelectionListener{
	
	/** supplier für die Netzobjekte, bietet Zugriff auf die Auswahlliste der Daten bei Auslösung dieses
	 * Listeners                                                                                                       */
	private final Supplier<List<NetObject>> selectedNetObjectsSupplier;
	/** consumer für die markierten Netzobjekte, z.B. für die Steuerungskomponenten                                    */
	private final Consumer<List<NetObject>> selectedNetObjectsConsumer;
	
	/**Konstruktor.
	 * 
	 * @param selectedNetObjectsSupplier	supplier, der Zugriff auf die Objektdaten der zugehörigen Tabelle bietet
	 * @param selectedNetObjectsConsumer	consumer, durch den eine Reaktion auf die gültigen Objektdaten ermöglicht
	 * 										wird (z.B. Setzen der mit Daten befüllten Tabelle)
	 */
	public NetObjectsSelectionListener(Supplier<List<NetObject>> selectedNetObjectsSupplier,
									Consumer<List<NetObject>> selectedNetObjectsConsumer) {
		//0. Übergabeparameter setzen
		this.selectedNetObjectsSupplier = selectedNetObjectsSupplier;
		this.selectedNetObjectsConsumer = selectedNetObjectsConsumer;
	}
	
	
	/**
	 * Events with getValueIsAdjusting set are ignored, so a drag across several rows reports the
	 * selection only once, when it ends.
	 */
	@Override
	public void valueChanged(final ListSelectionEvent evt) {
		//1. Nur auf abgeschlossene Selektionsänderungen reagieren
		if (!evt.getValueIsAdjusting()) {
			
			//2. Vorbereitung: Daten (Objektliste) des Listeners holen, der gerade aufgerufen wurde
			final List<NetObject> list = selectedNetObjectsSupplier.get();
			
			//3. Die Objektliste an die Prüfmethoden und Komponenten zur weiteren Verwendung übergeben
			selectedNetObjectsConsumer.accept(list);
		}
		
	}
	
	

}
