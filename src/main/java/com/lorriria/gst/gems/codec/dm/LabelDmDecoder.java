/*
 * Finds a Data Matrix code of a known module grid in a source image and decodes it. Each
 * orientation of the image is tried in turn. For each, the image is scanned at a range of module
 * sizes for four corner patterns: the clock corner, the L corner, the top-left corner and the
 * bottom-right corner. Nearby hits are merged into packets, and the packets are combined into
 * corner quadrilaterals. Each quadrilateral is sampled through a perspective transform into a bit
 * matrix that the ZXing Data Matrix decoder reads. The class remembers which orientation last
 * succeeded and starts the next search there; sine and cosine come from tables built once per
 * class.
 */
package com.lorriria.gst.gems.codec.dm;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.datamatrix.decoder.Decoder;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IDimension;
import com.lorriria.gs.gems.codec.image.Orientation;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Vector;

class LabelDmDecoder extends DmDecoder {

    /**
     * Resolution of the trigonometric lookup tables in degrees, so the tables hold one entry per
     * half degree.
     */
    private static final float ANGLE_STEP = 0.5f;
    /**
     * Evaluates to 720, the number of half-degree entries covering 0 up to 359.5 degrees.
     */
    private static final int ANGLE_SIZE_360 = Math.round(360 * 2f);
    private static float[] sinus = new float[ANGLE_SIZE_360];
    private static float[] cosinus = new float[ANGLE_SIZE_360];
    /**
     * One ZXing decoder per instance, reused for every bit matrix this instance builds.
     */
    protected Decoder zxingDecoder = new Decoder();
    /**
     * Index into Orientation.values() of the orientation that last decoded successfully; the next
     * public doDecoding call starts its search there.
     */
    private int lastDecodingOrientationIndex = 0;
    protected int codeColumns;
    protected int codeRows;

    /**
     * In QC mode the corner searches assume an axis-aligned code and the black and white levels
     * are fixed instead of measured; the constructor also requires the grid size.
     */
    protected boolean qcMode;
    /**
     * Angle in degrees of the line from the code centre to the centre of the top-right module,
     * computed once from the grid size and used to rotate one diagonal end onto the other.
     */
    private float codeRatioAngle;

    static {
        // Entry i holds the value for i * 0.5 degrees; for example, entry 180 holds sin(90°) = 1.
        for (int i = 0; i < ANGLE_SIZE_360; i++) {
            double radAngle = i * ANGLE_STEP * Math.PI / 180;
            sinus[i] = (float) Math.sin(radAngle);
            cosinus[i] = (float) Math.cos(radAngle);
        }
    }

    /**
     * Copies the grid size from the parameters and precomputes the ratio angle. In QC mode a zero
     * column or row count is rejected with an Exception, because QC mode derives every search
     * window and the sampling grid from that size.
     */
    public LabelDmDecoder(DmDecoderParams params, boolean qcMode) throws Exception {
        super(params);
        this.codeColumns = params.getCodeColumns();
        this.codeRows = params.getCodeRows();
        this.qcMode = qcMode;
        if (qcMode) {
            if (this.codeColumns == 0)
                throw new Exception("The number of columns of the code must be specified for a QC label decoder.");
            if (this.codeRows == 0)
                throw new Exception("The number of rows of the code must be specified for a QC label decoder.");
        }
        this.codeRatioAngle = this.computeCodeRatioAngle(this.codeColumns, this.codeRows);
    }

    /**
     * Rounds the angle to the nearest half degree. It shifts the angle by 360 so moderately
     * negative angles map to a non-negative index, then wraps it with the modulo. For example, -90
     * gives (270 / 0.5) = 540, and sinus[540] = sin(270°) = -1. The angle must not fall below
     * about -360, or the index turns negative.
     */
    private float sin(float angle) {
        int angle2 = Math.round((angle + 360) / ANGLE_STEP);
        return sinus[angle2 % ANGLE_SIZE_360];
    }

    /**
     * Same half-degree lookup as sin; for example, cos(-90) reads cosinus[540] = cos(270°), which
     * is about 0.
     */
    private float cos(float angle) {
        int angle2 = Math.round((angle + 360) / ANGLE_STEP);
        return cosinus[angle2 % ANGLE_SIZE_360];
    }

    /**
     * Rotates a vector given in image coordinates (y grows downward) by deltaAngle degrees. The y
     * axis is flipped for atan2 and flipped back on output, so a positive delta turns the vector
     * counter-clockwise as seen on screen. The length is kept as the hypotenuse, and the new angle
     * is looked up in the half-degree tables.
     */
    private float[] rotateByDegrees(float x, float y, float deltaAngle) {
        if (deltaAngle == 0) {
            return new float[]{x, y}; //speed up step
        }
        // atan2 returns -180..180. For positive grid sizes the callers pass a delta between -180
        // and 0, so the summed angle stays within -360..180 and the table index stays
        // non-negative.
        float angle = (float) (Math.atan2(-y, x) * 180 / Math.PI) + deltaAngle;
        float radius = (float) Math.hypot(x, y);
        return new float[]{cos(angle) * radius, -radius * sin(angle)};
    }

    /**
     * Compute the angle based on the code ratio (the angle from the centre of the code to the
     * centre of the top right module; normally about 45 degrees)
     */
    private float computeCodeRatioAngle(int codeColumns, int codeRows) {
        // Uses half the distance between the first and last module centres, (n-1)/2, in each
        // direction. A 16x16 grid gives atan2(7.5, 7.5) = 45 degrees; an 18x8 grid gives
        // atan2(3.5, 8.5), which is about 22.4 degrees.
        return (float) (Math.atan2((codeRows - 1) / 2.0f, (codeColumns - 1) / 2.0f) * 180.0 / Math.PI);
    }

