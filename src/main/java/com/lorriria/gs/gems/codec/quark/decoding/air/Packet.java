package com.lorriria.gs.gems.codec.quark.decoding.air;

import com.lorriria.gs.gems.codec.image.FPoint;

/**
 * Running cluster of points: x0, y0 and raster hold sums, and the getters divide by count to give
 * averages.
 */
public class Packet {

    private float x0, y0, raster, sin, cos;
    /**
     * Sentinels, so the first setMinMax call sets both bounds.
     */
    private float minX = 1000000, maxX = -1000000;
    private float minY = 1000000, maxY = -1000000;
    private float angle;
    private int count;

    /**
     * Constructor of a packet defined by its position x0,y0, with no raster defined
     * @param x0 x postion of the point
     * @param y0 position of thte point
     */
    public Packet(float x0, float y0) {
        setMinMax(x0, y0);
        this.x0 = x0;
        this.y0 = y0;
        count = 1;
    }

    /**
     * Constructor of a packet defined by the position x0,y0, with a defined raster
     * @param x0 x position of the point
     * @param y0 y position of the point
     * @param raster size of a module around the point
     */
    public Packet(float x0, float y0, float raster) {
        setMinMax(x0, y0);
        this.x0 = x0;
        this.y0 = y0;
        this.raster = raster;
        count = 1;
    }

    /**
     * Constructor of a packet defined by an other packet (copy)
     * @param copy packet to copy
     */
    public Packet(Packet copy) {
        x0 = copy.x0;
        y0 = copy.y0;
        minX = copy.minX;
        maxX = copy.maxX;
        minY = copy.minY;
        maxY = copy.maxY;
        raster = copy.raster;
        sin = copy.sin;
        cos = copy.cos;
        count = copy.count;
    }

    public Packet(float[] vect) {
        setMinMax(vect[0], vect[1]);
        x0 = vect[0];
        y0 = vect[1];
        raster = vect[2];
        // optional angle in degrees, kept as sine and cosine
        if (vect.length > 3) {
            // Angle given in degrees; it is stored as sine and cosine so getAngle can average it
            // without wrapping at 360.
            float alpha = (float) (vect[3] * Math.PI / 180d);
            sin = (float) Math.sin(alpha);
            cos = (float) Math.cos(alpha);
        }
        count = 1;
    }

    /**
     * maintain xMin,xMax,yMin,yMax
     * @param x x postion to add
     * @param y position to add
     */
    void setMinMax(float x, float y) {
        if (x < minX) {
            minX = x;
        }
        if (x > maxX) {
            maxX = x;
        }
        if (y < minY) {
            minY = y;
        }
        if (y > maxY) {
            maxY = y;
        }
    }

    /**
     * Adds coordinates to the sums but not raster, so getRaster's average shrinks as points are
     * added.
     */
    public void add(int x, int y) {
        setMinMax(x, y);
        x0 += x;
        y0 += y;
        count++;
    }
    /**
     * add a vector to this packet
     * @param out vector to go out
     * @param in vector to come in
     * @return new Packet added by the vectors
     */
    public Packet addVector(Packet out, Packet in) {
        // Translates this packet by the displacement from out to in; the new raster is the mean of
        // the three.
        float x2 = getX() + in.getX() - out.getX();
        float y2 = getY() + in.getY() - out.getY();
        float raster2 = (getRaster() + out.getRaster() + in.getRaster()) / 3f;
        return new Packet(x2, y2, raster2);
    }

    /**
     * return true if the point represented by the coord[x,y] is inside the circle of radius coord[2] around the packet
     * @param coord coordinate of the point followed by the radius
     * @return true if the Packet contain the point, false if not
     */
    public boolean isInside(float[] coord) {
        float x0 = getX(), y0 = getY();
        float dx = coord[0] - x0;
        float dy = coord[1] - y0;
        float radius = coord[2] * 1f;
        return dx * dx + dy * dy < radius * radius;
    }

    public boolean isInside(int x, int y, float radius) {
        float x0 = getX(), y0 = getY();
        float dx = x - x0;
        float dy = y - y0;
        return dx * dx + dy * dy < radius * radius;
    }

    public float getX() {
        return x0 / count;
    }

    public float getY() {
        return y0 / count;
    }

    public float getAngle() {
        // Averaged sine and cosine are turned back to degrees in [0, 360). Example: sin -0.5 with
        // cos 0.866 gives -30 + 360 = 330.
        float a = sin / count;
        float b = cos / count;
        // With both sums zero, a / b is NaN, and so is the result.
        float a0 = (float) ((float) Math.atan(a / b) / Math.PI * 180d);
        if (b < 0) {
            return a0 + 180;
        } else if (a < 0) {
            return a0 + 360;
        } else {
            return a0;
        }
    }

    public float getRaster() {
        return raster / count;
    }

    public float distance(float[] coord) {
        double distx = coord[0] - getX();
        double disty = coord[1] - getY();
        return (float) Math.hypot(distx, disty);
    }

    public float distance(Packet p2) {
        double distx = p2.getX() - getX();
        double disty = p2.getY() - getY();
        return (float) Math.hypot(distx, disty);
    }

    /**
     * Linear blend: x = 0 gives this packet and x = 1 gives pk2; values outside that range
     * extrapolate.
     */
    public Packet interpolate(Packet pk2, float x) {
        float difx = pk2.getX() - getX();
        float dify = pk2.getY() - getY();
        float difr = pk2.getRaster() - getRaster();
        float x2 = getX() + x * difx;
        float y2 = getY() + x * dify;
        float raster2 = getRaster() + x * difr;
        return new Packet(x2, y2, raster2);
    }

    public int getCount() {
        return count;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setRaster(float raster) {
        // Stored pre-multiplied by count so getRaster returns exactly the given value.
        this.raster = raster * count;
    }
    
    public FPoint getCoordinate(){
        return new FPoint(x0/count, y0/count);
    }

}
