/*
 * Outcomes a routing run can report, each with a fixed integer from getValue. RouteResults starts
 * at RR_SUCCESS, and testCapacity switches it to RR_INSUFFICIENT_CAPACITY.
 */
package de.daldavik.infocable.modules.route.cable.model;

public enum RouteResultsStatus {
    RR_SUCCESS(0),
    RR_ERROR(1),
    RR_ABORT(2),
    RR_GOAL_NOT_REACHABLE(3),
    RR_MULTIPLE_EDGES(4),
    RR_INSUFFICIENT_CAPACITY(5),
    RR_FORBIDDEN_USAGE(6),
    RR_CORRUPT_CABLE(7), 
    RR_CORRUPT_CABLEWAY(8), 
    RR_CORRUPT_CABLE_END(9), 
    RR_GOAL_TO_FAR_AWAY(10),
    RR_CONTINUE(11);
    
    private final int value;
    
    private RouteResultsStatus(int v) {value = v;}
    
    public int getValue() {return value;}
}
