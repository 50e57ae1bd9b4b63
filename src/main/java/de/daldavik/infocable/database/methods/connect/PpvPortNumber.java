package de.daldavik.infocable.database.methods.connect;

/**
 * Describes to which port a PPV - patchcable entry refers, i.e. POI_ID_1 or POI_ID_2.
 *
 */
public enum PpvPortNumber {

    /**
     * The constant names match the PPV_KTI column names that hold each port.
     */
    POI_ID_1,
    POI_ID_2;
}
