package de.daldavik.pdf.ui;

import de.daldavik.pdf.app.PDFPageControl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Shows one page of a PDF document, either at a zoom factor (1 = one pixel per point) or fitted to
 * the visible area: the whole page, its width, or its height. The panel owns the document it shows
 * and closes it when another one is set. Changes of the page index and of the zoom are told as the
 * bound properties {@link #PROPERTY_PAGE_INDEX} and {@link #PROPERTY_ZOOM}.
 */
public class JPDFPanel extends JPanel implements Scrollable
{
  private static final long serialVersionUID = -4233409786366733082L;

  public static final String PROPERTY_PAGE_INDEX = "pageIndex";

  public static final String PROPERTY_ZOOM = "zoom";

  /**
   * Space around the page, in pixels.
   */
  private static final int GAP = 8;

  private static final Logger LOG = Logger.getLogger(JPDFPanel.class.getName());

  /**
   * How the scale of the page is found.
   */
  public enum Fit
  {
    NONE,
    PAGE,
    WIDTH,
    HEIGHT
  }

  private transient PDFPageControl pdfPageControl;

  private transient PDFRenderer renderer;

  private int pageIndex;

  private float zoom = 1f;

  private Fit fit = Fit.PAGE;

  private transient BufferedImage pageImage;

  /**
   * -1 means no cached image; together with pageImageScale it says which page and scale the image
   * shows.
   */
  private int pageImageIndex = -1;

  private float pageImageScale;

  public JPDFPanel()
  {
    setBackground(Color.GRAY);
  }

  public PDFPageControl getPDFPageControl()
  {
    return(this.pdfPageControl);
  }

  /**
   * Shows the document of the page control from its first page; the document shown before is
   * closed unless it is the same.
   */
  public void setPDFPageControl(PDFPageControl pdfPageControl)
  {
    // Fetched before the control is replaced, so the previous document can still be closed.
    PDDocument old = this.getDocument();
    this.pdfPageControl = pdfPageControl;
    PDDocument document = this.getDocument();

    // The same document set again is kept open, since the new control still uses it.
    if(old != null && old != document)
    {
      try
      {
        old.close();
      }
      catch(IOException e)
      {
        // A failing close is only logged; the new document is shown anyway.
        LOG.log(Level.FINE,e.getLocalizedMessage(),e);
      }
    }

    this.renderer = document != null ? new PDFRenderer(document) : null;
    this.pageImage = null;
    this.pageImageIndex = -1;
    int oldIndex = this.pageIndex;
    this.pageIndex = 0;
    // No event is sent when the index was already 0.
    firePropertyChange(PROPERTY_PAGE_INDEX,oldIndex,this.pageIndex);
    revalidate();
    repaint();
  }

  private PDDocument getDocument()
  {
    return(this.pdfPageControl != null ? this.pdfPageControl.getPDDocument() : null);
  }

  public int getPageCount()
  {
    PDDocument document = this.getDocument();
    return(document != null ? document.getNumberOfPages() : 0);
  }

  public int getPageIndex()
  {
    return(this.pageIndex);
  }

  /**
   * Shows the page; an index outside the document is moved to its first or last page.
   */
  public void setPageIndex(int pageIndex)
  {
    int count = this.getPageCount();
    // Five pages: 7 becomes 4 and -1 becomes 0; an empty document keeps 0.
    int index = count == 0 ? 0 : Math.max(0,Math.min(count - 1,pageIndex));
    int old = this.pageIndex;
    this.pageIndex = index;
    firePropertyChange(PROPERTY_PAGE_INDEX,old,index);
    revalidate();
    repaint();
  }

  public Fit getFit()
  {
    return(this.fit);
  }

  /**
   * The zoom the page is shown at now; in a fit mode the one that fits the page into the visible
   * area.
   */
  public float getZoom()
  {
    // In a fit mode the stored zoom stays unchanged and is only used when the page cannot be
    // fitted.
    return(this.fit == Fit.NONE ? this.zoom : this.getFitScale(this.fit));
  }

  /**
   * Shows the page at the zoom factor and leaves the fit mode.
   */
  public void setZoom(float zoom)
  {
    // Taken before the change, so the event carries the zoom shown until now, fitted or not.
    float old = this.getZoom();
    this.zoom = zoom;
    this.fit = Fit.NONE;
    this.changed(old);
  }

  public void fitPage()
  {
    this.setFit(Fit.PAGE);
  }

  public void fitPageWidth()
  {
    this.setFit(Fit.WIDTH);
  }

  public void fitPageHeight()
  {
    this.setFit(Fit.HEIGHT);
  }

  private void setFit(Fit fit)
  {
    float old = this.getZoom();
    this.fit = fit;
    this.changed(old);
  }

  private void changed(float oldZoom)
  {
    firePropertyChange(PROPERTY_ZOOM,Float.valueOf(oldZoom),Float.valueOf(this.getZoom()));
    revalidate();
    repaint();
  }

  /**
   * Size of the current page in points, or null without a page.
   */
  private PDRectangle getPageSize()
  {
    PDDocument document = this.getDocument();

    if(document == null || this.pageIndex >= document.getNumberOfPages())
    {
      return(null);
    }

    PDRectangle box = document.getPage(this.pageIndex).getCropBox();
    int rotation = document.getPage(this.pageIndex).getRotation();
    // A page turned by 90 or 270 degrees is shown with width and height swapped.
    return(rotation % 180 != 0 ? new PDRectangle(box.getHeight(),box.getWidth()) : box);
  }

  /**
   * The visible area: the viewport's when the panel scrolls, else the panel's own.
   */
  private Dimension getViewSize()
  {
    return(getParent() instanceof JViewport ? ((JViewport)getParent()).getExtentSize() : getSize());
  }

  private float getFitScale(Fit fit)
  {
    PDRectangle page = this.getPageSize();
    Dimension view = this.getViewSize();

    // Without a page, or with a view no larger than the gaps, the stored zoom is used instead of a
    // zero or negative scale.
    if(page == null || view.width <= 2 * GAP || view.height <= 2 * GAP)
    {
      return(this.zoom);
    }

    // View 616 x 808, page 595 x 842: sx = 600 / 595 ≈ 1.008, sy = 792 / 842 ≈ 0.94, and PAGE
    // takes 0.94.
    float sx = (view.width - 2 * GAP) / page.getWidth();
    float sy = (view.height - 2 * GAP) / page.getHeight();

    switch(fit)
    {
      case WIDTH:
        return(sx);
      case HEIGHT:
        return(sy);
      case PAGE:
        return(Math.min(sx,sy));
      default:
        return(this.zoom);
    }
  }

  @Override
  public Dimension getPreferredSize()
  {
    PDRectangle page = this.getPageSize();

    if(isPreferredSizeSet() || page == null)
    {
      return(super.getPreferredSize());
    }

    float scale = this.getZoom();
    // The scaled page plus the gap on both sides.
    return(new Dimension(Math.round(page.getWidth() * scale) + 2 * GAP,Math.round(page.getHeight() * scale) + 2 * GAP));
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    BufferedImage image = this.renderPage();

    if(image != null)
    {
      // Centred, but kept at least GAP from the left and top edges when the image is larger than
      // the panel.
      int x = Math.max(GAP,(getWidth() - image.getWidth()) / 2);
      int y = Math.max(GAP,(getHeight() - image.getHeight()) / 2);
      g.drawImage(image,x,y,null);
    }
  }

  /**
   * The image of the current page at the current scale, rendered again only when one of them
   * changed.
   */
  private BufferedImage renderPage()
  {
    PDDocument document = this.getDocument();

    if(document == null || this.renderer == null || this.pageIndex >= document.getNumberOfPages())
    {
      return(null);
    }

    float scale = this.getZoom();

    // A fit scale changes with the view size, so resizing in a fit mode also renders again.
    if(this.pageImage == null || this.pageImageIndex != this.pageIndex || this.pageImageScale != scale)
    {
      try
      {
        // Rendering is serialized with any other code that locks the same document.
        synchronized(document)
        {
          this.pageImage = this.renderer.renderImage(this.pageIndex,scale);
        }

        this.pageImageIndex = this.pageIndex;
        this.pageImageScale = scale;
      }
      catch(IOException | RuntimeException e)
      {
        LOG.log(Level.WARNING,e.getLocalizedMessage(),e);
        // Nothing is cached after a failure, so the next paint tries again.
        this.pageImage = null;
      }
    }

    return(this.pageImage);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Scrollable
   *-----------------------------------------------------------------------------------------------------------------*/

  @Override
  public Dimension getPreferredScrollableViewportSize()
  {
    return(getPreferredSize());
  }

  @Override
  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    return(16);
  }

  @Override
  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    return(orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width);
  }

  @Override
  public boolean getScrollableTracksViewportWidth()
  {
    // PAGE and WIDTH take the viewport's width, so no horizontal scrollbar shows; otherwise only a
    // page that fits does.
    return(this.fit == Fit.PAGE || this.fit == Fit.WIDTH || getPreferredSize().width <= this.getViewSize().width);
  }

  @Override
  public boolean getScrollableTracksViewportHeight()
  {
    // PAGE and HEIGHT take the viewport's height, so no vertical scrollbar shows; otherwise only a
    // page that fits does.
    return(this.fit == Fit.PAGE || this.fit == Fit.HEIGHT || getPreferredSize().height <= this.getViewSize().height);
  }
}
