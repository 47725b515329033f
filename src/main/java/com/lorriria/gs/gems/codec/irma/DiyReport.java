package com.lorriria.gs.gems.codec.irma;

import java.util.Vector;

public interface DiyReport {

    /**
     * How many diy areas detected
     */
    int getAreasCount();

    /**
     * Zero based index of best rectangle.
     */
    int getBestAreaId();

    /**
     * returns drops belonging to checked area or empty.
     */
    Vector<Integer> getDetectedDrops(int areaId);

    /**
     * returns centers of points matching even pattern, (x,y) packed into (x<<16) | y
     */
    Vector<Integer> getGoodPoints(int areaId);

    /**
     * returns centers of points matching odd pattern, (x,y) packed into (x<<16) | y
     */
    Vector<Integer> getBadPoints(int areaId);

    /**
     * map of accumulated distances between dots
     */
    int[] getCorrelationMap(int areaIndex);

    /**
     * map size
     */
    int getMapSize();

    /**
     * detected drop radius
     */
    float getRadius();

    /**
     * good/bad correlation, for debugging
     */
    float getScorePercent();

    /**
     * returns polygon coordinates, x,y,x,y...
     */
    Vector<float[]> getDiyAreas();

    /**
     * Lets the caller mark which area index is the best one.
     */
    void setBestAreaId(int bestAreaId);

    /**
     * Duration of all checks in ms
     */
    double getDurationMs();

    /**
     * Number of areas whose pixel bounding box touched the image border.
     */
    int getClippedAreasCount();

}
