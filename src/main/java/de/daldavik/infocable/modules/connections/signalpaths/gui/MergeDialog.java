/*
 * Runs a signal-path merge session in a dialog. A vertical split shows the support's view on top,
 * and below it the support's table under a row of signal-path actions and an expand toggle, with a
 * start/cancel bar at the bottom. doLayout loads patch data into the support, stores a one-shot
 * ConnectionListener and shows the dialog. Pressing start gives that listener connected(). Any
 * other way of closing (cancel, a global reset, the next doLayout) gives it canceled(). Action
 * clicks are turned by SignalpathActionListener into shift, add, new or reset events built from
 * the table selection, and are passed to the registered listeners.
 */
package de.daldavik.infocable.modules.connections.signalpaths.gui;

import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton.TextPosition;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.ifca.core.ui.dialog.ActionType;
import de.daldavik.ifca.core.ui.dialog.SingleActionPanel;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.Connection.ConnectionListener;
import de.daldavik.infocable.modules.connections.signalpaths.SignalpathMerger;
import de.daldavik.infocable.modules.connections.signalpaths.SpMergeSupport;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionComponent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionComponent.SignalpathAction;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionComponent.SignalpathActionType;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent.Listener;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent.NewSignalpathEvent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent.ResetSignalpathEvent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent.ShiftAction;
import de.daldavik.infocable.modules.connections.signalpaths.gui.action.SignalpathActionEvent.ShiftSignalpathEvent;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.gui.model.TableSignalpath.ExistingTableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.ISignalpathCreator;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNodePort;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class MergeDialog extends Dialog {

	private static final long serialVersionUID = -7809955255380495373L;
	/**
	 * The bundle is looked up in the package of SignalpathMerger, under the base name signalpaths.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalpathMerger.class.getName()) + "/signalpaths");
	/**
	 * The key under which the divider location is kept in appData between openings.
	 */
	private static final String SPLIT_POSITION_KEY = "SPLIT_POSITION";
	/**
	 * The minimum height in pixels for the lower panel, so dragging the divider cannot squeeze the
	 * table below it.
	 */
	private static final int SPLIT_LOWER_MIN_HEIGHT = 100;
	
	private final SpMergeSupport support;
	private final SignalpathActionComponent actionComponent;
	private final ISignalpathCreator creator;
	/**
	 * Used only by setInitialBoundsAndLocation as the first size of the dialog, 600 by 400.
	 */
	private final Dimension minDimension;
	private RibbonAction expandAction;
	private StartCancelPanel startCancelPanel;
	/**
	 * Lazily created. Each type maps to a LinkedHashSet, which keeps registration order and
	 * ignores duplicates.
	 */
	private Map<SignalpathActionEvent.Type,Collection<Listener>> typeListeners;
	/**
	 * Lazily created. Insertion order is kept, and the same listener is held at most once.
	 */
	private Collection<Listener> listeners;
	/**
	 * One-shot callback. getAndForgetListener clears it, so per doLayout it receives either
	 * connected() or canceled(), never both.
	 */
	private ConnectionListener mergeListener;
	/**
	 * Set by doLayout and read when NEW is clicked. True gives each selected Ppv its own new
	 * signal path; false shares one path among them.
	 */
	private boolean createNSignalpaths;
	
	public MergeDialog(Component parent, SpMergeSupport support, ISignalpathCreator creator) {
		super(getWindow(parent), RESOURCE.getString("c83a8c53-0262-49a1-b31c-87f680be962c"), "MergeDialog");
		this.creator = creator;
		this.minDimension = new Dimension(600,400);
		this.support = support;
		this.actionComponent = new SignalpathActionComponent();
		// init must run after the fields are set, because createComponent reads support and
		// actionComponent.
		init();
	}
	
	private void init() {
		// Keeps the start button enabled exactly while the support reports itself valid.
		support.addPropertyChangeListener(SpMergeSupport.PROPERTY_VALID, e -> enableActionButton());
		// A global reset hides the dialog. Through setVisible, this cancels the pending listener
		// and clears the support.
		GlobalResetHandler.getInstance().addGlobalResetListener(() -> setVisible(false));
		setIconImages(Arrays.asList(
				ImgUtil.getImage(IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.LARGE)),
				ImgUtil.getImage(IfcaImg.getIcon(IconName.SIGNALPATH, ImgSize.SMALL)) 
		));
		getContentPane().add(createComponent());
		pack();
	}
	
	private Component createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The upper split component; the table part goes below it.
		Component upperPanel = support.getView();
		JPanel north = new JPanel(new BorderLayout());
		JPanel expandPanel = new JPanel();
		expandPanel.add(getExpandButton());
		north.add(actionComponent.getComponent(), BorderLayout.CENTER);
		north.add(expandPanel, BorderLayout.EAST);
		// This filler copies the expand panel's preferred size, so the action component stays
		// centred between equal side widths.
		north.add(new JPanel() {
			private static final long serialVersionUID = 1L;
			@Override
			public Dimension getPreferredSize() {
				return expandPanel.getPreferredSize();
			}
		}, BorderLayout.WEST);
		Component center = support.getTableComponent().getComponent();
		JPanel lowerPanel = new JPanel(new BorderLayout()) {
			@Override
			public Dimension getMinimumSize() {
				Dimension minimum = super.getMinimumSize();
				// For example, if the content wants 40 px, 100 px is returned.
				minimum.height = Math.max(minimum.height, SPLIT_LOWER_MIN_HEIGHT);
				return minimum;
			}
		};
		lowerPanel.add(center, BorderLayout.CENTER);
		lowerPanel.add(north, BorderLayout.NORTH);
		splitPane.setLeftComponent(upperPanel);
		splitPane.setRightComponent(lowerPanel);
		splitPane.setDividerSize(10);
		splitPane.setOneTouchExpandable(true);
		// A weight of 1.0 gives all extra height to the upper view when the dialog grows.
		splitPane.setResizeWeight(1.0);
		// -1 means nothing is stored yet. Only positive values are restored, so the first opening
		// uses the default divider position.
		int divLocation = appData.getInt(SPLIT_POSITION_KEY, -1);
		if (divLocation > 0) 
			splitPane.setDividerLocation(divLocation);
		// Every divider move is written back, so the next opening starts where the user left it.
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, 
				e -> appData.setInt(SPLIT_POSITION_KEY, splitPane.getDividerLocation()));
		SignalpathActionListener actionListener = new SignalpathActionListener();
		// One listener instance serves all actions; actionPerformed tells them apart by the event
		// source.
		actionComponent.streamActions().forEach(a -> a.addActionListener(actionListener));
		panel.add(splitPane, BorderLayout.CENTER);
		panel.add(getStartCancelPanel(), BorderLayout.SOUTH);
		return panel;
	}
	
	private JComponent getExpandButton() {
		RibbonToggleButton b = new RibbonToggleButton(getExpandAction());
		b.setTextPosition(TextPosition.RIGHT);
		return b;
	}
	
	/**
	 * Built lazily. On first use it disables NEW, LEFT_RIGHT_PLUS and RIGHT_LEFT_PLUS, and
	 * toggling then enables those three exactly while the toggle is selected.
	 */
	public RibbonAction getExpandAction() {
		if (Objects.isNull(expandAction)) {
			expandAction = new RibbonAction(
					RESOURCE.getString("db10dc18-ecbe-45df-a7ed-cbe39583e441"),
					IfcaImg.getIcon(IfcaIconType.EXPAND, ImgSize.SMALL),
					IfcaImg.getIcon(IfcaIconType.EXPAND, ImgSize.SMALL),
					RESOURCE.getString("12d7fbce-8f43-4c37-ace9-ce55ba96468c")
			);
			Predicate<SignalpathAction> advanced = a -> a.getType().equals(SignalpathActionType.NEW)
					|| a.getType().equals(SignalpathActionType.LEFT_RIGHT_PLUS)
					|| a.getType().equals(SignalpathActionType.RIGHT_LEFT_PLUS);
			actionComponent.streamActions()
			.filter(advanced)
			.forEach(a -> a.setEnabled(false));
			expandAction.addItemListener(e -> actionComponent.streamActions()
					.filter(advanced)
					.forEach(a -> a.setEnabled(expandAction.isSelected())));
		}
		return expandAction;
	}
	
	private StartCancelPanel getStartCancelPanel() {
		if (Objects.isNull(startCancelPanel)) {
			startCancelPanel = new StartCancelPanel();
			// Cancel just hides the dialog; setVisible then calls fireCanceled.
			startCancelPanel.addSingleActionListener(e -> setVisible(false));
			startCancelPanel.getStartAction().addActionListener(e -> {
				// The listener is taken and cleared before hiding. The fireCanceled in setVisible
				// then finds nothing, so the listener only gets connected().
				ConnectionListener ml = getAndForgetListener();
				setVisible(false);
				fireMerged(ml);
			});
			// Stays disabled until the support fires a validity change.
			startCancelPanel.getStartAction().setEnabled(false);
		}
		return startCancelPanel;
	}
	
	/**
	 * Starts a new session. A listener still pending from an earlier session is cancelled first,
	 * and the support is laid out before the dialog is shown.
	 */
	public void doLayout(SignalpathPatchData patchData, ConnectionListener mergeListener, boolean createNSignalpaths) {
	  fireCanceled();
		this.createNSignalpaths = createNSignalpaths;
		this.mergeListener = mergeListener;
		support.createLayout(patchData);
		setVisible(true);
		// The owner is repainted later on the event thread, after showing the dialog has been
		// processed.
		SwingUtilities.invokeLater(() -> {
		  Window owner = getOwner();
		  if (Objects.nonNull(owner)) {
	      owner.repaint();
	    }
		});
	}
	
	@Override
	public void setVisible(boolean b) {
		// Comparing the state before and after makes the cleanup run only on a real change from
		// showing to hidden. Hiding an already hidden dialog does nothing.
		boolean showingPre = isShowing();
		super.setVisible(b);
		boolean showingPost = isShowing();
		if (showingPre != showingPost && !showingPost) {
	    fireCanceled();
	    support.clear();
			// Collapses the expand toggle so the next opening starts in the basic mode.
			getExpandAction().setSelected(false);
		}
	}
	
	private void enableActionButton() {
		getStartCancelPanel().getStartAction().setEnabled(support.isValid());
	}
	
	/**
	 * Centres a rectangle of minDimension on the screen. On a 1920x1080 screen: x = 960 - 300 =
	 * 660 and y = 540 - 200 = 340. A dialog that is not resizable only gets the location.
	 */
	protected void setInitialBoundsAndLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension pref = minDimension;
		Rectangle r = new Rectangle(0, 0, pref.width, pref.height);
		r.x = screenSize.width / 2 - r.width / 2;
		r.y = screenSize.height / 2 - r.height / 2;
		if (isResizable())
			setBounds(r);
		else
			setLocation(r.getLocation());
	}
	
	private void fireMerged(ConnectionListener ml) {
		Optional.ofNullable(ml)
		.ifPresent(l -> l.connected());
	}
	
	private void fireCanceled() {
		Optional.ofNullable(getAndForgetListener())
		.ifPresent(l -> l.canceled());
	}
	
	/**
	 * Returns the current merge listener and clears the field, so each listener is handed out
	 * once.
	 */
	private ConnectionListener getAndForgetListener() {
	  ConnectionListener l = this.mergeListener;
	  this.mergeListener = null;
		return l;
	}
	
	public void addListener(Listener l) {
		if (Objects.isNull(listeners))
			listeners = new LinkedHashSet<>();
		listeners.add(l);
	}
	
	public void removeListener(Listener l) {
		if (Objects.nonNull(listeners))
			listeners.remove(l);
	}
	
	/**
	 * The set for a type is created on its first registration.
	 */
	public void addListener(SignalpathActionEvent.Type t, Listener l) {
		if (Objects.isNull(typeListeners))
			typeListeners = new HashMap<>();
		Collection<Listener> tListeners = typeListeners.get(t);
		if (Objects.isNull(tListeners)) {
			tListeners = new LinkedHashSet<>();
			typeListeners.put(t, tListeners);
		}
		tListeners.add(l);
	}
	
	public void removeListener(SignalpathActionEvent.Type t, Listener l) {
		if (Objects.nonNull(typeListeners)) {
			Optional.ofNullable(typeListeners.get(t))
			.ifPresent(tListeners -> tListeners.remove(l));
		}
	}
	
	/**
	 * General listeners are called first, then those for the event's type. A listener registered
	 * in both ways receives the event twice.
	 */
	private void fireSignalpathActionEvent(SignalpathActionEvent event) {
		if (Objects.nonNull(listeners))
			listeners.forEach(l -> l.actionPerformed(this, event));
		if (Objects.nonNull(typeListeners)) {
			Optional.ofNullable(typeListeners.get(event.getType()))
			.ifPresent(tListeners -> tListeners.forEach(l -> l.actionPerformed(this, event)));
		}
	}
	
	/**
	 * Converts action button clicks into SignalpathActionEvents, using the support's current data
	 * and table selection.
	 */
	private class SignalpathActionListener implements ActionListener {
		/**
		 * NEW reads createNSignalpaths at click time. A type with no case leaves the event null,
		 * so nothing is fired.
		 */
		private SignalpathActionEvent createSignalpathActionEvent(SignalpathAction action) {
			SignalpathActionEvent event = null;
			SignalpathActionType sType = action.getType();
			SignalpathPatchData data = support.getCurrentData();
			switch (sType) {
			case LEFT_RIGHT:
				event = createShiftEvent(data, true);
				break;
			case RIGHT_LEFT:
				event = createShiftEvent(data, false);
				break;
			case NEW : 
				event = createNewSignalpathEvent(data, createNSignalpaths);
				break;
			case LEFT_RIGHT_PLUS:
				event = createShiftAddEvent(data, true);
				break;
			case RIGHT_LEFT_PLUS:
				event = createShiftAddEvent(data, false);
				break;
			case RESET:
				event = createResetEvent(data);
				break;
			default:
				break;
			}
			return event;
		}
		
		private ShiftSignalpathEvent createShiftEvent(SignalpathPatchData data, boolean leftToRight) {
			// The sources are the selected existing signal paths on one side; the targets are
			// every selected object on the opposite side.
			List<ExistingTableSignalpath> source = support.getTableComponent().getSelectedExistingSignalpaths(leftToRight);
			List<Object> target = support.getTableComponent().getAllSelectedObjects(!leftToRight);
			return createShiftEvent(data, source, target);
		}
		
		/**
		 * Same as createShiftEvent, but only selected instance node ports on the opposite side
		 * count as targets.
		 */
		private ShiftSignalpathEvent createShiftAddEvent(SignalpathPatchData data, boolean leftToRight) {
			List<ExistingTableSignalpath> source = support.getTableComponent().getSelectedExistingSignalpaths(leftToRight);
			List<InstanceNodePort> target = support.getTableComponent().getSelectedInstanceNodePorts(!leftToRight);
			return createShiftEvent(data, source, target);
		}
		
		private ResetSignalpathEvent createResetEvent(SignalpathPatchData data) {
			// The selections of both sides are joined into one reset list.
			List<TableSignalpath> allSelected = new ArrayList<>(2);
			allSelected.addAll(support.getTableComponent().getSelectedSignalpaths(true));
			allSelected.addAll(support.getTableComponent().getSelectedSignalpaths(false));
			return new ResetSignalpathEvent(data, allSelected, new HashMap<>());
		}
		
		/**
		 * Keeps the new Ppvs whose second port is among the selected ports on the false side.
		 * Without createNSignalpaths, one path is created for the first Ppv and reused for the
		 * rest. If the creator returns empty at any point, the whole event becomes null. It is
		 * also null when no Ppv matches.
		 */
		private NewSignalpathEvent createNewSignalpathEvent(SignalpathPatchData data, boolean createNSignalpaths) {
			NewSignalpathEvent newEvent = null;
			Collection<PortInstance> selected = support.getTableComponent().getSelectedInstanceNodePorts(false).stream()
					.map(p -> p.getPort()).collect(Collectors.toSet());
			List<Ppv> selectedPpvs = data.streamNewPpvs()
					.map(p -> p.getPpv())
					.filter(p -> selected.contains(p.getPortInstance2()))
					.collect(Collectors.toList());
			// Null here means no path has been requested yet, which is distinct from an empty
			// Optional returned by the creator.
			Optional<RenameableSignalpath> newSp = null;
			for (Ppv ppv : selectedPpvs) {
				if (Objects.isNull(newSp) || createNSignalpaths)
					newSp = creator.createNewSignalpath().map(sp -> new RenameableSignalpath(sp));
				if (!newSp.isPresent()) {
					newEvent = null;
					break;
				} else {
					if (Objects.isNull(newEvent))
						newEvent = new NewSignalpathEvent(data);
					newEvent.addNewSignalpath(ppv, newSp.get());
				}
			}
			return newEvent;
		}
		
		/**
		 * Three pairing modes. One source is paired with each target. A single Ppv, PortInstance
		 * or InstanceNodePort target is paired with each source. Otherwise sources and targets are
		 * paired by index up to the shorter list, so 3 sources and 2 targets give at most 2
		 * actions. In the first two modes the list always exists, even when empty. In the index
		 * mode no event results unless some pair yields an action.
		 */
		private ShiftSignalpathEvent createShiftEvent(
				SignalpathPatchData data, 
				List<ExistingTableSignalpath> sources, 
				List<? extends Object> targets) {
			ShiftSignalpathEvent event = null;
			List<ShiftAction> actions = null;
			if (sources.size() == 1) {
				ExistingTableSignalpath source = sources.get(0);
				actions = targets.stream()
						.map(o -> createShiftAction(data, source, o))
						.filter(a -> Objects.nonNull(a))
						.collect(Collectors.toList());
			} else if (targets.size() == 1 
					&& (targets.get(0) instanceof Ppv 
							|| targets.get(0) instanceof PortInstance
							|| targets.get(0) instanceof InstanceNodePort)) {
				Object target = targets.get(0);
				actions = sources.stream()
						.map(s -> createShiftAction(data, s, target))
						.filter(a -> Objects.nonNull(a))
						.collect(Collectors.toList());
			} else {
				for (int i = 0; i < sources.size() && i < targets.size(); i++) {
					TableSignalpath source = sources.get(i); 
					if (source instanceof ExistingTableSignalpath) {
						ShiftAction action = createShiftAction(data, (ExistingTableSignalpath)source, targets.get(i));
						if (Objects.nonNull(action)) {
							if (Objects.isNull(actions)) actions = new ArrayList<>(2);
							actions.add(action);
						}
					}
				}
			}
			if (Objects.nonNull(actions)) {
				event = new SignalpathActionEvent.ShiftSignalpathEvent(data, actions);
			}
			return event;
		}
		
		/**
		 * Resolves the target object and builds an action from the source's existing path. Any
		 * other object type, or ports with no new Ppv between them, yields null, and the caller
		 * drops it.
		 */
		private ShiftAction createShiftAction(SignalpathPatchData data, ExistingTableSignalpath source, Object ppvOrTable) {
			if (ppvOrTable instanceof InstanceNodePort) ppvOrTable = ((InstanceNodePort)ppvOrTable).getPort();
			Object target = null;
			// Object kann vom Typ (a) Ppv, (b) ExistingTableSignalpath oder (c) PortInstance sein (ein InstanceNodePort wurde oben durch seinen Port ersetzt).
			if (ppvOrTable instanceof Ppv) {
				// (a) Die Ppv ist direkt das Ziel-Objekt.
				target = (Ppv)ppvOrTable;
			} else if (ppvOrTable instanceof ExistingTableSignalpath) {
				// (b) Hier müssen wir den existierenden Signalpath holen.
				target = ((ExistingTableSignalpath)ppvOrTable).getExisting();
			} else if (ppvOrTable instanceof PortInstance) {
				// (c) Wir haben eine PortInstance und suchen eine neue Ppv zwischen Quell- und Ziel-Port (in beiden Richtungen).
				// Wenn wir so eine nicht finden, erzeugen wir keine ShiftAction.
				PortInstance targetPort = (PortInstance)ppvOrTable;
				PortInstance sourcePort = source.getPatchPort().getPort();
				// Looks first for a new Ppv from source port to target port, then in the reverse
				// direction.
				target = data.getNewPpv(sourcePort, targetPort).map(p -> p.getPpv()).orElse(null);
				if (Objects.isNull(target))
					target = data.getNewPpv(targetPort, sourcePort).map(p -> p.getPpv()).orElse(null);
			}
			return Objects.nonNull(target)
					? SignalpathActionEvent.createShiftAction(source.getExisting(), target)
					: null;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			SignalpathPatchData data = support.getCurrentData();
			// Clicks are ignored while the support has no current data.
			if (Objects.nonNull(data)) {
				if (e.getSource() instanceof SignalpathAction) {
					SignalpathAction a = (SignalpathAction)e.getSource();
					SignalpathActionEvent event = createSignalpathActionEvent(a);
					if (Objects.nonNull(event)) {
						fireSignalpathActionEvent(event);
					}
				}
			}
		}
		
	}
	
  /**
   * The bottom bar: the superclass supplies cancel, and createRibbonActions adds the start action.
   */
  private class StartCancelPanel extends SingleActionPanel {
    
    private static final long serialVersionUID = 6674365839181907308L;
    private RibbonAction startAction;
    
    /**
     * Die finalen Dialog-Buttons:
     * Ausführen und Abbrechen.
     */
    private StartCancelPanel() {
      super(ActionType.CANCEL);
    }
    
    @Override
    protected Collection<RibbonAction> createRibbonActions() {
      // Returns a fresh, mutable list that holds only the start action.
      return Stream.of(
          getStartAction()
      ).collect(Collectors.toCollection(ArrayList::new));
    }
    
    /**
     * Erzeugt die Start-Action.
     * @return Start-Action.
     */
    private RibbonAction getStartAction() {
      // Created lazily, so the superclass and the outer dialog share one instance.
      if (Objects.isNull(startAction)) {
        startAction = ActionType.EXECUTE.createRibbonAction(getImgSize());
      }
      return startAction;
    }
    
  }
	
}
