/*
 * Lets the user pick a catalog product for a fixed WLAN connection, together with its manufacturer
 * and supplier. The connection carries one fixed virtual cable name. Choosing a product records it
 * as the last product and reloads both company selectables from the database for that product, so
 * the vendor lists follow the product. initModel loads the product list and reselects the given or
 * last product where it can.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.records.FiArt;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers.SelectableCatalogObjectRenderer;
import de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers.SelectableCompanyRenderer;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class NewFixedWlanConnection extends JPanel {

  protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.
          getPackagePath(PatchDialog.class.getName()) + "/patch");
  /**
   * Fixed name returned for the only cable of this connection, both alone and as a one-element
   * array.
   */
  private final String WLAN_CONNECTION_NAME = "WLAN_Virtuell";
  private JSelectable<CatalogObjectPk> cbProduct;
  private JSelectable<Company> cbManufacturer;
  private JSelectable<Company> cbSupplier;
  /**
   * Most recent non-null product seen by setProductDependent; initModel(list) tries to reselect it
   * after a reload.
   */
  private CatalogObjectPk lastProduct = null;
  private ConnectOptions patchOptions;

  public NewFixedWlanConnection() {
    init();
  }

  private void init() {
    setLayout(new GridLayout(1, 2));
    add(createLeftPanel());
  }

  private JPanel createLeftPanel() {
    cbProduct = new JSelectable<>(this, new DefaultComboBoxModel(), new SelectableCatalogObjectRenderer());
    // Only SELECTED events reload the vendors; the DESELECTED event of the old product is ignored.
    cbProduct.addItemListener(evt -> {
      if (evt.getStateChange() == ItemEvent.SELECTED) {
        setProductDependent();
      }
    });
    // All three selectables get the product's preferred height with a width of 200 pixels.
    Dimension dim = cbProduct.getPreferredSize();
    dim.width = 200;
    cbProduct.setPreferredSize(dim);

    cbManufacturer = new JSelectable<>(this, new DefaultComboBoxModel(), new SelectableCompanyRenderer(FiArt.Manufacturer));
    cbManufacturer.setPreferredSize(dim);
    cbSupplier = new JSelectable<>(this, new DefaultComboBoxModel(), new SelectableCompanyRenderer(FiArt.Supplier));
    cbSupplier.setPreferredSize(dim);

    setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

    JPanel itemPanel = new JPanel(new RiverLayout());

    itemPanel.add("br", new JLabel(RESOURCE.getString("977711ff-7b70-41ef-ae29-f1fa69325552")));
    itemPanel.add("tab vcenter", cbProduct);

    itemPanel.add("br", new JLabel(RESOURCE.getString("fbb65fb4-ed72-45e4-91ac-21724505307a")));
    itemPanel.add("tab vcenter", cbManufacturer);

    itemPanel.add("br", new JLabel(RESOURCE.getString("6d6fb3f4-f3c5-4d35-9c18-cd87273a6ab9")));
    itemPanel.add("tab vcenter", cbSupplier);
    return itemPanel;
  }

  /**
   * Does nothing without a product, so the vendor lists keep their old content; otherwise it fills
   * the manufacturer and supplier combos for the product id, passing a different role string for
   * each.
   */
  private void setProductDependent() {
    CatalogObjectPk product = (CatalogObjectPk) cbProduct.getSelectedItem();

    if (product != null) {
      lastProduct = product;
      cbProduct.setToolTipText(product.getName());

      PatchStatements.setVendor(cbManufacturer.getComboBox(), "HERSTELLER",
              product.getId());

      PatchStatements.setVendor(cbSupplier.getComboBox(), "LIEFERANTEN",
              product.getId());
    }
  }

  public void setPatchOptions(ConnectOptions patchOptions) {
    this.patchOptions = patchOptions;
  }

  public String getCableName() {
    return WLAN_CONNECTION_NAME;
  }

  public CatalogObjectPk getProduct() {
    return (CatalogObjectPk) cbProduct.getSelectedItem();
  }

  /**
   * When the product equals the current selection, the vendors are reloaded by a direct call
   * instead of relying on the item listener.
   */
  public void setProduct(CatalogObjectPk product) {
    Object old = cbProduct.getSelectedItem();

    cbProduct.setSelectedItem(product);

    if (Objects.equals(old, product)) {
      setProductDependent();
    }
  }

  public Company getManufacturer() {
    return (Company) cbManufacturer.getSelectedItem();
  }

  public Company getSupplier() {
    return (Company) cbSupplier.getSelectedItem();
  }

  public CatalogObjectPk getLastProduct() {
    return lastProduct;
  }

  /**
   * Empties all three models; lastProduct is kept, so a later initModel can reselect it.
   */
  public void clearData() {
    ((DefaultComboBoxModel) cbProduct.getModel()).removeAllElements();
    ((DefaultComboBoxModel) cbManufacturer.getModel()).removeAllElements();
    ((DefaultComboBoxModel) cbSupplier.getModel()).removeAllElements();
  }

  public String[] getCableNames() {
    return new String[]{getCableName()};
  }

  public void initModel(List<CatalogObjectPk> list) {
    initModel(list, lastProduct);
  }

  /**
   * A DefaultComboBoxModel built from an array selects its first item itself. So only a toSelect
   * found at a later index is selected explicitly, leaving the vendor reload to the item listener.
   * In every other case, including a toSelect missing from the list, the vendors are reloaded
   * directly for the first item, and an empty list leaves them unchanged.
   */
  public void initModel(List<CatalogObjectPk> list, CatalogObjectPk toSelect) {
    cbProduct.setModel(new DefaultComboBoxModel<>(list.toArray(new CatalogObjectPk[list.size()])));

    if (Objects.nonNull(toSelect) && list.contains(toSelect) && (list.indexOf(toSelect) != 0)) {
      cbProduct.setSelectedItem(toSelect);
    } else {
      setProductDependent();
    }
  }
}
