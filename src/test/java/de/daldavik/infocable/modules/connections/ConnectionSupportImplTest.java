/*
 * Exercises ConnectionSupportImpl on its own, built with null as its first argument and with a
 * status bar of the test's own so that its texts can be read back. JUnit makes a new instance per
 * test, so the support, the status bar and the hidden list start fresh each time. The window tests
 * record which listeners are told to hide. The status bar tests change the bar on the event
 * dispatch thread and then collect its visible, non-empty label texts. The icon test gathers keys
 * from literals, reflected constants and enum values and checks that each one has an icon.
 */
package de.daldavik.infocable.modules.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;
import de.daldavik.infocable.modules.connections.connect.view.AuswahlDialog;
import de.daldavik.infocable.modules.connections.connect.view.SignalwegAuswahlDialog;
import de.daldavik.infocable.modules.connections.connect.view.SignalwegNameDialog;
import de.daldavik.infocable.modules.connections.disconnect.Disconnect;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode.DcNodeType;
import de.daldavik.infocable.modules.connections.disconnect.view.DcDialog;
import de.daldavik.infocable.modules.connections.event.WindowActivationListener;
import de.daldavik.infocable.modules.connections.muxpatch.MuxPatchen;
import de.daldavik.infocable.modules.connections.muxpatch.view.AbstractBuildungPorts;
import de.daldavik.infocable.modules.connections.muxpatch.view.HostSignalweg;
import de.daldavik.infocable.modules.connections.muxpatch.view.MuxPortTables;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.modules.connections.patch.view.AbstractIsSelection;
import de.daldavik.infocable.modules.connections.patch.view.AbstractPortTables;
import de.daldavik.infocable.modules.connections.patch.view.ChoosePortDialog;
import de.daldavik.infocable.modules.connections.patch.view.SelectByBuildingRenderer;
import de.daldavik.infocable.modules.connections.patch.view.SelectByPortname;
import de.daldavik.infocable.modules.connections.patch.view.StoreCable;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;
import de.daldavik.infocable.modules.connections.patch_as.SignalAs;
import de.daldavik.infocable.modules.connections.patch_as.view.PatchActionPanel;
import de.daldavik.infocable.modules.connections.patch_as.view.PatchAsCable;
import de.daldavik.infocable.modules.connections.patch_as.view.Porttables;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgEndTables;
import de.daldavik.infocable.modules.connections.patch_as.view.SwgEndportRenderer;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rules of the connection support of the main window: one connection window at a time, the
 * status bar for signal paths and the active state, and an icon for every key the windows ask for.
 */
class ConnectionSupportImplTest {

    private final RibbonStatusbar statusbar = new RibbonStatusbar();

    private final ConnectionSupportImpl support = new ConnectionSupportImpl(null, statusbar);

    private final List<String> hidden = new ArrayList<>();

    /**
     * Registers a listener that adds its name to hidden when it is told to hide, so the list shows
     * which windows were hidden and in which order.
     */
    private WindowActivationListener window(String name) {
        WindowActivationListener l = () -> hidden.add(name);
        support.getWindowActivationSupport().addWindowActivationListener(l);
        return l;
    }

    @Test
    void aShowingWindowHidesEveryOtherConnectionWindowOnce() {
        WindowActivationListener patch = window("patch");
        window("mux");
        WindowActivationListener disconnect = window("disconnect");
        // The same listener is added a second time; the expected list shows it is still hidden
        // only once.
        support.getWindowActivationSupport().addWindowActivationListener(disconnect);
        WindowActivationListener gone = window("gone");
        // Added and then removed, so it must not appear in hidden.
        support.getWindowActivationSupport().removeWindowActivationListener(gone);

        // patch is the window being shown and is not hidden itself; mux and disconnect follow in
        // the order they were added.
        support.getWindowActivationSupport().fireHideWindow(patch);

        assertEquals(List.of("mux", "disconnect"), hidden);
    }

    private List<String> statusbarTexts() throws Exception {
        List<String> texts = new ArrayList<>();
        // Read on the event dispatch thread, after the changes the tests made there.
        SwingUtilities.invokeAndWait(() -> collect(statusbar, texts));
        return texts;
    }

