package com.lorriria.gs.gems.codec.image;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Raw Image used as backend to image processing. The basic image is a horizontal array of pixels, where
 * the physical sequence corresponds to a horizontal scan top to bottom. The intensity of each pixel is stored directly
 * in the same byte if ByteSourceImage, or the same integer if IntSourceImage.
 * <p>
 * The image can always be processed and transformed transparently in a logically top to bottom and left to right
 * sequence.
 */
public abstract class SourceImage implements Serializable {

    ImageType format;
    IDimension srcSize;
    int scanSize;

    // coordinates of (logicX=0,logicY=0) in pixel offset
    // offset+deltaX ==> logicX+1
    // offset+deltaY ==> logicY+1
    int origin;
    int deltaX;
    int deltaY;

    float sensorExposureMs;

    int xor = 0;

    // bounding rectangle of image after Orientation rotation.
    IDimension logicSize = new IDimension(0, 0);

    // current channel selection for getXYMonochromePixel()
    ColorChannel colorChannel = ColorChannel.GREEN;
    /**
     * Metrics are cached per channel and computed lazily by getMetrics; only setNegative clears
     * them.
     */
    Hashtable<ColorChannel, Metrics> metricsHash = new Hashtable<ColorChannel, Metrics>();

    Orientation orientation = Orientation.CLOCKWISE_0;

    byte gammas[];

    /**
     * Prepares the basic blind image with no orientation at all and ready to access raw pixels through abstracts get
     * methods.
     * 
     * @param format
     *            image format
     * @param srcSize
     *            size of the image
     */
    public SourceImage(ImageType format, IDimension srcSize, float gamma, float sensorExposureMs) {
        this.format = format;
        this.srcSize = srcSize;
        this.sensorExposureMs = sensorExposureMs;

        // Rows are stored back to back, so one row down in the source is +width in the array.
        scanSize = srcSize.width;

        gammas = new byte[256];
        // A gamma of exactly 1 yields the identity table without calling pow.
        if (gamma == 1.0F) {
            // If the gamma param is disabled, we copy sequentially the 256
            // byte values
            for (int v = 0; v < 256; ++v) {
                gammas[v] = (byte) v;
            }
        } else {
            for (int v = 0; v < gammas.length; ++v) {
                // This builds the lookup table v -> 255 * (v/255)^(1/gamma), clamped to 0..255.
                // With gamma 2.2, v = 128 maps to 186.
                long gv = Math.round(Math.pow(v / 255.0F, 1.0F / gamma) * 255);
                if (gv < 0) {
                    gv = 0;
                } else if (gv > 255) {
                    gv = 255;
                }

                // Entries above 127 are stored as negative bytes, so every reader masks with 0xFF.
                gammas[v] = (byte) gv;
            }
        }
    }

    public void setNegative(boolean state) {
        this.xor = (state) ? -1 : 0;
        // Cached metrics were computed from pixel values, so they are dropped whenever the
        // negative state changes.
        metricsHash.clear();
    }

    public ImageType getFormat() {
        return this.format;
    }

    public float getSensorExposureMs() {
        return sensorExposureMs;
    }

    class Metrics implements Serializable {
        int blackLevel;
        int whiteLevel;
        int maxDynamic;
        float overExposurePercent;

        Metrics(int blackLevel, int whiteLevel, int maxDynamic, float overExposurePercent) {
            this.blackLevel = blackLevel;
            this.whiteLevel = whiteLevel;
            this.maxDynamic = maxDynamic;
            this.overExposurePercent = overExposurePercent;
        }
    }

    Metrics getMetrics(ColorChannel channel) {

        Metrics metrics = metricsHash.get(channel);

        if (metrics != null) {
            return metrics;
        }

        // The sample area is logicSize, which stays 0x0 until selectOrientation runs. Called
        // before that, this caches metrics built from an empty histogram.
        ColorChannel previousChannel = colorChannel;
        selectMonochromeChannel(channel);
        Histogram histogram = new Histogram();
        int step = logicSize.width / 100;
        if (step == 0)
            step = 1;

        int oredAll = 0;
        // The rows are sampled on a grid of about 100 by 100 points, using the same stepping as
        // the columns. The step never drops below 1, so images under 100 pixels on a side are read
        // in full. For example, a width of 640 gives a column step of 6.
        for (int y = 0; y < logicSize.height; y += (logicSize.height / 100 == 0 ? 1 : logicSize.height / 100)) {
            for (int x = 0; x < logicSize.width; x += step) {

                // The requested channel is selected for the sampling and the previous selection
                // is restored afterwards.
                int n = getXYMonochromePixel(x, y);
                histogram.add(n);
                oredAll |= n;
            }
        }
        selectMonochromeChannel(previousChannel);

        int minLevel = histogram.getLowLimit(0.1F);
        int maxLevel = histogram.getHighLimit(0.1F);
        float overExposure = histogram.getHighestPercent();

        // The first loop walks a single bit down from the top until it meets the highest bit set
        // in any sampled pixel, and the second walks up from bit 0 to the lowest set bit. For
        // oredAll = 0xF0 this gives 0x80 and 0x10, so maxDynamic = 0x100 - 0x10 = 240. When oredAll is 0
        // both masks shift out to 0 and maxDynamic is 0, which getDynamicPercent checks before
        // dividing.
        int bit0mask = 0x80000000;
        int bit31mask = 1;
        while (bit0mask != 0 && (bit0mask & oredAll) == 0) {
            bit0mask = bit0mask >>> 1;
        }

        while (bit31mask != 0 && (bit31mask & oredAll) == 0) {
            bit31mask = bit31mask << 1;
        }

        long span = ((bit0mask & 0xFFFFFFFFL) << 1) - (bit31mask & 0xFFFFFFFFL);
        metrics = new Metrics(minLevel, maxLevel, (int) Math.min(span, Integer.MAX_VALUE), overExposure);

        metricsHash.put(channel, metrics);

        return metrics;
    }

