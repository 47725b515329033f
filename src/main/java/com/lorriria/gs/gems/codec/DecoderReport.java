/*
 * Describes the outcome of one decode attempt. It gives where the code lies (four corners, module
 * points, locators), what it holds (bytes and text), and its grid size, symbology and version. It
 * also carries the images, the intermediate decoding steps and quality figures such as module
 * size, linearity and per-channel sharpness. A few setters let the content and the bit matrix be
 * filled in.
 */
package com.lorriria.gs.gems.codec;

import com.google.zxing.common.BitMatrix;
import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

public interface DecoderReport {

    public FPoint getBottomLeftCorner();

    public FPoint getBottomRightCorner();

    public FPoint getTopLeftCorner();

    public FPoint getTopRightCorner();

    public double getDecodingTime();

    public byte[] getCodeContentBytes();

    public String getCodeContentText();

    /**
     * Points of the decoded module grid; MultiDecoderReport reads them in row-major order to pick
     * out the four corners.
     */
    public FPoint[] getModuleCoordinates();

    public int getCodeRows();

    public int getCodeColumns();

    public Symbology getSymbology();

    public SourceImage getDecodedImage();

    public String getSymbologyVersion();

    public SourceImage getSourceImage();

    public Vector<FPoint> getLocators();

    public Vector<DecodingStep> getDecodingSteps();

    ///////////////// Quality Metrics //////////
    public float getAverageModuleSize();

    public float getLinearityPercent();

    public float getSharpnessPercent(ColorChannel channel);

    public String getShortDiagnostic();

    public void setCodeContentText(String codeContentText);

    public void setBitMatrix(BitMatrix bitMatrix);

    public BitMatrix getBitMatrix();

    public void setCodeContentBytes(byte[] codeContentBytes);

    public boolean isSuccessfull();
}
