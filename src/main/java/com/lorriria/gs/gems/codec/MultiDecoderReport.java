/*
 * Base report that subclasses complete by supplying module coordinates; it derives the corner
 * points and the metrics built on them. The coordinates form a row-major grid of codeColumns by
 * codeRows points, so the corners are picked by index. The corners then feed the bounding box,
 * average module size, linearity and sharpness. Decoded content is held as bytes and text, and
 * each setter fills in the other form while that one is still null. The three metric methods catch
 * any exception and return 0 instead of throwing.
 */
package com.lorriria.gs.gems.codec;

import com.google.zxing.common.BitMatrix;
import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.Histogram;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

public abstract class MultiDecoderReport implements DecoderReport {

    protected SourceImage sourceImage;
    private double decodingTime;
    private boolean[] logicalReadMatrix;
    private byte[] codeContentBytes = null;
    private String codeContentText = null;

    private int codeColumns = 0;
    private int codeRows = 0;

    private String diagnostic = "";

    /**
     * Returned as is by getDecodingSteps, so callers and addDecodingStep share one list; index 0
     * holds the source-image step added by the constructor.
     */
    Vector<DecodingStep> decodingSteps = new Vector<DecodingStep>();
    private SourceImage decodedImage;
    private BitMatrix bitMatrix;

    public MultiDecoderReport(SourceImage sourceImage) {
        this.sourceImage = sourceImage;
        addDecodingStep(new DecodingStep("Source image", sourceImage, 1));
    }


    public SourceImage getSourceImage() {
        return sourceImage;
    }

    public void setDecodingTime(double decodingTime) {
        this.decodingTime = decodingTime;
    }

    public double getDecodingTime() {
        return decodingTime;
    }

    public void setLogicalReadMatrix(boolean[] logicalReadMatrix) {
        this.logicalReadMatrix = logicalReadMatrix;
    }

    public boolean[] getLogicalReadMatrix() {
        return logicalReadMatrix;
    }

    /**
     * Fills the text from the bytes with the platform default charset only when no text exists
     * yet, so text set earlier is kept even if the new bytes differ.
     */
    public void setCodeContentBytes(byte[] codeContentBytes) {
        this.codeContentBytes = codeContentBytes;
        if (codeContentBytes != null && codeContentText == null) codeContentText = new String(codeContentBytes);
    }


    /**
     * Mirror of setCodeContentBytes: bytes are derived from the text, with the default charset,
     * only while no bytes are stored.
     */
    public void setCodeContentText(String codeContentText) {
        this.codeContentText = codeContentText;
        if (codeContentText != null && codeContentBytes == null) codeContentBytes = codeContentText.getBytes();
    }

    public byte[] getCodeContentBytes() {
        return codeContentBytes;
    }

    public String getCodeContentText() {
        return codeContentText;
    }

    /**
     * Null text, null bytes or empty text all count as failure.
     */
    public boolean isSuccessfull() {
        if (codeContentBytes != null && codeContentText != null && codeContentText.length() != 0) return true;
        return false;
    }

    /**
     * The corner getters index the module array with these counts, so they must match
     * getModuleCoordinates before any corner or metric is read.
     */
    public void setCodeSize(int codeColumns, int codeRows) {
        this.codeColumns = codeColumns;
        this.codeRows = codeRows;

    }

    /**
     * Expected in row-major order, with each point at index row * columns + column; null means no
     * grid and makes each corner getter return null.
     */
    public abstract FPoint[] getModuleCoordinates();

    public int getCodeRows() {
        return codeRows;
    }

    public int getCodeColumns() {
        return codeColumns;
    }

    /**
     * Interleaves x and y, so points (1,2) and (3,4) give [1, 2, 3, 4].
     */
    public float[] getXYModuleCoordinates() {
        FPoint[] pCoor = getModuleCoordinates();
        float[] coor = new float[pCoor.length * 2];
        for (int i = 0; i < pCoor.length; i++) {
            coor[2 * i] = pCoor[i].x;
            coor[2 * i + 1] = pCoor[i].y;
        }
        return coor;
    }

