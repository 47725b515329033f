/*
 * Represents a 2D line in the general form A*x + B*y + C = 0 and builds one from point clouds by
 * least squares. Conversion to y = ax + b or x = cy + d, clipping to an image rectangle and
 * parallel offsetting all pick the form by comparing |A| and |B|. That choice keeps the slope at
 * most 1 in magnitude and divides by the larger coefficient. areaClip returns a Segment.
 */
package com.lorriria.gs.gems.codec.quark.decoding.air;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.IPixel;

import java.util.Vector;

public class Line {

    float _A, _B, _C;
    /**
     * Cached norm of (A, B), so distance needs no square root per call.
     */
    float hypotAB;

    public Line(float a, float b, float c) {
        _A = a;
        _B = b;
        _C = c;
        hypotAB = (float) Math.hypot(a, b);
    }

    static Line fromYequalsAxPlusB(float a, float b) {
        // Rewrites y = ax + b as a*x - y + b = 0.
        return new Line(a, -1, b);
    }

    static Line fromXequalsCyPlusD(float c, float d) {
        return new Line(1, -c, -d);
    }
    
    /**
     * Fits on the axis with the larger spread, so steep lines avoid huge slopes. Example: the
     * points (0,0), (2,1) and (4,2) give means (2,1), dssx 8, dssy 2 and dSxy 4, hence slope 0.5
     * and intercept 0, so y = 0.5x.
     */
    public static Line fromDotsCloud(Vector<Integer> v) {
        int npoints = v.size();
        double x[] = new double[npoints];
        double y[] = new double[npoints];
        double sx = 0.0;
        double sy = 0.0;
        for (int i = 0; i < npoints; i++) {
            int pk = v.elementAt(i).intValue();
            // x in the high 16 bits, y in the low 16 bits
            x[i] = pk >> 16;
            y[i] = pk & 0x0FFFF;
            sx += x[i];
            sy += y[i];
        }

        double mx = sx / npoints;
        double my = sy / npoints;

        // Compute b1
        double dSxy = 0.0, dssx = 0.0, dssy = 0.0;
        for (int i = 0; i < npoints; i++) {
            dssx += (x[i] - mx) * (x[i] - mx);
            dssy += (y[i] - my) * (y[i] - my);
            dSxy += (x[i] - mx) * (y[i] - my);
        }
        // An empty cloud or identical points leave both sums at zero, so the else branch divides
        // zero by zero and yields NaN coefficients instead of throwing.
        if (Math.abs(dssx) > Math.abs(dssy)) {
            double coefs[] = new double[2];
            coefs[1] = dSxy / dssx; // b1
            coefs[0] = my - coefs[1] * mx;

            return fromYequalsAxPlusB((float) coefs[1], (float) coefs[0]);
        } else {
            double coefs[] = new double[2];
            coefs[1] = dSxy / dssy; // b1
            coefs[0] = mx - coefs[1] * my;

            return fromXequalsCyPlusD((float) coefs[1], (float) coefs[0]);
        }

    }

    /**
     * Within this class it is called only when |A| < |B|, so B is nonzero.
     */
    public float[] getAxB() {
        float a = -_A / _B;
        float b = -_C / _B;
        return new float[] { a, b };
    }

    public float[] getCyD() {
        float a = -_B / _A;
        float b = -_C / _A;
        return new float[] { a, b };
    }

