package de.daldavik.core.app.reports.controller;

import de.daldavik.core.util.SwingUtil;
import de.daldavik.pdf.ui.JPDFPanel;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A report that is a PDF document: its pages are shown one at a time in a scrollable
 * {@link JPDFPanel}; it is saved as PDF or as PNG images of its pages and printed on a printer the
 * user chooses. Loading asks the source for the document again, so the report can be reloaded.
 */
public class PDFReportController extends ReportController
{
  /**
   * Resolution of the PNG images of the pages, in dots per inch.
   */
  static final float PNG_DPI = 150f;

  private static final Logger LOG = Logger.getLogger(PDFReportController.class.getName());

  private final String reportName;

  private final boolean subReport;

  private final Callable<PDDocument> source;

  private final JPDFPanel pdfPanel = new JPDFPanel();

  private final JScrollPane content = new JScrollPane(this.pdfPanel);

  /**
   * Count and index are read from the panel on every call, so they always follow the document
   * loaded last.
   */
  private final ReportPageController pageController = new ReportPageController(this)
  {
    @Override
    public int getPageCount()
    {
      return(pdfPanel.getPageCount());
    }

    @Override
    public int getPageIndex()
    {
      return(pdfPanel.getPageIndex());
    }

    @Override
    protected void showPage(int pageIndex)
    {
      pdfPanel.setPageIndex(pageIndex);
    }
  };

  private final ReportZoomController zoomController = new ReportZoomController(this)
  {
    @Override
    protected float getZoom()
    {
      return(pdfPanel.getZoom());
    }

    @Override
    protected void applyZoom(float zoom)
    {
      pdfPanel.setZoom(zoom);
    }

    @Override
    protected void applyFitPage()
    {
      pdfPanel.fitPage();
    }

    @Override
    protected void applyFitWidth()
    {
      pdfPanel.fitPageWidth();
    }
  };

  private final ReportFileController fileController = new ReportFileController(this)
  {
    // The PDF exporter is first in the list, so PDF is the default format.
    private final List<ReportExporter> exporters = List.of(new PDFExporter(),new PNGExporter());

    @Override
    public List<ReportExporter> getAvailableExporters()
    {
      return(this.exporters);
    }

    @Override
    public void print()
    {
      PDFReportController.this.print();
    }

    @Override
    public boolean isReloadSupported()
    {
      // Each load calls the source again, so a reload gets a new document.
      return(true);
    }
  };

  /**
   * @param reportName name of the report, shown as its title
   * @param subReport whether the report belongs to another one
   * @param source gives the document of the report each time it is loaded
   */
  public PDFReportController(String reportName, boolean subReport, Callable<PDDocument> source)
  {
    this.reportName = reportName;
    this.subReport = subReport;
    // Only the source has to be non-null; the name and the flag are kept as given.
    this.source = Objects.requireNonNull(source);
  }

  /**
   * A main report read from a PDF file.
   */
  public PDFReportController(String reportName, File file)
  {
    // The file is read again on every load, so a reload shows changes made to it.
    this(reportName,false,() -> Loader.loadPDF(file));
  }

  @Override
  public String getReportName()
  {
    return(this.reportName);
  }

  @Override
  public boolean isSubReport()
  {
    return(this.subReport);
  }

  @Override
  public JScrollPane getReportContent()
  {
    return(this.content);
  }

  @Override
  public Optional<ReportFileController> getOptionalReportFileController()
  {
    return(Optional.of(this.fileController));
  }

  @Override
  public Optional<ReportPageController> getOptionalReportPageController()
  {
    return(Optional.of(this.pageController));
  }

  @Override
  public Optional<ReportZoomController> getOptionalReportZoomController()
  {
    return(Optional.of(this.zoomController));
  }

  /**
   * The document shown, or null before the report is loaded.
   */
  PDDocument getDocument()
  {
    // The panel has no page control until the first load has handed over a document.
    return(this.pdfPanel.getPDFPageControl() != null ? this.pdfPanel.getPDFPageControl().getPDDocument() : null);
  }

