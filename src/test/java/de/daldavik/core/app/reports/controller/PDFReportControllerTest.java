/*
 * Drives PDFReportController with reports built in memory by PDFBox and records each listener call
 * as a string. Listener calls reach the Swing event thread, and flush waits until they have been
 * delivered. The loaded helper builds, loads and flushes a controller, then clears the record, so
 * each test sees only what its own steps cause. The paging, zoom and file controllers come from
 * the loaded controller's optional accessors, and one test checks which of two accepted
 * controllers a wrapper shows.
 */
package de.daldavik.core.app.reports.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.app.reports.ReportListener;
import de.daldavik.core.app.reports.controller.ReportPageController.ReportPage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report engine on PDF reports: loading tells the listeners, the pages are gone through and
 * kept inside the report, the zoom steps between its limits, and the report is saved as PDF.
 */
class PDFReportControllerTest
{
  /**
   * Builds a PDF with the given number of blank pages, used as the report each controller's
   * supplier returns.
   */
  private static PDDocument document(int pages)
  {
    PDDocument document = new PDDocument();

    for(int i = 0;i < pages;i++)
    {
      document.addPage(new PDPage());
    }

    return(document);
  }

  /**
   * Waits until the events posted to the event dispatch thread are told.
   */
  private static void flush() throws InterruptedException, InvocationTargetException
  {
    // invokeAndWait returns only after this empty task has run, and it runs after everything
    // queued before it, so listener calls posted earlier have arrived.
    SwingUtilities.invokeAndWait(() ->
    {
    });
  }

  private static final class Events implements ReportListener
  {
    /**
     * Listener calls in arrival order; the load events carry the report name so that two
     * controllers can be told apart.
     */
    private final List<String> events = new ArrayList<>();

    @Override
    public void reportWillBeLoaded(ReportController c)
    {
      this.events.add("will:" + c.getReportName());
    }

    @Override
    public void reportLoaded(ReportController c)
    {
      this.events.add("loaded:" + c.getReportName());
    }

    @Override
    public void reportLoadFailed(ReportController c)
    {
      this.events.add("failed:" + c.getReportName());
    }

    @Override
    public void pageChanged(ReportController c)
    {
      this.events.add("page");
    }

    @Override
    public void zoomChanged(ReportController c)
    {
      this.events.add("zoom");
    }
  }

  private static PDFReportController loaded(String name, int pages, Events events) throws Exception
  {
    // Main reports pass false here; the wrapper test passes true for its sub-report.
    PDFReportController controller = new PDFReportController(name,false,() -> document(pages));
    controller.getReportListenerSupport().addReportListener(events);
    controller.load();
    flush();
    // Clearing after the flush drops the will and loaded events, so tests count only the events
    // that follow.
    events.events.clear();
    return(controller);
  }

  @Nested
  class Paging
  {
    @Test
    void pagesAreGoneThroughAndKeptInsideTheReport() throws Exception
    {
      Events events = new Events();
      ReportPageController pages = loaded("r",5,events).getOptionalReportPageController().get();

      assertTrue(pages.hasPages());
      assertEquals(5,pages.getPageCount());
      assertEquals(0,pages.getPageIndex());

      // Next on the last page and Previous on the first keep the index where it is.
      pages.goTo(ReportPage.Next);
      assertEquals(1,pages.getPageIndex());
      pages.goTo(ReportPage.Last);
      assertEquals(4,pages.getPageIndex());
      pages.goTo(ReportPage.Next);
      assertEquals(4,pages.getPageIndex());
      pages.goTo(ReportPage.Previous);
      assertEquals(3,pages.getPageIndex());
      pages.goTo(ReportPage.First);
      pages.goTo(ReportPage.Previous);
      assertEquals(0,pages.getPageIndex());
      // Out-of-range indices are clamped: 99 becomes the last page, 4, and -3 becomes page 0.
      pages.setPageIndex(99);
      assertEquals(4,pages.getPageIndex());
      pages.setPageIndex(-3);
      assertEquals(0,pages.getPageIndex());

      flush();
      // The eight navigation calls above give eight page events, including the two that left the
      // index unchanged at an end.
      assertEquals(8,events.events.stream().filter("page"::equals).count(),"every page change is told");
    }

    @Test
    void aReportWithoutPagesStaysWithoutPageEvents() throws Exception
    {
      Events events = new Events();
      PDFReportController unloaded = new PDFReportController("u",false,() -> document(1));
      unloaded.getReportListenerSupport().addReportListener(events);
      // The page controller exists before loading but has no pages, and moving in it sends no
      // event.
      ReportPageController pages = unloaded.getOptionalReportPageController().get();

      pages.goTo(ReportPage.Next);
      pages.setPageIndex(2);
      flush();

      assertFalse(pages.hasPages());
      assertEquals(0,pages.getPageIndex());
      assertTrue(events.events.isEmpty());
      // A report with zero pages also has no pages after loading.
      assertFalse(loaded("empty",0,events).getOptionalReportPageController().get().hasPages());
    }
  }

