/*
 * Runs on its own thread to test one rectangular area of a printed code, given in millimetres, for
 * dots on a square grid. run maps the area through the code's four corner points into an image
 * polygon, records it in the HalftoneResult, masks it and reads the pixels of its bounding box.
 * Candidates are pixels lower than a ring of neighbours; each connected group shrinks to its
 * strongest pixel, and pairwise dot offsets build a folded histogram. Sampling that histogram at
 * lattice nodes over small rotations and scales, run keeps the best ratio of node values to
 * in-between values in fields.
 */
package com.lorriria.gs.gems.codec.irma;

import com.google.zxing.common.PerspectiveTransform;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Arrays;
import java.util.Vector;

/**
 * Each instance handles one area in one run call; results stay in package-visible fields (drops,
 * correlationMap, bestScore, bestGood, bestBad and the best point lists), and done is set only
 * after all of them are written.
 */
public class DiyAreaChecker extends Thread {

    /**
     * Raised by one in run when the clamped bounding box of the area touches any image edge, else
     * left at 0.
     */
    int clippedAreasCount = 0;
    Vector<Integer> goodPoints = new Vector<Integer>();   // (( (ix<<16) | iy)
    Vector<Integer> badPoints = new Vector<Integer>();   // (( (ix<<16) | iy)
    SourceImage image;
    HalftoneResult result;
    float[] roiMm;
    /**
     * Used both as the ring radius for dot detection and as the lattice step, in pixels, before
     * scaling.
     */
    float dropRadius;
    /**
     * Each ring sample must exceed the centre pixel by at least this much for the centre to count
     * as a dot.
     */
    int minDetectionLevel;
    boolean done = false;
    /**
     * bestScore starts at -2, below the -1 given to sparse fits and the 0 to 1 range of real
     * scores, so the first fit tried is always stored.
     */
    float bestGood = 0, bestBad = 0, bestScore = -2;
    /**
     * Top-left pixel of the area's clamped bounding box; drops and the mask use coordinates
     * relative to it.
     */
    int x0 = 0, y0 = 0;
    /**
     * Side length of the square correlationMap, indexed as row * mapSize + column.
     */
    int mapSize;
    /**
     * Lattice indices run from -scanSize to scanSize on both axes.
     */
    int scanSize;
    /**
     * Dot positions packed as (x << 16) | y, relative to x0, y0; null until run has detected them.
     */
    Vector<Integer> drops = null;
    int[] correlationMap = null;
    Vector<Integer> bestGoodPoints = new Vector<Integer>();
    Vector<Integer> bestBadPoints = new Vector<Integer>();
    /**
     * Eight floats: the image x,y that the code-space corners (0,0), (width,0), (width,height) and
     * (0,height) map to, in that order.
     */
    float[] corners;
    float codeWidthMm;
    float codeHeightMm;
    /**
     * Reference angle in degrees; run subtracts it from the angle measured by getCodeAngle.
     */
    float frameAngle;

    /**
     * Current nesting of getBestDot; every call that enters restores it on return, so it is 0
     * between top-level calls.
     */
    int stackDepth = 0;

    public DiyAreaChecker(
        final SourceImage image,
        final HalftoneResult result,
        final float[] roiMm,
        final float dropRadius,
        final int minDetectionLevel,
        final int mapSize,
        final int scanSize,
        final float[] corners,
        final float codeWidthMm,
        final float codeHeightMm,
        final float frameAngle
    ) {
        this.image = image;
        this.result = result;
        this.roiMm = roiMm;
        this.dropRadius = dropRadius;
        this.minDetectionLevel = minDetectionLevel;
        this.mapSize = mapSize;
        this.scanSize = scanSize;
        this.corners = corners;
        this.codeWidthMm = codeWidthMm;
        this.codeHeightMm = codeHeightMm;
        this.frameAngle = frameAngle;
        // Allocated once here; run zeroes it before filling it.
        this.correlationMap = new int[mapSize * mapSize];
    }

