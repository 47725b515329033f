/*
 * Converts colors between RGB and HSV, with every channel, hue included, held as a byte from 0 to
 * 255. Each public method clamps its integer inputs to 0..255 and scales them to 0..1. It then
 * runs one of the two private double routines, scales the result back by 255, rounds it and clamps
 * it again. The packed-int overloads read and write the channels at bits 16-23, 8-15 and 0-7 and
 * carry the top byte through untouched. Hue is a fraction of a full turn, so 0 and 255 both come
 * out red.
 */
package com.lorriria.ns.image.color;

import com.lorriria.common.math.Maths;

public enum HSV implements Colorimetry {
    /**
     * Sole constant of the enum; all conversions are static, so no state is kept between calls.
     */
    INSTANCE;

    /**
     * Equals the index of the value channel in the arrays built here, where hue sits at 0 and
     * saturation at 1.
     */
    public static final int V = 2;

    /**
     * Tolerance for comparing channel fractions; inputs are multiples of 1/255 (about 0.0039), so
     * two distinct channels always differ by more than this.
     */
    private static final double EPSILON = 0.001;

    /**
     * Runs the full conversion and keeps only the hue. Example: (0, 255, 0) gives a hue of 1/3,
     * which becomes 85.
     */
    public static int rgbToHue(int r, int g, int b) {
        r = Maths.constrained(r, 0, 255);
        g = Maths.constrained(g, 0, 255);
        b = Maths.constrained(b, 0, 255);
        double rp = (double) r / 255.0;
        double gp = (double) g / 255.0;
        double bp = (double) b / 255.0;
        double[] hsv = rgbToHsv(rp, gp, bp);
        return Maths.constrained((int) Math.round(hsv[0] * 255.0), 0, 255);
    }

    /**
     * Saturation is delta / max scaled to 255. Example: (255, 128, 128) gives 127/255 and returns
     * 127.
     */
    public static int rgbToSaturation(int r, int g, int b) {
        r = Maths.constrained(r, 0, 255);
        g = Maths.constrained(g, 0, 255);
        b = Maths.constrained(b, 0, 255);
        double rp = (double) r / 255.0;
        double gp = (double) g / 255.0;
        double bp = (double) b / 255.0;
        double[] hsv = HSV.rgbToHsv(rp, gp, bp);
        return Maths.constrained((int) Math.round(hsv[1] * 255.0), 0, 255);
    }

    /**
     * Value is the largest channel after clamping, so (200, 10, 90) returns 200.
     */
    public static int rgbToValue(int r, int g, int b) {
        r = Maths.constrained(r, 0, 255);
        g = Maths.constrained(g, 0, 255);
        b = Maths.constrained(b, 0, 255);
        double rp = (double) r / 255.0;
        double gp = (double) g / 255.0;
        double bp = (double) b / 255.0;
        double[] hsv = HSV.rgbToHsv(rp, gp, bp);
        return Maths.constrained((int) Math.round(hsv[2] * 255.0), 0, 255);
    }

    /**
     * Returns a new array {h, s, v}. Out-of-range inputs are clamped rather than rejected, so
     * (300, -5, 0) is treated as (255, 0, 0) and gives {0, 255, 255}.
     */
    public static int[] rgbToHsv(int r, int g, int b) {
        int[] hsv = new int[3];
        r = Maths.constrained(r, 0, 255);
        g = Maths.constrained(g, 0, 255);
        b = Maths.constrained(b, 0, 255);
        double rp = (double) r / 255.0;
        double gp = (double) g / 255.0;
        double bp = (double) b / 255.0;
        double[] hsvDouble = rgbToHsv(rp, gp, bp);
        hsv[0] = Maths.constrained((int) Math.round(hsvDouble[0] * 255.0), 0, 255);
        hsv[1] = Maths.constrained((int) Math.round(hsvDouble[1] * 255.0), 0, 255);
        hsv[2] = Maths.constrained((int) Math.round(hsvDouble[2] * 255.0), 0, 255);
        return hsv;
    }

    /**
     * Example: 0xFF00FF00 (green with top byte FF) becomes 0xFF55FFFF, with hue 85 in the red byte
     * position.
     */
    public static int rgbToHsv(int rgb) {
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        int[] hsv = rgbToHsv(r, g, b);
        int h = hsv[0];
        int s = hsv[1];
        int v = hsv[2];
        // keep the alpha byte, replace the three color bytes
        return rgb & ~0xFFFFFF | h << 16 | s << 8 | v;
    }

    /**
     * Each single-channel getter runs the full conversion and keeps one component, so asking for
     * all three costs three conversions; hsvToRgb(int, int, int) gets them in one call.
     */
    public static int hsvToRed(int h, int s, int v) {
        double hp = (double) Maths.constrained(h, 0, 255) / 255.0;
        double sp = (double) Maths.constrained(s, 0, 255) / 255.0;
        double vp = (double) Maths.constrained(v, 0, 255) / 255.0;
        double[] rgb = HSV.hsvToRgb(hp, sp, vp);
        return Maths.constrained((int) Math.round(rgb[0] * 255.0), 0, 255);
    }

