/*
 * Fits a straight line to a cyclic run of points by least squares and answers geometric queries
 * about it. Each constructor accumulates sums over the selected points and solves both the
 * regression of y on x and that of x on y. It keeps the fit with the smaller sum of squared
 * residuals, storing both coefficient pairs and setting axplusb to record which form is active.
 * Intersections, points at a given coordinate and signed distances then read the pair that matches
 * that flag.
 */
package com.lorriria.ns.geometry;

/**
 * Least square fitter to reconstruct a line from a list of points
 */
public class LineLeastSquareFitter {
    /**
     * slope and intercept describe y = slope * x + intercept, and the inverse pair describes x =
     * inverseSlope * y + inverseIntercept.
     */
    private double slope;
    private double inverseSlope;
    private double intercept;
    private double inverseIntercept;
    /**
     * True when the y-on-x fit left smaller residuals; it decides which coefficient pair each
     * query uses.
     */
    private boolean axplusb = true;

    /**
     * points is read as a ring of size entries, and a non-null p skips every point whose flag is
     * false.
     */
    public LineLeastSquareFitter(IntPoint[] points, boolean[] p, int start, int end, int size) {
        // Span measured around the ring: start 8, end 2 and size 10 give n 4.
        int n = end - start;
        if (n < 0)
            n += size;
        long sxx = 0;
        long sx = 0;
        long sy = 0;
        long sxy = 0;
        long syy = 0;
        int valnb = 0;

        // Only points strictly between start and end are visited, so the example above uses
        // indices 9, 0 and 1 and leaves out both endpoints.
        for (int i = 0; i < n - 1; i++) {
            int index = start + i + 1;
            if (index >= size)
                index -= size;
            if (p != null && !p[index])
                continue;
            long x = points[index].x;
            long y = points[index].y;
            sx += x;
            sy += y;
            sxx += x * x;
            syy += y * y;
            sxy += x * y;
            valnb++;
        }

        // Normal-equation solution of y = a1 + b1 * x; d is zero when fewer than two distinct x
        // values were accepted, and the double division then yields infinite or NaN coefficients.
        double d = (valnb * sxx - sx * sx);
        double a1 = (sy * sxx - sx * sxy) / d;
        double b1 = (valnb * sxy - sx * sy) / d;
        double d2 = (valnb * syy - sy * sy);
        double a2 = (sx * syy - sy * sxy) / d2;
        double b2 = (valnb * sxy - sx * sy) / d2;

        // Each side expands one fit's sum of squared residuals from the accumulated sums: the left
        // is the sum of (y - a1 - b1x)² and the right the sum of (x - a2 - b2y)².
        boolean isAxplusB = (syy + valnb * a1 * a1 + b1 * b1 * sxx - 2 * a1 * sy - 2 * b1 * sxy + 2 * a1 * b1 * sx <
                sxx + valnb * a2 * a2 + b2 * b2 * syy - 2 * a2 * sx - 2 * b2 * sxy + 2 * a2 * b2 * sy);

        createLine(b1, a1, b2, a2, isAxplusB);
    }

    /**
     * Uses the same algorithm as the IntPoint constructor, with each coordinate first rounded to
     * the nearest long.
     */
    public LineLeastSquareFitter(FloatPoint[] points, boolean[] p, int start, int end, int size) {
        int n = end - start;
        if (n < 0)
            n += size;
        long sxx = 0;
        long sx = 0;
        long sy = 0;
        long sxy = 0;
        long syy = 0;
        int valnb = 0;

        for (int i = 0; i < n - 1; i++) {
            int index = start + i + 1;
            if (index >= size)
                index -= size;
            if (p != null && !p[index])
                continue;
            long x = Math.round(points[index].x);
            long y = Math.round(points[index].y);
            sx += x;
            sy += y;
            sxx += x * x;
            syy += y * y;
            sxy += x * y;
            valnb++;
        }

        double d = (valnb * sxx - sx * sx);
        double a1 = (sy * sxx - sx * sxy) / d;
        double b1 = (valnb * sxy - sx * sy) / d;
        double d2 = (valnb * syy - sy * sy);
        double a2 = (sx * syy - sy * sxy) / d2;
        double b2 = (valnb * sxy - sx * sy) / d2;

        boolean isAxplusB = (syy + valnb * a1 * a1 + b1 * b1 * sxx - 2 * a1 * sy - 2 * b1 * sxy + 2 * a1 * b1 * sx <
                sxx + valnb * a2 * a2 + b2 * b2 * syy - 2 * a2 * sx - 2 * b2 * sxy + 2 * a2 * b2 * sy);

        createLine(b1, a1, b2, a2, isAxplusB);
    }