  @Nested
  class Loading
  {
    @Test
    void listenersAreToldBeforeAndAfterLoadingOrFailing() throws Exception
    {
      Events events = new Events();
      PDFReportController good = new PDFReportController("good",false,() -> document(2));
      PDFReportController bad = new PDFReportController("bad",false,() ->
      {
        // A supplier that throws makes load report failure instead of loaded.
        throw new IOException("no report");
      });
      good.getReportListenerSupport().addReportListener(events);
      bad.getReportListenerSupport().addReportListener(events);

      good.load();
      bad.load();
      flush();

      // Each controller sends will before its result, and the second load's events follow the
      // first's.
      assertEquals(List.of("will:good","loaded:good","will:bad","failed:bad"),events.events);
      // After a failed load the page controller is still there but empty.
      assertFalse(bad.getOptionalReportPageController().get().hasPages());
    }

    @Test
    void wrapperShowsTheMainReportAndPassesOnTheEventsOfAll() throws Exception
    {
      Events events = new Events();
      ReportControllerWrapper<JComponent> wrapper = new ReportControllerWrapper<>();
      wrapper.getReportListenerSupport().addReportListener(events);
      PDFReportController main = new PDFReportController("main",false,() -> document(3));
      PDFReportController sub = new PDFReportController("sub",true,() -> document(1));

      // The wrapper passes on the events of each controller it accepts; waitFor polls because the
      // loaded event arrives later than the call.
      wrapper.accept(main);
      waitFor(events,"loaded:main");
      wrapper.accept(sub);
      waitFor(events,"loaded:sub");

      // The sub-report accepted later does not replace main: name, content and page count all
      // still come from main.
      assertEquals("main",wrapper.getReportName());
      assertSame(main.getReportContent(),wrapper.getReportContent());
      assertEquals(3,wrapper.getOptionalReportPageController().get().getPageCount());

      // Setting the controller directly switches to sub, and the wrapper then reports a
      // sub-report.
      wrapper.setReportController(sub);
      assertEquals("sub",wrapper.getReportName());
      assertTrue(wrapper.isSubReport());
    }

    private void waitFor(Events events, String event) throws Exception
    {
      // Polls at most 500 times, sleeping 10 ms and flushing each time (about five seconds), then
      // fails with the event's name if it never came.
      for(int i = 0;i < 500 && !events.events.contains(event);i++)
      {
        Thread.sleep(10);
        flush();
      }

      assertTrue(events.events.contains(event),event);
    }
  }

  @Nested
  class ZoomAndFile
  {
    @Test
    void zoomStepsBetweenItsLimits() throws Exception
    {
      Events events = new Events();
      ReportZoomController zoom = loaded("z",1,events).getOptionalReportZoomController().get();

      // Each zoomOut moves one entry down ZOOM_STEPS until the first entry is reached.
      while(zoom.canZoomOut())
      {
        zoom.zoomOut();
      }

      assertEquals(ReportZoomController.ZOOM_STEPS[0],zoom.getZoom());
      zoom.zoomIn();
      // One zoomIn from the bottom lands on the second entry, so each step is one array position.
      assertEquals(ReportZoomController.ZOOM_STEPS[1],zoom.getZoom());

      while(zoom.canZoomIn())
      {
        zoom.zoomIn();
      }

      assertEquals(ReportZoomController.ZOOM_STEPS[ReportZoomController.ZOOM_STEPS.length - 1],zoom.getZoom());
      assertFalse(zoom.canZoomIn());
    }

    @Test
    void reportIsSavedAsPdfWithTheExtensionAdded(@TempDir Path dir) throws Exception
    {
      ReportFileController file = loaded("s",4,new Events()).getOptionalReportFileController().get();
      ReportExporter pdf = file.getDefaultExporter();

      // The file is named without an extension; the exporter adds .pdf, so the check looks for
      // report.pdf.
      pdf.saveAs(dir.resolve("report").toFile());

      File saved = dir.resolve("report.pdf").toFile();
      assertTrue(pdf.accept(saved));

      // Read back with PDFBox, the saved file must have the four pages of the loaded report.
      try(PDDocument read = Loader.loadPDF(saved))
      {
        assertEquals(4,read.getNumberOfPages());
      }
    }
  }
}
