/*
 * Holds an ordered list of port instance label types, filled one by one or replaced as a whole,
 * and reports how many there are.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.geom.app.options.model.PortInstanceTextType;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class PortInstanceTextTypes {

    private List<PortInstanceTextType> portInstanceTextTypes = new LinkedList<>();

    public void addPortInstanceTextType(PortInstanceTextType portInstanceTextType){
        this.portInstanceTextTypes.add(portInstanceTextType);
    }

    /**
     * Returns the held list itself, so changes made through it are seen here.
     */
    public List<PortInstanceTextType> getPortInstanceTextTypes() {
        return portInstanceTextTypes;
    }

    /**
     * A null argument becomes an empty list, so numberOfLabelTypes then returns 0. A non-null list
     * is kept as given, not copied.
     */
    public void setPortInstanceTextTypes(List<PortInstanceTextType> textTypes){
        this.portInstanceTextTypes = Optional.ofNullable(textTypes).orElse(Collections.emptyList());
    }

    public int numberOfLabelTypes() {
        return portInstanceTextTypes.size();
    }

}
