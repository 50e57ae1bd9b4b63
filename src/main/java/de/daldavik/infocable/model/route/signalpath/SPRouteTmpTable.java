package de.daldavik.infocable.model.route.signalpath;

/**
 * the names of the temporary tables for the operation routing.
 */
public enum SPRouteTmpTable {    
    /**
     * Names of temporary tables for the operation routing.
     */
    TMP_OPR_ROUTING_TMP_ID, 
    TMP_OPR_ROUTING, 
    TMP_OPR_ROUTING_EDGE   
}