    /**
     * clip the area defined byt this line and an image W x H
     * 
     * @param w
     *            width of the image
     * @param h
     *            height of the image
     * @return Segment as a pair of FPoints
     */
    public Segment areaClip(int w, int h) {
        float x, y, a, b;
        float xl[] = null, yl[] = null;
        // For a mostly horizontal line, the ends start at x = 0 and x = w-1; where y leaves [0,
        // h-1], y is clamped and x is solved back. Example: y = 0.5x + 10 in a 100 by 40 image
        // starts at (0,10); at x = 99, y is 59.5, so the end is clamped to y = 39, x = 58.
        if (Math.abs(_A) < Math.abs(_B)) { // go around x
            // y = ax+b
            float ab[] = getAxB();
            a = ab[0];
            b = ab[1];
            x = 0;
            y = a * x + b;
            if (y < 0) {
                y = 0;
                x = (y - b) / a;
            }
            if (y >= h) {
                y = h - 1;
                x = (y - b) / a;
            }
            // y=a*x+b
            float x2 = w - 1;
            float y2 = a * x2 + b;
            if (y2 < 0) {
                y2 = 0;
                x2 = (y2 - b) / a;
            }
            if (y2 >= h) {
                y2 = h - 1;
                x2 = (y2 - b) / a;
            }
            xl = new float[] { x, x2 };
            yl = new float[] { y, y2 };
        } else { // go around y
            // x = ay+b, here y holds the x coordinate and x the y coordinate
            float ab[] = getCyD();
            a = ab[0];
            b = ab[1];
            x = 0;
            y = a * x + b;
            if (y < 0) {
                y = 0;
                x = (y - b) / a;
            }
            if (y >= w) {
                y = w - 1;
                x = (y - b) / a;
            }
            // x=a*y+b
            float y2 = h - 1;
            float x2 = a * y2 + b;
            if (x2 < 0) {
                x2 = 0;
                y2 = (x2 - b) / a;
            }
            if (x2 >= w) {
                x2 = w - 1;
                y2 = (x2 - b) / a;
            }
            xl = new float[] { y, x2 };
            yl = new float[] { x, y2 };
        }
        return new Segment(new FPoint(xl[0], yl[0]), new FPoint(xl[1], yl[1]));
    }

    public float distance(float x, float y) {
        return Math.abs((_A * x + _B * y + _C) / hypotAB);
    }

    public float distance(FPoint p) {
        return distance(p.x, p.y);
    }

    /**
     * Create a parallel line to this line at an asked distance d
     * 
     * @param d
     *            distance from this line (>0 for parallel in direction in
     *            increasing y, and <0 in the contrary)
     * @return a line parallel at line with a distance d
     */
    public Line parallel(float d) {
        if (Math.abs(_A) < Math.abs(_B)) { // y=ax+b
            float ab[] = getAxB();
            float a = ab[0];
            float b = ab[1];

            // tan(alpha) equals -a, so hypot(d, dx) is |d|*sqrt(1+a*a), the intercept shift for a
            // perpendicular distance |d|. For a = 1 and d = 2, the intercept b grows by about
            // 2.83.
            double alpha = Math.atan2(1.0, a) - Math.PI / 2.0;
            double dx = ((double) d) * Math.tan(alpha);
            if (d > 0) {
                b += Math.hypot(d, dx);
            } else {
                b -= Math.hypot(d, dx);
            }

            return fromYequalsAxPlusB(a, b);
        } else {
            float ab[] = getCyD();
            float c = ab[0];
            float d2 = ab[1];
            // Same construction on x = cy + d, so a positive d increases d2.
            double alpha = Math.atan2(1.0, c) - Math.PI / 2.0;
            double dx = ((double) d) * Math.tan(alpha);
            if (d > 0) {
                d2 += Math.hypot(d, dx);
            } else {
                d2 -= Math.hypot(d, dx);
            }

            return fromXequalsCyPlusD(c, d2);
        }

    }

    /**
     * Same axis-choosing fit as fromDotsCloud, reading IPixel fields instead of packed integers.
     */
    public static Line fromDotsCloud2(Vector<IPixel> v) {
        int npoints = v.size();
        double x[] = new double[npoints];
        double y[] = new double[npoints];
        double sx = 0.0;
        double sy = 0.0;
        for (int i = 0; i < npoints; i++) {
            IPixel p = v.elementAt(i);
            x[i] = p.x;
            y[i] = p.y;
            sx += x[i];
            sy += y[i];
        }

        double mx = sx / npoints;
        double my = sy / npoints;

        // Compute b1
        double dSxy = 0.0, dssx = 0.0, dssy = 0.0;
        for (int i = 0; i < npoints; i++) {
            dssx += (x[i] - mx) * (x[i] - mx);
            dssy += (y[i] - my) * (y[i] - my);
            dSxy += (x[i] - mx) * (y[i] - my);
        }
        if (Math.abs(dssx) > Math.abs(dssy)) {
            double coefs[] = new double[2];
            coefs[1] = dSxy / dssx; // b1
            coefs[0] = my - coefs[1] * mx;

            return fromYequalsAxPlusB((float) coefs[1], (float) coefs[0]);
        } else {
            double coefs[] = new double[2];
            coefs[1] = dSxy / dssy; // b1
            coefs[0] = mx - coefs[1] * my;

            return fromXequalsCyPlusD((float) coefs[1], (float) coefs[0]);
        }
    }

}
