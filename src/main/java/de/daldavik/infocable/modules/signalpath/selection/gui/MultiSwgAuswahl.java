package de.daldavik.infocable.modules.signalpath.selection.gui;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.signalpath.schema.gui.TableOptionDialog;
import de.daldavik.infocable.modules.signalpath.selection.SelectedSignalPathObjectMethods;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathSelection;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathType;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * <p>
 * SW auswählen:
 * </p>
 * <ul>
 * <li>SIGNALPATH
 * <li>SIGNALPATH_V
 * <li>Unter-SW von SIGNALPATH_V
 * </ul>
 */

public class MultiSwgAuswahl {

    protected static final ResourceBundle RESOURCE = ResourceBundle
	    .getBundle(FileUtil.getPackagePath(SelectedSignalPathObjectMethods.class.getName()) + "/resource");
    private Window parent;
    private SelectSignalpathTypePanel optionPanel;
    private SpSelectionDialog selectSpDialog;
    private SumSelectionDialog selectChildrenDialog;

    /**
     * Instanziert {@link MultiSwgAuswahl}.
     * 
     * @param parent   [{@link Window}]
     */
    public MultiSwgAuswahl(final Window parent) {
	this.parent = parent;
    }

    /**
     * Setze Eltern-Dialog.
     * 
     * @param parent [{@link Window}]
     */
    public void setParent(final Window parent) {
	this.parent = parent;
    }

    /**
     * Selektiere aus den übergebenen Signalpath-Objekten (Singles und SUMs sind
     * möglich) gewünschte Signalpath-Objekte und gebe die Selektion aus.
     * 
     * @param signalpaths Signalpath-Objekte [List mit {@link SignalPath}]
     * @return Selektion [{@link SignalpathSelection}]
     */
    public SignalpathSelection selectSignalpaths(final List<SignalPath> signalpaths) {
	// Abfragetyp-Selektion
	boolean ok = true;
	// Selektionsergebnis
	SignalpathSelection selection = null;
	// SUMs und Singles trennen
	List<SignalPath> hosts;
	List<SignalPath> children;
	// SUMs
	List<SignalPath> allHosts = signalpaths.stream().filter(h -> h.getChildCount() > 0).collect(Collectors.toList());
	// Singles
	children = signalpaths.stream()
		.filter(h -> h.getParent().isPresent() && !allHosts.contains(h.getParent().get()))
		.collect(Collectors.toList());
	hosts = allHosts;
	// SUMs vorhanden?
	boolean hasHosts = !hosts.isEmpty();
	// Singles vorhanden?
	boolean hasSingle = !children.isEmpty();
	// Normale Signalpaths vorhanden?
	boolean hasNormal = (!hasHosts && !hasSingle)
		|| signalpaths.stream().anyMatch(h -> (h.getChildCount() == 0) && !h.getParent().isPresent());
	// Summe der verschiedenen Auswahlmöglichkeiten
	int count = (hasHosts ? 1 : 0) + (hasSingle ? 1 : 0) + (hasNormal ? 1 : 0);
	// Mehrere Möglichkeiten?
	if (count > 1) {
	    // Auswahl
	    int typeSel = selectSignalpathType(hasHosts, hasSingle, hasNormal);
	    // Bei Cancel Auswahl rückgängig machen
	    ok = typeSel != SelectSignalpathTypePanel.CANCEL;
	    // 3 selects all and sets the result directly, so the block below is skipped. 1 keeps only
	    // SUMs. Anything else, including 2, keeps only singles.
	    if (typeSel == SelectSignalpathTypePanel.ALL) {
		// Alle
		selection = new SignalpathSelection(SignalpathType.NORMAL);
	    } else if (typeSel == SelectSignalpathTypePanel.HOSTS) {
		// Nur SUMs -> Singles und Normal verwerfen
		children = Collections.emptyList();
		hasNormal = false;
		hasSingle = false;
	    } else {
		// Nur Singles -> SUMs verwerfen
		hosts = Collections.emptyList();
		hasNormal = false;
		hasHosts = false;
	    }
	}
	// Runs only if the type dialog was not cancelled (-1 clears ok and the method returns null)
	// and "all" was not chosen.
	if (ok && selection == null) {
	    if (hasNormal) {
		// Alle holen
		selection = new SignalpathSelection(SignalpathType.NORMAL);
	    } else {
		if (hasHosts) {
		    // SUMs vorhanden?
		    SignalPath host;
		    // SUMs
		    // Dialog erzeugen
		    if (hosts.size() > 1) {
			// The dialog is created on first use and reused on later calls.
			if (selectSpDialog == null) {
			    selectSpDialog = new SpSelectionDialog(true, IconName.SIGNALPATH_V);
			}
			// Auswahl der Host-SP
			host = selectSpDialog.selectSignalPath(hosts);
		    } else {
			// Nur 1 SUM-SP
			host = hosts.get(0);
		    }
		    // SP-Auswahl erfolgt :
		    if (host != null) {
			if (selectChildrenDialog == null) {
			    selectChildrenDialog = new SumSelectionDialog(IconName.SIGNALPATH_V);
			}
			// Auswahl der Unter-SP
			List<SignalPath> hChildren = selectChildrenDialog.selectChildren(host);
			// Null means the child dialog was cancelled, so the method returns null. An empty list
			// is a valid answer meaning the host alone.
			if (hChildren != null) {
			    // Starts as SUM and is narrowed by child count. An empty list becomes HOSTONLY,
			    // one child becomes SINGLE, and two or more stay SUM.
			    selection = new SignalpathSelection(SignalpathType.SUM);
			    selection.setHost(host);
			    if (hChildren.isEmpty()) {
				selection.setType(SignalpathType.HOSTONLY);
			    } else if (hChildren.size() == 1) {
				selection.setType(SignalpathType.SINGLE);
			    }
			    for (SignalPath s : hChildren) {
				selection.addSelectedChildSignalPath(s);
			    }
			}
		    }
		} else if (hasSingle) {
		    // Nur Singles Dialog erzeugen
		    SignalPath sp;
		    // A non-empty list always goes through the selection dialog, even with one entry. A
		    // null result from it means cancel.
		    if (children.size() > 0) {
			if (selectSpDialog == null) {
			    selectSpDialog = new SpSelectionDialog(false, IconName.SIGNALPATH);
			}
			sp = selectSpDialog.selectSignalPath(children);
		    } else {
			sp = children.get(0);
		    }
		    if (sp != null) {
			selection = new SignalpathSelection(SignalpathType.SINGLE);
			selection.addSelectedChildSignalPath(sp);
		    }
		}
	    }
	}
	return selection;
    }

