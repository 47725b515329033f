/*
 * Bayer color filter orders for raw frames, plus NOT_APPLICABLE when none applies.
 */
package com.lorriria.gssd.ssavp.scanner.common;

public enum RawImageBayerFilterArrangement {
    NOT_APPLICABLE,
    RGGB,
    GRBG,
    GBRG,
    BGGR;
}