    /**
     * Turns (ix, iy) by adeg degrees on image axes where y grows downward, so positive angles turn
     * counterclockwise on screen: rotate(1, 0, 90) gives about (0, -1).
     */
    float[] rotate(final float ix, final float iy, final float adeg) {
        double a0 = Math.atan2(-iy, ix);
        double a = a0 + adeg * Math.PI / 180;
        double d = Math.hypot(ix, iy);
        double x = d * Math.cos(a);
        double y = d * Math.sin(a);
        return new float[] {(float) x, (float) -y};
    }

    /**
     * Builds, on each call, the ZXing transform from the code rectangle (0,0)-(widthMm,heightMm)
     * to the four corners and applies it to every x,y pair of pointsXY.
     */
    float[] perspectiveTransform(
        final float[] pointsXY,
        final float widthMm,
        final float heightMm
    ) {
        PerspectiveTransform t = PerspectiveTransform.quadrilateralToQuadrilateral(
            0,
            0,
            widthMm,
            0,
            widthMm,
            heightMm,
            0,
            heightMm,
            this.corners[0],
            this.corners[1],
            this.corners[2],
            this.corners[3],
            this.corners[4],
            this.corners[5],
            this.corners[6],
            this.corners[7]
        );
        // transformPoints works in place, so the copy keeps the caller's array unchanged.
        float[] ptr = pointsXY.clone();
        t.transformPoints(ptr);
        return ptr;
    }

    /**
     * @param xmm,ymm image coordinates (top left)
     */
    public float[] getAreaPixCoord(
        final float xmm,
        final float ymm,
        final float[] roiMm,
        final float codeWidthMm,
        final float codeHeightMm
    ) {
        // roiMm is x1, y1, x2, y2 in code millimetres; its corners are listed top-left, top-right,
        // bottom-right, bottom-left to match the corner order of perspectiveTransform.
        float x1 = roiMm[0], y1 = roiMm[1], x2 = roiMm[2], y2 = roiMm[3];
        float[] rmm = new float[] {x1, y1, x2, y1, x2, y2, x1, y2};
        float[] rpx = perspectiveTransform(rmm, codeWidthMm, codeHeightMm);
        // translate
        for (int i = 0; i < rpx.length; i += 2) {
            rpx[i] -= xmm;
            rpx[i + 1] -= ymm;
        }
        return rpx;
    }

    /**
     * helper for detect wet spots
     *
     * @param ix,iy
     * @param w
     * @param h
     * @param pix
     * @return max pixel value, its x, its y
     */
    private int[] getBestDot(
        final int ix,
        final int iy,
        final int w,
        final int h,
        final int[] pix,
        final int wimg
    ) {
        // Depth-first flood fill over 8-connected cells with positive pix; beyond ten nested calls
        // it returns null and leaves those cells untouched, so a later top-level call can start a
        // separate group from them.
        if (stackDepth > 10) {
            return null;
        }
        stackDepth++;
        int i0 = iy * wimg + ix;
        int[] best = new int[] {pix[i0], ix, iy};
        // Zeroing the cell before visiting neighbours stops the fill from coming back to it and
        // marks the whole group as used for computeDotCandidates.
        pix[i0] = 0;
        for (int dy = -1; dy <= 1; dy++) {
            int dix = iy + dy;
            if ((dix >= 0) && (dix < h)) {
                int il0 = dix * wimg;
                for (int dx = -1; dx <= 1; dx++) {
                    int x = ix + dx;
                    // Bounds use w and h while rows are strided by wimg; the caller here passes
                    // the same value for both.
                    if ((x >= 0) && (x < w) && (pix[il0 + x] > 0)) {
                        int[] m = getBestDot(x, dix, w, h, pix, wimg);
                        // Strict comparison, so among equal values the first one reached wins.
                        if ((m != null) && (m[0] > best[0])) {
                            best = m;
                        }
                    }
                }
            }
        }
        stackDepth--;
        return best;
    }

