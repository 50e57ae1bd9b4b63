package de.daldavik.infocable.modules.signalpath.db.as;

/**
 * Option bits and calculation kinds shared by the signal path search; every option value is a
 * single power of two so several can be OR-ed into one long.
 */
public interface ISwgOptions {
	// allgemein
	public final static String DEFAULT_LANGUAGE = "de";
	// Property
	public final static String
		PF_NAME = "DEFAULT",
		PF_VARIABLE_SWGOPT = "ng->SigWegListOpt",
		// Variable für Einstellung der Option "Berücksichtige Störungsabmeldungen"
		PF_VARIABLE_DISTURBED = "ngConsiderDisturbed";
	
	// Berechnungsarten
	public final static int
		SWG_LENGTH_UNKNOWN = 0, // unbekannt
		SWG_LENGTH_MDV = 1, // Berechnung der Länge aus Datenbank
		PPV_LENGTH_MDV = 2, // Vorgabe
		PPV_LENGTH_NOMDV = 4; // Schätzung
	
	/**
	 * Selects which bit set the SWGOPT_ values belong to; the same bit value means different
	 * options in each group.
	 */
	public final static long TYPE_SWGOPT = 0; // (alte) Sicherungsoptionen
	/**
	 * Selects the SEARCHOPT_ bit set, which reuses the low bit values of the SWGOPT_ set.
	 */
	public final static long TYPE_SEARCHOPT = 1; // Suchoption für PPV's

	// für Swg-Opt
	public final static long
		SWGOPT_SIGNALWEGTYP = 1,
		SWGOPT_TEILNEHMERNR = 2,
		SWGOPT_KATALOGTYP = 4,
		SWGOPT_NETZKNOTEN = 8,
		SWGOPT_STANDORT = 16,
		SWGOPT_ZONE = 32,
		SWGOPT_EINBAUTEIL = 64,
		SWGOPT_PORTAN = 128,
		SWGOPT_PROTOKOLLAN = 256,
		SWGOPT_LOGADRESSEAN = 512,
		SWGOPT_PHYSADRESSEAN = 1024,
		SWGOPT_PORTAB = 2048,
		SWGOPT_PROTOKOLLAB = 4096,
		SWGOPT_LOGADRESSEAB = 8192,
		SWGOPT_PHYSADRESSEAB = 16384,
		SWGOPT_TRASSE = 32768,
		SWGOPT_KABEL = 65536,
		SWGOPT_LEITUNG = 131072,
		SWGOPT_NETZOBJEKTE = 262144,
		SWGOPT_STATUS = 524288,
		SWGOPT_LOGKANAL = 1048576,
		SWGOPT_LAENGE = 2097152, // = Länge ausgeben
		SWGOPT_GEWERKE = 4194304,
		SWGOPT_KKABEL = 8388608,
		SWGOPT_INTERDISTRIBUTOR = 16777216,
		// betrifft nur die Nahtstelle SToOL
		SWGOPT_CONSIDERDISTURBED = 33554432,
		// alle Netzobjekte
		SWGOPT_ALLE_NETZOBJEKTE = 25690104;
	
	// f. Suchoption
	public final static long
		SEARCHOPT_SIGNALSPINNE = 1,
		SEARCHOPT_GERICHTET = 2,
		// Port-zu-PPV-Verteilfelder uefs- 
		SEARCHOPT_PPV = 4,
		// 'effektive' Verschaltungen (a,b) sollen nur soweit verfolgt und ausgegeben werden, 
		// bis der uebergebene KTI-Baum angelaufen wird 
		SEARCHOPT_VERSCHALT_VORNE = 8,
		// das Gleiche für 'hintere Verschaltungen'
		SEARCHOPT_VERSCHALT_HINTEN = 16,
		SEARCHOPT_VERSCHALT_ALLE = 32,
		// Port 1 der Signalwege suchen
		SEARCHOPT_PORT_1_VORNE = 64, // vorn
		SEARCHOPT_PORT_1_HINTEN = 128, // hinten
		// Port 2 der Signalwege suchen
		SEARCHOPT_PORT_VORNE = 256, 
		// das Gleiche hinter
		SEARCHOPT_PORT_HINTEN = 512,
		SEARCHOPT_PORT_ALLE = 1024;
}
