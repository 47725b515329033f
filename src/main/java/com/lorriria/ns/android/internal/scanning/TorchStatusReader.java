/*
 * Read-only query reporting whether the torch is currently on.
 */
package com.lorriria.ns.android.internal.scanning;

public interface TorchStatusReader {
	boolean isTorchOn();
}
