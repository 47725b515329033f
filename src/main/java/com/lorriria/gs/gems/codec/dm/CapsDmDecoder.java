/*
 * Decodes a Data Matrix symbol of fixed size from an image by locating its corners and sampling
 * the module grid between them. The public doDecoding walks orientations, stretch factors and the
 * red, green and blue channels, building one stretched copy of the source per factor and handing
 * each channel of it to the private doDecoding. That method nests searches for clock, L, top-left
 * and bottom-right corner candidates, turns each set of four corners into a bit matrix and passes
 * it to zxingDecoder. The orientation index that last succeeded is kept between calls so the next
 * image tries it first.
 */
package com.lorriria.gs.gems.codec.dm;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.Orientation;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.EnumSet;
import java.util.Vector;

class CapsDmDecoder extends LabelDmDecoder {
    /**
     * Index into Orientation.values() of the orientation that last decoded; it starts at 0 and
     * persists across calls on the same instance, so it also sets where the next search begins.
     */
    private int lastDecodingOrientationIndex = 0;

    /**
     * Passes false as the second LabelDmDecoder argument, the value the phone-label factory also
     * passes, while the QC factory passes true.
     */
    public CapsDmDecoder(DmDecoderParams params) throws Exception {
        super(params, false);
    }


    /**
     * Returns the first successful result, or else the BLUE result of the very last attempt; if no
     * orientation is in the allowed set, nothing is tried and null is returned.
     */
    @Override
    public DmDecoderResult doDecoding(SourceImage src) {
        EnumSet<Orientation> set = Orientation.CLOCKWISE_ALL;
        Orientation[] caps_orientations = Orientation.values();

        /*
         * stretch source image and try last found orientation first, then clockwise ( last found orientation is kept
         * as member )
         */
        Orientation save_orientation = src.getSelectedOrientation();
        DmDecoderResult lastResult = null;
        // Rotates the start of the scan: with a saved index of 2 the order is 2, 3, …, then wraps
        // to 0 and 1.
        for (int i = 0; i < caps_orientations.length; i++) {
            int orientationIndex = (lastDecodingOrientationIndex + i) % caps_orientations.length;
            Orientation o = caps_orientations[orientationIndex];
            if (!set.contains(o)) continue; // do not try orientation which is not set

            // Multiplying by 1.1 gives ten factors, 0.6, 0.66, 0.726, … up to about 1.41; the next
            // value, about 1.56, ends the loop.
            for (float factor = 0.6f; factor <= 1.5f; factor *= 1.1f) {
                // The stretched copy is made once per factor and reused for all three channels;
                // only the selected monochrome channel changes between attempts.
                SourceImage work_scr0 = src.getStrechedInstance(1.0f, factor);
                work_scr0.selectMonochromeChannel(ColorChannel.RED);
                DmDecoderResult result = doDecoding(work_scr0, o);
                if (result.isSuccessfull()) {
                    lastDecodingOrientationIndex = orientationIndex;
                    src.selectOrientation(save_orientation);// set orientation to src before return to allow usage of
                    // result.
                    System.out.println("edx stretch RED " + factor);
                    return result;
                }
                work_scr0.selectMonochromeChannel(ColorChannel.GREEN);
                result = doDecoding(work_scr0, o);
                if (result.isSuccessfull()) {
                    lastDecodingOrientationIndex = orientationIndex;
                    src.selectOrientation(save_orientation);// set orientation to src before return to allow usage of
                    // result.
                    System.out.println("edx stretch GREEN " + factor);
                    return result;
                }
                work_scr0.selectMonochromeChannel(ColorChannel.BLUE);
                // Only the BLUE attempt is kept in lastResult, so a total failure reports the blue
                // channel at the largest factor of the last orientation tried.
                lastResult = doDecoding(work_scr0, o);
                if (lastResult.isSuccessfull()) {
                    lastDecodingOrientationIndex = orientationIndex;
                    src.selectOrientation(save_orientation);// set orientation to src before return to allow usage of
                    // result.
                    System.out.println("edx stretch BLUE " + factor);
                    return lastResult;
                }
            }
        }
        src.selectOrientation(save_orientation);// set orientation to src before return to allow usage of result.
        return lastResult;
    }


