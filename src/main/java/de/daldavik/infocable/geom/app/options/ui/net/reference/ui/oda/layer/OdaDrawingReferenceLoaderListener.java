package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer;

import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

/**
 * Callback for starting the load of a drawing reference and running a follow-up step when it has
 * finished.
 */
public interface OdaDrawingReferenceLoaderListener {

  /**
   * <p>
   * Initiates the loading of an {@link DxfReference}.
   * </p>
   *
   * <p>
   * When the loading process is finished, the passed {@link Update} is to be executed.
   * </p>
   *
   * @param odaDrawingReference the drawing reference of interest
   * @param afterLoad the callback to be invoked after the loading process has finished
   */
  public void loadOdaDrawingReference(final DxfReference odaDrawingReference,
      final Update afterLoad);

}