    /**
     * Divides each edge length by its number of module gaps (count minus one) and averages the
     * four pitches. For example, a 90-pixel top edge on a 10-column code gives 10. Null corners
     * raise an exception here, so the method returns 0.
     */
    public float getAverageModuleSize() {
        try {

            FPoint topLeft = getTopLeftCorner();
            FPoint topRight = getTopRightCorner();
            FPoint bottomLeft = getBottomLeftCorner();
            FPoint bottomRight = getBottomRightCorner();
            float top = (float) Math.hypot(topLeft.x - topRight.x, topLeft.y - topRight.y) / (float) (getCodeColumns()
                    - 1);
            float bottom = (float) Math.hypot(bottomLeft.x - bottomRight.x, bottomLeft.y - bottomRight.y)
                    / (float) (getCodeColumns() - 1);
            float left = (float) Math.hypot(topLeft.x - bottomLeft.x, topLeft.y - bottomLeft.y)
                   / (float) (getCodeRows() - 1);
            float right = ((float) Math.hypot(topRight.x - bottomRight.x, topRight.y - bottomRight.y) / (float) (getCodeRows() - 1));
            float moduleSize = (top + bottom + left + right) / 4f;
            return moduleSize;
        } catch (Exception e) {
            return 0;
        }
    }

    public FPoint getTopLeftCorner() {
        if (getModuleCoordinates() == null) return null;
        return getModuleCoordinates()[0];
    }

    public FPoint getTopRightCorner() {
        if (getModuleCoordinates() == null) return null;
        // Last point of the first row, at index codeColumns - 1.
        return getModuleCoordinates()[getCodeColumns() - 1];
    }

    public FPoint getBottomLeftCorner() {
        if (getModuleCoordinates() == null) return null;
        // First point of the last row: index 70 for 10 columns and 8 rows.
        return getModuleCoordinates()[(getCodeRows() - 1) * getCodeColumns()];
    }

    public FPoint getBottomRightCorner() {
        if (getModuleCoordinates() == null) return null;
        // Last point of the grid: index 79 for 10 columns and 8 rows.
        return getModuleCoordinates()[(getCodeRows() - 1) * getCodeColumns() + getCodeColumns() - 1];
    }

    /**
     * Axis-aligned box around the four corners as [minX, minY, maxX, maxY], truncated to int. It
     * has no catch, so null corners throw here; the sharpness metric catches that.
     */
    public int[] getCodeRoi() {
        int[] codeRoi = new int[4];
        FPoint topLeft = getTopLeftCorner();
        FPoint topRight = getTopRightCorner();
        FPoint bottomLeft = getBottomLeftCorner();
        FPoint bottomRight = getBottomRightCorner();
        codeRoi[0] = (int) Math.min(Math.min(Math.min(topLeft.x, topRight.x), bottomLeft.x), bottomRight.x);
        codeRoi[2] = (int) Math.max(Math.max(Math.max(topLeft.x, topRight.x), bottomLeft.x), bottomRight.x);
        codeRoi[1] = (int) Math.min(Math.min(Math.min(topLeft.y, topRight.y), bottomLeft.y), bottomRight.y);
        codeRoi[3] = (int) Math.max(Math.max(Math.max(topLeft.y, topRight.y), bottomLeft.y), bottomRight.y);
        return codeRoi;

    }