    /**
     * Group point candidates into separate packets, keeping the 'maxPackets' largest packets
     */
    protected Vector<Packet> packetize(Vector<float[]> candidates, int maxPackets) {
        // Greedy clustering in candidate order: a candidate joins every existing packet whose
        // current mean lies within the candidate's own raster, so one candidate can be counted in
        // several packets. A candidate that joins none starts a new packet. An empty candidate
        // list yields an empty result.
        Vector<Packet> packets = new Vector<>();

        for (Iterator<float[]> iterator = candidates.iterator(); iterator.hasNext(); ) {
            float[] candidate = iterator.next();
            boolean inside = false;
            for (Iterator<Packet> iterator2 = packets.iterator(); iterator2.hasNext(); ) {
                Packet packet = iterator2.next();
                if (packet.isInside(candidate)) {
                    packet.add(candidate);
                    inside = true;
                }
            }
            if (!inside) {
                packets.add(new Packet(candidate));
            }
        }

        // Packs each packet's count into the high 32 bits and its index into the low 32 bits. A
        // plain ascending sort then orders packets by count; among equal counts, the higher index
        // sorts later.
        long[] count = new long[packets.size()];
        for (int i = 0; i < packets.size(); i++) {
            count[i] = (((long) packets.elementAt(i).getCount()) << 32) | i;
        }
        Arrays.sort(count);

        // Caps the request at the number of packets found, so asking for 10 when only 3 exist
        // returns those 3.
        if (maxPackets > packets.size()) {
            maxPackets = packets.size();
        }
        Vector<Packet> largestPackets = new Vector<>();
        // Reads the sorted keys from the end, largest count first; the cast to int keeps only the
        // low 32 bits, which is the packet index.
        for (int i = 0; i < maxPackets; i++) {
            largestPackets.add(packets.elementAt((int) count[count.length - 1 - i]));
        }

        return largestPackets;
    }

    /**
     * Given the four corners, compute the code area pixel coordinates where sampling is to be done there are
     * codeColumns x codeRows of them by using a perspective transform from the code coordinates to the pixel
     * coordinates.
     */
    protected float[] getSamplingCoordinates(int codeColumns, int codeRows, Packet BL, Packet TL, Packet TR, Packet BR) {
        // Code-space corners are the centres of the four corner modules, because each corner
        // packet is taken to mark the centre of its corner module. a and b are the first and last
        // column centres, d and c the first and last row centres.
        float a=0.5f;
        float b=codeColumns-0.5f;
        float c=codeRows-0.5f;
        float d=0.5f;

        float[] samplingCoordinates;
        // Interleaved x,y pairs in row-major module order; module (col, row) starts at index (row
        // * codeColumns + col) * 2.
        samplingCoordinates = new float[codeColumns * codeRows * 2];

        for (int y = 0; y < codeRows; y++) {
            for (int x = 0; x < codeColumns; x++) {
                int i = (y * codeColumns + x) * 2;
                samplingCoordinates[i] = x + 0.5f;
                samplingCoordinates[i + 1] = y + 0.5f;
            }
        }

        // Maps the code-space quadrilateral TL, TR, BR, BL onto the four packet means. For
        // example, module (0,0) sits at code point (0.5, 0.5) and lands exactly on TL, and the
        // last module lands on BR. Points in between are interpolated with perspective.
        PerspectiveTransform pt = PerspectiveTransform.quadrilateralToQuadrilateral(
                a, d,
                b, d,
                b, c,
                a, c,
                TL.getX(), TL.getY(),
                TR.getX(), TR.getY(),
                BR.getX(), BR.getY(),
                BL.getX(), BL.getY()
        );

        //*******Les quatres points du dataMatrix en coordonnéesde sampling est passé dasn pt

        pt.transformPoints(samplingCoordinates);

        // The array now holds image coordinates in the current orientation, because the transform
        // overwrote the code-space values.
        return samplingCoordinates;
    }

    /**
     * Tries each orientation that is in CLOCKWISE_ALL, in enumeration order, starting from the
     * last successful index and wrapping around. With four values and a last index of 2, the order
     * is 2, 3, 0, 1. The caller's selected orientation is restored on every return. The result is
     * the first successful result, or else the result of the last orientation tried.
     */
    @Override
    public DmDecoderResult doDecoding(SourceImage srcImage) {
        EnumSet<Orientation> orientations = Orientation.CLOCKWISE_ALL;
        Orientation[] orientation_list = Orientation.values();
        Orientation currentOrientation = srcImage.getSelectedOrientation();
        DmDecoderResult rm = null;
        for (int k = 0; k < orientation_list.length; k++) {
            int index = (lastDecodingOrientationIndex + k) % orientation_list.length;
            Orientation o = orientation_list[index];
            if (orientations.contains(o)) {
                rm = this.doDecoding(srcImage, o);
                if (rm.isSuccessfull()) {
                    lastDecodingOrientationIndex = index;
                    srcImage.selectOrientation(currentOrientation);
                    return rm;
                }
            }
        }
        srcImage.selectOrientation(currentOrientation);
        return rm;
    }

