/*
 * Drives the connection task of the main window through its ribbon. A test clicks a button by its
 * text key, waits for the dialog or message it brings up and answers it; for toggles it clicks
 * again and checks that the dialog is hidden and the button deselected. The window is opened once
 * and shared by all nested classes. After every test, close() deselects every toggle of the task,
 * closes the open windows and then every internal frame, so the next test starts with no dialog,
 * view or selected toggle. The two helpers hold the recurring patterns: a toggle that opens and
 * closes its dialog, and a button that answers with a message.
 */
package de.daldavik.infocable.modules.connections;

import static de.daldavik.infocable.modules.MainWindowTestSupport.answer;
import static de.daldavik.infocable.modules.MainWindowTestSupport.await;
import static de.daldavik.infocable.modules.MainWindowTestSupport.click;
import static de.daldavik.infocable.modules.MainWindowTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.modules.IfcaMainWindow;
import de.daldavik.infocable.modules.MainWindowTestSupport;
import de.daldavik.infocable.modules.connections.disconnect.view.DcDialog;
import de.daldavik.infocable.modules.connections.kabelauflegen.Kabelauflegen;
import de.daldavik.infocable.modules.connections.muxpatch.MuxPatchen;
import de.daldavik.infocable.modules.connections.options.ConnectOptionsPanelAs;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;
import de.daldavik.infocable.modules.connections.state.ActiveState;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The connection task of the main window on the database stand-in: each module's entry opens from
 * its ribbon button, and a toggle button closes the dialog it opened.
 */
class ConnectionRibbonTaskTest {

    private static IfcaMainWindow window;

    @BeforeAll
    static void open() throws Exception {
        window = MainWindowTestSupport.open();
    }

    /**
     * The tools of the task are switched off, the windows and views closed.
     */
    @AfterEach
    void close() throws Exception {
        // Runs on the event dispatch thread because it changes Swing components; the connection
        // ribbon task returned by find is walked for its toggles.
        SwingUtilities.invokeAndWait(() -> switchOff(find(ConnectionRibbonTask.class, t -> true)));
        MainWindowTestSupport.closeWindows();
        // Internal frames, such as the 2D view some tests open, are closed too, so the message
        // tests that need no view find none open.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(window.getDesktopPane().getAllFrames()).forEach(JInternalFrame::doDefaultCloseAction));
    }