    /**
     * Erfrage den Abfragetyp.
     * 
     * @param hasHosts  [boolean]
     * @param hasSingle [boolean]
     * @param hasNormal [boolean]
     * @return -1 (cancel), 1 (host), 2 (single), 3 (alle) [int]
     */
    private int selectSignalpathType(final boolean hasHosts, final boolean hasSingle, final boolean hasNormal) {
	// Stays -1 when the dialog is closed by any means other than OK.
	int ret = SelectSignalpathTypePanel.CANCEL;

	if (optionPanel == null) {
	    optionPanel = new SelectSignalpathTypePanel();
	}
	optionPanel.init(hasHosts, hasSingle, hasNormal);
	int h = JOptionPane.showConfirmDialog(
		parent, optionPanel, RESOURCE.getString("e1df4c1b-eb17-4584-b3bc-9d3a4cfb6582"), //$NON-NLS-1$
		JOptionPane.OK_CANCEL_OPTION);

	if (h == JOptionPane.OK_OPTION) {
	    // OK
	    ret = optionPanel.getSelection();
	}
	return ret;
    }

    /**
     * Erzeuge Meldungs-Textfeld.
     * 
     * @return [JTextArea]
     */
    private JTextArea createArea() {
	// The label exists only to borrow the default label font, so the text area matches surrounding
	// labels.
	JLabel label = new JLabel();
	JTextArea textArea = new JTextArea(""); //$NON-NLS-1$
	// Zeilenumbruch
	textArea.setLineWrap(true);
	// gleicher Font wie für jLabel
	textArea.setFont(label.getFont());
	textArea.setWrapStyleWord(true);
	// Non-opaque and read-only, so the wrapped text looks like a label on the panel background.
	textArea.setOpaque(false);
	textArea.setEditable(false);
	return textArea;
    }