  @Override
  protected void loadReport() throws Exception
  {
    // A null document throws here, and load() turns that into a failed load.
    PDDocument document = Objects.requireNonNull(this.source.call(),"report document");
    // The panel is a Swing component, so the document is handed to it on the event thread, while
    // the source itself runs on the calling thread.
    Runnable show = () -> this.pdfPanel.setPDFPageControl(() -> document);

    if(SwingUtilities.isEventDispatchThread())
    {
      show.run();
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(show);
      }
      catch(InvocationTargetException e)
      {
        // When the handover throws, the document is closed here before the failure goes on to
        // load().
        document.close();
        throw e;
      }
    }
  }

  /**
   * Asks for a printer and prints a copy of the document, so that the shown one stays free to be
   * drawn meanwhile.
   */
  void print()
  {
    PDDocument document = this.getDocument();

    if(document == null)
    {
      return;
    }

    // The copy is made from the saved bytes. Only toBytes holds the document's lock, not the whole
    // print job.
    try(PDDocument copy = Loader.loadPDF(this.toBytes(document)))
    {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setJobName(this.reportName);
      job.setPageable(new PDFPageable(copy));

      // If the user cancels the dialog, nothing is printed.
      if(job.printDialog())
      {
        job.print();
      }
    }
    catch(IOException | PrinterException | RuntimeException e)
    {
      LOG.log(Level.SEVERE,e.getLocalizedMessage(),e);
      // The dialog is shown with invokeLater, so it appears on the event thread whichever thread
      // printed.
      SwingUtilities.invokeLater(() -> SwingUtil.showErrorDialog(SwingUtil.getWindow(),String.valueOf(e.getLocalizedMessage())));
    }
  }

  private byte[] toBytes(PDDocument document) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // This is the same lock the exporters take, so saving for print never overlaps an export of
    // the same document.
    synchronized(document)
    {
      document.save(out);
    }

    return(out.toByteArray());
  }

  private PDDocument requireDocument() throws IOException
  {
    PDDocument document = this.getDocument();

    if(document == null)
    {
      // This is an IOException, so saveAs logs it and shows it like any other write failure.
      throw new IOException("The report " + this.reportName + " is not loaded.");
    }

    return(document);
  }

  /**
   * Saves the document as it is.
   */
  private final class PDFExporter extends ReportExporter
  {
    private PDFExporter()
    {
      super("PDF (*.pdf)","pdf");
    }

    @Override
    protected void write(File file) throws IOException
    {
      PDDocument document = requireDocument();

      synchronized(document)
      {
        document.save(file);
      }
    }
  }

  /**
   * Saves each page as a PNG image: a single page under the file's name, several pages numbered
   * from 1 ("report-1.png", "report-2.png", ...).
   */
  private final class PNGExporter extends ReportExporter
  {
    private PNGExporter()
    {
      super("PNG (*.png)","png");
    }

    @Override
    protected void write(File file) throws IOException
    {
      PDDocument document = requireDocument();

      synchronized(document)
      {
        PDFRenderer renderer = new PDFRenderer(document);
        int count = document.getNumberOfPages();
        // saveAs ensures the name ends in ".png" (any case), so dropping the last four characters
        // gives the base: "report.png" gives "report".
        String base = file.getPath().substring(0,file.getPath().length() - ".png".length());

        for(int i = 0;i < count;i++)
        {
          // At 150 dpi an A4 page of 8.27 x 11.69 inches renders at about 1240 x 1754 pixels.
          BufferedImage image = renderer.renderImageWithDPI(i,PNG_DPI);
          // A single page goes to the chosen file. With three pages, report-1.png to report-3.png
          // are written and the chosen name itself is not.
          ImageIO.write(image,"png",count == 1 ? file : new File(base + "-" + (i + 1) + ".png"));
        }
      }
    }
  }
}
