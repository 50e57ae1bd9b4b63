/*
 * Lets the user choose the product, manufacturer, supplier, length and name for a new cable, and
 * derives defaults for each from the selected product. A product selection runs
 * setProductDependent, which works in four steps: it copies the product length into the length
 * field, raises variable lengths to the POI distance plus getAufschlag()/1000, fills the vendor
 * combo boxes, and rebuilds the name. Naming follows one of three radio-button modes. System mode
 * builds a system prefix plus a number looked up in the database. Free mode uses a remembered or
 * generated instance name. Algorithm mode asks AlgorithmDataUtil for the names. setPatchOptions
 * and setPoiDistance must be called before a variable product is handled, and initNames fills the
 * systems and algorithms. Two per-catalog-object maps carry user lengths and next names across
 * repeated initModel and getCableNames calls.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.JSelectable;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.naming.AlgorithmMethods;
import de.daldavik.infocable.database.methods.naming.IncrementStringEndingNumberUtil;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.naming.AlgGuelt;
import de.daldavik.infocable.model.naming.AlgGueltType;
import de.daldavik.infocable.model.naming.Algorithm;
import de.daldavik.infocable.model.naming.PositionDisplay;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.records.FiArt;
import de.daldavik.infocable.modules.algorithm.AlgorithmHandler;
import de.daldavik.infocable.modules.algorithm.util.AlgorithmDataUtil;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.options.ConnectOptions;
import de.daldavik.infocable.modules.connections.options.PlausiMask;
import de.daldavik.infocable.modules.connections.patch.PatchDialog;
import de.daldavik.infocable.modules.connections.patch.db.PatchStatements;
import de.daldavik.infocable.modules.connections.patch.model.CableNameType;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers.SelectableCatalogObjectRenderer;
import de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers.SelectableCompanyRenderer;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Eigenschaften für ein neu anzulegendes Kabel. Produkt, Hersteller und
 * Lieferant lassen sich auswählen. Die Kabellänge kann manuell angepasst
 * werden. Auch der Kabelname kann manuell geändert werden. Standardmäßig wird
 * das KKz des Produktes übernommen bzw. die berechnete Entfernung.
 *
 */