    /**
     * Dialog zur Auswahl des Abfragetyps: HOSTS, SINGLE, ALL.
     * Klasse wird neu initialisiert und danach erneut benutzt.
     */
    private class SelectSignalpathTypePanel extends JPanel {
	/**
	 * UID.
	 */
	private static final long serialVersionUID = -7467242751374223849L;
	private static final int CANCEL = -1;
	private static final int HOSTS = 1;
	private static final int SINGLE = 2;
	private static final int ALL = 3;
	// Komponenten
	private final JLabel msgLabel;
	private final JLabel label;
	private final ButtonGroup buttons;
	private final JRadioButton hostButton;
	private final JRadioButton singleButton;
	private final JRadioButton allButton;

	public SelectSignalpathTypePanel() {
	    super(new RiverLayout());
	    msgLabel = new JLabel("<html><b>" + RESOURCE.getString("d7c4227e-3c06-46f8-a024-368cbc3652c0") + "</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    label = new JLabel(RESOURCE.getString("00750eca-ff07-4005-be72-45f5973c7e21")); //$NON-NLS-1$
	    buttons = new ButtonGroup();
	    hostButton = new JRadioButton(RESOURCE.getString("70d693c3-888f-42df-bf08-066645737155")); //$NON-NLS-1$
	    singleButton = new JRadioButton(RESOURCE.getString("3da9c745-a3a0-4389-8e4f-b1af27b7eec7")); //$NON-NLS-1$
	    allButton = new JRadioButton(RESOURCE.getString("adad3fff-ca6c-423c-8f2e-d474c52a403a")); //$NON-NLS-1$

	    buttons.add(hostButton);
	    buttons.add(singleButton);
	    buttons.add(allButton);
	}

	/**
	 * Auswahlergebnis.
	 * 
	 * @return [int]
	 */
	private int getSelection() {
	    // Also returns -1 when no button is selected. init always selects one, so OK normally
	    // yields 1, 2 or 3.
	    int ret = CANCEL;
	    if (hostButton.isSelected()) {
		ret = HOSTS;
	    } else if (singleButton.isSelected()) {
		ret = SINGLE;
	    } else if (allButton.isSelected()) {
		ret = ALL;
	    }
	    return ret;
	}

	/**
	 * Auswahlmöglichkeit anpassen, Initialisierung.
	 * 
	 * @param hasHost   [boolean]
	 * @param hasSingle [boolean]
	 * @param hasNormal [boolean]
	 */
	private void init(final boolean hasHost, final boolean hasSingle, final boolean hasNormal) {
	    // The panel is reused, so components and selection state are cleared before rebuilding.
	    // Otherwise components would be added again on each call.
	    reset();
	    add("center", msgLabel); //$NON-NLS-1$
	    add("br", label); //$NON-NLS-1$
	    String constr = "br"; //$NON-NLS-1$
	    if (hasHost) {
		add(constr, hostButton);
	    }
	    if (hasSingle) {
		add(constr, singleButton);
	    }
	    // "All" is always offered, whatever kinds are present.
	    add(constr, allButton);
	    // Preselects the first available option in the order host, single, all, so OK always
	    // carries a choice.
	    if (hasHost) {
		hostButton.setSelected(true);
	    } else if (hasSingle) {
		singleButton.setSelected(true);
	    } else {
		allButton.setSelected(true);
	    }
	}

	/**
	 * Dialog resetten.
	 */
	private void reset() {
	    removeAll();
	    hostButton.setSelected(false);
	    singleButton.setSelected(false);
	    allButton.setSelected(false);
	}
    }

    /**
     * Eine SUM-SP wurde selektiert -> Dialog zur Auswahl von Unter-SP
     */
    private class SumSelectionDialog extends TableOptionDialog {

	/**
	 * UID.
	 */
	private static final long serialVersionUID = -3964849207789957115L;
	// Komponenten
	private JLabel msgLabel;

	/**
	 * Instanziert {@link SumSelectionDialog}.
	 * 
	 * @param iconName Iconname [{@link IconName}]
	 */
	public SumSelectionDialog(final IconName iconName) {
	    super(parent, RESOURCE.getString("bda498eb-a092-432d-8b9f-a8a35bca1a4d"), //$NON-NLS-1$
		    "MultiSwgAuswahlSUM"); //$NON-NLS-1$
	    init(iconName);
	}

