/*
 * Sizes and places the drawing area of a server scheme group on a grid of text-area cells.
 * calculateBound stores the group in a field and then handles each component in turn. It copies
 * the group's port-area dimension, corrects the aspect ratio, scales it up to the component's
 * minimal area, rounds up to whole cells and adds a cell where the result is below the minimal
 * size. The largest width and the largest height over all components form the result.
 * calculateBounds instead fits whole cells into a given view and reads the group stored by the
 * previous calculateBound call, so that call must come first.
 */
package de.daldavik.infocable.modules.schema.serverschema.boundscalculator.componentbounds;

import de.daldavik.infocable.geom.j2d.view.schema.HeaderFooterConstants;
import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.J2DServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponentsGroup;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerScheme;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.DoubleDimension;

import java.awt.geom.Rectangle2D;

public class ComponentBoundCalculatorImpl implements ComponentBoundsCalculator {

    private final double factorForTextArea = 2.0;

    /**
     * Group of the last calculateBound call; every cell-size helper and calculateBounds read
     * text-area sizes and spacings from it, so it must be set before they run.
     */
    private ServerSchemeComponentsGroup componentsGroup;

    /**
     * for each server scheme component area one maximum position and dimension
     * should be calculated
     */
    @Override
    public Rectangle2D.Double calculateBound(ServerSchemeComponentsGroup componentsGroup) {
        this.componentsGroup = componentsGroup;
        DoubleDimension dimensionOfComponent = calculateMaxDimensionOfComponent(componentsGroup);
        // now set the position from upper left corner
        double x = calculateXCoordinateOfComponentLocation();
        double y = calculateYCoordinateOfComponentLocation();
        double height = dimensionOfComponent.getHeight();
        // The minimum applies only to height; a group with no components leaves both maxima at 0,
        // so the result is width 0 with the minimum height.
        if (height < ServerSchemeConstants.MIN_COMPONENT_HEIGHT) {
            height = ServerSchemeConstants.MIN_COMPONENT_HEIGHT;
        }
        return new Rectangle2D.Double(x, y, dimensionOfComponent.getWidth(), height);
    }

    /**
     * Width and height are maximised independently, so the result may combine one component's
     * width with another component's height; both start at 0, so an empty component list gives 0
     * by 0.
     */
    private DoubleDimension calculateMaxDimensionOfComponent(
            ServerSchemeComponentsGroup components) {
        DoubleDimension dimensionOfPortArea = components.getDimensionfPortArea();
        double maxWidth = 0;
        double maxHeight = 0;
        for (J2DServerSchemeComponent component : components.getServerSchemeComponents()) {
            DoubleDimension dimensionOfcomponent = 
                    calculateDimensionOfComponent(dimensionOfPortArea, component.getSchemeComponent(),components);
            if (dimensionOfcomponent.getWidth() > maxWidth) {
                maxWidth = dimensionOfcomponent.getWidth();
            }
            if (dimensionOfcomponent.getHeight() > maxHeight) {
                maxHeight = dimensionOfcomponent.getHeight();
            }
        }
        return new DoubleDimension(maxWidth, maxHeight);
    }

    private DoubleDimension calculateDimensionOfComponent(
            DoubleDimension dimensionOfPortArea,
            ServerSchemeComponent component,
            ServerSchemeComponentsGroup components) {
        // Works on a copy so the group's port-area dimension, reused for every component in the
        // loop, is not changed; the order of the steps matters, since grid rounding must see the
        // scaled size and the final minimum check must see grid-aligned values.
        DoubleDimension dimensionOfcomponent = new DoubleDimension(dimensionOfPortArea.getWidth(),
                dimensionOfPortArea.getHeight());
        changeDimensionToRatioBoundsIfNeeded(dimensionOfcomponent);
        scaleDimensionToMinimalDimension(dimensionOfcomponent, 
                component, components);
        ceilDimensionToMultiplyOfDimension(dimensionOfcomponent);
        roundDimensionToMinimalAreaSizeIfNeeded(dimensionOfcomponent,components);
        return dimensionOfcomponent;
    }

    private void changeDimensionToRatioBoundsIfNeeded(DoubleDimension dimensionOfComponent) {
        changeHeightToRatioBoundsIfNeeded(dimensionOfComponent);
        changeWidthToRatioWidthIfNeeded(dimensionOfComponent);
    }

