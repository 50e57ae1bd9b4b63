/*
 * Checks, on the event thread, that a search dialog built over the logged-on database and then
 * disposed does not report isDisabled as true after the shared search action fires. Log-on and the
 * choice of the first planning run once, before the test, and log-off runs once after it.
 */
package de.daldavik.infocable.modules.searchx.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.StandInTestSupport;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The search dialog runs its search from the shared search action only while it is alive.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SearchXDialogTest {

    /**
     * Static because the static logOn needs it, so the whole class uses one directory.
     */
    @TempDir
    static Path dir;

    private static IfcaDatabase database;

    @BeforeAll
    static void logOn() throws Exception {
        database = StandInTestSupport.logOn(dir);
        database.setPlanning(StandInTestSupport.getPlannings().get(0));
    }

    @AfterAll
    static void logOff() {
        StandInTestSupport.logOff();
    }

    @Test
    void aDisposedDialogNoLongerSearchesWhenTheSearchActionFires() throws Exception {
        AtomicReference<SearchXDialog> dialog = new AtomicReference<>();
        // The dialog is created and disposed, and the action fired, all in one event-thread task,
        // so the action fires only after dispose has returned.
        SwingUtilities.invokeAndWait(() -> {
            dialog.set(new SearchXDialog(null, database));
            dialog.get().dispose();
            SearchXRibbonAction.getInstance().actionPerformed(null);
        });
        // This second task is queued behind anything the action put on the event queue, so the
        // check sees the dialog after those events have run.
        SwingUtilities.invokeAndWait(() -> assertFalse(dialog.get().isDisabled()));
    }
}