    /**
     * outputs the digitization range spanned between the highest and lowest bits used by the sampled pixels.
     * 
     * @param channel
     * @return
     */
    public int getMaxDynamic(ColorChannel channel) {
        return getMetrics(channel).maxDynamic;
    }

    /**
     * outputs the effective percentage of dynamic from black-level to white-level vs. maximum digitization.
     * 
     * @param channel
     * @return
     */
    public int getDynamicPercent(ColorChannel channel) {
        Metrics metrics = getMetrics(channel);

        if (metrics.maxDynamic == 0) {
            return 0;
        }
        // Integer percentage, truncated toward zero.
        return (metrics.whiteLevel - metrics.blackLevel) * 100 / metrics.maxDynamic;
    }

    public int getDynamic(ColorChannel channel) {
        Metrics metrics = getMetrics(channel);
        return metrics.whiteLevel - metrics.blackLevel;
    }

    public float getOverExposurePercent(ColorChannel channel) {
        return getMetrics(channel).overExposurePercent;
    }

    /**
     * prepares a selected <code>orientation</code> to be applied to getXY methods
     * 
     * @param orientation
     */
    public void selectOrientation(Orientation orientation) {
        this.orientation = orientation;
        // Each case sets origin to the array offset of logical (0,0) and sets the offsets for one
        // logical step in x and y. For a 4x3 source at 90°, origin is 3 (the top-right pixel):
        // logical x moves down a column (+4) and logical y moves left (-1), and the logical size
        // becomes 3x4. At 270°, origin is 8 (the bottom-left pixel).
        switch (orientation) {
        case CLOCKWISE_0: // regular 0°
            origin = 0;
            deltaX = 1;
            deltaY = scanSize;
            logicSize.width = srcSize.width;
            logicSize.height = srcSize.height;
            break;
        case CLOCKWISE_90: // clockwise 90°
            origin = scanSize - 1;
            deltaX = scanSize;
            deltaY = -1;
            logicSize.width = srcSize.height;
            logicSize.height = srcSize.width;
            break;
        case CLOCKWISE_180: // 180°
            origin = srcSize.width * srcSize.height - 1;
            deltaX = -1;
            deltaY = -scanSize;
            logicSize.width = srcSize.width;
            logicSize.height = srcSize.height;
            break;
        case CLOCKWISE_270: // clockwise 270°
            origin = srcSize.width * srcSize.height - scanSize;
            deltaX = -scanSize;
            deltaY = 1;
            logicSize.width = srcSize.height;
            logicSize.height = srcSize.width;
            break;
        // Any other value leaves the previous offsets and logicSize unchanged.
        default:
            break;
        }
    }

    public Orientation getSelectedOrientation() {
        return orientation;
    }

    public int getSrcWidth() {
        return srcSize.width;
    }

    public int getSrcHeight() {
        return srcSize.height;
    }

    public int getOriginOffset() {
        return origin;
    }

    public int getDxStep() {
        return deltaX;
    }

    public int getDyStep() {
        return deltaY;
    }

    public int getBlackLevel(ColorChannel channel) {
        return getMetrics(channel).blackLevel;
    }

    public int getWhiteLevel(ColorChannel channel) {
        return getMetrics(channel).whiteLevel;
    }

    public int getXYMonochromePixel(int logicX, int logicY) {
        // There is no bounds check here. logicX must lie in [0, logicWidth) and logicY in [0,
        // logicHeight), or the offset falls outside the source array.
        int pix = origin + logicX * deltaX + logicY * deltaY;
        return getMonochromePixel(pix);
    }

    public int getXYFullPixel(int logicX, int logicY) {
        int pix = origin + logicX * deltaX + logicY * deltaY;
        return getSourcePixel(pix);
    }

