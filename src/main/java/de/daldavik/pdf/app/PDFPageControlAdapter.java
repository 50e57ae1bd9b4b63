package de.daldavik.pdf.app;

import java.awt.Color;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Opens a PDF file and draws on its pages: header and footer lines in the page margins, paths and
 * text at points of the page. Coordinates are PDF points from the lower left corner of the page.
 */
public class PDFPageControlAdapter implements PDFPageControl
{
  /**
   * Distance of two text lines as a multiple of the font size.
   */
  private static final float LINE_SPACING = 1.2f;

  /**
   * Loaded in the constructor and never closed by this class; the caller or JPDFPanel closes it.
   */
  private final PDDocument document;

  private PDFont defaultFont;

  public PDFPageControlAdapter(File pdfFile) throws IOException
  {
    this.document = Loader.loadPDF(pdfFile);
  }

  @Override
  public PDDocument getPDDocument()
  {
    return(this.document);
  }

  /**
   * Helvetica, one of the fonts every PDF reader has.
   */
  public PDFont getDefaultPDFont(PDPage page)
  {
    if(this.defaultFont == null)
    {
      // Created once and reused for every page; the page argument is not used.
      this.defaultFont = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    }

    return(this.defaultFont);
  }

  /**
   * Width of the text in points.
   */
  public float getStringWidth(PDFont font, String text, double fontSize) throws IOException
  {
    // Font widths are in thousandths of the font size: a width of 500 at 12 points gives 6 points.
    return(font.getStringWidth(text) / 1000f * (float)fontSize);
  }

  /**
   * Writes the lines of the text into the top margin of the page, centred or from the left margin.
   */
  public void addHeader(PDPage page, String text, Color color, double fontSize, double margin, boolean centered) throws IOException
  {
    String[] lines = lines(text);
    PDRectangle box = page.getMediaBox();
    float lineHeight = (float)fontSize * LINE_SPACING;
    float blockHeight = lines.length * lineHeight;
    // The block is centred vertically in the margin, or starts at the page's top edge when it is
    // taller than the margin. Margin 36 and one 10 point line: line height 12, top = upper edge -
    // (36 - 12) / 2 = upper edge - 12.
    float top = box.getUpperRightY() - Math.max(((float)margin - blockHeight) / 2f,0f);

    this.addLines(page,lines,color,fontSize,margin,centered,top);
  }

  /**
   * Writes the lines of the text into the bottom margin of the page, centred or from the left
   * margin.
   */
  public void addFooter(PDPage page, String text, Color color, double fontSize, double margin, boolean centered) throws IOException
  {
    String[] lines = lines(text);
    PDRectangle box = page.getMediaBox();
    float lineHeight = (float)fontSize * LINE_SPACING;
    float blockHeight = lines.length * lineHeight;
    // The top of the block, whose bottom sits (margin - blockHeight) / 2 above the lower edge, or
    // on the edge when the block is taller.
    float top = box.getLowerLeftY() + Math.max(((float)margin - blockHeight) / 2f,0f) + blockHeight;

    this.addLines(page,lines,color,fontSize,margin,centered,top);
  }

  private static String[] lines(String text)
  {
    // \R splits at every kind of line break; null gives no lines, so nothing is drawn.
    return(text == null ? new String[0] : text.split("\\R"));
  }

  /**
   * Writes the lines downwards from the top of the block.
   */
  private void addLines(PDPage page, String[] lines, Color color, double fontSize, double margin, boolean centered, float top) throws IOException
  {
    PDFont font = this.getDefaultPDFont(page);
    PDRectangle box = page.getMediaBox();
    float lineHeight = (float)fontSize * LINE_SPACING;

    for(int i = 0;i < lines.length;i++)
    {
      // The baseline is one font size below the top of its line, used as the ascent.
      float baseline = top - i * lineHeight - (float)fontSize;
      float x = box.getLowerLeftX() + (float)margin;

      if(centered)
      {
        // Centred on the whole page width; the margin only matters when not centred.
        x = box.getLowerLeftX() + (box.getWidth() - this.getStringWidth(font,lines[i],fontSize)) / 2f;
      }

      this.addTextAt(page,font,lines[i],color,fontSize,x,baseline);
    }
  }

  /**
   * Writes the text with its baseline starting at the point.
   */
  public void addTextAt(PDPage page, PDFont font, String text, Color color, double fontSize, float x, float y) throws IOException
  {
    // Every call appends its own content stream, so each line of a header becomes a separate
    // stream.
    try(PDPageContentStream cs = this.open(page))
    {
      cs.setNonStrokingColor(color);
      cs.beginText();
      cs.setFont(font,(float)fontSize);
      cs.newLineAtOffset(x,y);
      cs.showText(text);
      cs.endText();
    }
  }

  /**
   * Strokes the path with a thin line.
   */
  public void addPath(PDPage page, PathIterator pathIterator, Color color) throws IOException
  {
    float[] c = new float[6];
    // Start point of the current segment, needed to turn a quadratic segment into a cubic one.
    float lastX = 0;
    float lastY = 0;

    try(PDPageContentStream cs = this.open(page))
    {
      cs.setStrokingColor(color);

      for(;!pathIterator.isDone();pathIterator.next())
      {
        switch(pathIterator.currentSegment(c))
        {
          case PathIterator.SEG_MOVETO:
            cs.moveTo(c[0],c[1]);
            lastX = c[0];
            lastY = c[1];
            break;
          case PathIterator.SEG_LINETO:
            cs.lineTo(c[0],c[1]);
            lastX = c[0];
            lastY = c[1];
            break;
          // The cubic control points lie two thirds of the way from each end point towards the
          // quadratic one: from 0 over 3 to 6 they are 2 and 4.
          case PathIterator.SEG_QUADTO:
            // a quadratic segment as the cubic one of the same shape
            cs.curveTo(lastX + 2f / 3f * (c[0] - lastX),lastY + 2f / 3f * (c[1] - lastY),
                       c[2] + 2f / 3f * (c[0] - c[2]),c[3] + 2f / 3f * (c[1] - c[3]),c[2],c[3]);
            lastX = c[2];
            lastY = c[3];
            break;
          case PathIterator.SEG_CUBICTO:
            cs.curveTo(c[0],c[1],c[2],c[3],c[4],c[5]);
            lastX = c[4];
            lastY = c[5];
            break;
          // SEG_CLOSE is the only remaining segment type.
          default:
            cs.closePath();
            break;
        }
      }

      // All subpaths are stroked once, after the loop; the winding rule of the iterator is not
      // used.
      cs.stroke();
    }
  }

  /**
   * A content stream appended to the page's content, drawn in a fresh graphics state.
   */
  private PDPageContentStream open(PDPage page) throws IOException
  {
    // Marks the page dictionary as changed, so an incremental save also writes the new content.
    page.getCOSObject().setNeedToBeUpdated(true);
    // APPEND draws over the existing content; the last true wraps that content in a saved graphics
    // state, so its state does not carry into ours.
    return(new PDPageContentStream(this.document,page,PDPageContentStream.AppendMode.APPEND,true,true));
  }
}
