/*
 * Renders one table cell whose look depends on the runtime type of its value: patch points
 * (PoiPatch), cabling points (PoiKa), single signal paths or end ports, or lists of either. Each
 * call starts from the base label state and then sets text, icon, background and tooltip. For
 * signal paths, end ports and lists, the enabled state comes from the EnableFlag in this side's
 * port column. getText shortens long labels, and getToolTipText falls back to the full label when
 * no tooltip was set.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.kabelauflegen.model.PoiKa;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.model.EnableFlag;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * In diesem {@link TableCellRenderer} werden SWGs, EndPorts, PoiPatch und
 * PoiKa-Objekte ausgegeben
 *
 */
public class PatchTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 6760401157169984324L;
	/**
	 * Passed to PatchUtil.getPortColumn so that isEnabled reads the flag from the port column of
	 * the matching side.
	 */
	private final int side;
	protected static final ResourceBundle RESOURCE = ResourceBundle
			.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch");
	private final transient ConnectionSupport connectionSupport = ConnectionModule.getInstance().getConnectionSupport();

	private final transient Icon swgIcon = ImgUtil.getImageIcon(IfcaImg.getIcon(IfcaIconType.SIGNALPATH, ImgSize.SMALL));

	/**
	 * Overwritten in the PoiPatch and PoiKa branches and read only there; its value stays in place
	 * between calls.
	 */
	private Color backgroundColor = null;

	/**
	 * Erzeugt einen neuen Renderer für die Zelle auf der angegebenen Seite
	 * 
	 * @param side Seite, aus der die Port-Spalte ermittelt wird
	 */
	public PatchTableCellRenderer(int side) {
		super();
		this.side = side;
	}

	@Override
	public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Resets the reused label, which also sets its text from the value, before the branches
		// below override it.
		super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);

		Icon icon = null;
		Color foreGroundColor = super.getForeground();
		boolean enabled = true;
		// The same component draws every cell, so a tooltip left over from a multi-entry cell
		// would otherwise show on the next cell.
		setToolTipText(null);
		Color defaultBackgroundColor = isSelected ? jTable.getSelectionBackground() : jTable.getBackground();

		if (value instanceof PoiPatch pp) {
			enabled = pp.isEnabled();
			backgroundColor = getPortBackGroundColor(isSelected);
			setBackground(backgroundColor);
			// When doRender is false, the cell is blank with the normal table background, but the
			// enabled state of pp still applies.
			if (pp.doRender()) {
				icon = ImgUtil.getImageIcon(
						connectionSupport.getIcon(pp.getPoi().getPortOccupy(), ImgSize.SMALL.getSize()));
				setText(pp.getPoi().getName());
			} else {
				setText("");
				setBackground(defaultBackgroundColor);
			}
		} else if (value instanceof PoiKa pk) {
			backgroundColor = getPortBackGroundColor(isSelected);
			// The foreground comes from the super call, so a white foreground (for example, from
			// the selection colours) gets a darker port colour to keep the text readable.
			if (foreGroundColor.equals(Color.WHITE)) { // bei weißer Schrift dunkleren Hintergrund verwenden
				backgroundColor = backgroundColor.darker();
			}
			setBackground(backgroundColor);
			if (pk.doRender()) {
				icon = ImgUtil.getImageIcon(
						connectionSupport.getIcon(pk.getPoi().getPortOccupy(), ImgSize.SMALL.getSize()));
				setText(pk.getPoi().getName());
			} else {
				setText("");
				setBackground(defaultBackgroundColor);
			}
		} else if (value instanceof List<?>) {
			if (!((List<?>) value).isEmpty()) {
				Object obj = ((List<?>) value).get(0);
				// Only the first element decides the branch; a list of other types keeps the text
				// the super call set.
				if (obj instanceof SignalPath) {
					@SuppressWarnings("unchecked")
					List<SignalPath> swgList = (List<SignalPath>) value;
					// For paths A, B and C the cell shows "A,..." and the tooltip lists all three.
					setText(buildSwgBez(swgList.toArray(new SignalPath[swgList.size()])));
					setBackground(defaultBackgroundColor);
					if (!swgList.isEmpty()) {
						icon = swgIcon;
					}
				} else if (obj instanceof EndPort) {
					@SuppressWarnings("unchecked")
					List<EndPort> epList = (List<EndPort>) value;
					setText(buildEndPortText(isSelected, defaultBackgroundColor,
							epList.toArray(new EndPort[epList.size()])));
				}
			} else {
				setText("");
				setBackground(defaultBackgroundColor);
			}
			enabled = isEnabled(jTable, row);
		} else if (value instanceof SignalPath) {
			SignalPath swg = (SignalPath) value;
			icon = swgIcon;
			setText(buildSwgBez(swg));
			setBackground(defaultBackgroundColor);
			enabled = isEnabled(jTable, row);
		} else if (value instanceof EndPort) {
			EndPort ep = (EndPort) value;
			setText(buildEndPortText(isSelected, defaultBackgroundColor, ep));
			enabled = isEnabled(jTable, row);
		} else {
			setText("");
			setBackground(defaultBackgroundColor);
		}

		// A null icon clears the icon left by the previous cell.
		setIcon(icon);
		setEnabled(enabled);
		if (!enabled) {
			// Disabled cells never show the focus border.
			setBorder(noFocusBorder);
		}
		return this;
	}

	/**
	 * Returns the first path name, adding ",..." after it when there are more, or a single space
	 * for an empty array. With more than one path it also sets an HTML tooltip: a header from the
	 * bundle, then one line per name with spaces turned into &nbsp; so that names do not wrap.
	 */
	private String buildSwgBez(SignalPath... swgs) {
		String swgBez = " ";
		StringBuffer sbName = null;
		for (SignalPath swg : swgs) {
			if (sbName != null) {
				sbName.append(",...");
				break;
			}
			sbName = new StringBuffer(swg.getName());
		}
		if (sbName != null) {
			swgBez = sbName.toString();
		}
		if (swgs.length > 1) {
			StringBuilder sb = new StringBuilder(
					"<html><b>" + RESOURCE.getString("177e34c0-3a66-41c2-a001-95602834bf37") + "</b>");
			for (SignalPath swg : swgs) {
				sb.append("<br>&nbsp;-&nbsp;").append(swg.getName().replace(" ", "&nbsp;"));
			}
			sb.append("</html>");
			setToolTipText(sb.toString());
		}
		return swgBez;
	}

	/**
	 * Dark blue when selected, light cyan otherwise; a new Color is created on each call.
	 */
	private Color getPortBackGroundColor(boolean isSelected) {
		if (isSelected) { // blue
			return new Color(0, 110, 170);
		}
		return new Color(200, 255, 255);
	}

	/**
	 * Sets the background itself: the port colour when at least one end port is given, otherwise
	 * bgDefault. The text is "root/port" of the first end port. The tooltip drops repeated names,
	 * so two entries for "R1/P1" plus one for "R2/P3" give two lines.
	 */
	private String buildEndPortText(boolean isSelected, Color bgDefault, EndPort... eps) {
		String text = " ";
		Color backGroundColor = bgDefault;
		if (eps.length > 0) {
			backGroundColor = getPortBackGroundColor(isSelected);
			text = eps[0].getRoot().getName() + "/" + eps[0].getPortInstance().getName();
			if (eps.length > 1) {
				text += ",...";
			}
			if (eps.length > 1) {
				List<String> epNames = new ArrayList<>(2); // nur einmalig vorhandene EndPoints
				for (EndPort ep : eps) {
					String name = ep.getRoot().getName().replace(" ", "&nbsp;") + "/"
							+ ep.getPortInstance().getName().replace(" ", "&nbsp;");
					if (!epNames.contains(name)) {
						epNames.add(name);
					}
				}
				StringBuilder stringBuilder = new StringBuilder(
						"<html><b>" + RESOURCE.getString("313965c7-8f4c-4080-ac99-3a9e1b75d5c4") + "</b>");
				epNames.forEach(epName -> stringBuilder.append("<br>&nbsp;-&nbsp;").append(epName));
				stringBuilder.append("</html>");
				setToolTipText(stringBuilder.toString());
			}
		}
		setBackground(backGroundColor);
		return text;
	}

	private boolean isEnabled(JTable table, int row) {
		boolean enabled = true;
		// A row past the row count, or a value that is not an EnableFlag, counts as enabled.
		if (table.getRowCount() > row) {
			Object obj = table.getValueAt(row, PatchUtil.getPortColumn(side));
			if (obj instanceof EnableFlag) {
				enabled = ((EnableFlag) obj).isEnabled();
			}
		}
		return enabled;
	}

	@Override
	public String getText() {
		String text = super.getText();
		// Trimmed text of 33 or more characters is cut to its first 30 plus "...", so a
		// 40-character name shows as 33 characters; 32 characters stay unchanged.
		if (Objects.nonNull(text) && text.trim().length() >= 33) {
			text = text.trim().substring(0, 30) + "...";
		}
		return text;
	}

	@Override
	public String getToolTipText() {
		// An explicit tooltip wins. Otherwise the untruncated label text is used, so shortened
		// cells still reveal their full text; blank text gives no tooltip.
		return Optional.ofNullable(super.getToolTipText()).orElseGet(() -> {
			return Optional.ofNullable(super.getText()).filter(text -> text.trim().length() > 0).orElse(null);
		});
	}
}