    /**
     * Samples a grid inside the code's bounding box, divided by the subsampling factor and shrunk
     * by shift on each side, stepping 4 × subsampling pixels. Each sample darker than the
     * channel's white level goes into h1. Its absolute difference to each of the four neighbours
     * shift pixels away that are also below white goes into h2. The result is h2's high-limit
     * average as a percentage of h1's high-minus-low spread; any exception, including zero
     * subsampling, gives 0.
     */
    public float getSharpnessPercent(ColorChannel channel) {
        try {
            SourceImage si = getSourceImage();
            si.selectMonochromeChannel(channel);
            int subsampling = si.getSubSampling();

            int[] codeRoi = getCodeRoi();
            // Integer division: subsampling 1 gives 4, 2 gives 2, and 5 or more gives 0, in which
            // case each neighbour is the sample itself.
            int shift = 4 / subsampling;
            int minX = codeRoi[0] / subsampling + shift;
            int minY = codeRoi[1] / subsampling + shift;
            int maxX = codeRoi[2] / subsampling - shift;
            int maxY = codeRoi[3] / subsampling - shift;

            Histogram h1 = new Histogram();
            Histogram h2 = new Histogram();

            int whiteLevel = sourceImage.getWhiteLevel(channel);
            int k = 4 * subsampling;
            for (int y = minY; y < maxY; y += k) {
                for (int x = minX; x < maxX; x += k) {
                    int level1 = sourceImage.getXYMonochromePixel(x, y);
                    if (level1 < whiteLevel) {
                        h1.add(level1);
                        int level2 = sourceImage.getXYMonochromePixel(x + shift, y);
                        if (level2 < whiteLevel) {
                            h2.add(Math.abs(level2 - level1));
                        }
                        int level3 = sourceImage.getXYMonochromePixel(x - shift, y);
                        if (level3 < whiteLevel) {
                            h2.add(Math.abs(level3 - level1));
                        }
                        int level4 = sourceImage.getXYMonochromePixel(x, y + shift);
                        if (level4 < whiteLevel) {
                            h2.add(Math.abs(level4 - level1));
                        }
                        int level5 = sourceImage.getXYMonochromePixel(x, y - shift);
                        if (level5 < whiteLevel) {
                            h2.add(Math.abs(level5 - level1));
                        }
                    }
                }
            }
            float averageContrast = h1.getAverageHighLimit(1) - h1.getAverageLowLimit(1);
            float averageSharpness = h2.getAverageHighLimit(1);
            return averageSharpness * 100f / averageContrast;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same four edge pitches as getAverageModuleSize and returns 100 minus the percent by
     * which the largest exceeds the smallest. For example, pitches 10, 10, 10 and 11 give 90.
     * Equal pitches give 100, and a max-to-min ratio above 2 gives a negative value.
     */
    public float getLinearityPercent() {
        try {
            FPoint topLeft = getTopLeftCorner();
            FPoint topRight = getTopRightCorner();
            FPoint bottomLeft = getBottomLeftCorner();
            FPoint bottomRight = getBottomRightCorner();
            float top = (float) Math.hypot(topLeft.x - topRight.x, topLeft.y - topRight.y) / (float) (getCodeColumns()
                    - 1);
            float bottom = (float) Math.hypot(bottomLeft.x - bottomRight.x, bottomLeft.y - bottomRight.y)
                    / (float) (getCodeColumns() - 1);
            float left = (float) Math.hypot(topLeft.x - bottomLeft.x, topLeft.y - bottomLeft.y)
                    / (float) (getCodeRows() - 1);
            float right = ((float) Math.hypot(topRight.x - bottomRight.x, topRight.y - bottomRight.y) / (float) (getCodeRows() - 1));
            float max = Math.max(Math.max(Math.max(top, bottom), left), right);
            float min = Math.min(Math.min(Math.min(top, bottom), left), right);
            return 100 - (max / min - 1) * 100;
        } catch (Exception e) {
            return 0;
        }
    }

    public void setDiagnostic(String diagnostic) {
        this.diagnostic = diagnostic;
    }

    public String getShortDiagnostic() {
        return diagnostic;
    }

    public void setDecodedImage(SourceImage sourceImage) {
        this.decodedImage = sourceImage;
    }

    public SourceImage getDecodedImage() {
        return decodedImage;
    }

    public Vector<DecodingStep> getDecodingSteps() {
        return decodingSteps;
    }

    public void addDecodingStep(DecodingStep decodingStep) {
        decodingSteps.add(decodingStep);
    }

    /**
     * Stores a clone, so later edits to the caller's matrix do not reach the report; getBitMatrix
     * returns that stored copy itself.
     */
    public void setBitMatrix(BitMatrix bitMatrix) {
        this.bitMatrix = bitMatrix.clone();
    }

    public BitMatrix getBitMatrix() {
        return bitMatrix;
    }
}
