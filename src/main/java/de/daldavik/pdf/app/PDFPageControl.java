package de.daldavik.pdf.app;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Gives access to an open PDF document and its pages.
 */
@FunctionalInterface
public interface PDFPageControl
{
  /**
   * JPDFPanel treats a null document as no document and shows no page.
   */
  public PDDocument getPDDocument();
}