    /**
     * Sets every pixel inside the triangle, edges included, by solving the barycentric weights l2
     * and l3 of each pixel in the clamped bounding box.
     */
    void fillTriangle(
        final int x1,
        final int y1,
        final int x2,
        final int y2,
        final int x3,
        final int y3,
        final boolean[] pix,
        final int w,
        final int h
    ) {
        int minx = Math.min(x1, Math.min(x2, x3));
        int miny = Math.min(y1, Math.min(y2, y3));
        int maxx = Math.max(x1, Math.max(x2, x3));
        int maxy = Math.max(y1, Math.max(y2, y3));
        // Clamping keeps writes inside the w by h mask even when vertices lie outside it.
        minx = Math.max(0, minx);
        maxx = Math.min(w - 1, maxx);
        miny = Math.max(0, miny);
        maxy = Math.min(h - 1, maxy);
        // barycentric coordinates relative to the first vertex
        float ex1 = x2 - x1;
        float ey1 = y2 - y1;
        float ex2 = x3 - x1;
        float ey2 = y3 - y1;
        // Dividing by the signed determinant gives the same weights for clockwise and
        // counterclockwise vertex order.
        float rdet = ex2 * ey1 - ex1 * ey2;
        for (int x = minx; x <= maxx; x++) {
            for (int y = miny; y <= maxy; y++) {
                float px = x - x1;
                float py = y - y1;
                float l2 = (ex2 * py - px * ey2) / rdet;
                float l3 = (px * ey1 - py * ex1) / rdet;
                if ((l2 >= 0) && (l3 >= 0) && (l2 + l3 <= 1)) {
                    pix[y * w + x] = true;
                }
            }
        }
    }

    /**
     * Rounds the four corners, shifts them into mask coordinates and fills the quad as two
     * triangles split along the diagonal from corner 0 to corner 2, which covers the quad when it
     * is convex.
     */
    private void fillMask(
        final float[] corners,
        final boolean[] pix,
        final int xOffset,
        final int yOffset,
        final int w,
        final int h
    ) {
        int x0 = Math.round(corners[0]) - xOffset, y0 = Math.round(corners[1]) - yOffset;
        int x1 = Math.round(corners[2]) - xOffset, y1 = Math.round(corners[3]) - yOffset;
        int x2 = Math.round(corners[4]) - xOffset, y2 = Math.round(corners[5]) - yOffset;
        int x3 = Math.round(corners[6]) - xOffset, y3 = Math.round(corners[7]) - yOffset;

        fillTriangle(x0, y0, x1, y1, x2, y2, pix, w, h);
        fillTriangle(x0, y0, x2, y2, x3, y3, pix, w, h);
    }

    /**
     * @return List of offsets (dy*w + dx) for comparing drop to neighbours
     */
    private int[] computeCompareOffsets(final float radius, final int w) {
        // Example: radius 2.8 gives size 7; angle 0 marks cell (6, 3), which becomes dx =
        // round(3.2) = 3, dy = 0, offset 3, and angle 90 degrees gives dx 0, dy 3, offset 3 * w.
        int size = Math.round(radius * 2) + 1;
        int skip = size;
        int[] pairs = new int[size * size];
        Arrays.fill(pairs, 0);
        // Samples the circle at 45-degree steps over a half turn only; computeDotCandidates checks
        // each offset forward and backward, which covers the other half.
        for (double angle = 0; angle < Math.PI; angle += Math.PI / 4) {
            int px = (int) Math.round(radius * Math.cos(angle) + radius);
            int py = (int) Math.round(radius * Math.sin(angle) + radius);
            // Marking a grid cell rather than appending means angles that round to the same cell
            // give one offset; the result lists offsets in row order, not angle order.
            pairs[py * skip + px] = 1;
        }
        Vector<Integer> found = new Vector<Integer>();
        for (int iy = 0; iy < size; iy++) {
            int dy = Math.round(iy - radius);
            for (int ix = 0; ix < size; ix++) {
                if (pairs[iy * skip + ix] != 0) {
                    int dx = Math.round(ix - radius);
                    found.add(dy * w + dx);
                }
            }
        }
        int[] res = new int[found.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = found.elementAt(i);
        }
        return res;
    }