    private static void collect(Component c, List<String> texts) {
        // Hidden labels and labels with null or empty text are skipped, which is how a cleared
        // active state drops out of the list.
        if (c instanceof JLabel && c.isVisible() && ((JLabel) c).getText() != null && !((JLabel) c).getText().isEmpty()) {
            texts.add(((JLabel) c).getText());
        }
        // Walked depth-first, with a label's own text before its children's, so texts come back in
        // component order.
        if (c instanceof Container) {
            Arrays.stream(((Container) c).getComponents()).forEach(child -> collect(child, texts));
        }
    }

    @Test
    void signalPathsAreNamedInTheStatusbar() throws Exception {
        // The two paths are joined with a comma and a space into a single label text.
        SwingUtilities.invokeAndWait(() -> support.signalwegInfo(List.of(new SignalPath(1L, "SWG_1"), new SignalPath(2L, "SWG_2"))));
        assertEquals(List.of("SWG_1, SWG_2"), statusbarTexts());
    }

    @Test
    void theActiveStateStaysBesideTheStatusTextUntilItIsCleared() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            support.setActiveState("PA");
            // A new status text does not remove the active state: both labels stay, with the
            // status text first.
            statusbar.setStatusTextAndIcon("other", null);
        });
        assertEquals(List.of("other", "PA"), statusbarTexts());
        // An empty string clears the active state.
        SwingUtilities.invokeAndWait(() -> support.setActiveState(""));
        assertEquals(List.of("other"), statusbarTexts());
    }

    @Test
    void theMainWindowOffersNoTreeSelection() {
        assertFalse(support.getTreeSelectionSupport().canHandle());
        assertFalse(support.getTreeSelectionSupport().isTreeSelectionActive());
        assertFalse(support.updatePoiInTree(null));
    }

    /**
     * Every icon key of the windows that take their icons from the support, the keys they name
     * literally, and the types they ask for.
     */
    @Test
    void everyKeyTheWindowsAskForHasAnIcon() throws Exception {
        // The keys are mixed objects: strings, renderer constants and the Location values
        // themselves.
        List<Object> keys = new ArrayList<>(List.of("MuxPatchen.MuxPatchenIcon", "GebaeudePortauswahl.AddIcon", "DcDialog.DisconnectIcon",
                SelectByBuildingRenderer.KEY_AREA_ICON, SelectByBuildingRenderer.KEY_BUILDING_ICON, SelectByBuildingRenderer.KEY_FLOOR_ICON,
                Location.FRONT, Location.BACK));
        for (Class<?> clazz : new Class<?>[] {MuxPatchen.class, MuxPortTables.class, HostSignalweg.class, AbstractBuildungPorts.class,
                PatchAs.class, SignalAs.class, Porttables.class, PatchActionPanel.class, SwgEndTables.class, SwgEndportRenderer.class,
                PatchAsCable.class, AuswahlDialog.class, SignalwegAuswahlDialog.class, SignalwegNameDialog.class, DcDialog.class,
                Disconnect.class, SelectByPortname.class, AbstractIsSelection.class, ChoosePortDialog.class, StoreCable.class,
                AbstractPortTables.class}) {
            // getFields sees only public fields, inherited ones included; the static ones whose
            // names run from KEY_ to ICON are read with a null target.
            for (Field field : clazz.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getName().matches("KEY_.*ICON")) {
                    keys.add(field.get(null));
                }
            }
        }
        // ConnDir contributes its name strings and the other enums their constants: PoiSortType
        // only its regular values, ClassType all but ALLE.
        Stream.of(ConnDir.values()).map(ConnDir::getName).forEach(keys::add);
        Stream.of(PoiSortType.values()).filter(PoiSortType::isRegular).forEach(keys::add);
        Stream.of(ClassType.values()).filter(ct -> ct != ClassType.ALLE).forEach(keys::add);
        Stream.of(DcNodeType.values()).forEach(keys::add);
        for (Object key : keys) {
            // Each lookup uses the small size, and the key's text names a key that fails.
            assertNotNull(support.getIcon(key, ImgSize.SMALL.getSize()), String.valueOf(key));
        }
        // A floor on the key count, so a reflection filter that matched nothing cannot let the
        // loop pass with no keys.
        assertTrue(keys.size() > 90);
    }
}
