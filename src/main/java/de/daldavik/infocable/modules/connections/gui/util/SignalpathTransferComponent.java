package de.daldavik.infocable.modules.connections.gui.util;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnDir;

import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * <p>Component, um den Übertragungsweg im Signalpfad auszuwählen.
 */
public class SignalpathTransferComponent {


    /**
     * Resource bundle located in this class's package, used for the border title.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(SignalpathTransferComponent.class.getName()) + "/resource");

    /**
     * Built on first access, with one button for each ConnDir value.
     */
    private Map<ConnDir, JToggleButton> buttons;
    private Component component;
    private Collection<Listener> listeners;

    /**
     * <p>Methode zur Abfrage der Komponente, die mit ihren Aktionen die Auswahl der Übertragungsrichtung
     * im Signalpfad steuert.
     * @return {@link JPanel} für diese Zwecke
     */
    public Component getComponent() {
        if(component == null) {
            component = createComponent();
        }
        return component;
    }

    /**
     * <p>Methode zur Abfrage der über die Komponente ausgewählten Übertragungsrichtung.
     * @param dir Richtung
     * @return ausgewählte Richtung, falls eine ausgewählt wurde
     */
    public Optional<ConnDir> getSelected(ConnDir dir) {
        // Returns the first selected button's direction. The argument is not used in the lookup.
        return getButtons().entrySet().stream().filter(e -> e.getValue().isSelected()).findFirst().map(e -> e.getKey());
    }

    /**
     * <p>Methode zur Anregung der Selektion des gegebenen Übertragungsweges.
     * @param dir Übertragungsweg
     */
    public void setSelected(ConnDir dir) {
        // setSelected on a button does not fire its action listener, so listeners are not notified
        // here.
        getButton(dir).setSelected(true);
    }

    /**
     * <p>Methode zum Test, ob der gegebene Übertragungsweg selektiert ist.
     * @param dir Übertragungsweg
     * @return <code>true</code>, falls der Übertragungsweg selektiert ist
     */
    public boolean isSelected(ConnDir dir) {
        return getButton(dir).isSelected();
    }

    /**
     * <p>Methode zur Abfrage des Radio-Buttons für den gegebenen Übertragungsweg.
     * @param dir Übertragungsweg
     * @return {@link JRadioButton} für den Übertragungsweg
     */
    private JToggleButton getButton(ConnDir dir) {
        return getButtons().get(dir);
    }

    /**
     * <p>Methode zur Abfrage der {@link Map}, über die sich ein
     * Übertragungsweg auf seinen Radio-Button mappen lässt. Sie wird vor dem
     * ersten Benutzen erzeugt.
     * @return {@link Map} mit <code>key</code> als Übertragungsweg und
     *         <code>value</code> als Radio-Button
     */
    private Map<ConnDir, JToggleButton> getButtons() {
        if(buttons == null) {
            buttons = new HashMap<>();
            // Every ConnDir value gets a button, so getButton never returns null for a valid
            // direction.
            for(ConnDir dir : ConnDir.values()) {
                buttons.put(dir, createButton(dir));
            }
        }
        return buttons;
    }

    /**
     * <p>Methode zur Erzeugung der Anzeigekomponente für die Auswahl des
     * Übertragungsweges
     * @return erzeugte Komponente
     */
    private Component createComponent() {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("328da18a-3043-492f-ba79-8ae830a2e08a")));

        // The ButtonGroup makes the radio buttons mutually exclusive, but only after
        // createComponent has run.
        ButtonGroup group = new ButtonGroup();
        for(ConnDir dir : ConnDir.values()) {
            JToggleButton b = getButton(dir);
            group.add(b);
            JPanel buttonPanel = new JPanel(new RiverLayout());
            buttonPanel.add(b);
            // The icon label gives the button its meaning, because the button itself has an empty
            // text.
            JLabel lbl = new JLabel(ConnectionModule.getInstance().getConnectionSupport().getIcon(dir.getName(), dir.getIconDimension()));
            lbl.setToolTipText(dir.getTooltip());
            buttonPanel.add(lbl);
            panel.add(buttonPanel);
        }
        return panel;
    }

    /**
     * <p>Methode zur Erzeugung eines Buttons für die Auswahl der
     * Übertragungsrichtung
     * @param dir Richtung
     * @return erzeugter Button
     */
    private JToggleButton createButton(ConnDir dir) {
        JRadioButton button = new JRadioButton("");
        button.setToolTipText(dir.getTooltip());
        // Listeners are notified only by user actions or doClick on the button, not by
        // setSelected.
        button.addActionListener(e -> fireConnDirSelected(dir));
        return button;
    }

    /**
     * <p>Methode zur Verteilung der Auswahl einer Übertragungsrichtung
     * @param dir Übertragungsrichtung
     */
    private void fireConnDirSelected(ConnDir dir) {
        if(listeners != null)
            listeners.forEach(l -> l.connDirSelected(this, dir));
    }

    /**
     * A LinkedHashSet keeps the order of registration and ignores a listener added twice.
     */
    public void addListener(Listener l) {
        if(listeners == null)
            listeners = new LinkedHashSet<>();
        listeners.add(l);
    }

    public void removeListener(Listener l) {
        if(listeners != null)
            listeners.remove(l);
    }

    /**
     * <p>Listener für die Auswahl einer Übertragungsrichtung
     */
    public interface Listener {

        /**
         * <p>Eine Übertragungsrichtung wurde ausgewählt.
         * @param source Auslöser
         * @param dir gewählte Übertragungsrichtung
         */
        void connDirSelected(Object source, ConnDir dir);

    }
}
