/*
 * Holds one Data Matrix code: its symbology version, text and raw bytes, and a printing matrix
 * that is either passed in or built on demand. getSymbology always returns the shared DmSymbology
 * instance, and the readable text is the same as the text.
 */
package com.lorriria.ns.symbology.dm;

import com.lorriria.ns.code2d.Code2D;
import com.lorriria.ns.code2d.Symbology;
import com.lorriria.ns.image.BinaryImage;

public class DMCode2D implements Code2D {

    private final String symbologyVersion;
    private final String text;
    private final byte[] rawData;
    private BinaryImage printingMatrix;

    public DMCode2D(String symbologyVersion, String text, byte[] rawData) {
        this.symbologyVersion = symbologyVersion;
        this.text = text;
        this.rawData = rawData;
    }

    public DMCode2D(String symbologyVersion, String text, byte[] rawData, BinaryImage printingMatrix) {
        this(symbologyVersion, text, rawData);
        this.printingMatrix = printingMatrix;
    }

    @Override
    public Symbology getSymbology() {
        return DmSymbology.INSTANCE;
    }

    @Override
    public String getSymbologyVersion() {
        return symbologyVersion;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public BinaryImage getPrintingMatrix() {
        // When no matrix was given, it is encoded from symbologyVersion and rawData on the first
        // call, then cached so later calls return the same image.
        if (printingMatrix == null) {
            printingMatrix = DmEncoder.INSTANCE.encodeRaw(symbologyVersion, rawData);
        }

        return printingMatrix;
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }

    @Override
    public String getReadableText() {
        return getText();
    }
}
