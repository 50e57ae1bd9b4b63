/*
 * Shows the symbol of a catalog object in a 2D view, with a toggle button that switches between a
 * top view and, for rack-type structures, a front view. Both the initial setup and setting a
 * catalog object call loadModel(null) on the SymbolLoader. The resulting reload reaches
 * loadSymbols through the listener registered in getDefaultUserModelLoader. loadSymbols calls
 * update, which fetches the groups from SymbolDatabaseMethods into netView and rackView. setRoot
 * then places one of them in the scene model, both after update and when the rack-view action's
 * item state changes while it is enabled.
 */
package de.daldavik.infocable.geom.j2d.view.symbol;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.j2d.view.symbol.db.SymbolDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.records.PointOfView;

import java.awt.event.ItemListener;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class SymbolView extends J2DView implements UserModelLoaderListener2D {

    private static final long serialVersionUID = -1981987759580547762L;

    private static final ResourceBundle RESOURCE
            = ResourceBundle.getBundle(FileUtil.getPackagePath(SymbolView.class.getName()) + "/symbol");

    private final RibbonAction cmdRackView = new RibbonAction(
            RESOURCE.getString("e7c1cd1d-c2da-44a0-8be9-e80815da4eaf"), //$NON-NLS-1$
            ImgUtil.createIcon("catalog/schrank.svg", ImgSize.SMALL.getSize()), //$NON-NLS-1$
            ImgUtil.createIcon("catalog/schrank.svg", ImgSize.LARGE.getSize()), //$NON-NLS-1$
            RESOURCE.getString("e750d083-5861-4c96-a6e4-a1133849613c")); //$NON-NLS-1$
    /**
     * Picks the scene root again when the toggle changes; it is attached to the action only while
     * the action is enabled.
     */
    private final ItemListener itemListener = evt -> setRoot();
    private final RibbonToggleButton btnRackView = new RibbonToggleButton(cmdRackView);
    IfcaDatabase database = null;
    /**
     * Front-view group, loaded only for rack-type objects; it stays null otherwise or when loading
     * fails.
     */
    private J2DGroup rackView = null;
    private J2DGroup netView = null;
    CatalogObject catalogObject = null;

    public SymbolView(IfcaDatabase database) {
        super();
        this.database = database;
        init();
    }

    private void init() {
        this.btnRackView.setBounds(5, 5, 25, 25);
        this.btnRackView.setFocusable(false);
        this.btnRackView.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        this.setLayout(null);
        this.add(this.btnRackView);
        // Each removal captures the listener found in this loop, so the replacement added just
        // below is not removed by it.
        for (AwtEventListener viewControl : this.getAwtEventListeners())
            if (viewControl instanceof KeyViewControlRefresh)
                SwingUtilities.invokeLater(() -> removeAwtEventListener(viewControl));
        // After the base refresh, the view is also revalidated and repainted later on the event
        // thread.
        addAwtEventListener(new KeyViewControlRefresh(this) {

            @Override
            protected void refreshView() {
                super.refreshView();
                SwingUtilities.invokeLater(() -> {
                    SymbolView.this.revalidate();
                    SymbolView.this.repaint();
                });
            }

            @Override
            protected void alternateAction() {
                super.alternateAction();
            }

        });
        // Triggers the initial load, which ends in update()
        ((SymbolLoader) this.getUserModelLoader()).loadModel(null);
    }

    /**
     * Registers this view as listener so each reload of the SymbolLoader ends in loadSymbols; the
     * casts to SymbolLoader elsewhere rely on this loader.
     */
    protected UserModelLoader<J2DNode> getDefaultUserModelLoader() {
        UserModelLoader<J2DNode> userModelLoader = new SymbolLoader(this.getSceneModel());
        userModelLoader.addUserModelLoaderListener(this);
        return userModelLoader;
    }

    @Override
    public void loadSymbols(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
        // A null symbol name becomes the empty string, so update never receives null from here.
        this.update(Optional.ofNullable(((SymbolLoader) this.getUserModelLoader()).getSymbolName()).orElse(""));
    }

    public CatalogObject getCatalogObject() {
        return this.catalogObject;
    }

    public void setCatalogObject(CatalogObject catalogObject) {
        // The object is stored before the forced reload because update reads catalogObject.
        this.catalogObject = catalogObject;
        ((SymbolLoader) this.getUserModelLoader()).loadModel(null);
    }

    private void update(String symbol) {
        // Only a structure of type SCHRANK or GESTELL counts as a rack view; a null object or
        // structure yields false.
        boolean isRackView = Optional.ofNullable(catalogObject)
                .map(CatalogObject::getStructure)
                .map(s -> s.isType("SCHRANK") || s.isType("GESTELL"))
                .orElse(false);
        PointOfView viewType = isRackView ? PointOfView.FRONT : PointOfView.TOP;
        // Rebuilding is skipped when the symbol equals the object's symbol name for the chosen
        // view; with a null object the right side is null, so "" never matches and the view is
        // rebuilt.
        if (symbol != null && symbol.equals(Optional.ofNullable(catalogObject).map((CatalogObject c) -> {
            return c.getSymbolName(viewType);
        }).orElse(null))) {
            return;
        }
        // The toggle is enabled and shown only for rack views, and its item listener follows the
        // enabled state.
        this.cmdRackView.setEnabled(isRackView);
        this.btnRackView.setVisible(isRackView);
        if (this.cmdRackView.isEnabled()) {
            this.cmdRackView.addItemListener(itemListener);
        } else {
            this.cmdRackView.removeItemListener(itemListener);
        }
        // Both groups are cleared first, so a missing object leaves setRoot with a null root.
        this.rackView = null;
        this.netView = null;
        if (this.catalogObject != null) {
            try {
                SymbolDatabaseMethods methods = SymbolDatabaseMethods.getInstance(this.database);
                this.netView = methods.getSymbolGroup(this.catalogObject, PointOfView.TOP);
                if (isRackView) {
                    this.rackView = methods.getSymbolGroup(this.catalogObject, PointOfView.FRONT);
                }
            } catch (IOException | SQLException ex) {
                // Errors are logged, not rethrown; a group loaded before the failure is still
                // shown.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        this.setRoot();
    }

    private void setRoot() {
        // The front group is used only when the toggle is enabled and selected; otherwise the top
        // group, which may be null.
        if (this.cmdRackView.isEnabled() && this.cmdRackView.isSelected()) {
            this.getSceneModel().setSceneRoot(this.rackView);
        } else {
            this.getSceneModel().setSceneRoot(this.netView);
        }
        SwingUtilities.invokeLater(this::fitView);
    }
}
