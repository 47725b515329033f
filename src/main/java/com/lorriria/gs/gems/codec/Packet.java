/*
 * Averages a cluster of points by keeping running sums of x, y, raster size and the sine and
 * cosine of an angle, plus a bounding box. Means are read by dividing each sum by count. A packet
 * starts from one point or from an array [x, y, raster, optional angle in degrees] and grows
 * through add. It offers distance, circle-membership, interpolation and vector-shift helpers that
 * work on those means.
 */
package com.lorriria.gs.gems.codec;

import com.lorriria.gs.gems.codec.image.FPoint;

public class Packet {
    /**
     * x0, y0, raster, sin and cos are running sums that the getters divide by count.
     */
    private float x0, y0, raster, sin, cos;
    private float minX = 1000000, maxX = -1000000;
    private float minY = 1000000, maxY = -1000000;
    private int count;
    private float angle;


    /**
     * Leaves count at 0, so the mean getters return NaN until a point is added.
     */
    public Packet() {
        clear();
    }

    public Packet(float x0, float y0, float raster) {
        setMinMax(x0, y0);
        this.x0 = x0;
        this.y0 = y0;
        this.raster = raster;
        count =1;
    }

    public Packet(Packet other){
        this.x0 = other.x0;
        this.y0 = other.y0;
        this.minX = other.minX;
        this.maxX = other.maxX;
        this.minY = other.minY;
        this.maxY = other.maxY;
        this.raster = other.raster;
        this.sin = other.sin;
        this.cos = other.cos;
        this.count = other.count;
    }

    /**
     * p[3], when present, is in degrees and kept as sine and cosine so that angles average without
     * wrap-around: 350 and 10 average to about 0, not 180.
     */
    public Packet(float[] p) {
        setMinMax(p[0], p[1]);
        x0 = p[0];
        y0 = p[1];
        raster = p[2];
        if (p.length > 3) {
            float angle = (float) (p[3] * Math.PI / (float) 180);
            sin = (float) Math.sin(angle);
            cos = (float) Math.cos(angle);
        }
        count = 1;
    }

    void setMinMax(float x, float y) {
        if (x < minX) minX = x;
        if (x > maxX) maxX = x;
        if (y < minY) minY = y;
        if (y > maxY) maxY = y;
    }

    public void clear() {
        minX = 1000000;
        maxX = -1000000;
        minY = 1000000;
        maxY = -1000000;
        x0 = 0;
        y0 = 0;
        raster = 0;
        count = 0;
    }

    public void add(int x, int y) {

    }

    /**
     * Points without p[3] raise count but add no angle; getAngleDegrees uses only the ratio of the
     * sums, so the mean direction is unaffected.
     */
    public void add(float[] p) {
        setMinMax(p[0], p[1]);
        x0 += p[0];
        y0 += p[1];
        raster += p[2];
        if (p.length > 3) {
            float angle = (float) (p[3] * Math.PI / (float) 180);
            sin += (float) Math.sin(angle);
            cos += (float) Math.cos(angle);
        }
        count++;
    }


    /**
     * Shifts this mean by v2 minus v1 and averages the three rasters: this at (10,10), v1 at (0,0)
     * and v2 at (5,2) give (15,12).
     */
    public Packet addVector(Packet v1, Packet v2) {
        float x = getX() + v2.getX() - v1.getX();
        float y = getY() + v2.getY() - v1.getY();
        float r = (getRaster() + v1.getRaster() + v2.getRaster()) / 3f;
        return new Packet(x, y, r);
    }

    /**
     * Strict test against a circle around this mean with radius p[2], taken from p rather than
     * from this packet.
     */
    public boolean isInside(float[] p) {
        float x = getX();
        float y = getY();
        float dx = p[0] - x;
        float dy = p[1] - y;
        float radius = p[2] * 1f;
        return (dx * dx + dy * dy < radius * radius);
    }

    /**
     * The radius comes from the argument, yet p still needs three entries because p[2] is read.
     */
    public boolean isInside(float[] p, float radius) {
        float x = getX();
        float y = getY();
        float dx = p[0] - x;
        float dy = p[1] - y;
        float r = p[2];
        return (dx * dx + dy * dy < radius * radius);
    }

    public float getX() {
        return x0 / (float) count;
    }

    public float getY() {
        return y0 / (float) count;
    }

    /**
     * atan yields -90 to 90 degrees; for example, sin -0.5 and cos -0.866 give 30, which becomes
     * 210.
     */
    public float getAngleDegrees() {
        float s = sin/ (float) count;
        float c = cos/ (float) count;
        float a =(float)((float) Math.atan(s / c) / Math.PI * 180);
        // bring the angle into the full 0..360 range from the signs of sin and cos
        if (c < 0) {
            a = 180 + a;
        } else if (s < 0) {
            a = 360 + a;
        }

        return a;
    }

    public float getRaster() {
        return raster / (float) count;
    }

    public float distance(FPoint p) {
        return (float) Math.hypot(p.x - getX(), p.y - getY());

    }

    public float distance(float[] p) {
        return (float) Math.hypot(p[0] - getX(), p[1] - getY());
    }

    public float distance(Packet p) {
        return (float) Math.hypot(p.getX() - getX(), p.getY() - getY());
    }


    /**
     * Linear blend of position and raster: k = 0 gives this mean, 1 gives v2 and 0.5 the midpoint;
     * the result has count 1.
     */
    public Packet interpolate(Packet v2, float k) {
        float dx = v2.getX() - getX();
        float dy = v2.getY() - getY();
        float dr = v2.getRaster() - getRaster();
        return new Packet(getX() + dx * k, getY() + dy * k, getRaster() + k * dr);
    }

    public int getCount() {
        return count;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Scaled by count so that getRaster returns exactly the given value.
     */
    public void setRaster(float raster) {
        this.raster = raster * count;
    }

    public FPoint getCoordinate() {
        return new FPoint(x0 / count, y0 / count);
    }

}