	private void init(final IconName iconName) {
	    // Icons
	    setIconImages(TableOptionDialog.createIconImages(iconName));
	    // Selection is optional here, because choosing no children is meaningful (HOSTONLY).
	    setNeedSelect(false);
	}

	/**
	 * Dialog starten:
	 * Gebe die ausgewählten Signalpath-Objekte aus.
	 * 
	 * @param host Hostobjekt [{@link SignalPath}]
	 * @return ausgewählte Signalpath-Objekte [List mit {@link SignalPath}]
	 */
	public List<SignalPath> selectChildren(final SignalPath host) {
	    // Liste f. Selektion
	    List<SignalPath> children = null;
	    setModel(host);
	    int ret = doModal();
	    // Only a return value of 0 produces a list. Any other result returns null, which the
	    // caller treats as cancel.
	    if (ret == 0) {
		// Each selected row holds its SignalPath in column 0, which is the only column the model
		// fills.
		children = new ArrayList<>(2);
		for (int row : table.getSelectedRows()) {
		    children.add((SignalPath) table.getValueAt(row, 0));
		}
	    }
	    return children;
	}

	@Override
	protected JPanel createContent() {
	    JPanel panel = new JPanel(new RiverLayout());
	    // Text zur Selektion
	    msgLabel = new JLabel();
	    panel.add(msgLabel);

	    // The text area wraps at word boundaries, so long messages break within the dialog width.
	    JTextArea msg = MultiSwgAuswahl.this.createArea();
	    msg.setText(RESOURCE.getString("b562a99f-f653-4fa2-b4d4-a20648e5386b")); //$NON-NLS-1$
	    panel.add("br hfill", msg); //$NON-NLS-1$

	    panel.add("br hfill vfill", createTable(RESOURCE.getString("8a6727bc-4417-4085-9dac-ed9ce710d4cd"))); //$NON-NLS-1$
	    return panel;
	}

