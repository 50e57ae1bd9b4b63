package de.daldavik.infocable.apps.opr.plugins.infocable.route.cable.model;

/**
 * Routierungstyp
 */
public enum RouteType {
    /** Kette */
    RT_CHAIN,
    /** Stern */
    RT_STAR;
}
