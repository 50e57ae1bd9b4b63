package de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.ui;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPoint;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The pane choosing the snap point: one toggle button per snap point. Snap points are added with
 * {@link #addSnapPoint(SnapPoint)} or, on their first choice, created from their class.
 */
public final class SnapPointTitledPane extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The size of the snap point icons. */
    public static final Dimension ICONSIZE = new Dimension(16, 16);

    /**
     * Created lazily. getInstance is synchronized, so only one pane is ever made.
     */
    private static SnapPointTitledPane instance;

    /**
     * Both maps are keyed by the exact runtime class, and their insertion order is the button
     * order.
     */
    private final transient Map<Class<? extends SnapPoint>, SnapPoint> snapPoints = new LinkedHashMap<>();
    private final Map<Class<? extends SnapPoint>, JToggleButton> buttons = new LinkedHashMap<>();
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private transient SnapPoint selected;

    private SnapPointTitledPane() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
    }

    public static synchronized SnapPointTitledPane getInstance() {
        if (instance == null) {
            instance = new SnapPointTitledPane();
        }
        return instance;
    }

    /**
     * Offers a snap point; a snap point of the same class is replaced.
     */
    public synchronized void addSnapPoint(SnapPoint snapPoint) {
        @SuppressWarnings("unchecked")
        Class<? extends SnapPoint> type = (Class<? extends SnapPoint>) snapPoint.getClass();
        // Replaces the snap point but keeps an existing button, so the icon and tooltip stay those
        // of the first instance offered.
        snapPoints.put(type, snapPoint);
        JToggleButton button = buttons.get(type);
        if (button == null) {
            button = new JToggleButton(snapPoint.getIcon());
            button.setToolTipText(snapPoint.getName());
            // The button chooses by class, so it always picks the snap point stored last for that
            // class.
            button.addActionListener(e -> setSelected(type));
            buttons.put(type, button);
            // The group keeps at most one button selected.
            buttonGroup.add(button);
            add(button);
            revalidate();
        }
    }

    /**
     * Chooses the snap point of the class, creating it if it was not offered yet.
     *
     * @return the chosen snap point
     */
    public synchronized SnapPoint setSelected(Class<? extends SnapPoint> snapPointClass) {
        SnapPoint snapPoint = snapPoints.get(snapPointClass);
        if (snapPoint == null) {
            try {
                // Needs a no-argument constructor. Any reflective failure is rethrown as
                // IllegalArgumentException naming the class.
                snapPoint = snapPointClass.getDeclaredConstructor().newInstance();
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException ex) {
                throw new IllegalArgumentException(snapPointClass.getName() + " cannot be created", ex);
            }
            // The call is allowed while this lock is held, because Java locks are reentrant.
            addSnapPoint(snapPoint);
        }
        selected = snapPoint;
        JToggleButton button = buttons.get(snapPointClass);
        // setSelected fires no action event, so selecting the button here does not call back into
        // this method.
        if (button != null && !button.isSelected()) {
            button.setSelected(true);
        }
        return snapPoint;
    }

    public synchronized Optional<SnapPoint> getSelectedSnapPoint() {
        return Optional.ofNullable(selected);
    }
}
