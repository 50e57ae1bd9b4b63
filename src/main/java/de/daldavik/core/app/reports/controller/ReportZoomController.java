package de.daldavik.core.app.reports.controller;

/**
 * The zoom of a report: steps in and out between {@link #ZOOM_STEPS}, and fitting the page or its
 * width into the visible area. Every change is told to the report's listeners.
 */
public abstract class ReportZoomController
{
  /**
   * The zoom factors zooming in and out steps through.
   */
  static final float[] ZOOM_STEPS = {0.25f,0.5f,0.75f,1f,1.25f,1.5f,2f,3f,4f};

  /**
   * This is the tolerance for float zooms, so a zoom of 0.9995 counts as step 1.
   */
  private static final float EPSILON = 0.001f;

  private final ReportController reportController;

  protected ReportZoomController(ReportController reportController)
  {
    this.reportController = reportController;
  }

  /**
   * The zoom factor the report is shown at.
   */
  protected abstract float getZoom();

  protected abstract void applyZoom(float zoom);

  protected abstract void applyFitPage();

  protected abstract void applyFitWidth();

  public boolean canZoomIn()
  {
    // A zoom above the last step, say 5, also gives false.
    return(this.getZoom() < ZOOM_STEPS[ZOOM_STEPS.length - 1] - EPSILON);
  }

  public boolean canZoomOut()
  {
    return(this.getZoom() > ZOOM_STEPS[0] + EPSILON);
  }

  /**
   * Goes to the next larger zoom step.
   */
  public void zoomIn()
  {
    float zoom = this.getZoom();

    for(float step : ZOOM_STEPS)
    {
      // A step must be larger by more than EPSILON. From 1 this goes to 1.25, and so does a fitted
      // zoom of 1.1; at 4 or above nothing happens.
      if(step > zoom + EPSILON)
      {
        this.setZoom(step);
        return;
      }
    }
  }

  /**
   * Goes to the next smaller zoom step.
   */
  public void zoomOut()
  {
    float zoom = this.getZoom();

    for(int i = ZOOM_STEPS.length - 1;i >= 0;i--)
    {
      // From 1.1 this goes to 1, and from 1 to 0.75. At 0.25 or below nothing happens.
      if(ZOOM_STEPS[i] < zoom - EPSILON)
      {
        this.setZoom(ZOOM_STEPS[i]);
        return;
      }
    }
  }

  private void setZoom(float zoom)
  {
    this.applyZoom(zoom);
    this.fireZoomChanged();
  }

  public void fitPage()
  {
    this.applyFitPage();
    this.fireZoomChanged();
  }

  public void fitWidth()
  {
    this.applyFitWidth();
    this.fireZoomChanged();
  }

  private void fireZoomChanged()
  {
    this.reportController.getReportListenerSupport().fireZoomChanged(this.reportController);
  }
}
