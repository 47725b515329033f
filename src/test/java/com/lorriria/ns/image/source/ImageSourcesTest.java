/*
 * Tests image sources and filters on small synthetic inputs. A minimal RawBayerImage with an RGGB
 * mosaic feeds both RawImageRGBPixelsSourceFactory kinds and the high balancer. Hand-filled Y, U
 * and V buffers feed YUV420_888_PixelsSource, and a uniform byte image feeds LowPassFilter. Each
 * test checks chosen pixels: patch colours away from borders, converted colours within 2 levels,
 * clipping of saturated and dark input, and constant output where the mask fits.
 */
package com.lorriria.ns.image.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lorriria.ns.image.BayerPattern;
import com.lorriria.ns.image.ImageMetricsContainer;
import com.lorriria.ns.image.RGBImage;
import com.lorriria.ns.image.RawBayerImage;
import com.lorriria.ns.image.filter.balancer.RawImageFilterHighBalancer8;
import com.lorriria.ns.image.transform.LowPassFilter;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class ImageSourcesTest {

    /**
     * Red, green and blue samples of the two patches, indexed by the ordinal of the colour
     * BayerPattern gives for a site.
     */
    static final int[] LEFT = {800, 400, 200}, RIGHT = {100, 900, 500};

    /** An RGGB mosaic with one black level for all sites; each colour reads the sample at its site. */
    private static final class MosaicBayerImage implements RawBayerImage {
        final int width, height, whiteLevel, blackLevel;
        final ImageMetricsContainer metrics = new ImageMetricsContainer();
        /**
         * One sample per pixel, row-major, stored as short and read back unsigned by at.
         */
        final short[] mosaic;

        MosaicBayerImage(int w, int h, int whiteLevel, int blackLevel) {
            width = w;
            height = h;
            this.whiteLevel = whiteLevel;
            this.blackLevel = blackLevel;
            mosaic = new short[w * h];
        }

        /** 32 x 16, 10 bits, black level 64: the left half LEFT, the right half RIGHT. */
        static MosaicBayerImage twoPatches() {
            MosaicBayerImage image = new MosaicBayerImage(32, 16, 1023, 64);
            for (int i = 0; i < image.mosaic.length; i++) {
                int x = i % image.width, y = i / image.width;
                // Each site stores its patch's value for the colour RGGB puts there. For example,
                // left-half (0, 0) is a red site and gets 800, and right-half (17, 1) is a blue
                // site and gets 500.
                image.mosaic[i] = (short) (x < image.width / 2 ? LEFT : RIGHT)[BayerPattern.RGGB.getColor(x, y).ordinal()];
            }
            return image;
        }

        /** 64 x 64, 16 bits, every sample the given value except (0,0) (a red site). */
        static MosaicBayerImage flat(int value, int valueAtOrigin) {
            MosaicBayerImage image = new MosaicBayerImage(64, 64, 65535, 0);
            // The short cast wraps values above 32767, and at reads them back with & 0xFFFF, so
            // 65535 comes back unchanged.
            Arrays.fill(image.mosaic, (short) value);
            image.mosaic[0] = (short) valueAtOrigin;
            return image;
        }

        private int at(int x, int y) { return mosaic[y * width + x] & 0xFFFF; }

        @Override public BayerPattern getBayerPattern() { return BayerPattern.RGGB; }
        @Override public int getWhiteLevel() { return whiteLevel; }
        @Override public int getRedBlackLevel() { return blackLevel; }
        @Override public int getGreen1BlackLevel() { return blackLevel; }
        @Override public int getGreen2BlackLevel() { return blackLevel; }
        @Override public int getBlueBlackLevel() { return blackLevel; }
        /**
         * All three getters return the same site sample; which colour a site holds comes from
         * getBayerPattern.
         */
        @Override public int getRed(int x, int y) { return at(x, y); }
        @Override public int getGreen(int x, int y) { return at(x, y); }
        @Override public int getBlue(int x, int y) { return at(x, y); }
        @Override public short[] asOriginalShortArray() { return mosaic; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public ImageMetricsContainer getImageMetrics() { return metrics; }
        @Override public boolean isInside(int x, int y) { return x >= 0 && y >= 0 && x < width && y < height; }
        @Override public boolean isMadeOf2x2UniformBlocs() { return false; }
        @Override public Map<Metadata, String> getMetadata() { return Collections.emptyMap(); }
    }

    @Test
    public void rawSourcesGiveThePatchColours() {
        for (RawImageRGBPixelsSourceFactory factory : new RawImageRGBPixelsSourceFactory[] {
                RawImageRGBPixelsSourceFactory.LINEAR_DEMOSAICING, RawImageRGBPixelsSourceFactory.NAIVE}) {
            RawImageRGBPixelsSource rgb = factory.makeRawImageRGBPixelsSource(MosaicBayerImage.twoPatches());
            // The 4 x 4 block at x 5..8, y 6..9 keeps away from the image edge and the patch
            // border at x = 16, so demosaicing from nearby sites sees one patch only. x + 16 picks
            // the matching block in the right half.
            for (int y = 6; y <= 9; y++) {
                for (int x = 5; x <= 8; x++) {
                    assertArrayEquals(factory + " at " + x + "," + y, LEFT,
                            new int[] {rgb.getRed(x, y), rgb.getGreen(x, y), rgb.getBlue(x, y)});
                    int xr = x + 16;
                    assertArrayEquals(factory + " at " + xr + "," + y, RIGHT,
                            new int[] {rgb.getRed(xr, y), rgb.getGreen(xr, y), rgb.getBlue(xr, y)});
                }
            }
        }
    }

    @Test
    public void yuvSourceGivesTheColoursItWasMadeFrom() {
        // 8 x 4 pixels, the left half red (Y 76, U 85, V 255) and the right half blue (Y 29, U 255, V 107),
        // rows padded to 12 bytes, U and V interleaved (pixel stride 2) as NV21 gives them
        int w = 8, h = 4, yStride = 12, uvStride = 12;
        // Y has one byte per pixel on rows of yStride bytes, while U and V have one row per two
        // image rows, hence uvStride * h / 2.
        ByteBuffer y = ByteBuffer.allocate(yStride * h);
        ByteBuffer u = ByteBuffer.allocate(uvStride * h / 2);
        ByteBuffer v = ByteBuffer.allocate(uvStride * h / 2);
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                y.put(row * yStride + col, (byte) (col < w / 2 ? 76 : 29));
                // One chroma sample per 2 x 2 block, written at byte col of its row because of the
                // pixel stride of 2. The bytes in between stay 0.
                if (row % 2 == 0 && col % 2 == 0) {
                    u.put(row / 2 * uvStride + col, (byte) (col < w / 2 ? 85 : 255));
                    v.put(row / 2 * uvStride + col, (byte) (col < w / 2 ? 255 : 107));
                }
            }
        }
        YUV420_888_PixelsSource yuv = new YUV420_888_PixelsSource(w, h, yStride, uvStride, 2, y, u, v);

        assertEquals(w * h, yuv.getYs().length);
        // Row 2, column 7 lies in the right half, so its luma is 29.
        assertEquals(29, yuv.getYs()[2 * w + 7]);
        // getValues is row-major, so index w + 6 is pixel (6, 1), the same pixel getBlue checks
        // below.
        int red = yuv.getRGB(1, 3), blue = yuv.getValues()[w + 6];
        // Each channel gets a tolerance of 2 for rounding in the YUV-to-RGB conversion; red comes
        // out near 254.
        assertEquals(254, red >> 16, 2);
        assertEquals(0, red >> 8 & 0xff, 2);
        assertEquals(0, red & 0xff, 2);
        assertEquals(0, blue >> 16, 2);
        assertEquals(0, blue >> 8 & 0xff, 2);
        assertEquals(255, yuv.getBlue(6, 1), 2);
    }

    @Test
    public void rawBalancerTakesSaturatedAndFullyDarkImages() {
        // a saturated 16-bit sample (65535) at a sampled red site: the histogram must hold it
        RGBImage saturated = new RawImageFilterHighBalancer8(
                RawImageRGBPixelsSourceFactory.NAIVE.makeRawImageRGBPixelsSource(MosaicBayerImage.flat(1000, 65535)));
        // The red site at (0, 0) holds 65535 while every other sample is 1000, and it must map to
        // the top of the 8-bit range.
        assertEquals(255, saturated.getRed(0, 0));
        // a fully dark image: the 1 % cut-off must not be 0
        RGBImage dark = new RawImageFilterHighBalancer8(
                RawImageRGBPixelsSourceFactory.NAIVE.makeRawImageRGBPixelsSource(MosaicBayerImage.flat(0, 0)));
        // Every sample is 0, and the output must stay 0 at an interior pixel.
        assertEquals(0, dark.getRed(10, 10));
    }

    @Test
    public void lowPassOfAUniformImageIsUniformWhereTheMaskFits() {
        int w = 7, h = 7;
        byte[] pixels = new byte[w * h];
        Arrays.fill(pixels, (byte) 100);
        byte[] out = LowPassFilter.lowPass(1, pixels, w, h, w);
        // The border ring is skipped, where a 3 x 3 mask would reach outside the 7 x 7 image.
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                assertEquals("at " + x + "," + y, 100, out[y * w + x] & 0xFF);
            }
        }
    }
}
