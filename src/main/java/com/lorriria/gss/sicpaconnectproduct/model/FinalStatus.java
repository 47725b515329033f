/*
 * Integer codes for the outcome of a check; the class is abstract and holds only static constants.
 * The codes whose names start with GENUINE are 1 to 4, FAKE is 0, the remaining codes are
 * negative, and OTHER is -99.
 */
package com.lorriria.gss.sicpaconnectproduct.model;

public abstract class FinalStatus {
    public final static int FAKE = 0;
    public final static int GENUINE = 1;
    public final static int NON_CONFORMITY_DETECTED = -1;
    public final static int INVALID_NO_COLOR_SHIFT = -2;
    public final static int INCOMPLETE_SECURITY = -3;
    public final static int INCOMPLETE_INCAPABLE_UNKNOWN = -4;
    public final static int BLACKLISTED = -5;
    public final static int BLACKLISTED_LORRIRIA_TRACE = -6;
    public final static int NON_CONFORMITY_REPORTED = -7;
    public final static int INVALID_FP = -8;
    public final static int INVALID_PHOTOCOPY = -9;
    public final static int GENUINE_ONLY_FP = 2;
    public final static int GENUINE_MANUAL_ENTRY_STAMP = 3;
    public final static int GENUINE_MANUAL_ENTRY_DIRECT_MARKING = 4;
    public final static int OTHER = -99;
}