    /**
     * Chooses one of four solvers from the forms of both lines and passes the other line's active
     * coefficient pair; parallel lines give null.
     */
    public FloatPoint intersection(LineLeastSquareFitter l) {
        if (l.axplusb)
            if (axplusb)
                return YintersectionWithY(l.slope, l.intercept);
            else
                return XintersectionWithY(l.slope, l.intercept);
        else if (axplusb)
            return YintersectionWithX(l.inverseSlope, l.inverseIntercept);
        else
            return XintersectionWithX(l.inverseSlope, l.inverseIntercept);
    }

    /**
     * Solves for x at the given y and returns null for a horizontal y-on-x line or when x falls
     * outside 0 to width inclusive.
     */
    public FloatPoint getDotAtY(double y, int width, int height) {
        double x;
        if (axplusb) {
            if (slope == 0)
                return null;
            x = (y - intercept) / slope;
        } else
            x = inverseIntercept + inverseSlope * y;
        if (!(x >= 0 && x <= width))
            return null;
        return new FloatPoint((float) x, (float) y);
    }

    /**
     * Evaluates y at the given x and returns null for a vertical x-on-y line or when y falls
     * outside 0 to height inclusive.
     */
    public FloatPoint getDotAtX(double x, int width, int height) {
        double y;
        if (axplusb)
            y = intercept + slope * x;
        else {
            if (inverseSlope == 0)
                return null;
            y = (x - inverseIntercept) / inverseSlope;
        }
        if (!(y >= 0 && y <= height))
            return null;
        return new FloatPoint((float) x, (float) y);
    }

    public FloatPoint getDotAtY2(double y, int width, int height) {
        double x;
        if (!axplusb) {
            if (slope == 0.0D) {
                return null;
            }
            x = (y - intercept) / slope;
        }
        else {
            x = inverseIntercept + inverseSlope * y;
        }
        if (!((x >= 0.0D) && (x <= width))) {
            return null;
        }
        return new FloatPoint((float) x, (float) y);
    }

    public FloatPoint getDotAtX2(double x, int width, int height) {
        double y;
        if (!axplusb) {
            y = intercept + slope * x;
        }
        else {
            if (inverseSlope == 0.0D) {
                return null;
            }
            y = (x - inverseIntercept) / inverseSlope;
        }
        if (!((y >= 0.0D) && (y <= height))) {
            return null;
        }
        return new FloatPoint((float) x, (float) y);
    }

    /**
     * Signed perpendicular distance whose sign tells the side of the line: for the line y = 2 and
     * the point (5, 5) it is 3.
     */
    public double distance(double x, double y) {
        if (this.axplusb) {
            return (y - this.slope * x - this.intercept) / Math.sqrt(this.slope * this.slope + 1.0D);
        }
        return (x - this.inverseSlope * y - this.inverseIntercept) / Math.sqrt(this.inverseSlope * this.inverseSlope + 1.0D);
    }

    public boolean isAXplusB() {
        return axplusb;
    }

    public double getA() {
        return axplusb ? slope : inverseSlope;
    }

    public double getB() {
        return axplusb ? intercept : inverseIntercept;
    }

    private void createLine(double slope, double intercept, double inverseSlope, double inverseIntercept, boolean axplusb) {
        this.slope = slope;
        this.intercept = intercept;
        this.inverseSlope = inverseSlope;
        this.inverseIntercept = inverseIntercept;
        this.axplusb = axplusb;
    }

    /**
     * Equating slope * x + intercept with b * x + c gives x = (c - intercept) / (slope - b).
     */
    private FloatPoint YintersectionWithY(double b, double c) {
        double d = slope - b;
        if (d == 0)
            return null;
        double x = (c - intercept) / d;
        double y = (slope * c - b * intercept) / d;
        return new FloatPoint((float) x, (float) y);
    }

    private FloatPoint XintersectionWithX(double y, double z) {
        double d = inverseSlope - y;
        if (d == 0)
            return null;
        double x = (inverseSlope * z - y * inverseIntercept) / d;
        double Y = (z - inverseIntercept) / d;
        return new FloatPoint((float) x, (float) Y);
    }

    /**
     * Substituting the other line's y = b * x + c into this line's x-on-y form gives x * (1 -
     * inverseSlope * b) = inverseSlope * c + inverseIntercept.
     */
    private FloatPoint XintersectionWithY(double b, double c) {
        double d = 1 - inverseSlope * b;
        if (d == 0)
            return null;
        double X = (inverseSlope * c + inverseIntercept) / d;
        double Y = (b * inverseIntercept + c) / d;
        return new FloatPoint((float) X, (float) Y);
    }

    private FloatPoint YintersectionWithX(double y, double z) {
        double d = 1 - slope * y;
        if (d == 0)
            return null;
        double X = (z + y * intercept) / d;
        double Y = (slope * z + intercept) / d;
        return new FloatPoint((float) X, (float) Y);
    }
}
