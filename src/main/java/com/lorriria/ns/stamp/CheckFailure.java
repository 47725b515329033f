/*
 * Marker type for failures stored in the failure sets of CheckerResult.
 */
package com.lorriria.ns.stamp;

public interface CheckFailure {
}
