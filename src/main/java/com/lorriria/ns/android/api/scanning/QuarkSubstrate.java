/*
 * Quark substrate choices, with NOT_QUARK for scans that are not Quark.
 */
package com.lorriria.ns.android.api.scanning;

public enum QuarkSubstrate {

	NOT_QUARK, QUARK_ON_SMALL_CAP, QUARK_ON_CLEAR_SURFACE,

}
