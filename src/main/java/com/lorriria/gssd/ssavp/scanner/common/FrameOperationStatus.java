/*
 * Method-free marker that bounds the status type parameters of operations and listeners.
 */
package com.lorriria.gssd.ssavp.scanner.common;

public interface FrameOperationStatus {
}
