/*
 * Measures how well the halftone pattern of a printed code reproduces, given where the code's four
 * corners sit in the image. The constructor turns printer settings into the code's physical size,
 * and setPrintedCodeCornersPx must then supply the corners. extract uses both to derive the half
 * period in pixels, runs one DiyAreaChecker thread per configured area and waits for all of them.
 * It then copies the best area's data into a HalftoneResult.
 */
package com.lorriria.gs.gems.codec.irma;

import com.lorriria.gs.gems.codec.image.FPoint;
import com.lorriria.gs.gems.codec.image.Orientation;
import com.lorriria.gs.gems.codec.image.SourceImage;

import java.util.Vector;

public class IrmaChecker extends DiyChecker {
    private float[] mCodeCornersPx = new float[8];
    private float lpiLineation;
    private float frameAngleDegree;
    public float codeWidthMm; 
    public float codeHeightMm; 
    DiyParams diyParams;
    
    public IrmaChecker(DiyParams dp) {
        diyParams = dp;
        lpiLineation = diyParams.getHalftoneLineationLpi();
        frameAngleDegree = diyParams.getHalftoneAngleDegrees();
        // The size spans columns-1 or rows-1 raster pitches. Example: 600 dpi with 2 dots per
        // module gives 0.0847 mm, and 21 columns give 20 pitches, about 1.69 mm.
        float printerPitchMm = 25.4f / diyParams.getPrinterDpi();
        float printRasterPitchMm = printerPitchMm * diyParams.getPrinterDotsPerModule();
        codeWidthMm = printRasterPitchMm * (diyParams.getCodeColumns()-1);
        codeHeightMm = printRasterPitchMm * (diyParams.getCodeRows()-1);
    }
    
    @Override
    public void setPrintedCodeCornersPx(FPoint B0, FPoint B1, FPoint B2, FPoint B3){
        mCodeCornersPx = new float[] {B0.x, B0.y, B1.x, B1.y, B2.x, B2.y, B3.x, B3.y};
    }

    public void setPrintedCodeCornersPx(float[] B0, float[] B1, float[] B2, float[] B3){
    	mCodeCornersPx = new float[] {B0[0], B0[1], B1[0], B1[1], B2[0], B2[1], B3[0], B3[1] };
    }
    
    /**
     * Divides pixels per mm by halftone lines per mm to get one line period in pixels, then halves
     * it. Example: a 200 px edge over 2 mm is 100 px/mm, and 127 lpi is 5 lines/mm, so the period
     * is 20 px and the result is 10 px.
     */
    private float getHalfPeriodPx(float lineationMm){
        float lineationLPMM = lpiLineation/25.4f;
        return getPixPerMm(lineationMm)/lineationLPMM/2;
    }
    
    // polygon width or height, measured along the edge between corners 2 and 3
    public float getPixPerMm(float halftoneLineationMm){
        float dx2 = mCodeCornersPx[3*2]-mCodeCornersPx[2*2];
        float dy2 = mCodeCornersPx[3*2+1]-mCodeCornersPx[2*2+1];
        float widthPix = (float) Math.hypot(dx2, dy2);
        return widthPix/halftoneLineationMm;
    }
    
    /**
     * Walks each row over the cells flagged in amap and counts each time the step from the
     * previous counted cell moves from below 100 to above it or back. It returns that count per
     * counted cell, and the float result is NaN when no cell is flagged.
     */
    float checkNoise(int[] map, boolean[] amap, int mapX, int mapY, int count){
        int thr = count*8/10;
        float diffSum = 0,unblanked = 0;
        for (int y=0;y<mapY;y++){
            int idx = y*mapX;
            int v0 = map[idx], vdif0 = 0;
            for (int x=1;x<mapX;x++){
                if (amap[idx]) {
                    unblanked++;
                    int v = map[idx];
                    int vdif = v-v0; 
                    if (vdif>100 && vdif0<100) diffSum++;
                    if (vdif<100 && vdif0>100) diffSum++;
                    vdif0 = vdif;
                    v0 = v;
                }
                idx++;
            }
        }
        diffSum /= unblanked;
        return diffSum;
    }
    
    @Override
    public HalftoneResult extract(SourceImage im){
        long t0 = System.currentTimeMillis();
        int dc = im.getDynamic(diyParams.getDiyhannel())/50;
        im.selectOrientation(Orientation.CLOCKWISE_0);
        int wi = im.getSrcWidth();
        int he = im.getSrcHeight();
        final int subpixels = 14;
       
        HalftoneResult out = new HalftoneResult();
        out.setImageWidth(wi);
        out.setImageHeight(he);
        
        float rpx = getHalfPeriodPx(this.codeWidthMm);
        out.setRadius(rpx);
        // The correlation map side is 14 subpixels per half period, so rpx 10 gives 140.
        int thePixels = Math.round(rpx*subpixels);
        out.setMapSize(thePixels);
        
        im.selectMonochromeChannel(diyParams.getDiyhannel());
        float[][] diySrcAreas = diyParams.getDiyAreas();
        int diyAreasCount = diySrcAreas.length;
        DiyAreaChecker[] ac = new DiyAreaChecker[diyAreasCount];
        for (int diyArea=0;diyArea<ac.length;diyArea++) {
            ac[diyArea]=new DiyAreaChecker(im, out, diySrcAreas[diyArea], rpx, dc,
            		thePixels, subpixels, mCodeCornersPx, this.codeWidthMm, this.codeHeightMm, frameAngleDegree);
            ac[diyArea].start();
        }
        // Polls the done flags every millisecond until all threads report done, and exits at once
        // when there are no areas.
        int doneThreads;
        do{
            doneThreads = 0;
            for (int i=0;i<ac.length;i++) if (ac[i].done) doneThreads++;
            if (doneThreads<diyAreasCount) {
                try{
                    Thread.sleep(1);
                } catch (Exception e){}
            }
        } while (doneThreads<diyAreasCount);
        
        float bestScore = 0f, bestGood, bestBad;
        int clippedCount=0, bestAreaId=0;
        bestGood = bestBad = 0f;
        // Only a strictly higher score takes the lead, so a tie keeps the earlier area. If no area
        // beats 0, bestAreaId stays 0 and the bad/good pair stays zero, so getScorePercent returns
        // -1. Each new leader writes its data, so entries from earlier leaders stay in the result,
        // and the clones keep it apart from checker state.
        for (int diyArea=0;diyArea<ac.length;diyArea++) {
            DiyAreaChecker tec = ac[diyArea];
            clippedCount+=tec.clippedAreasCount;
            if (tec.bestScore>bestScore) {
                bestScore = tec.bestScore;
                bestGood=tec.bestGood; bestBad=tec.bestBad;
                out.setDetectedDrops(diyArea, tec.x0, tec.y0, (Vector) tec.drops.clone());
                out.setCorrelationMap(diyArea, tec.correlationMap.clone());
                out.setGoodPoints(diyArea, tec.bestGoodPoints);
                out.setBadPoints(diyArea, tec.bestBadPoints);
                bestAreaId = diyArea;
            }
        }
        out.setBestBadGood(new float[]{bestBad, bestGood, 0});
        out.setAreasCount(diyAreasCount);
        out.setClippedAreasCount(clippedCount);
        out.setBestAreaId(bestAreaId);
        out.setDurationMs(System.currentTimeMillis()-t0);
        return out;
    }

}