    /**
     * @param radius
     * @param w
     * @param h
     * @param minDetectionLevel
     * @param pix          grayscale image, size w*h
     * @param roi          drops will be detected only where the pixel and its compared neighbours are set
     * @param localMax,    image, same size of input pix, pixels will be set to drop max sum, 0 elsewhere
     * @return best drop positions, packed as (x << 16) | y
     */
    private Vector<Integer> computeDotCandidates(
        final float radius,
        final int w,
        final int h,
        final int minDetectionLevel,
        final int[] pix,
        final boolean[] roi,
        final int[] localMax
    ) {
        int[] compareOffsets = computeCompareOffsets(radius, w);
        int compareCount = compareOffsets.length;
        // Scanning starts stencilSize pixels in from every edge; for radius 2.8 that is 4, one
        // more than the largest offset of 3, so forward and backward neighbours stay inside the
        // arrays.
        int stencilSize = Math.round(radius) + 1;
        Vector<Integer> found = new Vector<Integer>();
        int imgMaxX = w - 1;
        int imgMaxY = h - 1;
        // precalc loop bounds
        int ix0 = Math.max(stencilSize, 0);
        int iy0 = Math.max(stencilSize, 0);
        int ix1 = Math.min(imgMaxX - stencilSize, imgMaxX);
        int iy1 = Math.min(imgMaxY - stencilSize, imgMaxY);
        for (int iy = iy0; iy < iy1; iy++) {
            for (int ix = ix0; ix < ix1; ix++) {
                int i0 = iy * w + ix;
                int v0 = pix[i0];
                if (!roi[i0]) {
                    continue;
                }
                // check each neighbour
                int sum = 0;
                // A pixel becomes a candidate only if every ring sample, both ways, lies in the
                // mask, is not negative and exceeds the centre by at least minDetectionLevel; sum
                // totals those differences, and any failure resets it to 0.
                for (int i = 0; i < compareCount; i++) {
                    int i1 = i0 + compareOffsets[i];
                    if (!roi[i1]) {
                        sum = 0;
                        break;
                    }
                    int v1 = pix[i1];
                    int dv;
                    // check in forward direction
                    dv = v1 - v0;
                    if ((v1 < 0) || (dv < minDetectionLevel)) {
                        sum = 0;
                        break;
                    }
                    sum += dv;
                    // check in backward direction
                    v1 = pix[i0 - compareOffsets[i]];
                    if (!roi[i0 - compareOffsets[i]]) {
                        sum = 0;
                        break;
                    }
                    dv = v1 - v0;
                    if ((v1 < 0) || (dv < minDetectionLevel)) {
                        sum = 0;
                        break;
                    }
                    sum += dv;
                }
                // A total of 0 or less is not recorded, even when minDetectionLevel is 0 or below.
                if (sum > 0) {
                    localMax[i0] = sum;
                    found.add((ix << 16) | iy);
                }
            }
        }
        // keep the strongest pixel of each connected group of candidates
        Vector<Integer> res = new Vector<Integer>();
        for (int i = 0; i < found.size(); i++) {
            int xy = found.elementAt(i);
            // Masking off the top two bits before the unsigned shift keeps only bits 16 to 29, the
            // x part.
            int ix = (xy & 0x3FFFFFFF) >>> 16;
            int iy = xy & 0xFFFF;
            // Candidates already zeroed by an earlier fill are skipped, so each fill adds only the
            // position of the largest sum it reached.
            if (localMax[iy * w + ix] > 0) {
                int[] m = getBestDot(ix, iy, w, h, localMax, w);
                if (m != null) {
                    res.add((m[1] << 16) | m[2]);
                }
            }
        }
        return res;
    }