public class NewCablePanel extends JPanel {
	private static final long serialVersionUID = -8990125763387861664L;
	/**
	 * Übersetzungs-DB.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchDialog.class.getName()) + "/patch"); //$NON-NLS-1$
	/**
	 * Startnummer für die Kabelnummerngenerierung.
	 */
	private static final int SYSTEM_INITIAL_NUMBER = 100_000;
	/**
	 * Lengths typed by the user, keyed by catalog object; written only for user edits when
	 * reuseCableLength is true. initModel reapplies them to variable products, recalcLength
	 * removes one entry and clearCableLength empties the map.
	 */
	private final transient Map<CatalogObject, Double> cableLengthMap = new HashMap<>(2);
	/**
	 * Next name to propose per catalog object, written by updateCableNames and by getCableNames
	 * when reuseCableName is set. It is read by getStartNumber and initCableName and emptied by
	 * clearData.
	 */
	private final transient Map<CatalogObject, String> cableNamesMap = new HashMap<>(2);
	/**
	 * Also decides whether the horizontal layout gets the recalculate button.
	 */
	private final boolean reuseCableLength;
	private boolean reuseCableName = false;
	private JComboBox<String> systemComboBox;
	private JSelectable<CatalogObjectPk> productSelectable;
	private JSelectable<Company> manufacturerSelectable;
	private JSelectable<Company> supplierSelectable;
	private JTextField cableLengthTextField;
	private transient Border tfCableLengthDefaultBorder;
	private JTextField cableNameTextField;
	private JRadioButton systemRadioButton;
	private JRadioButton freeRadioButton;
	private JRadioButton algorithmRadioButton;
	private RibbonAction recalcRibbonAction;
	/**
	 * Die gewählte Kabelbenennungsart.
	 */
	private CableNameType cableNameType = CableNameType.FREE;
	/**
	 * When false, the algorithm combo box, its start-value field and its action are never created
	 * and stay null.
	 */
	private final boolean nameWithAlgorithm;
	/**
	 * Receives isValidCable() after a naming-mode change or a start-value update, so the owner can
	 * react to whether a cable can be created.
	 */
	private final transient Consumer<Boolean> nameValidation;
	private JComboBox<Algorithm> algorithmComboBox;
	private JTextField initAlgoTextField;
	private RibbonAction initAlgoRibbonAction;
	/**
	 * getCableNames returns countNames + 1 names; buildSystemCableName uses it as the largest gap
	 * it skips over, and does no database lookup when it is 0 or less.
	 */
	private int countNames;
	/**
	 * Added to getAufschlag()/1000 to give the minimum length of a variable product.
	 */
	private double poiDistance;
	/**
	 * Set by setProductDependent; initModel(List) tries to reselect it when the product list is
	 * replaced.
	 */
	private transient CatalogObjectPk lastProduct = null;
	private transient ConnectOptions patchOptions;
	/**
	 * Default-locale format, but with grouping off and '.' as separator, so "12.5" parses the same
	 * in any locale once commas are replaced.
	 */
	private final DecimalFormat decimalForm;
	/**
	 * Attached to the system combo box, so changing the system reruns the whole product handling,
	 * including rebuilding the name.
	 */
	private final transient ItemListener productItemListener = evt -> {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			setProductDependent();
		}
	};
	/**
	 * Created during panel setup; its validity flag decides whether focus loss and setCableLength
	 * take the typed length.
	 */
	private transient RestrictedNumberDocumentFilter restrictedNumberDocumentFilter;

	/**
	 * Length is not reused across product lists, and algorithm naming is offered.
	 */
	public NewCablePanel(NewCablePanelLayout newCablePanelLayout, Consumer<Boolean> nameValidation) {
		this(newCablePanelLayout, false, true, nameValidation);
	}

	/**
	 * Uses a validation callback that ignores the result.
	 */
	public NewCablePanel(NewCablePanelLayout newCablePanelLayout, boolean reuseLength, boolean withAlgorithm) {
		this(newCablePanelLayout, reuseLength, withAlgorithm, b -> {
			// NOP
		});
	}

	public NewCablePanel(NewCablePanelLayout newCablePanelLayout, boolean reuseLength, boolean withAlgorithm,
			Consumer<Boolean> nameValidation) {
		reuseCableLength = reuseLength;
		nameWithAlgorithm = withAlgorithm;
		this.nameValidation = nameValidation;
		// The cast relies on NumberFormat.getInstance() returning a DecimalFormat for the default
		// locale.
		decimalForm = (DecimalFormat) NumberFormat.getInstance();
		decimalForm.setGroupingUsed(false);
		DecimalFormatSymbols dfs = decimalForm.getDecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		decimalForm.setDecimalFormatSymbols(dfs);
		// The default of 1 makes getCableNames return two names until setCountNames is called.
		countNames = 1;
		newCablePanelInit(newCablePanelLayout);
	}

	public void setReuseCableName(boolean reuseCableName) {
		this.reuseCableName = reuseCableName;
	}

	/**
	 * Creates all components and wires their listeners before laying them out, because
	 * fillItemPanel and the layout branches add the fields created here.
	 */
	private void newCablePanelInit(NewCablePanelLayout newCablePanelLayout) {
		// init and formatting components
		systemComboBox = new JComboBox<>();

		// The overridden setText shows the full name as a tooltip (none for blank text) and moves
		// the caret to 0, so the start of a long name stays visible.
		cableNameTextField = new JTextField(25) {
			private static final long serialVersionUID = -8805814875442694561L;

			@Override
			public void setText(String text) {
				super.setText(text);
				setToolTipText(Optional.ofNullable(text).filter(t -> t.trim().length() > 0).orElse(null));
				setCaretPosition(0);
			}
		};

		Dimension dimension = cableNameTextField.getPreferredSize();
		// Keeps the narrow system box at the same height as the name field.
		systemComboBox.setPreferredSize(new Dimension(60, dimension.height));
		systemComboBox.setRenderer(new NewCableDefaultListCellRenderer());
		systemComboBox.addItemListener(productItemListener);

		// In the vertical layout the product box copies the name field's current width (zero
		// before the first layout pass); in the horizontal layout it asks for only 50 and relies
		// on hfill to stretch.
		productSelectable = new JSelectable<CatalogObjectPk>(this, new DefaultComboBoxModel<>(),
				new SelectableCatalogObjectRenderer()) {
					private static final long serialVersionUID = 1L;

					@Override
					public Dimension getPreferredSize() {
						Dimension preferedSize = super.getPreferredSize();
						Rectangle bounds = cableNameTextField.getBounds();

						if (newCablePanelLayout.equals(NewCablePanelLayout.VERTICAL)) {
							preferedSize.width = bounds.width;
						} else {
							preferedSize.width = 50;
						}

						return preferedSize;
					}
				};

		productSelectable.addItemListener(evt -> {
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				setProductDependent();
			}
		});
		cableLengthTextField = new JTextField(5);
		AbstractDocument doc = (AbstractDocument) cableLengthTextField.getDocument();
		doc.setDocumentFilter(restrictedNumberDocumentFilter = new RestrictedNumberDocumentFilter());
		// On focus loss a valid entry is committed to the product and remembered as a user change.
		// An invalid entry is overwritten with the length already stored in the product.
		cableLengthTextField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				if (restrictedNumberDocumentFilter.isValid()) {
					setCableLength(true);
				} else {
					setTfCableLength(getProduct().getkKLaeM());
				}
			}
		});
		// Manufacturer and supplier boxes take the product box width so the three columns line up.
		manufacturerSelectable = new JSelectable<Company>(this, new DefaultComboBoxModel<>(),
				new SelectableCompanyRenderer(FiArt.Manufacturer)) {
					private static final long serialVersionUID = 1L;

					@Override
					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						Rectangle r1 = productSelectable.getBounds();

						dim.width = r1.width;
						return dim;
					}
				};

		supplierSelectable = new JSelectable<Company>(NewCablePanel.this, new DefaultComboBoxModel<>(),
				new SelectableCompanyRenderer(FiArt.Supplier)) {
					private static final long serialVersionUID = 1L;

					@Override
					public Dimension getPreferredSize() {
						Dimension dim = super.getPreferredSize();
						Rectangle r1 = productSelectable.getBounds();

						dim.width = r1.width;
						return dim;
					}
				};
		// The group keeps the three modes exclusive; every change passes through
		// handleCableNamingType, which acts only on the SELECTED event.
		ButtonGroup group = new ButtonGroup();

		systemRadioButton = new JRadioButton(RESOURCE.getString("459012ef-2525-4757-8aee-9f123d7da8cd")); //$NON-NLS-1$
		freeRadioButton = new JRadioButton(RESOURCE.getString("291dfbd5-ead7-4ad7-a059-298a77bc5f98")); //$NON-NLS-1$
		algorithmRadioButton = new JRadioButton(RESOURCE.getString("2e5a98f4-d5a3-4550-ba56-42ece8051b97")); //$NON-NLS-1$

		systemRadioButton.addItemListener(evt -> handleCableNamingType(evt));

		freeRadioButton.addItemListener(evt -> handleCableNamingType(evt));

		algorithmRadioButton.addItemListener(evt -> handleCableNamingType(evt));

		group.add(systemRadioButton);
		group.add(freeRadioButton);
		group.add(algorithmRadioButton);

		// layout
		switch (newCablePanelLayout) {
		// Vertical: one RiverLayout panel with naming rows, a spacer, then product/length,
		// manufacturer and supplier rows; no recalculate button is added here.
		case VERTICAL:
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			JPanel itemPanel = new JPanel(new RiverLayout());
			itemPanel.add(new JLabel(RESOURCE.getString("896ca2cd-dbb4-4947-a03a-2b647c9b86b8"))); //$NON-NLS-1$
			itemPanel.add("tab vcenter", systemRadioButton); //$NON-NLS-1$
			itemPanel.add("tab vcenter", freeRadioButton); //$NON-NLS-1$

			if (nameWithAlgorithm) {
				itemPanel.add("tab vcenter", algorithmRadioButton); //$NON-NLS-1$
			}

			fillItemPanel(itemPanel, "br", "hfill"); //$NON-NLS-1$ //$NON-NLS-2$
			itemPanel.add("br hfill", Box.createVerticalStrut(5)); //$NON-NLS-1$
			itemPanel.add("br", new JLabel(RESOURCE.getString("977711ff-7b70-41ef-ae29-f1fa69325552"))); //$NON-NLS-1$
			itemPanel.add("tab vcenter hfill", productSelectable); //$NON-NLS-1$
			itemPanel.add("vcenter", cableLengthTextField); //$NON-NLS-1$
			itemPanel.add("vcenter", new JLabel("m")); //$NON-NLS-1$ //$NON-NLS-2$
			itemPanel.add("br", new JLabel(RESOURCE.getString("fbb65fb4-ed72-45e4-91ac-21724505307a"))); //$NON-NLS-1$
			itemPanel.add("tab vcenter", manufacturerSelectable); //$NON-NLS-1$
			itemPanel.add("br", new JLabel(RESOURCE.getString("6d6fb3f4-f3c5-4d35-9c18-cd87273a6ab9"))); //$NON-NLS-1$
			itemPanel.add("tab vcenter", supplierSelectable); //$NON-NLS-1$
			add(itemPanel, BorderLayout.CENTER);
			break;

		// Horizontal: naming radios and name fields on the left, product, length, optional
		// recalculate button and vendors on the right.
		case HORIZONTAL:
			setLayout(createRiverLayout(5, 0));
			setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 10));
			JPanel radioPanel = new JPanel(createRiverLayout(5, 0));
			radioPanel.setBorder(
					BorderFactory.createTitledBorder(RESOURCE.getString("896ca2cd-dbb4-4947-a03a-2b647c9b86b8"))); //$NON-NLS-1$
			radioPanel.add(systemRadioButton);
			radioPanel.add("br", freeRadioButton); //$NON-NLS-1$

			if (nameWithAlgorithm) {
				radioPanel.add("br", algorithmRadioButton); //$NON-NLS-1$
			}

			RiverLayout riverLayout = createRiverLayout(10, 5);
			riverLayout.setExtraInsets(new Insets(0, 10, 5, 10));
			JPanel leftPanel = new JPanel(riverLayout);
			leftPanel.add("vtop", radioPanel); //$NON-NLS-1$
			itemPanel = new JPanel(new RiverLayout());
			// An empty first constraint keeps the system row on the same line as preceding
			// content, unlike the "br" used in the vertical layout.
			fillItemPanel(itemPanel, "", "hfill"); //$NON-NLS-1$ //$NON-NLS-2$
			leftPanel.add("vtop", itemPanel); //$NON-NLS-1$
			JPanel rightPanel = new JPanel();
			rightPanel.setLayout(new RiverLayout());
			rightPanel.add(new JLabel(RESOURCE.getString("977711ff-7b70-41ef-ae29-f1fa69325552"))); //$NON-NLS-1$
			rightPanel.add("tab vcenter hfill", productSelectable); //$NON-NLS-1$
			rightPanel.add("vcenter", cableLengthTextField); //$NON-NLS-1$
			rightPanel.add("vcenter", new JLabel("m")); //$NON-NLS-1$ //$NON-NLS-2$

			if (reuseCableLength) {
				addRecalcLength(rightPanel);
			}

			rightPanel.add("br", new JLabel(RESOURCE.getString("fbb65fb4-ed72-45e4-91ac-21724505307a"))); //$NON-NLS-1$
			rightPanel.add("tab vcenter", manufacturerSelectable); //$NON-NLS-1$
			rightPanel.add("br", new JLabel(RESOURCE.getString("6d6fb3f4-f3c5-4d35-9c18-cd87273a6ab9"))); //$NON-NLS-1$
			rightPanel.add("tab vcenter", supplierSelectable); //$NON-NLS-1$

			// add all
			add("vtop", leftPanel); //$NON-NLS-1$
			add("vtop hfill", rightPanel); //$NON-NLS-1$
			break;

		default:
			// NOP
		}
	}

	/**
	 * Adds the system row and the name row, plus the algorithm and start-value rows when
	 * nameWithAlgorithm is set. topConstraint goes on the first label; secondConstraint is
	 * appended to "tab vcenter" for each input column.
	 */
	private void fillItemPanel(JPanel itemPanel, String topConstraint, String secondConstraint) {
		itemPanel.add(topConstraint, new JLabel(RESOURCE.getString("4e21c2d3-07dc-4b25-84e1-ddf0a3336ef1"))); //$NON-NLS-1$
		itemPanel.add("tab vcenter", systemComboBox); //$NON-NLS-1$
		itemPanel.add("br vcenter", new JLabel(RESOURCE.getString("1eed5b5a-c2a1-474a-8029-fd7f11ff3fd8"))); //$NON-NLS-1$
		secondConstraint = "tab vcenter " + secondConstraint; //$NON-NLS-1$
		itemPanel.add(secondConstraint, cableNameTextField);

		if (nameWithAlgorithm) {
			itemPanel.add("br vcenter", new JLabel(RESOURCE.getString("2e5a98f4-d5a3-4550-ba56-42ece8051b97"))); //$NON-NLS-1$

			// special combo box needs ToolTips at list cell level
			algorithmComboBox = new JComboBox<Algorithm>() {
				private static final long serialVersionUID = 4813261200481007895L;

				@Override
				protected void processMouseEvent(MouseEvent evt) {
					super.processMouseEvent(evt);

					if (evt.getID() == MouseEvent.MOUSE_ENTERED) {
						setToolTipText(((NewCableDefaultListCellRenderer) getRenderer()).getToolTipText());
					}
				}
			};

			algorithmComboBox.setRenderer(new NewCableDefaultListCellRenderer());
			algorithmComboBox.updateUI();
			// Each newly selected algorithm is passed to handleAlgorithm, which refreshes the
			// start values and the enabled state of the init button.
			algorithmComboBox.addItemListener(evt -> {
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					handleAlgorithm((Algorithm) evt.getItem());
				}
			});

			itemPanel.add(secondConstraint, algorithmComboBox);
			itemPanel.add("br vcenter", new JLabel(RESOURCE.getString("c70e1c3d-ecf9-4959-8009-0b953df2415c"))); //$NON-NLS-1$

			Icon icon = IfcaImg.getIconByObject(IconName.ALGORITHM, ImgSize.SMALL.getSize());

			initAlgoRibbonAction = new RibbonAction("initAlgorithm", icon, icon, //$NON-NLS-1$
					RESOURCE.getString("f5aeb394-0952-4376-9c04-26a4f76b069d")); //$NON-NLS-1$

			RibbonButton ribbonButton = new RibbonButton(initAlgoRibbonAction);

			// The button opens the start-value dialog for the selected algorithm through
			// initStartValues.
			initAlgoRibbonAction.addActionListener(l -> initStartValues());
			ribbonButton.setTextPosition(RibbonAbstractButton.TextPosition.NONE);

			JPanel initPanel = new JPanel(new BorderLayout());

			initAlgoTextField = new JTextField(20);
			// Read-only; only handleStartValues writes its text, tooltip and colour.
			initAlgoTextField.setEditable(false);
			initPanel.add(initAlgoTextField, BorderLayout.CENTER);

			JPanel pa = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

			pa.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			pa.add(ribbonButton);
			initPanel.add(pa, BorderLayout.EAST);
			itemPanel.add(secondConstraint, initPanel);
		}
	}

	/**
	 * Adds an icon-only button that resets the length to the computed minimum via recalcLength; it
	 * is enabled per product in setProductDependent.
	 */
	private void addRecalcLength(JPanel panel) {
		String tt = RESOURCE.getString("1d34cd33-b17d-48cf-88c3-05cfe9cdaee2"); //$NON-NLS-1$
		recalcRibbonAction = new RibbonAction("Recalc", IfcaImg.getIcon("calculator", ImgSize.SMALL), //$NON-NLS-1$ //$NON-NLS-2$
				IfcaImg.getIcon("calculator", ImgSize.SMALL), tt); //$NON-NLS-1$
		recalcRibbonAction.addActionListener(e -> recalcLength());

		RibbonAbstractButton btn = new RibbonButton(recalcRibbonAction);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		panel.add("vcenter", btn); //$NON-NLS-1$
	}

	/**
	 * Builds a RiverLayout with no gaps and then applies the requested horizontal and vertical
	 * gaps.
	 */
	private RiverLayout createRiverLayout(int hgap, int vgap) {
		RiverLayout river = new RiverLayout(0, 0);
		river.setHgap(hgap);
		river.setVgap(vgap);

		return river;
	}

	/**
	 * Setzt die Kabellänge in das TextField.
	 *
	 * @param len
	 */
	private void setTfCableLength(double len) {
		// "%.2f" uses the default locale and can produce a comma, which setCableLength and the
		// filter's test both accept; for example, 12.345 is shown as 12.35 or 12,35.
		cableLengthTextField.setText(String.format("%.2f", len)); //$NON-NLS-1$
	}

	/**
	 * Liest die eingebenen Daten aus dem Textfeld und fügt diese in die Map ein.
	 *
	 * @param userChanged
	 */
	private void setCableLength(boolean userChanged) {
		// Takes the text only while the filter reports it valid, and writes it into the selected
		// product. It is remembered in cableLengthMap only for user edits with reuse enabled.
		// Parse failures are logged and leave the product unchanged.
		if (restrictedNumberDocumentFilter.isValid()) {
			String txt = cableLengthTextField.getText();
			// The comma is replaced because decimalForm only knows '.' as a separator.
			txt = txt.replace(',', '.');

			try {
				double kkLaeM = decimalForm.parse(txt).doubleValue();
				CatalogObjectPk product = getProduct();

				if (Objects.nonNull(product)) {
					product.setkKLaeM(kkLaeM);
				}

				if (reuseCableLength && userChanged && Objects.nonNull(product)) {
					cableLengthMap.put(product.getCatalogObject(), kkLaeM);
				}
			} catch (ParseException ex) {
				java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Erzeugt den Kabelnamen aus dem gewählten System und einer fortlaufenden
	 * Nummer.
	 */
	private void buildSystemCableName() {
		// Builds "system_number". The number is either a remembered one from getStartNumber, which
		// is used as is, or one computed from the numbers already used for this system in the
		// current project.
		String system = (String) systemComboBox.getSelectedItem();

		if (Objects.isNull(system)) {
			return;
		}

		int minNumber = getStartNumber(system);

		// Lookup trace with countNames 1 and rows 100000, 100001, 100005: the number advances to
		// 100002, the gap of 3 exceeds 1 so the loop breaks, and the final increment gives 100003.
		// With no rows the result is 100001.
		if ((minNumber == NewCablePanel.SYSTEM_INITIAL_NUMBER) && (countNames > 0)) {
			// Standard: Kabelname wird mit fortlaufender Nummer generiert
			IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			String sql = PatchStatements.getQuery("selCableNumbers"); //$NON-NLS-1$
			// The query template is filled with String.format using the system text and the
			// project id.
			sql = String.format(sql, system, "" + db.getProject().getId()); //$NON-NLS-1$

			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				if (rs != null) {
					while (rs.next()) {
						int num = rs.getInt(1);

						if (num == minNumber) {
							minNumber++;
						} else if (num > minNumber) {
							// A gap of up to countNames is not skipped: the loop jumps to that
							// used number and keeps scanning from there.
							if ((num - minNumber) > countNames) {
								break;
							}

							minNumber = num;
						}
					}

					minNumber++;
				}
			} catch (SQLException ex) {
				java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
			}
		}

		String name = system + "_" + minNumber; //$NON-NLS-1$
		cableNameTextField.setText(name);
	}

	/**
	 * When reuseCableName is set and a remembered name for the selected product's catalog object
	 * has leading text starting with the current system, its trailing number is returned.
	 * Otherwise the start is SYSTEM_INITIAL_NUMBER, which triggers the database lookup.
	 */
	private int getStartNumber(String system) {
		if (reuseCableName) {
			CatalogObjectPk product = (CatalogObjectPk) productSelectable.getSelectedItem();

			if (product != null) {
				String name = cableNamesMap.get(product.getCatalogObject());

				if (Objects.nonNull(name)) {
					String[] seperated = IncrementStringEndingNumberUtil.seperateLeadingStringAndEndingNumber(name);

					if (seperated[0].startsWith(system)) {
						return Integer.parseInt(seperated[1]);
					}
				}
			}
		}

		return NewCablePanel.SYSTEM_INITIAL_NUMBER;
	}

	/**
	 * Jedes Katalogobjekt hat jeweils einen Hersteller und einen Lieferanten in
	 * der Stammdatenbank gesetzt. Entsprechend wird die Combobox selektiert.
	 *
	 * Die Kabellänge wird aus dem Produkt übernommen und ist nur bei Produkten
	 * mit variabler Länge änderbar.
	 *
	 * Der Name wird automatisch generiert und kann prinzipiell manuell eingegeben
	 * werden.
	 *
	 */
	private void setProductDependent() {
		// Does nothing without a selected product. lastProduct is updated before any field, so
		// getLastProduct reflects the selection even if a later step fails.
		CatalogObjectPk product = (CatalogObjectPk) productSelectable.getSelectedItem();

		if (product != null) {
			Double kkLaeM = product.getkKLaeM();
			boolean kkLaeVar = product.isVariable();
			lastProduct = product;

			productSelectable.setToolTipText(product.getName());

			if (kkLaeVar) {
				// Trace: poiDistance 12.25 and getAufschlag() 500 give 12.75. After rounding up to
				// cents this stays 12.75, so a stored length of 10.0 is shown as 12.75.
				double minLen = roundCableLength((poiDistance + (patchOptions.getAufschlag() / 1000.0)));

				if (kkLaeM < minLen) {
					kkLaeM = minLen;
				}

				// Only when the LAENGE bit is set in getPlausi() does the filter mark lengths
				// below the minimum as invalid; otherwise any non-negative number passes.
				// Fixed-length products leave the previous minimum untouched.
				if (PlausiMask.LAENGE.getValue() == (patchOptions.getPlausi() & PlausiMask.LAENGE.getValue())) {
					restrictedNumberDocumentFilter.setMinimum(minLen);
				} else {
					restrictedNumberDocumentFilter.setMinimum(0.0);
				}
			}

			setTfCableLength(kkLaeM);
			cableLengthTextField.setEditable(kkLaeVar);
			cableLengthTextField.setToolTipText(kkLaeVar ? RESOURCE.getString("93887d0d-2289-4a0e-9902-ff99266fc9d5") //$NON-NLS-1$
					: RESOURCE.getString("22e28ed9-25a6-47d8-929b-4856a171ad19")); //$NON-NLS-1$

			if (Objects.nonNull(recalcRibbonAction)) {
				recalcRibbonAction.setEnabled(kkLaeVar);
			}

			// Writes the displayed (possibly raised) length back into the product without
			// recording it as a user change.
			setCableLength(false);
			// Fills the vendor combo boxes for this product from the two tables named by the
			// string arguments.
			PatchStatements.setVendor(manufacturerSelectable.getComboBox(), "HERSTELLER", product.getId()); //$NON-NLS-1$
			PatchStatements.setVendor(supplierSelectable.getComboBox(), "LIEFERANTEN", product.getId()); //$NON-NLS-1$

			// The name is derived last so that it reflects the new product and the current naming
			// mode.
			initCableName();
		}
	}

	/**
	 * Replaces any typed length with the computed minimum and forgets the remembered user length,
	 * so a later initModel does not restore it. This reads patchOptions, so they must already be
	 * set.
	 */
	private void recalcLength() {
		CatalogObjectPk product = (CatalogObjectPk) productSelectable.getSelectedItem();

		if (product != null) {
			double minLen = roundCableLength((poiDistance + (patchOptions.getAufschlag() / 1000.0)));
			setTfCableLength(minLen);
			cableLengthMap.remove(product.getCatalogObject());
			// Länge in das Produkt übernehmen
			setCableLength(false);
		}
	}

	/**
	 * Löscht die gemerkten Kabellängen und setzt die angezeigte Länge zurück.
	 */
	public void clearCableLength() {
		// Also drops the length minimum to 0.0, so the cleared field does not show as invalid.
		cableLengthMap.clear();
		restrictedNumberDocumentFilter.setMinimum(0.0);
		setTfCableLength(0.0);
	}

	/**
	 * @return die aktuelle Art der Kabelbenennung.
	 */
	public CableNameType getCableNameType() {
		return cableNameType;
	}

	/**
	 * @param cabNameType
	 *          legt die Art der Benennung für neue Kabel fest.
	 */
	public void setCableNameType(CableNameType cabNameType) {
		// Changing the radio selection fires handleCableNamingType, which sets the type again and
		// refreshes the name; if the selection is already correct, nothing else happens.
		this.cableNameType = cabNameType;
		initCableNameRadioButtons();
	}

	/**
	 * Initialisiert den Kabelnamen mit dem gemerkten Namen zum gewählten Produkt
	 * oder generiert einen neuen. Die Namensgenerierung ist vom gewählten
	 * Kabelnamenstyp abhängig.
	 */
	public void initCableName() {
		// Any mode other than SYSTEM first clears the name. Only free mode then fills it: from the
		// remembered name if reuse is on, otherwise from the first name given by
		// getInstanceNamesPlus1. It falls back to "Objekt0" when that is empty or fails. Algorithm
		// mode leaves the field empty.
		if (cableNameType != CableNameType.SYSTEM) {
			cableNameTextField.setText(""); //$NON-NLS-1$

			if (freeRadioButton.isSelected()) {
				CatalogObjectPk product = (CatalogObjectPk) productSelectable.getSelectedItem();

				if (product != null) {
					String name = null;

					if (reuseCableName) {
						name = cableNamesMap.get(product.getCatalogObject());
					}

					if (Objects.isNull(name)) {
						IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
						AlgorithmMethods am = AlgorithmMethods.getInstance(db);
						name = "Objekt0"; //$NON-NLS-1$

						try {
							Collection<String> names = am.getInstanceNamesPlus1(product.getCatalogObject(), 1);
							name = names.stream().findFirst().orElse("Objekt0"); //$NON-NLS-1$
						} catch (SQLException ex) {
							java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
						}
					}

					cableNameTextField.setText(name);
				}
			}
		} else {
			buildSystemCableName();
		}
	}

	/**
	 * Initialisiert die Combobox mit den Systemen aus dem Parameterwerten.
	 *
	 * @return true, wenn mindestens ein System vorhanden ist, false, wenn keine
	 *         Eintragungen vorhanden sind.
	 */
	private boolean setSystem() {
		// Loads the PW_WERT values of the selSYSTEM query into the system box and immediately
		// builds a system name when at least one exists. An SQL error or null result leaves the
		// result false.
		IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		String sql = PatchStatements.getQuery("selSYSTEM"); //$NON-NLS-1$
		boolean system = false;

		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
			if (rs != null) {
				int index_pw_wert = rs.findColumn("PW_WERT"); //$NON-NLS-1$
				List<String> data = new ArrayList<>(2);

				while (rs.next()) {
					String name = rs.getString(index_pw_wert);
					data.add(name);
				}

				// A DefaultComboBoxModel built from a non-empty array preselects its first entry,
				// which buildSystemCableName then reads.
				systemComboBox.setModel(new DefaultComboBoxModel<>(data.toArray(new String[data.size()])));

				if (system = !data.isEmpty()) {
					buildSystemCableName();
				}
			}
		} catch (SQLException ex) {
			java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}

		return system;
	}

	/**
	 * Verarbeitet den Wechsel zwischen der Systemnummerngenerierung des Kabels,
	 * der freien Namensgebung und der Benennung per Algorithmus.
	 *
	 * @param evt
	 */
	private void handleCableNamingType(ItemEvent evt) {
		// Each mode switch fires a DESELECTED event for the old button and a SELECTED event for
		// the new one; only the latter is handled. The name field is disabled for algorithm
		// naming, and the system box is enabled only in system mode.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			if (evt.getSource().equals(algorithmRadioButton)) {
				cableNameType = CableNameType.ALGORITHM;
			} else if (evt.getSource().equals(systemRadioButton)) {
				cableNameType = CableNameType.SYSTEM;
			} else {
				cableNameType = CableNameType.FREE;
			}

			if (nameWithAlgorithm) {
				algorithmComboBox.setEnabled(cableNameType == CableNameType.ALGORITHM);
				handleIsUseAlgorithm();
			}

			cableNameTextField.setEnabled(cableNameType != CableNameType.ALGORITHM);
			systemComboBox.setEnabled(cableNameType == CableNameType.SYSTEM);
			initCableName();
			// Reports validity after initCableName so the owner sees the state for the freshly
			// derived name.
			nameValidation.accept(isValidCable());
		}
	}

	/**
	 * Aktiviert den Initialisierungsdialog für Startwerte für Anfangsaktionen.
	 */
	private void initStartValues() {
		Algorithm algorithm = (Algorithm) algorithmComboBox.getSelectedItem();
		// The dialog reports its result through handleStartValues.
		AlgorithmDataUtil.initStartValues(this, algorithm, this::handleStartValues);
	}

	/**
	 * Initialisiert die Komponten abhängig von dem gewählten Algorithmus.
	 *
	 * @param algorithm
	 */
	private void handleAlgorithm(Algorithm algorithm) {
		IfcaDatabase database = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		// AlgorithmDataUtil calls back into handleStartValues and the boolean handleIsUseAlgorithm
		// overload.
		AlgorithmDataUtil.handleAlgorithm(database, algorithm, this::handleStartValues, this::handleIsUseAlgorithm);
	}

	/**
	 * Aktualisiert die Startaktionswerte.
	 *
	 * @param positionDisplay
	 */
	private void handleStartValues(PositionDisplay positionDisplay) {
		// The text, tooltip and background come from the PositionDisplay, and validity is reported
		// again because the start values take part in isValidAlgorithm.
		initAlgoTextField.setToolTipText(positionDisplay.getTooltip());
		initAlgoTextField.setText(positionDisplay.getText());
		initAlgoTextField.setBackground(positionDisplay.getColor());
		nameValidation.accept(isValidCable());
	}

	private void handleIsUseAlgorithm() {
		// Enables the start-value button only in algorithm mode with an algorithm that passes
		// isValidAlgorithm.
		handleIsUseAlgorithm(
				(cableNameType == CableNameType.ALGORITHM) && isValidAlgorithm());
	}

	/**
	 * @return wenn der Algorithmus die Bedingungen erfüllt.
	 */
	private boolean isValidAlgorithm() {
		// Requires both that AlgorithmDataUtil accepts the selected algorithm for naming and that
		// AlgorithmHandler accepts its start values.
		IfcaDatabase database = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
		Algorithm algorithm = (Algorithm) algorithmComboBox.getSelectedItem();

		return AlgorithmDataUtil.isNameByAlgorithm(algorithm) && AlgorithmHandler.getInstance(database)
				.checkStartValues(algorithm.getStartValues());
	}

	private void handleIsUseAlgorithm(boolean useAlgorithm) {
		// The mode check is repeated here so that callbacks from AlgorithmDataUtil cannot enable
		// the button outside algorithm mode.
		initAlgoRibbonAction.setEnabled((cableNameType == CableNameType.ALGORITHM) && useAlgorithm);
	}

	/**
	 * Algorithmen für Kabel.
	 */
	private void initAlgorithm() {
		// Reloads the cable algorithms, puts a "-" entry with id 0 first, restores the previous
		// selection and refreshes dependent state; SQL errors are logged.
		try {
			IfcaDatabase database = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			AlgorithmMethods am = AlgorithmMethods.getInstance(database);
			Collection<Algorithm> al = am.getAlgorithm(AlgGueltType.CABLE);
			Algorithm[] algorithms = al.toArray(new Algorithm[al.size()]);
			Algorithm oldSelected = (Algorithm) algorithmComboBox.getSelectedItem();

			if (!al.isEmpty()) {
				// Trace with algorithms A and B: toArray into a 3-slot array gives [A, B, null],
				// the placeholder goes into slot 0, and arraycopy shifts the originals to give [-,
				// A, B].
				Algorithm[] tmp = al.toArray(new Algorithm[al.size() + 1]);
				tmp[0] = new Algorithm(0L, "-", "", new AlgGuelt(AlgGueltType.CABLE.getAlgGuelt())); //$NON-NLS-1$ //$NON-NLS-2$
				System.arraycopy(algorithms, 0, tmp, 1, algorithms.length);
				algorithms = tmp;
			}

			algorithmComboBox.setModel(new DefaultComboBoxModel<>(algorithms));

			// JComboBox.setSelectedItem only selects an entry equal to one in the new model, so an
			// algorithm that has disappeared leaves the placeholder selected.
			if (!al.isEmpty() && Objects.nonNull(oldSelected)) {
				algorithmComboBox.setSelectedItem(oldSelected);
			}

			algorithmComboBox.setEnabled(!al.isEmpty() && (cableNameType == CableNameType.ALGORITHM));
			handleAlgorithm((Algorithm) algorithmComboBox.getSelectedItem());
		} catch (SQLException ex) {
			Logger.getLogger(NewCablePanel.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * @param len
	 * @return die auf zwei Nachkommastellen aufgerundete Kabellänge
	 */
	public static double roundCableLength(double len) {
		// Rounds up to whole cents: 12.341 becomes 1234.1, then 1235, then 12.35, so the minimum
		// length never falls below the computed distance.
		return Math.ceil(len * 100.0) / 100.0;
	}

	/**
	 * Required before a variable product is selected or recalculated, because setProductDependent
	 * and recalcLength read its values.
	 */
	public void setPatchOptions(ConnectOptions patchOptions) {
		this.patchOptions = patchOptions;
	}

	/**
	 * Initialisiert Systeme, Benennungsart und Algorithmen.
	 */
	public void initNames() {
		// Without any system, the system box and radio button are disabled, and naming always
		// restarts in free mode.
		boolean systemSet = setSystem();
		systemComboBox.setEnabled(systemSet);
		systemRadioButton.setEnabled(systemSet);
		cableNameType = CableNameType.FREE;
		initCableNameRadioButtons();

		if (nameWithAlgorithm) {
			initAlgorithm();
		}
	}

	/**
	 * Selecting the matching button makes the ButtonGroup deselect the others; item events fire
	 * only when the selection actually changes.
	 */
	private void initCableNameRadioButtons() {
		algorithmRadioButton.setSelected(cableNameType == CableNameType.ALGORITHM);
		systemRadioButton.setSelected(cableNameType == CableNameType.SYSTEM);
		freeRadioButton.setSelected(cableNameType == CableNameType.FREE);
	}

	/**
	 * Setzt die Anzahl der zu erzeugenden Kabelnamen.
	 *
	 * @param countNames
	 */
	public void setCountNames(int countNames) {
		this.countNames = countNames;
	}

	/**
	 * Speichert die zuletzt geänderten Kabelnamen.
	 *
	 * @param product
	 *          Produkt, zu dem der Name gemerkt wird.
	 * @param cableName
	 *          vorzugsweise zu nehmender Kabelname.
	 */
	public void updateCableNames(CatalogObjectPk product, String cableName) {
		// The product must not be null; the stored name becomes the next proposal for that catalog
		// object when reuseCableName is set.
		cableNamesMap.put(product.getCatalogObject(), cableName);
	}

	/**
	 * Löscht alle Daten.
	 */
	public void clearData() {
		// The system name is rebuilt after the name cache is cleared, so numbering restarts from
		// the database lookup before the product and vendor lists are emptied.
		cableNamesMap.clear();

		if (cableNameType == CableNameType.SYSTEM) {
			buildSystemCableName();
		}

		((DefaultComboBoxModel<?>) productSelectable.getModel()).removeAllElements();
		((DefaultComboBoxModel<?>) manufacturerSelectable.getModel()).removeAllElements();
		((DefaultComboBoxModel<?>) supplierSelectable.getModel()).removeAllElements();
	}

	/**
	 * Setzt die Daten für die Produkt-ComboBox in einer Liste fest.
	 *
	 * @param list
	 *          enthält die Produkte.
	 */
	public void initModel(List<CatalogObjectPk> list) {
		// Keeps the previously handled product selected if it is still in the new list.
		initModel(list, lastProduct);
	}

	/**
	 * Initialisiert alle übergebenen Produkte.
	 *
	 * @param list
	 *          Daten.
	 * @param toSelect
	 *          zu selektierende Daten.
	 */
	public void initModel(List<CatalogObjectPk> list, CatalogObjectPk toSelect) {
		// Remembered user lengths are written into the variable products before the model is
		// built, so the selected product shows the user's length instead of its default.
		if (reuseCableLength) {
			list.stream().filter(product -> product.isVariable()).forEach(product -> {
				Double length = cableLengthMap.get(product.getCatalogObject());

				if (Objects.nonNull(length)) {
					product.setkKLaeM(length);
				}
			});
		}

		productSelectable.setModel(new DefaultComboBoxModel<>(list.toArray(new CatalogObjectPk[list.size()])));

		// A new model already selects entry 0 without an item event. setSelectedItem fires
		// setProductDependent only for another entry, so the else branch calls it directly in
		// every other case.
		if (Objects.nonNull(toSelect) && list.contains(toSelect) && (list.indexOf(toSelect) != 0)) {
			productSelectable.setSelectedItem(toSelect);
		} else {
			setProductDependent();
		}
	}

	/**
	 * @return wenn das Kabel validierbar ist.
	 */
	public boolean isValidCable() {
		// No cable is valid without a selected product.
		boolean isValid = Objects.nonNull(getProduct());

		// A non-empty name is required unless naming by algorithm is selected; then the algorithm
		// is checked instead.
		if (nameWithAlgorithm) {
			if (algorithmRadioButton.isSelected()) {
				isValid &= isValidAlgorithm();
			} else {
				isValid &= (getCableName().length() > 0);
			}
		} else {
			isValid &= (getCableName().length() > 0);
		}

		return isValid;
	}

	/**
	 * @return wenn der Algorithmus für die Namensgebung zum Einsatz kommt.
	 */
	public boolean isUseAlgorithm() {
		return algorithmRadioButton.isSelected();
	}

	/**
	 * @return Größe der Produktliste.
	 */
	public int sizeProducts() {
		return productSelectable.getModel().getSize();
	}

	/**
	 * @return das zuletzt selektierte Produkt.
	 */
	public CatalogObjectPk getLastProduct() {
		return lastProduct;
	}

	/**
	 * @return den Kabelnamen.
	 */
	public String getCableName() {
		return cableNameTextField.getText();
	}

	/**
	 * Setzt den Kabelnamen.
	 *
	 * @param name
	 */
	public void setCableName(String name) {
		cableNameTextField.setText(name);
	}

	/**
	 * Liefert das gewählte Produkt zurück
	 *
	 * @return das gewählte Produkt.
	 */
	public CatalogObjectPk getProduct() {
		return (CatalogObjectPk) productSelectable.getSelectedItem();
	}

	/**
	 * Setzt das gewählte Produkt.
	 *
	 * @param product
	 */
	public void setProduct(CatalogObjectPk product) {
		// The previous selection is kept to detect the case where selecting again fires no event.
		Object old = productSelectable.getSelectedItem();
		productSelectable.setSelectedItem(product);

		if (Objects.equals(old, product)) {
			// stateChange wird nicht ausgelöst
			setProductDependent();
		}
	}

	/**
	 * Liefert den gewählten Hersteller.
	 *
	 * @return der gewählte Hersteller.
	 */
	public Company getManufacturer() {
		return (Company) manufacturerSelectable.getSelectedItem();
	}

	/**
	 * @return der gewählte Lieferant.
	 */
	public Company getSupplier() {
		return (Company) supplierSelectable.getSelectedItem();
	}

	/**
	 * @return die Kabelnamen.
	 */
	public String[] getCableNames() {
		// Produces countNames + 1 names; for example, a count of 2 gives three entries.
		int count = countNames + 1;
		String[] names = new String[count];
		boolean manualNames = true;

		if ((cableNameType == CableNameType.ALGORITHM) && isValidAlgorithm()) {
			IfcaDatabase database = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
			Algorithm algorithm = (Algorithm) algorithmComboBox.getSelectedItem();
			// In algorithm mode with a valid algorithm, the util fills the array for the selected
			// product's catalog object; otherwise names are derived from the text field.
			AlgorithmDataUtil.getInstanceNamesByAlgorithm(database, getProduct().getCatalogObject(), algorithm, names);
			manualNames = false;
		}

		if (manualNames) {
			String tmpName = getCableName();

			// Each name is the previous one passed through
			// IncrementStringEndingNumberUtil.increment, starting with the typed name.
			for (int i = 0; i < count; i++) {
				names[i] = tmpName;
				tmpName = IncrementStringEndingNumberUtil.increment(tmpName);
			}

			if (reuseCableName) {
				CatalogObjectPk product = getProduct();

				if (Objects.nonNull(product)) {
					// With reuse on, the increment of entry countNames - 1 is remembered as this
					// product's next proposal.
					tmpName = IncrementStringEndingNumberUtil.increment(names[countNames - 1]);
					cableNamesMap.put(product.getCatalogObject(), tmpName);
				}
			}
		}

		return names;
	}

	/**
	 * Setzt die Entfernung der zu verbindenden POIs.
	 *
	 * @param poiDistance
	 *          Entfernung der POIs.
	 */
	public void setPoiDistance(double poiDistance) {
		this.poiDistance = poiDistance;
	}

	/**
	 * Erstellt eine NewCablePanel-Instanz und zeigt ein Frame mit dem Panel.
	 *
	 * @param args
	 *          nix.
	 */
	public static void main(String[] args) {
		// Stand-alone demo in the vertical layout without algorithm naming; it needs no patch
		// options until a variable product is selected.
		NewCablePanel nc = new NewCablePanel(NewCablePanelLayout.VERTICAL, false, false);
		JFrame frame = new JFrame();
		frame.getContentPane().add(nc);

		try {
			// If the Windows look and feel is unavailable, the error is logged and the current
			// look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf." //$NON-NLS-1$
					+ "windows.WindowsLookAndFeel");  //$NON-NLS-1$
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException ex) {
			Logger.getLogger(NewCablePanel.class.getName()).log(Level.SEVERE, null, ex);
		}

		SwingUtilities.updateComponentTreeUI(frame);
		frame.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the demo window ends the JVM.
				System.exit(0);
			}
		});

		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Checks the text each edit would produce but always applies the edit. It records the result
	 * in valid, and an invalid value only gets a red border.
	 */
	private class RestrictedNumberDocumentFilter extends DocumentFilter {
		// Double.MIN_VALUE ist der kleinste positive Wert, nicht der kleinste negative
		private double min = Double.MIN_VALUE;
		/**
		 * Starts true so the empty field counts as valid before any edit.
		 */
		private boolean valid = true;

		private void setMinimum(double min) {
			this.min = min;
		}

		/**
		 * Überprüft, ob der Wert valide ist.
		 *
		 * @return wenn der Wert valide ist.
		 */
		private boolean isValid() {
			return valid;
		}

		@Override
		public void insertString(FilterBypass fb, int off, String str, AttributeSet attr)
				throws BadLocationException {
			// Builds the text as it will look after the insertion, so the check sees the complete
			// value and not just the fragment.
			String s = fb.getDocument().getText(0, fb.getDocument().getLength());
			StringBuilder sb = new StringBuilder(s);
			sb.insert(off, str);
			valid = test(sb.toString());

			fb.insertString(off, str, attr);
			cableLengthTextField.setBorder(tfCableLengthValidBorder());
		}

		@Override
		public void replace(FilterBypass fb, int off, int len, String str, AttributeSet attr)
				throws BadLocationException {
			String old = fb.getDocument().getText(0, fb.getDocument().getLength());
			StringBuilder sb = new StringBuilder(old);
			sb.replace(off, off + len, str);
			valid = test(sb.toString());

			fb.replace(off, len, str, attr);
			cableLengthTextField.setBorder(tfCableLengthValidBorder());
		}

		@Override
		public void remove(FilterBypass fb, int off, int len) throws BadLocationException {
			String old = fb.getDocument().getText(0, fb.getDocument().getLength());
			StringBuilder sb = new StringBuilder(old);
			sb.delete(off, off + len);
			valid = test(sb.toString());

			fb.remove(off, len);
			cableLengthTextField.setBorder(tfCableLengthValidBorder());
		}

		/**
		 * Captures the field's own border on first use, so it can be restored once the value
		 * becomes valid again after a red border.
		 */
		private Border tfCableLengthValidBorder() {
			if (Objects.isNull(tfCableLengthDefaultBorder)) {
				tfCableLengthDefaultBorder = cableLengthTextField.getBorder();
			}

			if (valid) {
				return tfCableLengthDefaultBorder;
			}

			return new LineBorder(Color.red);
		}

		/**
		 * Trace with min 12.75: "12,5" becomes 12.5 and is invalid; "12." ends with its only dot
		 * and passes during typing. An empty string or "abc" throws and counts as invalid.
		 */
		private boolean test(String val) {
			try {
				// Komma als Dezimaltrenner erlauben
				val = val.replaceAll(",", "."); //$NON-NLS-1$ //$NON-NLS-2$
				double d = Double.parseDouble(val);
				return (val.indexOf('.') == (val.length() - 1)) || (d >= min);
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}
}
