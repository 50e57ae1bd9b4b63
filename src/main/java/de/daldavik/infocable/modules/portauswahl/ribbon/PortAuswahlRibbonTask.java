/*
 * Builds the port-selection ribbon task with two bands. The first is a wildcard text filter that
 * hands its Pattern to one consumer. The second is a project-locality chooser that hands the
 * chosen Locality to another consumer. That consumer receives the initial selection during
 * construction and every later selection, so it must already be usable when the constructor runs.
 */
package de.daldavik.infocable.modules.portauswahl.ribbon;

import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.ifca.core.ui.wildcard.BasicWildcardTextPanel;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.modules.localities.ProjectLocalities;
import de.daldavik.infocable.modules.portauswahl.res.PortAuswahlResourceUtil;

import java.awt.event.ItemEvent;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Ribbon-Task der Portauswahl mit Filter und Standortauswahl.
 */
public class PortAuswahlRibbonTask extends RibbonTask {

    private static final long serialVersionUID = -1019719529311509454L;

    /**
     * Standardkonstruktor.
     *
     * @param ifcaDatabase     verbunde IFCA Datenbank.
     * @param patternConsumer Empfänger des Wildcard Patterns.
     * @param localityConsumer Empfänger des ausgewählten Standorts.
     */
    public PortAuswahlRibbonTask(IfcaDatabase ifcaDatabase, Consumer<Pattern> patternConsumer, Consumer<Locality> localityConsumer) {
        // Class.toString prefixes "class " to the class name, so the task id reads "class
        // ...PortAuswahlRibbonTask#STANDARD".
        super(PortAuswahlRibbonTask.class + "#STANDARD");
        addFilterRibbonBand(patternConsumer);
        addLocationRibbonBand(ifcaDatabase, localityConsumer);
    }

    private void addFilterRibbonBand(Consumer<Pattern> patternConsumer) {
        RibbonBand filterRibbonBand = getBand(PortAuswahlResourceUtil.getString("fdcacb2a-c8bf-4652-98df-4b1882cd0e0a"), true);
        filterRibbonBand.add(new BasicWildcardTextPanel(20, patternConsumer));
    }

    private void addLocationRibbonBand(IfcaDatabase ifcaDatabase, Consumer<Locality> localityConsumer) {
        RibbonBand locationRibbonBand = getBand(PortAuswahlResourceUtil.getString("7ee72222-44f2-4804-a07f-626972bad02f"), true);
        ProjectLocalities projectLocalities = new ProjectLocalities(this, ifcaDatabase, false);
        locationRibbonBand.add(projectLocalities);
        // Pushes the preselected locality at once, because the item listener below only reports
        // later changes; a null selection sends nothing.
        Optional.ofNullable((Locality) projectLocalities.getSelectedItem()).ifPresent(localityConsumer::accept);
        projectLocalities.addItemListener(evt -> {
            // A changed selection fires DESELECTED for the old item and SELECTED for the new one;
            // only the new item is forwarded.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                localityConsumer.accept((Locality) evt.getItem());
            }
        });
    }
}