    /**
     * Accumulates, for every pair of drops within mapSize of each other on both axes, their offset
     * as a blurred hit, after folding it so that all four quarter-turn rotations of an offset, the
     * opposite one included, land in one cell.
     */
    private int[] computeMap(
        final int mapSize,
        final int[] map,
        final Vector<Integer> drops
    ) {
        int mMax = mapSize - 1;
        int[] dd = new int[drops.size()]; // drops to map
        for (int i = 0; i < dd.length; i++) {
            dd[i] = drops.elementAt(i);
        }
        for (int id = 0; id < dd.length; id++) {
            int dxy = dd[id];
            // refy takes the high 16 bits and refx the low 16 bits of the packed value; the second
            // drop below is split the same way.
            int refy = (dxy & 0x3FFFFFFF) >> 16 & 0xFFFF;
            int refx = dxy & 0xFFFF;
            int ix0 = refx - mapSize, ix1 = refx + mapSize;
            int iy0 = refy - mapSize, iy1 = refy + mapSize;
            // Starting at id also pairs each drop with itself, which lands on offset (0,0), cell
            // (0, mMax); run never samples that cell.
            for (int i = id; i < dd.length; i++) {
                int d1xy = dd[i] & 0x3FFFFFFF;
                int x1y1 = dd[i];
                int y1 = d1xy >> 16 & 0xFFFF;
                int x1 = x1y1 & 0xFFFF;
                if (x1 < ix0) {
                    continue; // too early
                }
                // Stopping here relies on drops being ordered by their low 16 bits; entries after
                // the first one past ix1 are not examined.
                if (x1 > ix1) {
                    break; // too far
                }
                if ((y1 < iy0) || (y1 > iy1)) {
                    continue;
                }
                int xx = x1 - refx;
                int yy = y1 - refy;
                // fold the offset into one half of the map
                if (yy > 0) {
                    if (xx > 0) {
                        yy = -yy;
                    } else {
                        int t = xx;
                        xx = yy;
                        yy = t;
                    }
                } else {
                    if (xx < 0) {
                        xx = -xx;
                    } else {
                        int t = -yy;
                        yy = -xx;
                        xx = t;
                    }
                }
                // Row mMax holds offset 0, so the map covers one quadrant of offsets up to mMax,
                // rows counting upward from the bottom edge.
                yy += mMax; // center at the drop
                if ((xx < 0) || (xx >= mapSize)) {
                    continue;
                }
                if ((yy < 0) || (yy >= mapSize)) {
                    continue;
                }
                // increase drop center
                int idxy = yy * mapSize + xx;
                // Weights 4, 2 and 1 form a 3 by 3 kernel, so one pair adds 16 to the map when all
                // its neighbours fit.
                map[idxy] += 4;
                // immediate neighbours
                if (xx > 1) {
                    map[idxy - 1] += 2;
                }
                if (xx < mMax) {
                    map[idxy + 1] += 2;
                }
                if (yy > 1) {
                    map[idxy - mapSize] += 2;
                }
                if (yy < mMax) {
                    map[idxy + mapSize] += 2;
                }
                // diagonal neighbours
                if ((xx > 1) && (yy > 1)) {
                    map[idxy - mapSize - 1] += 1;
                }
                if ((xx > 1) && (yy < mMax)) {
                    map[idxy + mapSize - 1] += 1;
                }
                if ((xx < mMax) && (yy > 1)) {
                    map[idxy - mapSize + 1] += 1;
                }
                if ((xx < mMax) && (yy < mMax)) {
                    map[idxy + mapSize + 1] += 1;
                }
            }
        }
        return map;
    }

    /**
     * Bounding box of the four rounded corners as minx, miny, maxx, maxy, each clamped into the
     * image; a box wholly outside still comes back as an edge column or row.
     */
    private int[] minMax(
        final float[] corners,
        final int w,
        final int h
    ) {
        int[] res = new int[4];
        int x0 = Math.round(corners[0]), y0 = Math.round(corners[1]);
        int x1 = Math.round(corners[2]), y1 = Math.round(corners[3]);
        int x2 = Math.round(corners[4]), y2 = Math.round(corners[5]);
        int x3 = Math.round(corners[6]), y3 = Math.round(corners[7]);
        int minx = Math.min(Math.min(x0, Math.min(x1, x2)), x3);
        int miny = Math.min(Math.min(y0, Math.min(y1, y2)), y3);
        int maxx = Math.max(Math.max(x0, Math.max(x1, x2)), x3);
        int maxy = Math.max(Math.max(y0, Math.max(y1, y2)), y3);
        res[0] = Math.min(w - 1, Math.max(0, minx));
        res[1] = Math.min(h - 1, Math.max(0, miny));
        res[2] = Math.min(w - 1, Math.max(0, maxx));
        res[3] = Math.max(0, Math.min(h - 1, maxy));
        return res;
    }