    /**
     * Raises a flat shape's height to 0.8 of its width, e.g. width 100 and height 50 become height
     * 80; afterwards height is below 1.5 times width, so the following check does not fire.
     */
    private void changeHeightToRatioBoundsIfNeeded(DoubleDimension dimensionOfComponent) {
        if (!widthIsInRatio(dimensionOfComponent)) {
            double height = 0.8 * dimensionOfComponent.getWidth();
            dimensionOfComponent.setHeight(height);
        }
    }

    /**
     * Adjusts only the height: a height above 1.5 times the width is reset to width / 0.8, that is
     * 1.25 times the width, e.g. width 100 and height 200 become height 125.
     */
    private void changeWidthToRatioWidthIfNeeded(DoubleDimension dimensionOfComponent) {
        if (!heightIsInRatio(dimensionOfComponent)) {
            double height = dimensionOfComponent.getWidth() / 0.8;
            dimensionOfComponent.setHeight(height);
        }
    }

    private boolean widthIsInRatio(DoubleDimension dimensionOfComponent) {
        return dimensionOfComponent.getHeight() >= 0.8 * dimensionOfComponent.getWidth();
    }

    private boolean heightIsInRatio(DoubleDimension dimensionOfComponent) {
        return dimensionOfComponent.getHeight() <= 1.5 * dimensionOfComponent.getWidth();
    }

    private void scaleDimensionToMinimalDimension(DoubleDimension dimensionOfComponent,
            ServerSchemeComponent serverSchemeComponent, ServerSchemeComponentsGroup components) {
        double minimalArea = calculateMinimalAreaForComponent(serverSchemeComponent, components);
        double scaleFactor = 1.0;
        // Only ever grows the shape; the square root of the area ratio, applied to both sides,
        // multiplies the area by exactly that ratio and keeps the aspect ratio, e.g. 100 by 80
        // (8000) against a minimum of 32000 gives factor 2, so 200 by 160.
        if (minimalArea > dimensionOfComponent.calculateArea()) {
            scaleFactor = Math.sqrt(minimalArea / dimensionOfComponent.calculateArea());
        }
        dimensionOfComponent.scale(scaleFactor);
    }

    private double calculateMinimalAreaForComponent(ServerSchemeComponent serverSchemeComponent, ServerSchemeComponentsGroup components) {
        double sizeForTextAreas = calculateSizeForAllTextAreas(
                serverSchemeComponent.getNumberOfOccupiedPortNodes());
        // Each occupied port needs one text cell (text area plus spacing in both directions); the
        // doubled total plus the group's port area size is the minimum, e.g. 60 by 20 cells and 3
        // ports give 2 * 3600 = 7200 plus the port area.
        double minimalArea = 2*sizeForTextAreas+
                components.calculatePortAreaSize();
        return minimalArea;
    }

    private double calculateSizeForAllTextAreas(int numberOfOccupiedPorts) {
        double sizeForTextArea = getVerticalSizeForTextAreaAndSpace()
                *getHorizontalSizeForTextAreaAndSpace();
        return numberOfOccupiedPorts 
                * sizeForTextArea;
    }

    private double getVerticalSizeForTextAreaAndSpace() {
        return componentsGroup.getTextAreaHeight()+
                componentsGroup.getVerticalSpaceBetweenTextareas();
    }

    private double getHorizontalSizeForTextAreaAndSpace() {
        return componentsGroup.getTextAreaWidth()+
                componentsGroup.getHorizonalSpaceBetweenTextareas();
    }

    /**
     * n cells hold n text areas but only n-1 gaps, so one spacing is taken off each grid total,
     * e.g. cell width 60, spacing 10 and width 130 give 3 cells = 180, minus 10 = 170.
     */
    private void ceilDimensionToMultiplyOfDimension(DoubleDimension dimensionOfComponent) {
        double width = ceilWidthToMulitplyOfWidth(dimensionOfComponent.getWidth());
        //we have an additional space to exclude
        width-=componentsGroup.getHorizonalSpaceBetweenTextareas();
        double height = ceilHeightToMultiplyOfHeight(dimensionOfComponent.getHeight());
        //we have an additional space so we have to exclude it
        height-=componentsGroup.getVerticalSpaceBetweenTextareas();
        dimensionOfComponent.setSize(width,height);
    }

    private int ceilWidthToMulitplyOfWidth(double minimalWidth) {
        // Always adds one cell, even on an exact multiple: 120 with cell width 60 becomes 180, not
        // 120; the int cast drops any fraction of the product.
        int numHorizontal = numOfTextAreasHorizontal(minimalWidth)+1;
        minimalWidth = numHorizontal
                * getHorizontalSizeForTextAreaAndSpace();
        return (int) minimalWidth;
    }