    /**
     * gives the size of current image view
     * 
     * @return
     */
    public int getLogicAreaSize() {
        // The pixel count of the oriented view, which is the length of the arrays returned by
        // getRgbs and getNormalizedRgbs.
        return logicSize.width * logicSize.height;
    }

    /**
     * This is the geometric centre in float logical coordinates, e.g. (320.0, 240.0) for 640x480.
     */
    public FPoint getLogicCenter() {
        return new FPoint(logicSize.width / (float) 2, logicSize.height / (float) 2);
    }

    /**
     * Returns the pixels as red,green,blue components of ints, in regular 0-255 range
     * 
     * Takes into account the blackLevel and whiteLevel to normalize each color range and enhance contrast
     * 
     * @return
     */
    public int[] getNormalizedRgbs() {
        int width = logicSize.width;
        int height = logicSize.height;

        int res[] = new int[width * height];

        // Normalize the red vs. black/white level
        selectMonochromeChannel(ColorChannel.RED);
        // selectMonochromeChannel must run before getMetrics and getMonochromePixel, because both
        // read whichever channel is currently selected.
        Metrics globalMetrics = getMetrics(ColorChannel.RED);
        int bkLevel = globalMetrics.blackLevel;
        int dynamic = globalMetrics.whiteLevel - bkLevel;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {

                int pos = origin + x * deltaX + y * deltaY;
                int v = getMonochromePixel(pos);
                if (dynamic > 0) {
                    // This maps blackLevel to 20 and whiteLevel to 220 before clamping to 0..255.
                    // With black 30 and white 230 (dynamic 200), v = 130 becomes 120. When dynamic
                    // <= 0 the raw v is used as the gammas index, so it must already lie in
                    // 0..255.
                    v = (v - bkLevel) * 200 / dynamic + 20; // TODO check if we should add 20
                    if (v < 0)
                        v = 0;
                    else if (v > 255)
                        v = 255;
                }
                // Only the red pass assigns, which also sets alpha to 0xFF. The green and blue
                // passes only OR into the result, so red must stay first.
                res[y * width + x] = 0xff000000 | (gammas[v] & 0xFF) << 16;
            }
        }

