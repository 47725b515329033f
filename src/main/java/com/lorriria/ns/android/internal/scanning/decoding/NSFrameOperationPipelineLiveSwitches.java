/*
 * A single switch, read through a method, that tells whether decoding fails fast.
 */
package com.lorriria.ns.android.internal.scanning.decoding;

public interface NSFrameOperationPipelineLiveSwitches {

	boolean doFailFastDecoding();
}
