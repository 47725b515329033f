/*
 * Holds the outcome of one halftone check behind the DiyReport interface. IrmaChecker.extract
 * fills it through the setters once its area threads finish, and StampDiyValidator reads it back
 * through the getters. Per-area data (good and bad points, correlation map and detected drops)
 * lives in hashtables keyed by area index, and bestAreaId names the winning area. The score is
 * worked out on demand from the stored bad/good pair, so setBestBadGood must be called before
 * getScorePercent.
 */
package com.lorriria.gs.gems.codec.irma;

import java.util.Hashtable;
import java.util.Vector;

public class HalftoneResult implements DiyReport {
    private int bestAreaId;
    private int imageWidth, imageHeight;
    private double durationMs;
    private float radius;
    private int mapSize, areasCount, clippedAreasCount;
    /**
     * Index 0 holds the bad count and index 1 the good count of the winning area.
     */
    private float[] badGood;
    Vector<float[]> diyAreas = new Vector<>();
    Hashtable<Integer, Vector<Integer>> areasGoodPoints = new Hashtable<>();
    Hashtable<Integer, Vector<Integer>> areasBadPoints = new Hashtable<>();
    Hashtable<Integer, int[]> areasCorrelationMap = new Hashtable<>();
    Hashtable<Integer, Vector<Integer>> areasDetectedDrops = new Hashtable<>();
    
    public void setImageWidth(int width) {imageWidth = width;}
    public void setImageHeight(int height) {imageHeight = height;}
    public void setMapSize(int size) {mapSize = size;}
    public void setBestBadGood(float[] bg){
        badGood = bg;
        }
    /**
     * Needs at least 100 good plus bad points, else returns -1. Otherwise it maps the good share
     * so that 50% scores 0 and 100% scores 100, and any lower share is clamped to 0. Example: bad
     * 30 and good 90 give 75% good, then 2*(75-50) = 50.
     */
    @Override public float getScorePercent (){
        final float countThreshold = 100;
        float[] bg = badGood;
        float best_bad = bg[0];
        float best_good = bg[1];
        float bgCount = best_bad+best_good;
        if (bgCount<countThreshold) return -1f;
        float diff = best_good*100/(bgCount);
        diff = 2*(diff-50);
        if (diff<0) diff = 0;
        return diff;
    }
    
    @Override public int getMapSize(){
        return mapSize;
    }
    public int getImageWidth() { return imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setRadius(float rpx){
        radius = rpx;
    }
    @Override public float getRadius(){
        return radius;
    }
    public void setDurationMs(double t){
        durationMs = t;
    }
    @Override public double getDurationMs(){
        return durationMs;
    }
    public void setAreasCount(int count){
        areasCount = count;
    }
    @Override public int getAreasCount(){
        return areasCount;
    }
    public void setClippedAreasCount(int count){
        clippedAreasCount = count;
    }
    @Override public int getClippedAreasCount(){
        return clippedAreasCount;
    }
    public void addDiyArea(float[] a){
        diyAreas.add(a);
    }
    @Override public Vector<float[]> getDiyAreas(){
        return diyAreas;
    }
    @Override public Vector<Integer> getGoodPoints(int diyArea){
        return areasGoodPoints.get(diyArea);
    }
    /**
     * Hashtable refuses null values, so a null points vector throws here and in the other per-area
     * setters.
     */
    public void setGoodPoints(int diyArea, Vector<Integer> points){
        areasGoodPoints.put(diyArea, points);
    }
    @Override public Vector<Integer> getBadPoints(int diyArea){
        return areasBadPoints.get(diyArea);
    }
    public void setBadPoints(int diyArea, Vector<Integer> points){
        areasBadPoints.put(diyArea, points);
    }
    @Override public int[] getCorrelationMap(int diyArea){
        return areasCorrelationMap.get(diyArea);
    }
    public void setCorrelationMap(int diyArea, int[] points){
        areasCorrelationMap.put(diyArea, points);
    }
    @Override public Vector<Integer> getDetectedDrops(int diyArea){
        // The other per-area getters return null for an area with no entry, but this one returns a
        // fresh empty vector.
        return areasDetectedDrops.getOrDefault(diyArea, new Vector<>());
    }
    /**
     * Each point packs x in the high 16 bits and y in the low 16, and the crop offset moves it
     * into image coordinates. Example: (5<<16)|7 with crop (100, 200) becomes (105<<16)|207.
     */
    public void setDetectedDrops(int diyArea, int cropX, int cropY, Vector<Integer> points){
        Vector<Integer> v = new Vector<>();
        for (int i=0;i<points.size();i++){
            int p = points.elementAt(i);
            int x = (p>>16) + cropX, y = (p & 0xffff) + cropY;
            v.add(y | (x<<16));
        }
        areasDetectedDrops.put(diyArea, v);
    }
    @Override public void setBestAreaId(int diyArea){
        bestAreaId = diyArea;
    }
    @Override public int getBestAreaId(){
        return bestAreaId;
    }
}