	@Override
	protected JScrollPane createTable(final String header) {
	    // Listenselektion e. m.
	    JScrollPane pane = super.createTable(header);
	    // Several children may be picked, in any combination of ranges.
	    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	    // renderer
	    table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private final Icon icon = IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.SMALL);

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    setIcon(icon);
		    // The model stores SignalPath objects, not strings, so the name is read for display.
		    setText(((SignalPath) value).getName());
		    return this;
		}
	    });
	    return pane;
	}

	/**
	 * Model setzen.
	 * In der ersten Column steht das Signalpathobjekt.
	 * Es wird immer nur ein einzelnes Objekt zurückgegeben, nicht die gesamte Zeile !!!
	 * 
	 * @param host Hostobjekt [SignalPath]
	 */
	private void setModel(final SignalPath host) {
	    // The cast assumes the table created by the parent class uses a DefaultTableModel.
	    DefaultTableModel model = (DefaultTableModel) table.getModel();
	    // host can only be a sum !!!
	    msgLabel.setText(
		    "<html>" + RESOURCE.getString("ac7cf53b-8422-4ea2-bbff-af1e0dc1d65b") + "<b> " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			    + host.getName() + "</b></html>"); //$NON-NLS-1$
	    clearModel();
	    // Children are listed case-insensitively by name. Clearing first prevents rows from an
	    // earlier host from remaining when the dialog is reused.
	    Arrays.stream(host.getChildren()).sorted((s1, s2) -> s1.getName().compareToIgnoreCase(s2.getName()))
		    .forEach(s -> model.addRow(new Object[] { s }));
	}
    }

    /**
     * Dialog zur Auswahl einer SP gleichen Typs aus einer bestimmten Menge.
     */
    private class SpSelectionDialog extends TableOptionDialog {
	/**
	 * UID.
	 */
	private static final long serialVersionUID = 1036567042698784449L;
	// typ
	private final boolean sum;

	/**
	 * Instanziert {@link SpSelectionDialog}.
	 * 
	 * @param sum      Auswahl von SUMs [boolean]
	 * @param iconName Iconname [{@link IconName}]
	 */
	public SpSelectionDialog(final boolean sum, final IconName iconName) {
	    super(parent, RESOURCE.getString(sum ? "395c710d-a770-47e1-ad4d-d5042e7f9341" : "7832795f-9337-4f52-9829-c63ad468580b"), //$NON-NLS-1$ //$NON-NLS-2$
		    sum ? "MultiSwgAuswahlMSUM" //$NON-NLS-1$
			    : "MultiSwgAuswahlSINGLE"); //$NON-NLS-1$
	    this.sum = sum;
	    init(iconName);
	}

	/**
	 * Init.
	 * 
	 * @param iconName Iconname [{@link IconName}]
	 */
	private void init(final IconName iconName) {
	    // Unlike the child dialog, this one requires a row to be selected.
	    setNeedSelect(true);
	    // Icons
	    setIconImages(TableOptionDialog.createIconImages(iconName));
	}

	/**
	 * Dialog starten, eine bestimmte SW auswählen und ausgeben.
	 * 
	 * @param signalpaths Signalpathobjekte [List mit {@link SignalPath}]
	 * @return ausgewähltes Signalpathobjekt [{@link SignalPath}]
	 */
	public SignalPath selectSignalPath(final List<SignalPath> signalpaths) {
	    SignalPath sp = null;
	    setModel(signalpaths);
	    int ret = doModal();
	    // Guards against OK with no row selected; the result then stays null, as on cancel.
	    if ((ret == 0) && (table.getSelectedRow() > -1)) {
		sp = (SignalPath) table.getValueAt(table.getSelectedRow(), 0);
	    }
	    return sp;
	}

	@Override
	protected JPanel createContent() {
	    JPanel panel = new JPanel(new RiverLayout());

	    JTextArea msg = MultiSwgAuswahl.this.createArea();
	    msg.setText(RESOURCE.getString(sum ? "3a468721-c09f-4dec-a09a-92a445903536" //$NON-NLS-1$
		    : "b495cec5-acc8-4599-bf15-f60addcf30c5")); //$NON-NLS-1$
	    panel.add("hfill", msg); //$NON-NLS-1$

	    panel.add("br hfill vfill", //$NON-NLS-1$
		    createTable(RESOURCE.getString(sum ? "2514d0a8-2403-439c-8010-610b4ca63ab2" //$NON-NLS-1$
			    : "d2f3baa1-a961-4e24-92b4-9e286a12ac42"))); //$NON-NLS-1$
	    return panel;
	}

	@Override
	protected JScrollPane createTable(final String header) {
	    JScrollPane pane = super.createTable(header);
	    // Exactly one SignalPath can be returned, so only one row may be selected.
	    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    // renderer
	    table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
		private static final long serialVersionUID = 1L;
		private final Icon sumIcon = IfcaImg.getIcon(IconName.SIGNALPATH_V, ImgSize.SMALL);
		private final Icon singleIcon = IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.SMALL);

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    // Entries with children are shown with the SUM icon, all others with the single icon.
		    setIcon(((SignalPath) value).getChildCount() > 0 ? sumIcon : singleIcon);
		    setText(((SignalPath) value).getName());
		    return this;
		}
	    });
	    return pane;
	}

	/**
	 * Model setzen.
	 * In der ersten Column steht das Signalpathobjekt.
	 * Es wird immer nur ein einzelnes Objekt zurückgegeben, nicht die gesamte Zeile!!!
	 * 
	 * @param swgList Signalpathobjekte [Collection mit {@link SignalPath}]
	 */
	private void setModel(final Collection<SignalPath> swgList) {
	    DefaultTableModel model = (DefaultTableModel) table.getModel();
	    clearModel();
	    // Sorted case-insensitively by name, the same order as in the child dialog.
	    swgList.stream().sorted((s1, s2) -> s1.getName().compareToIgnoreCase(s2.getName()))
		    .forEach(s -> model.addRow(new Object[] { s }));
	    // Selektion der 1. Zeile
	    if (model.getRowCount() > 0) {
		// Preselects the first row so that OK works without a click. An empty list leaves nothing
		// selected.
		table.getSelectionModel().setSelectionInterval(0, 0);
	    }
	}
    }
}