    /**
     * Tries every combination of corner candidates on the given image and returns at the first
     * combination zxingDecoder accepts; otherwise the result keeps the last diagnostic, sampling
     * coordinates and read matrix set.
     */
    private DmDecoderResult doDecoding(SourceImage src, Orientation orientation) {
        src.selectOrientation(orientation);

        DmDecoderResult ret = new DmDecoderResult(src);
        ret.setCodeSize(codeColumns, codeRows);

        try {
            /*
             * 1. Vérifier la présence d'un Clock Corner- Locator
             */
            float minRasterPx = params.getMinRaster() / src.getSubSampling();
            // Like the minimum above, the maximum module size is divided by the subsampling so
            // both bounds are in pixels of the working image.
            float maxRasterPx = params.getMaxRaster() / src.getSubSampling();
            // In QC mode fixed levels of 10 and 200 are used instead of levels measured on the
            // decoding channel.
            int varBlack = qcMode ? 10 : src.getBlackLevel(params.getDecodingChannel());
            int varWhite = qcMode ? 200 : src.getWhiteLevel(params.getDecodingChannel());
            int varIncDecLevel = 32;
            // The level span is cut into 32 steps, e.g. black 10 and white 200 give 190 / 32 = 5
            // by integer division.
            int threshold = (varWhite - varBlack) / varIncDecLevel;

            // Each later failure message overwrites this one, so the diagnostic reports the last
            // failing stage reached.
            ret.setDiagnostic("OK");

            Vector<Packet> v0 = packetize(getClockCandidates(src, minRasterPx, maxRasterPx, src, threshold), 1);
            if (v0.size() == 0) ret.setDiagnostic("NO CLOCK CORNER FOUND");

            // /////////////////////////////////// for all CLOCK corners
            for (Packet clock : v0) {
                // The clock's module size scales the search boxes for the other corners and later
                // serves as the dot width when sampling.
                float rasterPx = clock.getRaster();

                /*
                 * 2. pour chaque clock trouvé, chercher les candidats L
                 */
                Vector<Packet> v1 = packetize(getLCandidates(src, minRasterPx, maxRasterPx, src, threshold), 1);
                // The L search uses the same arguments for every clock, so it yields the same
                // candidates each time; clock and L are paired only by the coordinates used below.
                if (v1.size() == 0) ret.setDiagnostic("NO L FOUND");

                // ////////////////////////////////////for all L corners
                for (Packet l : v1) {

                    Vector<Packet> v2;

                    // In QC mode the top-left corner is searched in a box of one module size
                    // around the point with the L's x and the clock's y.
                    if (qcMode) {
                        float x = l.getX();
                        float y = clock.getY();

                        v2 = packetize(getTopLeftCandidates(src, x - rasterPx, y - rasterPx, x + rasterPx, y + rasterPx,
                                minRasterPx, maxRasterPx, src, threshold), 1);
                        if (v2.size() == 0) ret.setDiagnostic("NO TOP CORNER FOUND");
                    } else {
                        /*
                         * 3. avec ces éléments, trouver le top-left corner
                         */
                        float delta = rasterPx * 2.0f;
                        // Outside QC mode the top-left position is predicted from the clock and L,
                        // and the box around it is two module sizes wide on each side.
                        float[] xy = getTopLeftCoordinates(clock, l);
                        float x = xy[0];
                        float y = xy[1];
                        v2 = packetize(getTopLeftCandidates(src, x - delta, y - delta, x + delta, y + delta, minRasterPx,
                                maxRasterPx, src, threshold), 1);
                        // The predicted point itself is appended last as a fallback candidate, so
                        // this list is never empty outside QC mode.
                        v2.add(new Packet(x, y, clock.getRaster()));
                    }

                    /*
                     * 4.1 tester ce top-left corner
                     */

                    // ////////////////////////////////for all top corners
                    for (Packet tl : v2) {
                        Vector<Packet> v3;
                        if (qcMode) {
                            float x = clock.getX();
                            float y = l.getY();

                            // The bottom-right box mirrors the top-left one: the clock's x with
                            // the L's y.
                            v3 = packetize(getBottomRightCandidates(src, x - rasterPx, y - rasterPx, x + rasterPx, y
                                    + rasterPx, minRasterPx, maxRasterPx, src, threshold), 1);
                            if (v3.size() == 0) ret.setDiagnostic("NO BOTTOM CORNER FOUND");
                        } else {
                            /*
                             * 5. avec ces éléments, trouver le bottom-right
                             */
                            float delta = rasterPx * 2.0f;
                            float[] xy = getBottomRightCoordinates(clock, l);
                            float x = xy[0];
                            float y = xy[1];

                            v3 = packetize(getBottomRightCandidates(src, x - delta, y - delta, x + delta, y + delta,
                                    minRasterPx, maxRasterPx, src, threshold), 1);
                            // As for the top-left corner, the predicted point is tried after every
                            // found candidate.
                            v3.add(new Packet(x, y, clock.getRaster()));
                        }

                        /*
                         * 6.1 tester ce bottom corner
                         */
                        // ///////////// for all bottom corners
                        for (Packet br : v3) {
                            /*
                             * 7. compute the sampling coordinates of every module from the four corners
                             */

                            float[] xy = getSamplingCoordinates(codeColumns, codeRows, l, tl, clock, br);
                            // Stored before decoding, so a failed search still carries the grid of
                            // the last corners tried.
                            ret.setSamplingCoordinates(xy, src);
                            float wPx = clock.getRaster();
                            // A single mean level over the whole grid serves as the dark/light cut
                            // for every module.
                            float averaged = getAverageLevel(codeColumns, codeRows, xy, wPx, src);

                            // create result as a bit matrix
                            BitMatrix bits = new BitMatrix(codeColumns, codeRows);
                            for (int y = 0; y < codeRows; y++) {
                                for (int x = 0; x < codeColumns; x++) {
                                    // Coordinates are interleaved x, y per module in row order;
                                    // with 12 columns, module (3, 1) sits at (1 × 12 + 3) × 2 =
                                    // 30, its y at 31.
                                    int offset = (y * codeColumns + x) * 2;
                                    float ys = xy[offset + 1];
                                    // A module darker than the mean is set in the matrix.
                                    if (getAverageDot(xy[offset], ys, wPx, src) < averaged) bits.set(x, y);
                                }
                            }

                            /*
                             * 10. decoding
                             */
                            try {
                                // One flag per module in row order, true where the module was read
                                // as dark.
                                boolean[] logicalReadMatrix = new boolean[bits.getWidth() * bits.getHeight()];
                                for (int y = 0; y < bits.getHeight(); y++) {
                                    for (int x = 0; x < bits.getWidth(); x++) {
                                        int offset = bits.getWidth() * y + x;
                                        logicalReadMatrix[offset] = bits.get(x, y);
                                    }
                                }
                                ret.setLogicalReadMatrix(logicalReadMatrix);

                                // A null result or any exception from this block ends only this
                                // attempt, and the loop goes on to the next bottom-right
                                // candidate.
                                DecoderResult result = zxingDecoder.decode(bits);
                                if (result != null) {
                                    // Locators are stored in source-image coordinates in the order
                                    // top-left, clock, L, bottom-right.
                                    Vector<FPoint> coordinates = new Vector<FPoint>();
                                    coordinates.add(src.toSrcCoordinate(tl.getCoordinate()));
                                    coordinates.add(src.toSrcCoordinate(clock.getCoordinate()));
                                    coordinates.add(src.toSrcCoordinate(l.getCoordinate()));
                                    coordinates.add(src.toSrcCoordinate(br.getCoordinate()));
                                    ret.setLocators(coordinates);
                                    ret.setCodeContentBytes(result.getRawBytes());
                                    ret.setCodeContentText(result.getText());
                                    // Version lookup takes the grid size and yields null if no
                                    // Data Matrix version matches it.
                                    ret.setSymbologyVersion(getVersion(codeColumns, codeRows));
                                    return ret;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An error outside the per-candidate decode abandons the whole search and returns the
            // result as filled so far.
            e.printStackTrace();
        }

        return ret;
    }

}
