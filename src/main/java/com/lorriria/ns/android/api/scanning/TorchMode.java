/*
 * Torch mode choices passed to setTorchModeIfAllowed on the scanning fragment.
 */
package com.lorriria.ns.android.api.scanning;

public enum TorchMode {

	AUTO, FORCE_ON, FORCE_OFF

}
