/*
 * Controls the view options dialog for a manhole (OdaSchachtView) view. Its default options are
 * the shared ManholeViewOptions instance. The options panel is created on first request and reused
 * after that. The dialog title is the base title followed by the comma-joined export texts of the
 * scene root's instances.
 */
package de.daldavik.infocable.geom.app.options.ui.manhole;

import de.daldavik.cafm.geom.app.view.event.handler.ViewOptionsDialogControlListener;
import de.daldavik.infocable.geom.app.options.database.manhole.ManholeViewOptions;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.view.front.OdaSchachtView;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.Container;
import java.util.Objects;
import java.util.Optional;

public class ManholeControlVisualizeOptions extends ViewOptionsDialogControlListener<ManholeViewOptions> {

  private ManholeViewOptionsPanel manholeViewOptionsPanel;

  public ManholeControlVisualizeOptions(OdaSchachtView odaFrontView) {
    super(odaFrontView);
  }

  @Override
  protected ManholeViewOptions createDefaultOptions() {
    return ManholeViewOptions.getInstance();
  }

  /**
   * Builds the panel lazily from the controlled view, so each controller holds at most one panel.
   */
  public Container getOptionPanel() {
    if (Objects.isNull(manholeViewOptionsPanel)) {
      manholeViewOptionsPanel = new ManholeViewOptionsPanel(getJComponent());
    }
    return manholeViewOptionsPanel;
  }

  @Override
  public OdaSchachtView getJComponent() {
    return (OdaSchachtView) super.getJComponent();
  }

  @Override
  protected String getDialogTitle() {
    // For example, a base title T and instances with export texts A and B give "T A, B". A missing
    // scene model or root keeps T alone.
    return Optional.ofNullable(getFrontViewTitle())
        .map(title -> String.format("%s %s", super.getDialogTitle(), title))
        .orElse(super.getDialogTitle());
  }

  private String getFrontViewTitle() {
    return Optional.ofNullable(getOdaFrontRoot())
        .map(this::getRootInstanceNames)
        .orElse(null);
  }

  private String getRootInstanceNames(OdaFrontRoot odaFrontRoot) {
    // An instance without export text adds an empty entry, so A, none, B gives "A, , B". An empty
    // instance list gives "".
    return odaFrontRoot.getInstance().stream()
        .map(instance -> IfcaStringConverter.getExportText(instance).orElse(""))
        .reduce((n1, n2) -> String.format("%s, %s", n1, n2)).orElse("");
  }

  /**
   * Returns null when the view has no scene model yet.
   */
  private OdaFrontRoot getOdaFrontRoot() {
    return Optional.ofNullable(getJComponent().getSceneModel())
        .map(odaFrontModel -> odaFrontModel.getSceneRoot())
        .orElse(null);
  }
}