        // Normalize the GREEN vs. black/white level
        selectMonochromeChannel(ColorChannel.GREEN);
        globalMetrics = getMetrics(ColorChannel.GREEN);
        bkLevel = globalMetrics.blackLevel;
        dynamic = globalMetrics.whiteLevel - bkLevel;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {

                int pos = origin + x * deltaX + y * deltaY;
                int v = getMonochromePixel(pos);
                if (dynamic > 0) {
                    v = (v - bkLevel) * 200 / dynamic + 20;
                    if (v < 0)
                        v = 0;
                    else if (v > 255)
                        v = 255;
                }
                res[y * width + x] |= (gammas[v] & 0xFF) << 8;
            }
        }

        // Normalize the BLUE vs. black/white level
        selectMonochromeChannel(ColorChannel.BLUE);
        globalMetrics = getMetrics(ColorChannel.BLUE);
        bkLevel = globalMetrics.blackLevel;
        dynamic = globalMetrics.whiteLevel - bkLevel;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {

                int pos = origin + x * deltaX + y * deltaY;
                int v = getMonochromePixel(pos);
                if (dynamic > 0) {
                    v = (v - bkLevel) * 200 / dynamic + 20;
                    if (v < 0)
                        v = 0;
                    else if (v > 255)
                        v = 255;
                }
                res[y * width + x] |= (gammas[v] & 0xFF);
            }
        }

        return res;
    }

    /**
     * Returns the pixels as red,green,blue components of ints, in regular 0-255 range
     * 
     * Int has 32bit: 0xFFRRGGBB
     * 
     * All pixels alpha values are set to max.
     * 
     * @return
     */
    public int[] getRgbs() {
        int width = logicSize.width;
        int height = logicSize.height;

        int res[] = new int[width * height];

        // The first assignation RED of the pixel does not need to do an OR on the destination array
        selectMonochromeChannel(ColorChannel.RED);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Masking to the low 8 bits keeps the gammas index within 0..255 whatever the
                // channel returns.
                int v = getMonochromePixel(origin + x * deltaX + y * deltaY) & 0xff;
                res[y * width + x] = 0xff000000 | (gammas[v] & 0xFF) << 16;
            }
        }

        selectMonochromeChannel(ColorChannel.GREEN);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int v = getMonochromePixel(origin + x * deltaX + y * deltaY) & 0xff;
                res[y * width + x] |= (gammas[v] & 0xFF) << 8;
            }
        }

        selectMonochromeChannel(ColorChannel.BLUE);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int v = getMonochromePixel(origin + x * deltaX + y * deltaY) & 0xff;
                res[y * width + x] |= (gammas[v] & 0xFF);
            }
        }

        return res;
    }

    public abstract void selectMonochromeChannel(ColorChannel channel);

    public abstract Object getSourceArray();

    public abstract int getMonochromePixel(int pos);

    public abstract int getSourcePixel(int pos);

    /**
     * Lookup into the source image if dual-pixel, 2x oversample, ...
     * 
     * @return
     */
    public abstract int getSubSampling();

    /***
     * converts a rotated coordinate to un-rotated coordinate based on the rotation (culb center pos)
     * 
     * @param rotatedPos
     * @return
     */
    public FPoint unrotate(FPoint rotatedPos, double angle, IDimension refSize, float centerXinRot, float centerYinRot) {

        // dx and dy are offsets from the centre of refSize.
        float dx = rotatedPos.x - refSize.width / 2f;
        float dy = rotatedPos.y - refSize.height / 2f;

        // The angle is given in degrees.
        double a = (angle / 180) * Math.PI;
        float c = (float) Math.cos(a);
        float s = (float) Math.sin(a);

        centerXinRot = centerXinRot + dx - rotatedPos.x;
        centerYinRot = centerYinRot + dy - rotatedPos.y;

        float tx = s * centerYinRot + c * centerXinRot + rotatedPos.x;
        float ty = c * centerYinRot - s * centerXinRot + rotatedPos.y;

        return new FPoint(tx, ty);
    }

    /**
     * Converts from selectedOrientation coordinate to source unorented coordinate. a scale is also performed if ls
     * logi-size is not the same as src
     * 
     * @param result
     * @return
     */
    public FPoint toSrcCoordinate(FPoint result) {

        int scale = getSubSampling();

        // Logical coordinates are first scaled by the subsampling factor. With factor 2, (10,5)
        // becomes (20,10) before the orientation mapping.
        float x = (result.x - 0) * scale;
        float y = (result.y - 0) * scale;

        switch (orientation) {
        case CLOCKWISE_0:
            break;
        // This inverts the 270° mapping: a logical x runs up the source rows from the bottom. For
        // example, with a height of 3, (x=0,y=2) maps to (2,2).
        case CLOCKWISE_270:
            float tmp = x;
            x = y;
            y = srcSize.height - 1 - tmp;
            break;
        case CLOCKWISE_180:
            x = srcSize.width - 1 - x;
            y = srcSize.height - 1 - y;
            break;
        // This inverts the 90° mapping: logical y counts leftward from the last source column.
        case CLOCKWISE_90:
            float tmp2 = x;
            x = srcSize.width - 1 - y;
            y = tmp2;
            break;
        default:
            // An unknown orientation maps every point to the source origin.
            x = 0;
            y = 0;
            break;
        }

        return new FPoint(x, y);
    }

    public abstract SourceImage getRotatedInstance(FPoint rotatedCenter, double angle, IDimension refSize);

    public abstract SourceImage getStrechedInstance(float boundaryFactor, float interpolationFactor);

    public IDimension getLogicSize() {
        return logicSize;
    }

    /**
     * This returns null for any format not listed. data must be the array type that matches format
     * (byte[], int[], short[] or long[]), otherwise the cast throws ClassCastException.
     */
    public static SourceImage newImage(ImageType format, IDimension size, Object data, float gamma) {

        SourceImage sourImage = null;

        switch (format) {
        case BYTE_8:
            sourImage = new ByteSourceImage(format, size, (byte[]) data, gamma);
            break;

        case INT_32:
            sourImage = new IntSourceImage(format, size, (int[]) data, gamma);
            break;

        case SHORT_RAW_RGGB:
        case SHORT_RAW_BGGR:
        case SHORT_RAW_GBRG:
        case SHORT_RAW_GRBG:
            sourImage = new RawSourceImage(format, size, (short[]) data, gamma);
            break;
        case INT_RGB_3X6:
            sourImage = new IntRgb18SourceImage(format, size, (int[]) data, gamma);
            break;
        case INT_RGB_3X8:
            sourImage = new IntRgb24SourceImage(format, size, (int[]) data, gamma);
            break;
        case INT_YRGB_4X8:
            sourImage = new IntYRgb32SourceImage(format, size, (int[]) data, gamma);
            break;
        case INT_GLES:
            sourImage = new IntGlesSourceImage(format, size, (int[]) data, gamma);
            break;

        case LONG_8X7:
            sourImage = new Long8x7SourceImage(format, size, (long[]) data, gamma);
            break;
        default:
            break;
        }

        return sourImage;
    }

    public static SourceImage newImage(ImageType format, int width, int height, Object data, float gamma) {
        return newImage(format, new IDimension(width, height), data, gamma);
    }

    public int getLogicWidth() {
        return logicSize.width;
    }

    public int getLogicHeight() {
        return logicSize.height;
    }
}
