/*
 * Renders the new-cable choices in a list: catalog products by name, with the length in metres
 * added for non-variable products, companies by name, algorithms by algorithm name, and strings as
 * they are. Long texts are shortened for display, while the tooltip keeps the full text.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;

import java.awt.Component;
import java.util.Objects;
import java.util.Optional;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class NewCableDefaultListCellRenderer extends DefaultListCellRenderer {

  private static final long serialVersionUID = -4300930008627083512L;

  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    if (value instanceof CatalogObjectPk) {
      CatalogObjectPk product = (CatalogObjectPk) value;
      String text = product.getName();

      // The length suffix is added only for a product that is not variable and only while the list
      // reports itself valid.
      if (product.isVariable() == false && list.isValid()) {
        text += "   (" + product.getkKLaeM() + "m)";
      }
      setText(text);

    } else if (value instanceof Company) {
      setText(((Company) value).getName());

    } else if (value instanceof Algorithm) {
      setText(((Algorithm) value).getAlgName());

    } else if (value instanceof String) {
      setText((String) value);
    }
    return this;
  }

  @Override
  public String getText() {
    String text = super.getText();

    // Text of 33 or more trimmed characters becomes its first 30 characters plus "...", 33 in all;
    // a 40-character name shows 30 characters and the dots.
    if (Objects.nonNull(text) && text.trim().length() >= 33) {
      text = text.trim().substring(0, 30) + "...";
    }
    return text;
  }

  @Override
  public String getToolTipText() {
    // Uses super.getText, so when no explicit tooltip is set the tooltip shows the full,
    // untruncated text.
    return Optional.ofNullable(super.getToolTipText()).
            orElseGet(() -> Optional.ofNullable(super.getText()).
                    filter(text -> text.trim().length() > 0).
                    orElse(null));
  }
}
