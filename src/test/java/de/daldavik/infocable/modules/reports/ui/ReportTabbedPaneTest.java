/*
 * Checks that reports handed to the wrapper add and remove tabs on the report pane, and that every
 * such change happens on the event dispatch thread. Reports are passed in from the test thread. A
 * container listener records any add or remove seen off the event thread, and the tab titles are
 * polled on the event thread until they match.
 */
package de.daldavik.infocable.modules.reports.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.core.app.reports.controller.PDFReportController;
import de.daldavik.core.app.reports.controller.ReportControllerWrapper;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

/**
 * The tabs of the report window: one per loaded report, a main report closing the others, a
 * sub-report opening beside them.
 */
class ReportTabbedPaneTest {

    /**
     * The supplier builds a one-page PDF document; the name is the title the assertions expect on
     * the tab.
     */
    private static PDFReportController report(String name, boolean subReport) {
        return new PDFReportController(name, subReport, () -> {
            PDDocument document = new PDDocument();
            document.addPage(new PDPage());
            return document;
        });
    }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, reading the titles on the event thread
     * so no change is seen half done. It returns the last titles seen, so on a timeout the
     * assertion shows what was there instead.
     */
    private static List<String> awaitTabs(ReportTabbedPane<JComponent> pane, List<String> titles) throws Exception {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 500 && !shown.equals(titles); i++) {
            Thread.sleep(10);
            SwingUtilities.invokeAndWait(() -> {
                shown.clear();
                for (int tab = 0; tab < pane.getTabCount(); tab++) {
                    shown.add(pane.getTitleAt(tab));
                }
            });
        }
        return shown;
    }

    @Test
    void tabsAreAddedAndRemovedOnTheEventDispatchThread() throws Exception {
        ReportControllerWrapper<JComponent> wrapper = new ReportControllerWrapper<>();
        // The pane is created inside the lambda on the event thread but used afterwards from the
        // test thread, so it is handed out through this reference.
        AtomicReference<ReportTabbedPane<JComponent>> pane = new AtomicReference<>();
        // The listener may write from any thread while the test reads at the end, so a thread-safe
        // list is used.
        List<String> offThread = new CopyOnWriteArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            pane.set(new ReportTabbedPane<>(wrapper));
            pane.get().addContainerListener(new ContainerListener() {
                @Override
                public void componentAdded(ContainerEvent e) {
                    if (!SwingUtilities.isEventDispatchThread()) {
                        offThread.add("added");
                    }
                }

                @Override
                public void componentRemoved(ContainerEvent e) {
                    if (!SwingUtilities.isEventDispatchThread()) {
                        offThread.add("removed");
                    }
                }
            });
        });

        // Trace: the main report gives [main], the sub-report opens beside it to give [main, sub],
        // and the next main report replaces both with [next].
        wrapper.accept(report("main", false));
        assertEquals(List.of("main"), awaitTabs(pane.get(), List.of("main")));
        wrapper.accept(report("sub", true));
        assertEquals(List.of("main", "sub"), awaitTabs(pane.get(), List.of("main", "sub")));
        wrapper.accept(report("next", false));
        assertEquals(List.of("next"), awaitTabs(pane.get(), List.of("next")));

        // An empty list means that no tab was added or removed off the event thread.
        assertEquals(List.of(), offThread);
    }
}
