package de.daldavik.infocable.modules.connections.connect.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The SQL texts of the connection module are read on first use, as nothing creates them before.
 */
class ConnectionStatementsTest {

    @Test
    void statementsAreReadOnFirstUse() {
        // No setup call comes before this, so isKey alone has to read the texts.
        assertTrue(ConnectionStatements.isKey("delSwgPpvByPpvId"));
        // The text comes back raw: the ~ and the format placeholders are left as they are.
        assertEquals("delete INFOCABLE.SWG_PPV~ where PPV_ID=%1$d and SWG_ID in (%2$s)", ConnectionStatements.getQuery("delSwgPpvByPpvId"));
    }
}
