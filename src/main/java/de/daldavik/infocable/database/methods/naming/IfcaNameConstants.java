/*
 * Collects fixed integer length limits for names, one constant per object kind named by its
 * prefix, available as compile-time constants to any class that implements or imports this
 * interface.
 */
package de.daldavik.infocable.database.methods.naming;

public interface IfcaNameConstants {
    public static final int KT_NAME_LEN = 40;
    public static final int TKN_NAME_LEN = 50;
    public static final int KTI_NAME_LEN = 100;
    public static final int POI_NAME_LEN = 100;
    public static final int SWG_BEZ_LEN = 100;
    public static final int SLI_NAME_LEN = 20;
    public static final int AEI_NAME_LEN = 20;
    public static final int LTI_NAME_LEN = 20;
    public static final int ZON_NAME_LEN = 20;
    public static final int GRP_BEZ_LEN = 30;
    public static final int ALG_NAME_LEN = 100;
    public static final int RC_NAME_LEN = 30;
}