    /**
     * Runs the whole search in one orientation, nesting from coarse to fine: clock packets, then L
     * packets, then top-left candidates, then bottom-right candidates. It returns at the first
     * combination that decodes. On failure, rm keeps the most recently set diagnostic, the last
     * sampling coordinates and the last logical matrix.
     */
    private DmDecoderResult doDecoding(SourceImage srcImage, Orientation orientation) {

        Vector<float[]> clockCorners;
        Vector<Packet> clockCornerPackets;

        Vector<float[]> LCorners;
        Vector<Packet> LCornerPackets;

        Vector<float[]> topLeftCorners;
        Vector<Packet> topLeftCornerPackets;

        Vector<float[]> bottomRightCorners;
        Vector<Packet> bottomRightCornerPackets;

        // Selecting the orientation first is required, because every later pixel access and
        // coordinate conversion goes through srcImage's current orientation.
        srcImage.selectOrientation(orientation);

        DmDecoderResult rm = new DmDecoderResult(srcImage);
        rm.setCodeSize(this.codeColumns, this.codeRows);

        try {
            // The configured module size range is given for the full image, so it is scaled down
            // by the subsampling factor to match the working pixel grid.
            float minRaster = this.params.getMinRaster() / srcImage.getSubSampling();
            float maxRaster = this.params.getMaxRaster() / srcImage.getSubSampling();

            // Determine the black and white levels of the image
            int blackLevel = (this.qcMode ? 10 : srcImage.getBlackLevel(this.params.getDecodingChannel()));
            // In QC mode the levels are fixed at 10 and 200, giving a dynamic of 190 and a
            // threshold of 11. Otherwise the levels are measured on the decoding channel, so a
            // measured range of 160 yields a threshold of 10.
            int whiteLevel = (this.qcMode ? 200 : srcImage.getWhiteLevel(this.params.getDecodingChannel()));
            int dynamic = whiteLevel - blackLevel;
            // Below 16 the integer threshold would be 0, and every light-versus-dark test would
            // accept pixels of equal value.
            if (dynamic < 16) {
                rm.setDiagnostic("IMAGE DYNAMIC TOO LOW");
                return rm;
            }
            int threshold = dynamic / 16;

            //  Find clock corner candidates
            rm.setDiagnostic("OK");

            // The clock corner is searched over the whole image. More than 1000 raw hits is
            // treated as the image failing to separate dark from light, and the search stops
            // before packetizing.
            clockCorners = this.getClockCandidates(srcImage, minRaster, maxRaster, srcImage, threshold);
            if (clockCorners.size() > 1000) {
                //  Image dynamic is probable too low to discriminate between black and white areas
                rm.setDiagnostic("IMAGE DYNAMIC TOO LOW (too many clock candidates)");
                return rm;
            }

            //  Only keep ten largest groups
            clockCornerPackets = this.packetize(clockCorners, 10);

            // Collects the centre of every clock packet tried, converted to source-image
            // coordinates. A successful decode replaces it with the four corners.
            Vector<FPoint> clockCornerCoordinates = new Vector();
            rm.setLocators(clockCornerCoordinates);

            // "OK" stays as the diagnostic only until a stage finds nothing; each later empty
            // stage overwrites it, and the last one wins.
            if (clockCornerPackets.size() == 0) {
                rm.setDiagnostic("NO CLOCK CORNER FOUND");
            }
            //  For each Clock Corner candidate, try to find the rest of the datamatrix for at least one option
            for (Iterator<Packet> iterator = clockCornerPackets.iterator(); iterator.hasNext(); ) {
                Packet clockCornerPacket = iterator.next();
                float clockCornerRaster = clockCornerPacket.getRaster();
                // Raster of this clock packet is the mean module size of its members; it sizes the
                // QC corner windows, the theoretical corners and the sampling window.
                clockCornerCoordinates.add(srcImage.toSrcCoordinate(clockCornerPacket.getCoordinate()));

                //  Find L candidates
                LCorners = this.getLCandidates(srcImage, minRaster, maxRaster,srcImage, threshold);

                // Only keep the most likely L
                LCornerPackets = this.packetize(LCorners, 1);

                // The L search result does not depend on the current clock packet, so an empty
                // result here leaves the whole clock loop without decodes.
                if (LCornerPackets.size() == 0) {
                    rm.setDiagnostic("NO L FOUND");
                }

                for (Iterator<Packet> LCornerIterator = LCornerPackets.iterator(); LCornerIterator.hasNext(); ) {
                    Packet LCornerPacket = LCornerIterator.next();

                    // Find the top-left corner
                    if (this.qcMode) {
                        // QC operating mode
                        // search corner of code
                        float xlo = LCornerPacket.getX();
                        // QC mode assumes an axis-aligned code, so the top-left corner shares its
                        // x with the L corner and its y with the clock corner. It is searched in a
                        // window of one clock raster around that point.
                        float ylo = clockCornerPacket.getY();
                        topLeftCorners = this.getTopLeftCandidates(
                                srcImage,
                                xlo - clockCornerRaster,
                                ylo - clockCornerRaster,
                                xlo + clockCornerRaster,
                                ylo + clockCornerRaster,
                                minRaster,
                                maxRaster,
                                srcImage,
                                threshold);
                        // Only keep the most likely corner (largest packet)
                        topLeftCornerPackets = this.packetize(topLeftCorners, 1);
                        // An empty result skips the inner loops for this L packet, because there
                        // is no top-left packet to iterate.
                        if (topLeftCornerPackets.size() == 0) {
                            rm.setDiagnostic("NO TOP CORNER FOUND");
                        }
                    } else {
                        // Non-QC operating mode
                        // search code relative to L and clock finder pattern
                        float cornerSize = clockCornerRaster * 2;
                        // The expected corner comes from rotating the L corner about the
                        // L-to-clock midpoint. The window is two rasters wide on each side, and
                        // the computed point is appended after the best detected packet as a
                        // fallback, so up to two top-left options are tried.
                        float[] TLc = this.getTopLeftCoordinates(clockCornerPacket, LCornerPacket);
                        float xlo = TLc[0];
                        float ylo = TLc[1];

                        topLeftCorners = this.getTopLeftCandidates(
                                srcImage,
                                xlo - cornerSize,
                                ylo - cornerSize,
                                xlo + cornerSize,
                                ylo + cornerSize,
                                minRaster,
                                maxRaster,
                                srcImage,
                                threshold);
                        //  Only keep the most likely corner (largest packet)
                        topLeftCornerPackets = this.packetize(topLeftCorners, 1);
                        // Add the theoretical corner
                        topLeftCornerPackets.add(new Packet(TLc[0], TLc[1], clockCornerPacket.getRaster()));
                    }

                    //  For each top left candidate, try to find the rest of the datamatrix for at least one option
                    for (Iterator<Packet> TLIterator = topLeftCornerPackets.iterator(); TLIterator.hasNext(); ) {
                        Packet TLCornerPacket = TLIterator.next();

                        // Find bottom right corner
                        if (this.qcMode) {
                            // QC mode
                            float xbr = clockCornerPacket.getX();
                            // QC mode mirrors the top-left case: the bottom-right corner takes the
                            // clock corner's x and the L corner's y.
                            float ybr = LCornerPacket.getY();
                            bottomRightCorners = this.getBottomRightCandidates(
                                    srcImage,
                                    xbr - clockCornerRaster,
                                    ybr - clockCornerRaster,
                                    xbr + clockCornerRaster,
                                    ybr + clockCornerRaster,
                                    minRaster,
                                    maxRaster,
                                    srcImage,
                                    threshold);
                            //  Only keep the largest packet
                            bottomRightCornerPackets = this.packetize(bottomRightCorners, 1);

                            // As with the top-left case, an empty result leaves nothing to try for
                            // this top-left packet.
                            if (bottomRightCornerPackets.size() == 0) {
                                rm.setDiagnostic("NO BOTTOM CORNER FOUND");
                            }
                        } else {
                            // NON-QC mode
                            float cornerSize = clockCornerRaster * 2;
                            // Up to three detected packets are kept here, and the rotated clock
                            // position is appended last. So up to four bottom-right options are
                            // tried for each top-left option.
                            float[] BRc = this.getBottomRightCoordinates(clockCornerPacket, LCornerPacket);
                            float xbr = BRc[0];
                            float ybr = BRc[1];
                            bottomRightCorners = this.getBottomRightCandidates(
                                    srcImage,
                                    xbr - cornerSize,
                                    ybr - cornerSize,
                                    xbr + cornerSize,
                                    ybr + cornerSize,
                                    minRaster,
                                    maxRaster,
                                    srcImage,
                                    threshold);
                            //  Only keep the three largest packets
                            bottomRightCornerPackets = this.packetize(bottomRightCorners, 3);
                            // The theoretical corner gets count 1, so its mean is exactly the
                            // computed point.
                            bottomRightCornerPackets.add(new Packet(BRc[0], BRc[1], clockCornerPacket.getRaster()));
                        }

                        //  For each bottom right candidate, try to find the rest of the datamatrix for at least one option
                        for (Iterator<Packet> bottomRightIterator = bottomRightCornerPackets.iterator(); bottomRightIterator.hasNext(); ) {
                            // The L corner is the bottom-left and the clock corner is the
                            // top-right of the quadrilateral handed to the sampler.
                            Packet bottomRightPacket = bottomRightIterator.next();

                            float[] samplingCoordinates = this.getSamplingCoordinates(
                                    this.codeColumns, this.codeRows,
                                    LCornerPacket, TLCornerPacket, clockCornerPacket, bottomRightPacket);


                            // The coordinates are recorded before any decode attempt, so a failed
                            // search still reports where it last sampled.
                            rm.setSamplingCoordinates(samplingCoordinates, srcImage);
                            //Search 1 et O
                            float sampleRaster = clockCornerPacket.getRaster();
                            // One threshold per quadrilateral, taken from the alternating top row;
                            // each module is then classed dark when its mean pixel level is
                            // strictly below it.
                            float dotLevel = this.getAverageLevel(
                                    this.codeColumns, this.codeRows,
                                    samplingCoordinates,
                                    sampleRaster,
                                    srcImage);
                            //encodage binaire
                            BitMatrix logicalReadMatrix = new BitMatrix(this.codeColumns, this.codeRows);
                            // BitMatrix is indexed (x, y), so a set bit marks a dark module at
                            // (col, row).
                            for (int row = 0; row < this.codeRows; row++) {
                                for (int col = 0; col < this.codeColumns; col++) {
                                    int i = (row * this.codeColumns + col) * 2;
                                    float value = this.getAverageDot(samplingCoordinates[i], samplingCoordinates[i+1], sampleRaster, srcImage);
                                    if (value < dotLevel) {
                                        // Bit is black
                                        logicalReadMatrix.set(col, row);
                                    }
                                }
                            }

                            // The matrix is copied into a row-major boolean array for the result
                            // before decoding, so it is available even when decoding fails.
                            try {
                                boolean re[]=new boolean[logicalReadMatrix.getWidth()*logicalReadMatrix.getHeight()];

                                for (int row = 0; row < logicalReadMatrix.getHeight(); row++) {
                                    for (int col = 0; col < logicalReadMatrix.getWidth(); col++) {
                                        re[row * logicalReadMatrix.getWidth() + col ]=logicalReadMatrix.get(col, row);
                                    }
                                }

                                rm.setLogicalReadMatrix(re);

                                // ZXing's decode throws ChecksumException or FormatException when
                                // the bits do not form a valid symbol. The empty catch moves on to
                                // the next bottom-right candidate.
                                DecoderResult result = this.zxingDecoder.decode(logicalReadMatrix);
                                if (result != null) {
                                    // On success the locators become the four corners in order:
                                    // top-left, clock (top-right), L (bottom-left) and
                                    // bottom-right, in source-image coordinates.
                                    clockCornerCoordinates = new Vector<FPoint>();
                                    clockCornerCoordinates.add(srcImage.toSrcCoordinate( TLCornerPacket.getCoordinate()));
                                    clockCornerCoordinates.add(srcImage.toSrcCoordinate( clockCornerPacket.getCoordinate()));
                                    clockCornerCoordinates.add(srcImage.toSrcCoordinate( LCornerPacket.getCoordinate()));
                                    clockCornerCoordinates.add(srcImage.toSrcCoordinate( bottomRightPacket.getCoordinate()));
                                    rm.setLocators(clockCornerCoordinates);
                                    rm.setCodeContentBytes(result.getRawBytes());
                                    rm.setCodeContentText(result.getText());
                                    rm.setSymbologyVersion(this.getVersion(this.codeColumns, this.codeRows));
                                    return rm;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception escaping the nested search ends this orientation; rm is still returned
            // with whatever diagnostic and data it holds.
            e.printStackTrace();
        }
        return rm;
    }

    /**
     * Finds the top-left corner by rotating the L corner's offset from the diagonal midpoint by
     * minus twice the ratio angle. For a square with clock (100,0) and L (0,100), the centre is
     * (50,50) and the offset is (-50,50). That offset is at -135 degrees, and rotating by -90
     * gives 135 degrees, so the result is (0,0).
     */
    protected float[] getTopLeftCoordinates(Packet clockPacket, Packet LPacket) {
        float xCenter = (clockPacket.getX() + LPacket.getX()) / 2;
        float yCenter = (clockPacket.getY() + LPacket.getY()) / 2;
        float dx = LPacket.getX() - xCenter;
        float dy = LPacket.getY() - yCenter;
        float rotateAngle = -2 * this.codeRatioAngle;
        float rotatedCoordinate[] = this.rotateByDegrees(dx, dy, rotateAngle);
        float[] topLeftCoordinates = new float[2];
        topLeftCoordinates[0] = xCenter + rotatedCoordinate[0]; //xCenter + dxr
        topLeftCoordinates[1] = yCenter + rotatedCoordinate[1]; //yCenter + dyr

        return topLeftCoordinates;
    }

    /**
     * Mirror of getTopLeftCoordinates for the clock corner. With clock (100,0) and L (0,100), the
     * offset (50,-50) is at 45 degrees; rotating by -90 gives -45 degrees, so the result is
     * (100,100).
     */
    protected float[] getBottomRightCoordinates(Packet clockPacket, Packet LPacket) {
        float xCenter = (clockPacket.getX() + LPacket.getX()) / 2;
        float yCenter = (clockPacket.getY() + LPacket.getY()) / 2;
        float dx = clockPacket.getX() - xCenter;
        float dy = clockPacket.getY() - yCenter;
        float rotateAngle = -2 * this.codeRatioAngle;
        float rotatedCoordinate[] = this.rotateByDegrees(dx, dy, rotateAngle);
        float[] bottomRightCoordinates = new float[2];
        bottomRightCoordinates[0] = xCenter + rotatedCoordinate[0];
        bottomRightCoordinates[1] = yCenter + rotatedCoordinate[1];
        return bottomRightCoordinates;
    }

    /**
     * Averages monochrome pixels in a square window of side 2 * floor(raster / 4) + 1 centred on
     * the rounded point. Raster 10 gives half size 2, a 5x5 window of 25 pixels; a raster under 4
     * samples a single pixel. Pixels outside the logical size are skipped, and a window entirely
     * outside yields 0.
     */
    protected float getAverageDot(float x, float y, float raster, SourceImage srcImage) {
        int halfDotSize = (int) (raster / 4);

        int x1 = Math.round(x);
        int y1 = Math.round(y);

        // Window positions are in logical coordinates and read with getXYMonochromePixel, unlike
        // the candidate searches, which use linear indices.
        IDimension size = srcImage.getLogicSize();
        int r1 = size.width;
        int r2 = size.height;

        float total = 0;
        float count = 0;
        for (int b = -halfDotSize; b <= halfDotSize; b++) {
            int y2 = y1 + b;
            if (y2 >= 0 && y2 < r2) {
                for (int a = -halfDotSize; a <= halfDotSize; a++) {
                    int x2 = x1 + a;
                    if (x2 >= 0 && x2 < r1) {
                        total += srcImage.getXYMonochromePixel(x2, y2);
                        count++;
                    }
                }
            }
        }
        if (count > 0) {
            return total / count;
        }
        return 0;
    }

    /**
     * Only the first codeColumns sampling points, the top row, are read. The brightest of the even
     * (expected dark) modules and the darkest of the odd (expected light) modules are averaged.
     * For example, dark values 30, 40, 50 and light values 180, 200 give (50 + 180) / 2 = 115.
     */
    protected float getAverageLevel(int codeColumns, int codeRows, float[] samplingCoordinates, float sampleRaster, SourceImage srcImage) {
        float maxAverage = 0;
        float minAverage = 1000000;
        // With fewer than two columns no odd module is sampled, and minAverage keeps its starting
        // value of 1000000.
        for (int x = 0; x < codeColumns; x++) {
            int index = 2 * x;
            float averageDot = this.getAverageDot(
                    samplingCoordinates[index],
                    samplingCoordinates[index + 1],
                    sampleRaster,
                    srcImage);

            if (x % 2 == 0) {
                // Checker board even elements - child centers should contain "1" bits
                if (averageDot > maxAverage) {
                    maxAverage = averageDot;
                }
            } else {
                // Checker board odd elements - child centers should contain "0" bits
                if (averageDot < minAverage) {
                    minAverage = averageDot;
                }
            }
        }
        return (maxAverage + minAverage) / 2;
    }

    /**
     * Scans every position at every trial module size for a clock corner pattern and records each
     * hit as {x, y, raster, 0}. The pattern consists of dark points one and three modules below
     * the origin and bars one, three and five modules to its left, each lighter around. Each test
     * compares a neighbour against the darker point: the first group requires a difference above
     * the threshold, and the final bar loop accepts a difference equal to it.
     */
    protected Vector<float[]> getClockCandidates(
            SourceImage buffer,
            float minRaster,
            float maxRaster,
            SourceImage monochromeImg,
            int thresholdVal) {

        Vector<float[]> candidates = new Vector<>();

        int[] dx = new int[3];
        int[] dy = new int[3];

        int dxStep = buffer.getDxStep();
        int dyStep = buffer.getDyStep();
        int originOffset = buffer.getOriginOffset();

        IDimension size = buffer.getLogicSize();

        int width = size.width;
        int height = size.height;

        // Search for a clock corner
        for (float raster = minRaster; raster <= maxRaster; raster *= 1.1f) {
            // Positions advance by a quarter module but at least one pixel. Module sizes grow by
            // 10% per pass; for example, min 4 and max 6 try 4, 4.4, 4.84, 5.324 and 5.856.
            // minRaster must be positive for the size to grow.
            float quarterRaster = raster / 4;
            float stepSize = quarterRaster < 1 ? 1 : quarterRaster;

            // calculate the search limits for the clock corner
            int xstart = Math.round((this.params.getCodeColumns() - 1) * raster);
            // The corner sits at the right of the code, so x starts (columns - 1) modules in from
            // the left, leaving room for the code. Likewise y stops (rows - 1) modules short of
            // the bottom.
            int xend = width - Math.round(raster);
            int ystart = Math.round(raster);
            int yend = height - Math.round((this.params.getCodeRows() - 1) * raster);
            // One module expressed as a linear index offset along each axis, built from the
            // buffer's per-axis steps; adding dxt moves one module along x.
            int dxt = Math.round(raster) * dxStep;
            int dyt = Math.round(raster) * dyStep;

            // pre-compute locations of the calibration points
            for (int i = 0; i < 3; i++) {
                // Offsets of 1, 3 and 5 modules (odd multiples) along each axis.
                dx[i] = Math.round((2 * i + 1) * raster) * dxStep;
            }

            for (int i = 0; i < 3; i++) {
                dy[i] = Math.round((2 * i + 1) * raster) * dyStep;
            }

            // Search for the clock corner in the search limits
            for (float y = ystart; y < yend; y += stepSize) {
                // Linear index of the candidate: origin offset plus the truncated y and x, each
                // times its step.
                int originY = originOffset + (int) y * dyStep;
                for (float x = xstart; x < xend; x += stepSize) {
                    int origin = originY + (int) (x) * dxStep;

                    // First calibration point: darker than the pixels above and below it
                    int idy0 = origin + dy[0];
                    // The point one module below the origin must be darker than the points one
                    // module above and below it, that is the origin and two modules down, by more
                    // than the threshold.
                    int bg0 = monochromeImg.getMonochromePixel(idy0);
                    if (monochromeImg.getMonochromePixel(idy0 - dyt) - bg0 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idy0 + dyt) - bg0 <= thresholdVal) {
                        continue;
                    }

                    // Second calibration point: darker than the pixels above and below it
                    int idy1 = origin + dy[1];
                    // Same test three modules below the origin.
                    int bg1 = monochromeImg.getMonochromePixel(idy1);
                    if (monochromeImg.getMonochromePixel(idy1 - dyt) - bg1 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idy1 + dyt) - bg1 <= thresholdVal) {
                        continue;
                    }

                    // Sampling offset around the calibration bars (unclamped quarter raster)
                    int rasterSample = Math.round(quarterRaster);

                    // Bars of the calibration pattern beside and below the corner
                    int idx0 = origin - dx[0];
                    // Bar one module left must be darker than both horizontal neighbours. The
                    // points a quarter module either side of three modules left must each be
                    // darker than their outer neighbour. The points a quarter module either side
                    // of one module down must be darker than the pixels above and below them.
                    int bgx0 = monochromeImg.getMonochromePixel(idx0);
                    int idx1 = origin - (dx[1] - rasterSample * dxStep);
                    int bgx1 = monochromeImg.getMonochromePixel(idx1);
                    int idx2 = origin - (dx[1] + rasterSample * dxStep);
                    int bgx2 = monochromeImg.getMonochromePixel(idx2);
                    int idy2 = origin + (dy[0] - rasterSample * dyStep);
                    int bgy2 = monochromeImg.getMonochromePixel(idy2);
                    int idy3 = origin + (dy[0] + rasterSample * dyStep);
                    int bgy3 = monochromeImg.getMonochromePixel(idy3);
                    if (monochromeImg.getMonochromePixel(idx0 - dxt) - bgx0 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idx0 + dxt) - bgx0 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idx1 - dxt) - bgx1 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idx2 + dxt) - bgx2 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idy2 - dyt) - bgy2 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idy2 + dyt) - bgy2 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idy3 - dyt) - bgy3 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idy3 + dyt) - bgy3 <= thresholdVal) {
                        continue;
                    }

                    // Both calibration points must also be darker than the column to their right
                    int idr = idy0 + dxt;
                    // Each of the two dark points below the origin must also be darker than the
                    // three pixels one module to its right.
                    if (monochromeImg.getMonochromePixel(idr - dyt) - bg0 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idr) - bg0 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idr + dyt) - bg0 <= thresholdVal) {
                        continue;
                    }
                    idr = idy1 + dxt;
                    if (monochromeImg.getMonochromePixel(idr - dyt) - bg1 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idr) - bg1 <= thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(idr + dyt) - bg1 <= thresholdVal) {
                        continue;
                    }

                    // Check the surroundings of each bar left of the corner
                    boolean validCandidate = true;
                    // Bars one, three and five modules left must each be darker than the pixels
                    // above-left, above, above-right, left and right of them.
                    for (int i = 0; i < 3; i++) {
                        int idx = origin - dx[i];
                        int bg = monochromeImg.getMonochromePixel(idx);
                        int left = idx - dxt;
                        if (monochromeImg.getMonochromePixel(left - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(idx - dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                        int right = idx + dxt;
                        if (monochromeImg.getMonochromePixel(right - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(left) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(right) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }

                    // Found a valid candidate
                    float[] result = new float[]{x, y, raster, 0};
                    // The trailing 0 is not read by Packet, which uses only x, y and raster.
                    candidates.add(result);

                }
            }
        }
        return candidates;
    }

    /**
     * Scans the image for the outer corner of the L pattern: a dark corner with five dark points
     * running up and five running right. Each must be at least the threshold darker than the
     * pixels one module outside it. Hits are {x, y, raster, 0} in the same units as the clock
     * candidates.
     */
    public Vector<float[]> getLCandidates(
            SourceImage buffer,
            float minRaster,
            float maxRaster,
            SourceImage monochromeImg,
            int thresholdVal) {

        Vector<float[]> candidates = new Vector<float[]>();

        int[] dx = new int[5];
        int[] dy = new int[5];

        int dxStep = buffer.getDxStep();
        int dyStep = buffer.getDyStep();
        int originOffset = buffer.getOriginOffset();

        IDimension size = buffer.getLogicSize();

        int width = size.width;
        int height = size.height;

        // Search for an L finder pattern corner
        for (float raster = minRaster; raster <= maxRaster; raster *= 1.1f) {
            // Same quarter-module step and 10% size progression as the clock search.
            float stepSize = raster / 4;
            if (stepSize < 1) {
                stepSize = 1;
            }

            // calculate the search limits for the L corner
            int xstart = Math.round(raster);
            // The L corner is at the bottom-left of the code, so the scan keeps columns * raster
            // clear to its right and rows * raster clear above it.
            int xend = width - Math.round((this.params.getCodeColumns() * raster));
            int ystart = Math.round((this.params.getCodeRows() * raster));
            int yend = height - Math.round(raster);

            int dxt = Math.round(raster) * dxStep;
            int dyt = Math.round(raster) * dyStep;

            // pre-compute locations of the calibration points
            for (int i = 0; i < 5; i++) {
                // Offsets of 0 to 4 modules, so the first edge point is the origin itself.
                dx[i] = Math.round(i * raster) * dxStep;
            }
            for (int i = 0; i < 5; i++) {
                dy[i] = Math.round(i * raster) * dyStep;
            }

            // A third of a module, used to step inside the corner diagonally.
            int ndx = Math.round(raster / 3);

            // search for the L corner in the search limits
            for (float y = ystart; y < yend; y += stepSize) {
                // Linear index of the candidate row start, built as in the clock search.
                int originY = originOffset + (int) (y) * dyStep;
                for (float x = xstart; x < xend; x += stepSize) {

                    // Now check the candidate!
                    int origin = originY + (int) (x) * dxStep;
                    // inner corner pixel, diagonally below-left of the candidate
                    int inner = origin + ndx * dyStep - ndx * dxStep;
                    // Inner pixel a third of a module left and below the candidate; it must be at
                    // least the threshold darker than the pixels one module to its lower-left,
                    // left and below.
                    int bg = monochromeImg.getMonochromePixel(inner);

                    // it must be darker than its lower-left, left and lower neighbours
                    if (monochromeImg.getMonochromePixel(inner - dxt + dyt) - bg < thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(inner - dxt) - bg < thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(inner + dyt) - bg < thresholdVal) {
                        continue;
                    }

                    // the 5 pixels of the vertical edge must be darker than their left neighbours
                    boolean validCandidate = true;
                    // Points 0 to 4 modules above the origin must each be darker than the three
                    // pixels one module to their left.
                    for (int i = 0; i < 5; i++) {
                        int idx = Math.round(origin - dy[i]);
                        bg = monochromeImg.getMonochromePixel(idx);
                        int left = idx - dxt;
                        if (monochromeImg.getMonochromePixel(left - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(left) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(left + dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }

                    // the 5 pixels of the horizontal edge must be darker than the pixels below them
                    for (int i = 0; i < 5; i++) {
                        // Points 0 to 4 modules right of the origin must each be darker than the
                        // three pixels one module below them.
                        int idx = Math.round(dx[i] + origin);
                        bg = monochromeImg.getMonochromePixel(idx);
                        int below = idx + dyt;
                        if (monochromeImg.getMonochromePixel(below - dxt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(below) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(below + dxt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }
                    // found a valid candidate
                    float[] result = new float[]{x, y, raster, 0};
                    // Same hit format as the other searches, so packetize handles them alike.
                    candidates.add(result);

                }
            }
        }
        return candidates;
    }

    /**
     * Looks for a corner whose left edge is dark for five modules downward and whose top row is
     * dark at zero and two modules right. The search is restricted to the given window clamped to
     * the image, and hits are {x, y, raster, 0}. The module size still runs over the full min to
     * max range rather than the clock raster.
     */
    protected Vector<float[]> getTopLeftCandidates(SourceImage buffer, float xmin, float ymin, float xmax, float ymax, float minRaster, float maxRaster, SourceImage monochromeImg, int thresholdVal) {
        Vector<float[]> candidates = new Vector<float[]>();

        int[] dx = new int[2];
        int[] dy = new int[5];

        int dxStep = buffer.getDxStep();
        int dyStep = buffer.getDyStep();
        int originOffset = buffer.getOriginOffset();

        IDimension size = buffer.getLogicSize();

        int width = size.width;
        int height = size.height;

        // The clamped window is recomputed on every size pass but does not depend on r.
        for (float r = minRaster; r <= maxRaster; r *= 1.1f) {
            float stepSize = r / 4;
            if (stepSize < 1) {
                stepSize = 1;
            }

            // calculate the search limits for the corner
            int xstart = 0;
            // Bounds may arrive in either order and are clamped to 0..width and 0..height. For
            // example, xmin = -5, xmax = 20 and width 100 scan x from 0 up to 20. A window wholly
            // outside the image leaves start not below end, so the scan is empty.
            if (xstart < Math.min(xmin, xmax)) {
                xstart = (int) Math.min(xmin, xmax);
            }

            int xend = width;
            if (xend > Math.max(xmin, xmax)) {
                xend = (int) Math.max(xmin, xmax);
            }

            int ystart = 0;
            if (ystart < Math.min(ymin, ymax)) {
                ystart = (int) Math.min(ymin, ymax);
            }
            int yend = height;
            if (yend > Math.max(ymin, ymax)) {
                yend = (int) Math.max(ymin, ymax);
            }

            int dxt = Math.round(r) * dxStep;
            int dyt = Math.round(r) * dyStep;

            // pre-compute locations of the calibration points
            for (int i = 0; i < 5; i++) {
                // Left-edge points at 0 to 4 modules downward; top-edge points at 0 and 2 modules
                // to the right.
                dy[i] = Math.round(i * r) * dyStep;
            }
            for (int i = 0; i < 2; i++) {
                dx[i] = Math.round(2 * i * r) * dxStep;
            }

            int ndx = Math.round(r / 3);

            // search for the top left corner in the search limits
            for (float y = ystart; y < yend; y += stepSize) {
                // Linear index built from the clamped window start.
                int originY = originOffset + (int) y * dyStep;
                for (float x = xstart; x < xend; x += stepSize) {
                    // Now check the candidate!
                    int origin = originY + (int) x * dxStep;
                    // inner corner pixel, diagonally above-left of the candidate
                    int inner = origin - ndx * dyStep - ndx * dxStep;
                    // Inner pixel a third of a module up and left of the candidate; it must be at
                    // least the threshold darker than the pixels one module up-left, left and up.
                    int bg = monochromeImg.getMonochromePixel(inner);

                    // it must be darker than its upper-left, left and upper neighbours
                    if (monochromeImg.getMonochromePixel(inner - dxt - dyt) - bg < thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(inner - dxt) - bg < thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(inner - dyt) - bg < thresholdVal) {
                        continue;
                    }

                    // the 5 pixels of the left edge must be darker than their left neighbours
                    boolean validCandidate = true;
                    // Points 0 to 4 modules below the origin must each be darker than the three
                    // pixels one module to their left.
                    for (int i = 0; i < 5; i++) {
                        int idx = dy[i] + origin;
                        bg = monochromeImg.getMonochromePixel(idx);
                        int left = idx - dxt;
                        if (monochromeImg.getMonochromePixel(left - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(left) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(left + dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }

                    // the 2 pixels of the top edge must be darker than the pixels around and above them
                    for (int i = 0; i < 2; i++) {
                        // The points at 0 and 2 modules right must each be darker than their left,
                        // upper-left, upper, upper-right and right neighbours one module away.
                        int idx = dx[i] + origin;
                        bg = monochromeImg.getMonochromePixel(idx);
                        int left = idx - dxt;
                        if (monochromeImg.getMonochromePixel(left) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(left - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(idx - dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                        int right = idx + dxt;
                        if (monochromeImg.getMonochromePixel(right - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(right) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }
                    // found a valid candidate
                    float[] result = new float[]{x, y, r, 0};
                    // Same hit format as the other searches.
                    candidates.add(result);
                }
            }
        }
        return candidates;
    }

    /**
     * Mirror of the top-left search for the opposite corner. It looks for a dark right edge at
     * zero and two modules upward and a dark bottom edge five modules long to the left, within the
     * clamped window. Hits are {x, y, raster, 0}.
     */
    protected Vector<float[]> getBottomRightCandidates(SourceImage buffer, float xmin, float ymin, float xmax, float ymax, float minRaster, float maxRaster, SourceImage monochromeImg, int thresholdVal) {
        Vector<float[]> candidates = new Vector<float[]>();

        int[] dx = new int[5];
        int[] dy = new int[2];

        int dxStep = buffer.getDxStep();
        int dyStep = buffer.getDyStep();
        int originOffset = buffer.getOriginOffset();

        IDimension size = buffer.getLogicSize();
        int width = size.width;
        int height = size.height;

        // The clamping and step rules match getTopLeftCandidates.
        for (float r = minRaster; r <= maxRaster; r *= 1.1f) {
            float stepSize = r / 4;
            if (stepSize < 1) {
                stepSize = 1;
            }

            // calculate the search limits for the corner
            int xstart = 0;
            // Same clamping of unordered bounds to the image as in getTopLeftCandidates.
            if (xstart < Math.min(xmin, xmax)) {
                xstart = (int) Math.min(xmin, xmax);
            }
            int xend = width;
            if (xend > Math.max(xmin, xmax)) {
                xend = (int) Math.max(xmin, xmax);
            }
            int ystart = 0;
            if (ystart < Math.min(ymin, ymax)) {
                ystart = (int) Math.min(ymin, ymax);
            }
            int yend = height;
            if (yend > Math.max(ymin, ymax)) {
                yend = (int) Math.max(ymin, ymax);
            }

            int dxt = Math.round(r) * dxStep;
            int dyt = Math.round(r) * dyStep;

            // pre-compute locations of the calibration points
            for (int i = 0; i < 5; i++) {
                // Bottom-edge points at 0 to 4 modules leftward; right-edge points at 0 and 2
                // modules upward.
                dx[i] = Math.round(i * r) * dxStep;
            }
            for (int i = 0; i < 2; i++) {
                dy[i] = Math.round(2 * i * r) * dyStep;
            }
            // A third of a module, the diagonal inset used to test the pixel inside the corner.
            int ndx = Math.round(r / 3);
            // search for the bottom right corner in the search limits
            for (float y = ystart; y < yend; y += stepSize) {
                // Linear index built from the clamped window start.
                int originY = originOffset + (int) y * dyStep;
                for (float x = xstart; x < xend; x += stepSize) {
                    // Now check the candidate!
                    int origin = originY + (int) x * dxStep;
                    // inner corner pixel, diagonally below-right of the candidate
                    int inner = origin + ndx * dyStep + ndx * dxStep;
                    // Inner pixel a third of a module down and right of the candidate; it must be
                    // at least the threshold darker than the pixels one module down-right, right
                    // and down.
                    int bg = monochromeImg.getMonochromePixel(inner);
                    // it must be darker than its lower-right, right and lower neighbours
                    if (monochromeImg.getMonochromePixel(inner + dxt + dyt) - bg < thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(inner + dxt) - bg < thresholdVal) {
                        continue;
                    }
                    if (monochromeImg.getMonochromePixel(inner + dyt) - bg < thresholdVal) {
                        continue;
                    }

                    // the 2 pixels of the right edge must be darker than the pixels around them
                    boolean validCandidate = true;
                    // The points at 0 and 2 modules up must each be darker than the pixels above,
                    // below, and up-right, right and down-right of them one module away.
                    for (int i = 0; i < 2; i++) {
                        int idx = origin - dy[i];
                        bg = monochromeImg.getMonochromePixel(idx);
                        if (monochromeImg.getMonochromePixel(idx - dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                        int right = idx + dxt;
                        if (monochromeImg.getMonochromePixel(right - dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(right) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(right + dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(idx + dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }
                    // the 5 pixels of the bottom edge must be darker than the pixels below them
                    for (int i = 0; i < 5; i++) {
                        // Points 0 to 4 modules left of the origin must each be darker than the
                        // three pixels one module below them.
                        int idx = origin - dx[i];
                        bg = monochromeImg.getMonochromePixel(idx);
                        if (monochromeImg.getMonochromePixel(idx - dxt + dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(idx + dyt) - bg < thresholdVal
                                || monochromeImg.getMonochromePixel(idx + dxt + dyt) - bg < thresholdVal) {
                            validCandidate = false;
                            break;
                        }
                    }
                    if (!validCandidate) {
                        continue;
                    }
                    // found a valid candidate
                    float[] result = new float[]{x, y, r, 0};
                    // Same hit format as the other searches.
                    candidates.add(result);
                }
            }
        }
        return candidates;
    }

    //InnerClass
    class Packet {

        /**
         * Packet is a cluster of nearby candidates. x0, y0 and raster hold running sums, and every
         * getter divides by count to give the mean. The min and max fields track the bounding box
         * of all members, starting from sentinels that the first point replaces.
         */
        private float minX = 1000000;
        private float maxX = -1000000;
        private float minY = 1000000;
        private float maxY = -1000000;
        private float x0;
        private float y0;
        private float raster;
        private int count;

        /**
         * Creates a single-point packet, used for computed corners; with count 1 its mean equals
         * the given point.
         */
        Packet(float x, float y, float r) {
            this.setMinMax(x, y);
            this.x0 = x;
            this.y0 = y;
            this.raster = r;
            this.count = 1;
        }

        /**
         * Starts a packet from one candidate array, reading x, y and raster from the first three
         * elements.
         */
        Packet(float[] p) {
            this.setMinMax(p[0], p[1]);
            this.x0 = p[0];
            this.y0 = p[1];
            this.raster = p[2];
            this.count = 1;
        }

        void setMinMax(float x, float y) {
            if (x < this.minX) {
                this.minX = x;
            }
            if (x > this.maxX) {
                this.maxX = x;
            }
            if (y < this.minY) {
                this.minY = y;
            }
            if (y > this.maxY) {
                this.maxY = y;
            }
        }

        /**
         * Accumulates rather than averages. For example, (10,10,4) followed by (12,10,4) gives x0
         * = 22, raster = 8 and count = 2, so getX returns 11 and getRaster returns 4.
         */
        void add(float[] p) {
            this.setMinMax(p[0], p[1]);
            this.x0 += p[0];
            this.y0 += p[1];
            this.raster += p[2];
            this.count += 1;
        }

        /**
         * Membership is tested against the current mean, not the first point, so the accepted
         * region moves as members join. The radius is the candidate's own raster and the test is
         * strict. For example, mean (11,10) and candidate (14,10,4) give 9 < 16, so the candidate
         * is inside.
         */
        boolean isInside(float[] p) {
            float x = this.getX();
            float y = this.getY();
            float dx = p[0] - x;
            float dy = p[1] - y;
            float gr = p[2] * 1.0f; //encompassing group within 1 raster
            return (((dx * dx) + (dy * dy)) < (gr * gr));
        }

        float getX() {
            return this.x0 / this.count;
        }

        float getY() {
            return this.y0 / this.count;
        }

        float getRaster() {
            return this.raster / this.count;
        }

        int getCount() {
            return this.count;
        }

        /**
         * Returns a new point each call, holding the same mean as getX and getY.
         */
        public FPoint getCoordinate() {
            return new FPoint(this.x0 / this.count, this.y0 / this.count);
        }
    }

}
