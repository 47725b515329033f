/*
 * Decodes a Data Matrix by brute force over orientations, vertical-style stretch factors and
 * colour channels. For each combination it runs a corner search. It looks for clock-corner
 * candidates, then L-corner candidates. From each pair it looks for the two remaining corners near
 * where they are expected, and samples one point per module. It thresholds the samples into a bit
 * matrix against their mean level and hands that matrix to the inherited zxing decoder. The first
 * successful combination wins. The orientation index that succeeded is remembered, so the next
 * call starts its search there.
 */
package com.lorriria.gst.gems.codec.dm;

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
     * Index into Orientation.values() of the last success; the next search starts at this index
     * and wraps around.
     */
    private int lastDecodingOrientationIndex = 0;

    public CapsDmDecoder(DmDecoderParams params) throws Exception {
        super(params, false);
    }

    @Override
    public DmDecoderResult doDecoding(SourceImage srcImg) {

        DmDecoderResult tentativeResult = null;

        EnumSet<Orientation> authorizedOrientations = Orientation.CLOCKWISE_ALL;

        Orientation orientations[] = Orientation.values();

        Orientation defaultOrientation = srcImg.getSelectedOrientation();


        for (int k = 0; k < orientations.length; k++) {
            // With four orientations and a last success at index 3, the order tried is 3, 0, 1, 2.
            int orientationIndex = (lastDecodingOrientationIndex + k) % orientations.length;
            Orientation orientation = orientations[orientationIndex];

            if (authorizedOrientations.contains(orientation) == false)
                continue;

            // The factor grows by ten percent from 0.6 until it passes 1.5: 0.6, 0.66, 0.726, and
            // so on up to about 1.415, which gives ten stretch values per orientation.
            for (float stretch = 0.6f; stretch <= 1.5f; stretch *= 1.1f) {

                // The stretch is passed as the second scale argument, with the first kept at 1.
                // Each stretched instance is then decoded once per colour channel: red, green and
                // blue in that order.
                SourceImage srcImg1 = srcImg.getStrechedInstance(1f, stretch);

                srcImg1.selectMonochromeChannel(ColorChannel.RED);

                DmDecoderResult decoderResult = doDecoding(srcImg1, orientation);

                // On success, the orientation captured at entry is restored on the caller's image
                // before returning.
                if (decoderResult.isSuccessfull()) {
                    lastDecodingOrientationIndex = orientationIndex;
                    srcImg.selectOrientation(defaultOrientation);
                    System.out.println("edx stretch RED " + stretch);
                    return decoderResult;
                }

                // Keeps the latest failed attempt, so a complete miss returns the last diagnostic
                // produced. If no orientation passes the filter, it returns null.
                tentativeResult = decoderResult;

                srcImg1.selectMonochromeChannel(ColorChannel.GREEN);
                decoderResult = doDecoding(srcImg1, orientation);
                if (decoderResult.isSuccessfull()) {
                    lastDecodingOrientationIndex = orientationIndex;
                    srcImg.selectOrientation(defaultOrientation);
                    System.out.println("edx stretch GREEN " + stretch);
                    return decoderResult;
                }

                tentativeResult = decoderResult;

                srcImg1.selectMonochromeChannel(ColorChannel.BLUE);
                decoderResult = doDecoding(srcImg1, orientation);
                if (decoderResult.isSuccessfull()) {
                    lastDecodingOrientationIndex = orientationIndex;
                    srcImg.selectOrientation(defaultOrientation);
                    System.out.println("edx stretch BLUE " + stretch);
                    return decoderResult;
                }

                tentativeResult = decoderResult;

            }
        }

        srcImg.selectOrientation(defaultOrientation);


        return tentativeResult;
    }   

    /**
     * Runs one full corner search on an image whose orientation it sets itself. It returns either
     * a result with content and locators, or the last state of the result, including its
     * diagnostic.
     */
    private DmDecoderResult doDecoding(SourceImage srcImg, Orientation orientation) {
        srcImg.selectOrientation(orientation);

        DmDecoderResult decoderResult = new DmDecoderResult(srcImg);
        decoderResult.setCodeSize(codeColumns, codeRows);
        try {
            // Limits are divided by the subsampling factor; with the default minimum of 3 and
            // subsampling 2, the smallest accepted raster is 1.5.
            float minRaster = params.getMinRaster() / srcImg.getSubSampling();       // initial raster limits, subsampling brings higher limits
            float maxRaster = params.getMaxRaster() / srcImg.getSubSampling();
            // QC mode uses fixed levels of 10 and 200 instead of measuring the image, which gives
            // a contrast threshold of (200 - 10) / 32 = 5 in integer division.
            int dotBlackLevel = qcMode ? 10 : srcImg.getBlackLevel(params.getDecodingChannel());
            int dotWhiteLevel = qcMode ? 200 : srcImg.getWhiteLevel(params.getDecodingChannel());
            int contrastThreshold = (dotWhiteLevel - dotBlackLevel) / 32;
            // Starts as OK and is overwritten by any later stage that finds no candidate, so the
            // final text reflects the last empty search met.
            decoderResult.setDiagnostic("OK");

            Vector<Packet> clockCornerEligibles = packetize(getClockCandidates(srcImg, minRaster, maxRaster, srcImg, contrastThreshold), 1);
            if (clockCornerEligibles.size() == 0)
                decoderResult.setDiagnostic("NO CLOCK CORNER FOUND");

            for (Packet pClock : clockCornerEligibles) {
                float rasterClock = pClock.getRaster();
                // The L search uses the same arguments for every clock candidate, so the same L
                // candidates are paired with each clock corner.
                Vector<Packet> lCornerEligibles = packetize(getLCandidates(srcImg, minRaster, maxRaster, srcImg, contrastThreshold), 1);
                if (lCornerEligibles.size() == 0)
                    decoderResult.setDiagnostic("NO L FOUND");

                for (final Packet pl : lCornerEligibles) {
                    Vector<Packet> oppositeCornerEligibles;
                    // QC mode looks for the top-left corner in a box one clock raster wide on each
                    // side of the point at the L corner's x and the clock corner's y.
                    if (qcMode) { // special case for QC: search around the L corner's column and the clock corner's row
                        float x0 = pl.getX();
                        float x1 = x0;
                        float y0 = pClock.getY();
                        float y1 = y0;
                        float margin = rasterClock;
                        oppositeCornerEligibles = packetize(getTopLeftCandidates(srcImg, x0 - margin, y0 - margin, x1 + margin, y1 + margin, minRaster, maxRaster, srcImg, contrastThreshold), 1);
                        if (oppositeCornerEligibles.size() == 0)
                            decoderResult.setDiagnostic("NO TOP CORNER FOUND");
                    } else {
                        // Outside QC mode the box is centred on the corner position predicted from
                        // the clock and L corners, and reaches two clock rasters in each
                        // direction.
                        float maxOpposedCornerDrift = rasterClock * 2f;
                        float[] tlCenter = getTopLeftCoordinates(pClock, pl);
                        oppositeCornerEligibles = packetize(getTopLeftCandidates(srcImg, tlCenter[0] - maxOpposedCornerDrift, tlCenter[1] - maxOpposedCornerDrift,
                                tlCenter[0] + maxOpposedCornerDrift, tlCenter[1] + maxOpposedCornerDrift, minRaster, maxRaster, srcImg, contrastThreshold), 1);
                        // The predicted point itself is appended as a last candidate, so this list
                        // is never empty outside QC mode.
                        oppositeCornerEligibles.add(new Packet(tlCenter[0],tlCenter[1],pClock.getRaster()));
                    }

                    for (final Packet po : oppositeCornerEligibles) {
                        Vector<Packet> rCornerEligibles;
                        if (qcMode) {
                            float x0 = pClock.getX();
                            float x1 = x0;
                            float y0 = pl.getY();
                            float y1 = y0;
                            float margin = rasterClock;
                            // In QC mode the bottom-right box is centred at the clock corner's x
                            // and the L corner's y, mirroring the top-left search.
                            rCornerEligibles = packetize(getBottomRightCandidates(srcImg, x0 - margin, y0 - margin, x1 + margin, y1 + margin, minRaster, maxRaster, srcImg, contrastThreshold), 1);
                            if (rCornerEligibles.size() == 0)
                                decoderResult.setDiagnostic("NO BOTTOM CORNER FOUND");
                        } else {
                            float maxOpposedCornerDrift = rasterClock * 2f;
                            float[] brCenter = getBottomRightCoordinates(pClock, pl);
                            rCornerEligibles = packetize(getBottomRightCandidates(srcImg, brCenter[0] - maxOpposedCornerDrift, brCenter[1] - maxOpposedCornerDrift,
                                    brCenter[0] + maxOpposedCornerDrift, brCenter[1] + maxOpposedCornerDrift, minRaster, maxRaster, srcImg, contrastThreshold), 1);
                            // As for the top-left corner, the predicted bottom-right point is
                            // tried after any detected candidates.
                            rCornerEligibles.add(new Packet(brCenter[0],brCenter[1],pClock.getRaster()));
                        }

                        for (final Packet pr : rCornerEligibles) {

                            // Coordinates are interleaved x, y pairs in row-major module order;
                            // they are also stored on the result so module centres are reported
                            // even when decoding fails.
                            float[] xySamplingCoordinates = getSamplingCoordinates(codeColumns, codeRows, pl, po, pClock, pr);
                            decoderResult.setSamplingCoordinates(xySamplingCoordinates, srcImg);

                            // Every module is sampled with the clock corner's raster, not the
                            // raster of the other corners.
                            float dotRaster = pClock.getRaster();

                            float mean = getAverageLevel(codeColumns, codeRows, xySamplingCoordinates, dotRaster, srcImg);

                            // binarize
                            BitMatrix binarizedImage = new BitMatrix(codeColumns, codeRows);

                            for (int y = 0; y < codeRows; ++y) {
                                for (int x = 0; x < codeColumns; ++x) {
                                    // For 10 columns, module (3, 2) reads its x at (10 * 2 + 3) *
                                    // 2 = 46 and its y at 47.
                                    int idx11 = (codeColumns * y + x) * 2;
                                    float cx = xySamplingCoordinates[idx11];
                                    float cy = xySamplingCoordinates[idx11 + 1];

                                    float dotMean = getAverageDot(cx, cy, dotRaster, srcImg);

                                    // A module darker than the average of all modules is set, so
                                    // set bits mark dark modules.
                                    if (dotMean < mean)
                                        binarizedImage.set(x, y);
                                }
                            }

                            try {
                                boolean[] bits = new boolean[binarizedImage.getWidth() * binarizedImage.getHeight()];
                                for (int y = 0; y < binarizedImage.getHeight(); ++y)
                                    for (int x = 0; x < binarizedImage.getWidth(); ++x)
                                        bits[binarizedImage.getWidth() * y + x] = binarizedImage.get(x, y);

                                // The flattened row-major matrix is stored before zxing runs, so
                                // the read pattern is kept even if decoding throws.
                                decoderResult.setLogicalReadMatrix(bits);
                                DecoderResult decoded = zxingDecoder.decode(binarizedImage);
                                if (decoded != null) {
                                    // Locators are stored in source coordinates in this order:
                                    // top-left candidate, clock corner, L corner, bottom-right
                                    // candidate.
                                    Vector<FPoint> locators = new Vector<FPoint>();
                                    locators.add(srcImg.toSrcCoordinate(po.getCoordinate()));
                                    locators.add(srcImg.toSrcCoordinate(pClock.getCoordinate()));
                                    locators.add(srcImg.toSrcCoordinate(pl.getCoordinate()));
                                    locators.add(srcImg.toSrcCoordinate(pr.getCoordinate()));
                                    decoderResult.setLocators(locators);

                                    decoderResult.setCodeContentBytes(decoded.getRawBytes());
                                    decoderResult.setCodeContentText(decoded.getText());
                                    decoderResult.setSymbologyVersion(getVersion(codeColumns, codeRows));
                                    return decoderResult;
                                }
                            } catch (Exception e) {
                            } // normal decoding errors are ignored

                        }
                    } // reference corner loop
                } // origin corner loop
            }
        } catch (Exception e) {
            // Any failure outside the per-matrix decode ends the whole search for this orientation
            // and image. The result is returned with whatever diagnostic it holds at that point.
            e.printStackTrace();
        }

        return decoderResult;
    }
}