    /**
     * Deselects toggle buttons and descends only into other containers, so the children of a
     * toggle are never walked.
     */
    private static void switchOff(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof RibbonToggleButton) {
                ((RibbonToggleButton) c).setSelected(false);
            } else if (c instanceof Container) {
                switchOff((Container) c);
            }
        }
    }

    /**
     * The planning of the stand-in is a planning variant without active state: the dialogs that
     * edit it ask first whether to choose one now, which is declined here.
     */
    private static void declineActiveState() throws Exception {
        // The question is checked by its exact message key before the declining answer is given by
        // its own key.
        JOptionPane question = await(JOptionPane.class);
        assertEquals("7e526af5-db14-4196-8fbe-49ab7400cd47", question.getMessage());
        answer("9c17193f-60c1-4ab2-bdea-41e9fc6dfcc5");
    }

    /**
     * The dialog titled with the key shows on the first click of its toggle button, after the
     * active state question where it asks it, and is hidden by the second.
     */
    private static void assertToggleOpensAndCloses(String key, Class<? extends Dialog> type, boolean asksActiveState) throws Exception {
        click(key);
        if (asksActiveState) {
            declineActiveState();
        }
        // The dialog is matched by its type and by a title equal to the button's key.
        Dialog dialog = await(() -> find(type, d -> key.equals(d.getTitle())));
        click(key);
        // The supplier yields null while the dialog still shows, so the wait ends only once the
        // second click has hidden it.
        await(() -> dialog.isShowing() ? null : dialog);
        // The toggle must also read deselected afterwards; it is not enough that the dialog is
        // gone.
        assertNotNull(find(AbstractButton.class, b -> key.equals(b.getText()) && !b.isSelected()));
    }

    /**
     * The message shows, as the module shows it when no view to work in is open.
     */
    private static void assertMessage(String key, String message) throws Exception {
        click(key);
        JOptionPane pane = await(JOptionPane.class);
        assertEquals(message, pane.getMessage());
        // OK closes the message, so it does not stay open into the next test.
        answer(JOptionPane.OK_OPTION);
    }

    @Nested
    class Patch {
        @Test
        void patchDialogOpensAndCloses() throws Exception {
            assertToggleOpensAndCloses("7d418127-e6fc-45ab-b273-f5370d40691d", PatchDialog.class, false);
        }

        @Test
        void patchSimpleAsksForARackView() throws Exception {
            assertMessage("d39b5f3e-9244-4279-be25-b196a7f07195", "373d754f-cc5e-463f-99cd-827e504cbff1");
        }

        @Test
        void patchSimpleOpensAndClosesBesideARackView() throws Exception {
            // Opens a view first. With it open, the same button that only gave a message in the
            // test above opens its dialog.
            click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
            assertToggleOpensAndCloses("d39b5f3e-9244-4279-be25-b196a7f07195", Dialog.class, false);
        }
    }

    @Nested
    class DeviceConnection {
        @Test
        void deviceConnectOpensAndCloses() throws Exception {
            assertToggleOpensAndCloses("f22da04e-8e28-45ea-98a7-bea7c4cae6ad", Dialog.class, false);
        }

        @Test
        void wlanDeviceConnectOpensAndCloses() throws Exception {
            assertToggleOpensAndCloses("9afb603a-c869-4fb7-bdf6-70a8195bcaaf", Dialog.class, false);
        }
    }

    @Nested
    class PatchWithSignalPaths {
        @Test
        void patchAsOpens() throws Exception {
            click("d9300121-66be-4068-8703-75f826c558ff");
            declineActiveState();
            // Only the opening is checked; the window is closed by the cleanup after the test.
            assertNotNull(await(PatchAs.class));
        }
    }

    @Nested
    class Multiplexer {
        @Test
        void muxPatchenOpensAndCloses() throws Exception {
            assertToggleOpensAndCloses("2dc97a16-d571-4ad2-9cbd-bcc6fb906701", MuxPatchen.class, true);
        }
    }

    @Nested
    class TerminateCable {
        @Test
        void kabelauflegenOpensAndCloses() throws Exception {
            assertToggleOpensAndCloses("74fc14c1-b627-470f-b6d3-f9f023651966", Kabelauflegen.class, true);
        }
    }

    @Nested
    class Disconnecting {
        /**
         * Disconnecting picks cables and ports in a view: with one open, the dialog that shows the
         * picked ones is made at once.
         */
        @Test
        void disconnectPicksInAnOpenView() throws Exception {
            click("e6ca9a9d-4675-441e-9a65-940d630f4c2c [2D]");
            click("c2f33909-5ec7-4844-bc60-c53d2f64ff12");
            declineActiveState();
            // DcDialog is searched for by type among all windows of the process, not by title.
            await(() -> Arrays.stream(Window.getWindows()).filter(DcDialog.class::isInstance).findFirst().orElse(null));
            click("c2f33909-5ec7-4844-bc60-c53d2f64ff12");
            // The second click of the same button must leave it deselected.
            assertNotNull(await(() -> find(AbstractButton.class, b -> "c2f33909-5ec7-4844-bc60-c53d2f64ff12".equals(b.getText()) && !b.isSelected())));
        }
    }

    @Nested
    class ActiveStateChoice {
        @Test
        void activeStateOpens() throws Exception {
            click("4a8bd026-b176-4593-af7f-322701f94ec4");
            assertNotNull(await(ActiveState.class));
        }
    }

    @Nested
    class OptionPages {
        @Test
        void eachPageOpensAndIsCancelled() throws Exception {
            for (String key : new String[] {"740a7f49-d4b8-48af-a54e-383a6f03a7f2", "ea87e4bf-6408-47dd-a9fb-e8be9d31389d",
                    "06ea4a12-7c2a-4b12-b711-4621422cfd0b", "6295377e-2b73-4fd3-920a-a46867b651e6"}) {
                click(key);
                // The key is passed as the failure message, so a failing page is named.
                assertNotNull(await(() -> find(Dialog.class, d -> key.equals(d.getTitle()))), key);
                // Each page is cancelled, so no dialog is left open when the next key is clicked.
                answer(JOptionPane.CANCEL_OPTION);
            }
        }

        /**
         * The unique-name page, saved with its boxes clear, is what the connection options load at
         * the next start, where they default to checking the names.
         */
        @Test
        void theSavedUniqueNamePageIsLoadedByTheConnectionOptions() throws Exception {
            String key = "6295377e-2b73-4fd3-920a-a46867b651e6";
            click(key);
            await(() -> find(Dialog.class, d -> key.equals(d.getTitle())));
            answer(JOptionPane.OK_OPTION);
            // Carries the panel out of the lambda, whose captured locals must be effectively
            // final.
            AtomicReference<ConnectOptionsPanelAs> options = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                options.set(new ConnectOptionsPanelAs());
                // The planning listener is fired by hand, so the new panel loads the saved
                // settings as it does on a planning change.
                options.get().getPlanningListener().planningChanged();
            });
            assertFalse(options.get().isUniqueNameKK());
            assertFalse(options.get().isUniqueNameSwg());
        }
    }

    @Nested
    class CableRoute {
        @Test
        void routeAsksForCableTrayNodesSelectedInAView() throws Exception {
            assertMessage("6c1eb41e-b2b9-47b8-9ad4-5f095de10c7a", "d4141a2e-7e4a-4840-8e66-ed342bc2f571");
        }
    }

    @Nested
    class Support {
        @Test
        void noWritingWithoutLicenceDespiteTheWriteRight() {
            // The project right alone is WRITE, yet the support still refuses read and write; the
            // test asserts both.
            assertEquals(ProjectRight.WRITE, window.getIfcaDatabase().getProject().getProjectRight());
            assertFalse(ConnectionModule.getInstance().getConnectionSupport().canReadWrite());
        }
    }
}