    public static int hsvToGreen(int h, int s, int v) {
        double hp = (double) Maths.constrained(h, 0, 255) / 255.0;
        double sp = (double) Maths.constrained(s, 0, 255) / 255.0;
        double vp = (double) Maths.constrained(v, 0, 255) / 255.0;
        double[] rgb = HSV.hsvToRgb(hp, sp, vp);
        return Maths.constrained((int) Math.round(rgb[1] * 255.0), 0, 255);
    }


    public static int hsvToBlue(int h, int s, int v) {

        double hp = (double) Maths.constrained(h, 0, 255) / 255.0;
        double sp = (double) Maths.constrained(s, 0, 255) / 255.0;
        double vp = (double) Maths.constrained(v, 0, 255) / 255.0;
        double[] rgb = HSV.hsvToRgb(hp, sp, vp);
        return Maths.constrained((int) Math.round(rgb[2] * 255.0), 0, 255);
    }

    /**
     * Example: (85, 255, 255) gives hp = 1/3, sector 2 with f = 0, and returns {0, 255, 0}.
     */
    public static int[] hsvToRgb(int h, int s, int v) {
        int[] rgb = new int[3];
        h = Maths.constrained(h, 0, 255);
        s = Maths.constrained(s, 0, 255);
        v = Maths.constrained(v, 0, 255);
        double hp = (double) h / 255.0;
        double sp = (double) s / 255.0;
        double vp = (double) v / 255.0;
        double[] rgbDouble = hsvToRgb(hp, sp, vp);
        rgb[0] = Maths.constrained((int) Math.round(rgbDouble[0] * 255.0), 0, 255);
        rgb[1] = Maths.constrained((int) Math.round(rgbDouble[1] * 255.0), 0, 255);
        rgb[2] = Maths.constrained((int) Math.round(rgbDouble[2] * 255.0), 0, 255);
        return rgb;
    }

    /**
     * Reads h, s and v from the three low bytes and writes r, g and b back into the same
     * positions.
     */
    public static int hsvToRgb(int hsv) {
        int h = hsv >> 16 & 0xFF;
        int s = hsv >> 8 & 0xFF;
        int v = hsv & 0xFF;
        int[] rgb = hsvToRgb(h, s, v);
        int r = rgb[0];
        int g = rgb[1];
        int b = rgb[2];
        // keep the alpha byte, replace the three color bytes
        return hsv & ~0xFFFFFF | r << 16 | g << 8 | b;
    }

    /**
     * Hue depends on which channel is largest. Red gives a sector around 0, green around 2 and
     * blue around 4; each is offset by the difference of the other two channels over delta and
     * then divided by 6. If red ties for largest it wins over green, and green wins over blue.
     */
    private static double[] rgbToHsv(double r, double g, double b) {
        double h;
        double s;
        double min = Maths.min(r, g, b);
        double max = Maths.max(r, g, b);
        double delta = max - min;
        // A grey has no defined hue, so 0 is used and the divisions by delta below never see zero.
        if (Math.abs(delta) < EPSILON) {
            h = 0.0;
        } else {
            double dr;
            double dg;
            if (Math.abs(max - r) < EPSILON) {
                dg = (g - b) / delta;
                // When blue exceeds green the offset is negative, so 6 is added to keep the hue
                // within 0..1.
                dr = g < b ? 6.0 : 0.0;
                h = (dg + dr) / 6.0;
            } else if (Math.abs(max - g) < EPSILON) {
                dr = (b - r) / delta;
                h = (dr + 2.0) / 6.0;
            } else {
                dg = (r - g) / delta;
                h = (dg + 4.0) / 6.0;
            }
        }
        // Black (max 0) would divide by zero, so its saturation is set to 0.
        s = Math.abs(max) < EPSILON ? 0.0 : delta / max;
        double[] ret = new double[]{h, s, max};
        return ret;
    }

    /**
     * Splits the hue circle into six sectors: h_i is the sector and f the position inside it. p, q
     * and t are the floor, falling and rising channel levels picked by the table below.
     */
    private static double[] hsvToRgb(double h, double s, double v) {
        double[] rgb;
        int h_i = (int) Math.floor(h *= 6.0);
        double f = h - (double) h_i;
        double p = v * (1.0 - s);
        double q = v * (1.0 - s * f);
        double t = v * (1.0 - s * (1.0 - f));
        // The modulo folds h = 1.0, where h_i is 6, back into sector 0, so hue 255 comes out red
        // just like hue 0.
        switch (h_i % 6) {
            case 0: {
                rgb = new double[]{v, t, p};
                break;
            }
            case 1: {
                rgb = new double[]{q, v, p};
                break;
            }
            case 2: {
                rgb = new double[]{p, v, t};
                break;
            }
            case 3: {
                rgb = new double[]{p, q, v};
                break;
            }
            case 4: {
                rgb = new double[]{t, p, v};
                break;
            }
            default: {
                rgb = new double[]{v, p, q};
            }
        }
        return rgb;
    }
}
