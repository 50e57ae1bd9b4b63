package de.daldavik.core.ui.progress;

import java.awt.Component;

/**
 * Progress shown over a given component; a progress of unknown length is shown at once, else with
 * the first percentage.
 */
public class ProgressAdapter extends Progress
{
  public ProgressAdapter(Component owner, String title, boolean indeterminate)
  {
    super(owner,title,indeterminate);

    // Only an indeterminate progress is opened here; a determinate one is left closed.
    if(indeterminate)
    {
      this.open();
    }
  }
}
