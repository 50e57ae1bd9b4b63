package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.instancelabels.PortInstanceTextTypes;

import java.util.LinkedList;

public class ServerComponentsGroupCreatorImpl implements ServerComponentsGroupCreator {

    private ServerSchemeComponentHolderCalculator calculator;

    public ServerComponentsGroupCreatorImpl() {
        super();
        this.calculator = new ServerSchemeComponentHolderCalculator();
    }

    /** Checks wether it is necessary to rearange the nodes **/
    @Override
    public ServerSchemeComponentsGroup calculateComponentGroup(ServerSchemeComponentsGroup componentsGroup)
            throws InterruptedException, NoValidServerSchemeFoundException {
        J2DInstance j2dInstance = componentsGroup.getJ2dInstance();
        // Each pass reduces the occupied ports per view by one, so the loop ends either with valid
        // schemes or with the exception once the count would reach zero.
        while (!componentsGroup.validServerSchemesFound()) {
            createComponents(componentsGroup);

            if (!componentsGroup.validServerSchemesFound()) {
                // Update number of ports per view
                int numberOfOccupiedPortsPerView = componentsGroup.getNumberOfOccupiedPortsPerView() - 1;
                // A count of one is the last one tried; reaching zero means no layout fits.
                if (numberOfOccupiedPortsPerView == 0) {
                    throw new NoValidServerSchemeFoundException(null);
                }

                // Reassign the PortNodes with new number of occupied ports
                componentsGroup.setServerSchemeComponents(new LinkedList<>());
                // Must be set before create and assignNodesToComponent, which distribute nodes by
                // this count.
                componentsGroup.setNumberOfOccupiedPortsPerView(numberOfOccupiedPortsPerView);
                calculator.create(componentsGroup.getPortNodes(), componentsGroup.getLabelTypes(), j2dInstance);
                calculator.assignNodesToComponent(componentsGroup);

                // Give every component its own copy of the calculated bounds
                BoundsForServerScheme boundsForServerScheme = componentsGroup.getBoundsForServerScheme();
                // A separate copy per component keeps bounds changes in one component from
                // shifting the others.
                componentsGroup.getServerSchemeComponents()
                        .forEach((component) -> component.getSchemeComponent()
                                .setBoundsForServerScheme(boundsForServerScheme.copy()));
            }
        }

        return componentsGroup;
    }

    /**
     * Loads the model of every component. The server schemes are only valid if all components could be loaded.
     */
    private void createComponents(ServerSchemeComponentsGroup componentsGroup) {
        // Stops at the first component that fails to load; components after it are not loaded in
        // this pass.
        for (J2DServerSchemeComponent component : componentsGroup.getServerSchemeComponents()) {
            try {
                loadModel(component, componentsGroup.getLabelTypes(), componentsGroup.getConstants());
            } catch (NoValidServerSchemeFoundException e) {
                componentsGroup.setValidServerSchemesFound(false);
                return;
            }
        }
        componentsGroup.setValidServerSchemesFound(true);
    }

    private J2DServerSchemeComponent loadModel(J2DServerSchemeComponent component, PortInstanceTextTypes labelTypes,
            SchemeGroupConstants constants) throws NoValidServerSchemeFoundException {
        J2DServerSchemeComponent j2dcomponent = null;
        // A null component yields null rather than an exception and does not mark the group
        // invalid.
        if (component != null) {
            ServerSchemeComponentCreator loader = ServerSchemeComponentsCreatorFactory.getCreator(constants);
            j2dcomponent = loader.calculateJ2DComponent(component, labelTypes, constants);
        }
        return j2dcomponent;
    }

    /** Setting of the constants that depends on the number of lines between the text area per view */
    private void updateConstants(ServerSchemeComponentsGroup componentsGroup) {
        // Calculate new lines between text area per view
        int lineBetweenTextAreas = componentsGroup.getLineBetweenTextAreas() + 1;

        // Calculate new space between text area per view
        double horizonalSpaceBetweenTextareas =
                scaleToLineBetweenTextArea(componentsGroup.getHorizonalSpaceBetweenTextareas(), lineBetweenTextAreas);
        // With 3 lines and a space of 20 the new space is 20 times 3 over 2, giving 30.
        double verticalSpaceBetweenTextareas =
                scaleToLineBetweenTextArea(componentsGroup.getVerticalSpaceBetweenTextareas(), lineBetweenTextAreas);

        SchemeGroupConstants constants = new SchemeGroupConstants();
        constants.setHorizonalSpaceBetweenTextareas(horizonalSpaceBetweenTextareas);
        constants.setVerticalSpaceBetweenTextareas(verticalSpaceBetweenTextareas);
        constants.setLineBetweenTextAreas(lineBetweenTextAreas);

        // Set the new area that depends on the text
        constants.setTextAreaHeight((147.0 * componentsGroup.getLabelTypes().numberOfLabelTypes())
                / ServerSchemeConstants.DEFAULT_NUMBER_OF_LABELS);
        // The width is computed from the text area height constant, so both sizes scale by the
        // same label ratio.
        constants.setTextAreaWidth((ServerSchemeConstants.TEXTAREA_HEIGHT
                * componentsGroup.getLabelTypes().numberOfLabelTypes()) / ServerSchemeConstants.DEFAULT_NUMBER_OF_LABELS);

        componentsGroup.setConstants(constants);
        // Stored both on the group and on every component so they share one constants object.
        componentsGroup.setConstantsForAllComponents(constants);
    }

    /**
     * Returns a new space shown with the adaption sequence: a = d*((n+1)/n) b = d*((n+2)/(n+1)) c = d*((n+3)/(n+2))
     */
    private double scaleToLineBetweenTextArea(double size, int scale) {
        // A scale of 1 divides by zero and gives infinity; callers pass at least 1 plus the
        // current line count.
        return size * ((double) scale / ((double) scale - 1));
    }

}