    /**
     * Returns original image pixels (subsample 1) or one quarter of original pixels (subsample 2)
     * interpolated to image size
     *
     * @param ix0,iy0 top left corner of required area
     * @return pixels, size w*h
     */
    int[] getPixels(
        final SourceImage image,
        final int ix0,
        final int iy0,
        final int w,
        final int h
    ) {
        // ix0, iy0, w and h are full-size pixels; the source is read once per subSample step and
        // each value lands at row iy * subSample, column ix * subSample of the result.
        int[] res = new int[w * h];
        int subSample = image.getSubSampling();
        // Integer division drops the remainder, so with subsampling 2 an odd ix0 reads the source
        // column for the pixel to its left.
        int ixSrc = ix0 / subSample, iySrc = iy0 / subSample;
        // copy pixel data to the result buffer
        int dx = image.getDxStep();
        int dy = image.getDyStep();
        int origin = image.getOriginOffset();
        int wsub = w / subSample, hsub = h / subSample;
        for (int iy = 0; iy < hsub; iy++) {
            // Each source pixel sits at originOffset + row * dyStep + column * dxStep.
            int ir = origin + (iy + iySrc) * dy + ixSrc * dx;
            for (int ix = 0; ix < wsub; ix++) {
                res[(iy * subSample) * w + ix * subSample] = image.getMonochromePixel(ir);
                ir += dx;
            }
        }
        // Odd positions are filled only from even-even samples, which are never overwritten, so
        // fill order does not matter; the outer rows and columns are skipped and keep only direct
        // samples or 0.
        if (subSample == 2) {
            for (int iy = 1; iy < h - 1; iy++) {
                // fill remaining pixels
                for (int ix = 1; ix < w - 1; ix++) {
                    // ip is bit 0 of ix plus bit 0 of iy times 2: pixel (3, 2) gives 1 and is
                    // averaged from left and right.
                    int ip = ix & 1 | ((iy & 1) << 1);
                    int i = iy * w + ix;
                    switch (ip) {
                        case 0: // existing pixel, nothing to do
                            break;
                        case 1: // average left + right
                            res[i] = (res[i - 1] + res[i + 1]) >> 1;
                            break;
                        case 2: // average up + down
                            res[i] = (res[i - w] + res[i + w]) >> 1;
                            break;
                        case 3: // average 4 corners
                            res[i] = (res[i - w - 1] + res[i - w + 1]
                                + res[i + w - 1] + res[i + w + 1]) >> 2;
                            break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * Angle in degrees of the edge from corner 3 to corner 2, as atan2 gives it on image axes with
     * y downward, between -180 and 180.
     */
    float getCodeAngle() {
        float ax = this.corners[4] - this.corners[6];
        float ay = this.corners[5] - this.corners[7];
        double aa = Math.atan2(ay, ax);
        return (float) (aa * 180 / Math.PI);
    }

    @Override
    public void run() {
        // Steps must keep this order, polygon, bounding box with x0 and y0, mask, pixels, drops,
        // then map, since each uses what the step before produced.
        int wimg = image.getSrcWidth(), himg = image.getSrcHeight();

        // calculate pixel area coordinates from roi in millimeters
        float[] ptPx = getAreaPixCoord(0, 0, this.roiMm, this.codeWidthMm, this.codeHeightMm);
        result.addDiyArea(ptPx);
        // prepare some image data
        int[] minMax = minMax(ptPx, wimg, himg);
        int minx = minMax[0], miny = minMax[1];
        this.x0 = minx;
        this.y0 = miny;
        int maxx = minMax[2], maxy = minMax[3];
        int w = maxx - minx + 1, h = maxy - miny + 1;
        // Tested after clamping, so a box that reaches or crosses an image edge counts as clipped.
        if ((minx == 0) || (miny == 0) || (maxx == (wimg - 1)) || (maxy == (himg - 1))) {
            clippedAreasCount++;
        }
        int size = w * h;
        boolean[] roi = new boolean[size];
        Arrays.fill(roi, false);
        fillMask(ptPx, roi, x0, y0, w, h);

        // detect drop candidates
        int[] localMax = new int[size];
        Arrays.fill(localMax, 0);
        int[] pix = getPixels(this.image, x0, y0, w, h);
        this.drops = computeDotCandidates(this.dropRadius, w, h, this.minDetectionLevel, pix, roi, localMax);

        // computeMap only adds to the map, so it must start from zero.
        Arrays.fill(this.correlationMap, 0);
        this.correlationMap = computeMap(this.mapSize, this.correlationMap, this.drops);

        // This local shadows the field; the angle used below is the measured angle minus the field
        // value, plus the trial offset ra.
        float frameAngle = getCodeAngle();
        // Five angle offsets, -1 to 1 in steps of 0.5 degrees, times eleven scales, 0.9 growing by
        // 2% up to about 1.097, give 55 trials.
        for (float ra = -1; ra <= 1; ra += 0.5f) {
            for (float sx = 0.9f; sx <= 1.1f; sx *= 1.02f) {
                goodPoints.clear();
                badPoints.clear();
                // The two lattice steps are dropRadius * sx long and at right angles, one from (r,
                // 0) and one from (0, -r), both turned by the same angle.
                float[] dx = rotate(dropRadius * sx, 0f, frameAngle - this.frameAngle + ra);
                float dxx = 1f * dx[0], dxy = dx[1];
                float[] dy = rotate(0f, -dropRadius * sx, frameAngle - this.frameAngle + ra);
                float dyx = 1f * dy[0], dyy = dy[1];
                float scoreBadSum = 0f, scoreBadCnt = 0f;
                float scoreGoodSum = 0f, scoreGoodCnt = 0f;
                for (int iy = -scanSize; iy <= scanSize; iy++) {
                    for (int ix = -scanSize; ix <= scanSize; ix++) {
                        float ixf = ix, iyf = iy;
                        int mx = Math.round(ixf * dxx + iyf * dyx);
                        // Lattice y offsets are subtracted from mMax, matching the map's row mMax
                        // for offset 0.
                        int my = Math.round((mapSize - 1) - (ixf * dxy + iyf * dyy));
                        // Only lattice points at least two cells inside the map, other than the
                        // origin, are sampled.
                        if (((ix != 0) || (iy != 0)) && (mx > 1) && (mx < (mapSize - 2)) && (my > 1) && (my < (mapSize - 2))) {
                            // mx,my not at border, not at map center
                            if (((ix + scanSize) % 2 == 0) && ((iy + scanSize) % 2 == 0)) {
                                goodPoints.add((mx << 16) | my);
                                scoreGoodSum += this.correlationMap[my * this.mapSize + mx];
                                scoreGoodCnt += 1f;
                            }
                            if (((ix + scanSize) % 2 == 1) && ((iy + scanSize) % 2 == 1)) {
                                badPoints.add((mx << 16) | my);
                                scoreBadSum += this.correlationMap[my * this.mapSize + mx];
                                scoreBadCnt += 1f;
                            }
                        }
                    }
                }
                // calc score
                float meanGood = scoreGoodSum / scoreGoodCnt;
                float meanBad = scoreBadSum / scoreBadCnt;
                float sum = meanGood + meanBad;
                float score = sum > 0 ? (meanGood / sum) : 0;
                if (sum < 100) { // too few drops detected
                    score = -1;
                }
                if (score > this.bestScore) {
                    bestScore = score;
                    bestGood = meanGood;
                    bestBad = meanBad;
                    // Clones are needed because goodPoints and badPoints are cleared for the next
                    // trial.
                    bestGoodPoints = (Vector<Integer>) goodPoints.clone();
                    bestBadPoints = (Vector<Integer>) badPoints.clone();
                }
            }
        }
        done = true;
    }

};