    /**
     * Largest number of whole cells not exceeding the width, e.g. 450 with cell width 60 gives 7
     * cells = 420.
     */
    private int floorWidthToMulitplyOfWidth(double minimalWidth) {
        int numHorizontal = numOfTextAreasHorizontal(minimalWidth);
        minimalWidth = numHorizontal
                * getHorizontalSizeForTextAreaAndSpace();
        return (int) minimalWidth;
    }

    private int numOfTextAreasHorizontal(double minimalWidth) {
        double numOfTextAreasHorizontal = minimalWidth / getHorizontalSizeForTextAreaAndSpace();
        // The cast truncates toward zero, so positive quotients are floored and a negative width
        // smaller than one cell maps to 0.
        return (int) numOfTextAreasHorizontal;
    }

    private int ceilHeightToMultiplyOfHeight(double heightNeeded) {
        int numVertical = numOfTextAreasVertical(heightNeeded) + 1;
        heightNeeded = numVertical * getVerticalSizeForTextAreaAndSpace();
        return (int) heightNeeded;
    }
    
    private int floorHeightToMultiplyOfHeight(double heightNeeded) {
        int numVertical = numOfTextAreasVertical(heightNeeded);
        heightNeeded = numVertical * getVerticalSizeForTextAreaAndSpace();
        return (int) heightNeeded;
    }
    
    private int numOfTextAreasVertical(double heightNeeded) {
        double numOfTextAreasVertical = heightNeeded / getVerticalSizeForTextAreaAndSpace();
        return (int) numOfTextAreasVertical;
    }

    /**
     * One text cell vertically plus the port area height from the group's scheme bounds, truncated
     * to int.
     */
    private int minimalHeight(BoundsForServerScheme boundsForServerScheme) {
        double heightOfPortArea = boundsForServerScheme.getHeightOfPortArea();
        double minHeight = componentsGroup.getTextAreaHeight()+
                componentsGroup.getVerticalSpaceBetweenTextareas()+
                heightOfPortArea;
        return (int) minHeight;
    }

    private int minimalWidth(BoundsForServerScheme boundsForServerScheme) {
        // two times text area and each one space, plus width for port area
        double widthOfPortArea = boundsForServerScheme.getWidthOfPortArea();
        double minWidth = 2*(componentsGroup.getTextAreaWidth()+
                componentsGroup.getHorizonalSpaceBetweenTextareas())+
                widthOfPortArea;
        return (int) minWidth;
    }

    private double calculateXCoordinateOfComponentLocation() {
        return 40.0;
    }

    private double calculateYCoordinateOfComponentLocation() {
        // this space depends on the height of the footer and on the height of view footer
        return HeaderFooterConstants.getFooterHeightOfFrame()+HeaderFooterConstants.getFooterHeightOfView();
    }

    private void roundDimensionToMinimalAreaSizeIfNeeded(DoubleDimension dimensionToBeRounded, ServerSchemeComponentsGroup serverSchemeComponent) {
        double widthRounded = dimensionToBeRounded.getWidth();
        double heightRounded = dimensionToBeRounded.getHeight();
        // Adds at most one cell per side, so a size still short after one step stays short; adding
        // whole cells keeps the size on the grid, e.g. width 170 against a minimum of 2 * 60 + 100
        // = 220 becomes 230.
        if (dimensionToBeRounded.getWidth() < minimalWidth(serverSchemeComponent.getBoundsForServerScheme())) {
            widthRounded += getHorizontalSizeForTextAreaAndSpace();
        }
        if (dimensionToBeRounded.getHeight() < minimalHeight(serverSchemeComponent.getBoundsForServerScheme())) {
            heightRounded += getVerticalSizeForTextAreaAndSpace();
        }
        dimensionToBeRounded.setSize(widthRounded, heightRounded);
    }

    @Override
    public Rectangle2D.Double calculateBounds(Rectangle2D.Double boundOfView) {
        // Reserves one text area width and height of the view, then floors the rest to whole cells
        // with no spacing subtracted, e.g. view width 500, text width 50 and spacing 10 leave 450,
        // which floors to 7 cells = 420.
        double widthLeft = boundOfView.getWidth()-componentsGroup.getTextAreaWidth();
        double heightLeft = boundOfView.getHeight()-componentsGroup.getTextAreaHeight();
        int width = floorWidthToMulitplyOfWidth(widthLeft);
        int height = floorHeightToMultiplyOfHeight(heightLeft);
        double x = calculateXCoordinateOfComponentLocation(); 
        double y= calculateYCoordinateOfComponentLocation();
        return new Rectangle2D.Double(x,y,width,height);
    }

}
