package com.lorriria.gs.gems.codec;

/**
 * The four code symbologies that a DecoderReport can return from getSymbology.
 */
public enum Symbology {
    DATAMATRIX,
    QUARK,
    PAPY_CODE,
    QR_CODE;
}
