/*
 * Explains why a decoded stamp did or did not pass the halftone check. getDiyDiagnostic tests its
 * conditions in a fixed order and returns the first that fails. getSharpnessPercent supplies the
 * sharpness figure for one of those tests, measured inside the code region.
 */
package com.lorriria.gs.gems.codec.irma;

import com.lorriria.gs.gems.codec.image.ColorChannel;
import com.lorriria.gs.gems.codec.image.Histogram;
import com.lorriria.gs.gems.codec.image.SourceImage;

public class StampDiyValidator {

    /**
     * A holds x0, y0, x1, y1 in full-resolution pixels. It is scaled by the subsampling and inset
     * by 4/ss, and a sample or any of its four neighbours at that step counts only when it is
     * darker than the white level. The high limit of the neighbour differences is returned as a
     * percent of the dark-to-light spread. Any exception yields 0, which getDiyDiagnostic reports
     * as blur when the minimum is positive.
     */
    static float getSharpnessPercent (SourceImage src, ColorChannel channel, int[] A){
        try {
            src.selectMonochromeChannel(channel);
            int ss = src.getSubSampling();
            int x0 = A[0]/ss+4/ss, y0 = A[1]/ss+4/ss, x1 = A[2]/ss-4/ss, y1 = A[3]/ss-4/ss;
            Histogram h = new Histogram();
            Histogram hg = new Histogram();
            int white = src.getWhiteLevel(channel);
            int step = 4/ss;
            for (int y=y0;y<y1;y+=ss*4) for (int x=x0;x<x1;x+=ss*4){
                int v0 = src.getXYMonochromePixel(x, y);
                if (v0>=white) continue;
                int v;
                h.add(v0);
                v = src.getXYMonochromePixel(x+step, y);
                if (v<white) {hg.add(Math.abs(v-v0));}
                v = src.getXYMonochromePixel(x-step, y);
                if (v<white) {hg.add(Math.abs(v-v0));}
                v = src.getXYMonochromePixel(x, y+step);
                if (v<white) {hg.add(Math.abs(v-v0));}
                v = src.getXYMonochromePixel(x, y-step);
                if (v<white) {hg.add(Math.abs(v-v0));}
            }
            float dark = h.getAverageLowLimit(1f), light = h.getAverageHighLimit(1f);
            return hg.getAverageHighLimit(1f)*100/(light-dark);
        } catch (Exception e){
            return 0;
        }
    }
    
    
    static public enum DiyDiagnostic { UNREAD_CODE, GENUINE, BLURY_IMAGE, FLASHY_IMAGE, SMALL_IMAGE, ClIPPED_DIY, LOW_DYNAMIC, STRETCHED, LOW_LIGHT, SUSPICIOUS } ;
    
    public static DiyDiagnostic getDiyDiagnostic(StampParams params, 
            SourceImage src, DiyReport dres, boolean codeValid, float linePeriodPercent, int[] qr_region){
        if (!codeValid) return DiyDiagnostic.UNREAD_CODE;
        if (dres!=null) {
            if (dres.getScorePercent()>params.getMinGenuineDiyScorePercent()) return DiyDiagnostic.GENUINE;
            float expoSpots = src.getOverExposurePercent(params.getDecodingChannel());
            if (expoSpots>params.getMaxOverExposurePercent()) return DiyDiagnostic.FLASHY_IMAGE;
            int realDynamicPercent = src.getDynamicPercent(params.getDecodingChannel());
            if (realDynamicPercent<params.getMinDynamicPercent()) return DiyDiagnostic.LOW_DYNAMIC;
            if (linePeriodPercent<params.getMinLinearityPercent()) return DiyDiagnostic.STRETCHED;
            float lightningMs = src.getSensorExposureMs();
            if (lightningMs>params.getMaxSensorExposureMs()) return DiyDiagnostic.LOW_LIGHT;
            float sharpnessPercent = getSharpnessPercent (src, params.getDiyParams().getDiyhannel(), qr_region);
            if (sharpnessPercent<params.getMinSharpnessPercent()) return DiyDiagnostic.BLURY_IMAGE;
            // The halftone half period must be at least 2.8 px.
            if (dres.getRadius()<2.8f) return DiyDiagnostic.SMALL_IMAGE;
            // Halving uses integer division, so with 5 areas 2 clipped areas already qualify, and
            // with 0 areas this always holds.
            if (dres.getClippedAreasCount()>=dres.getAreasCount()/2) return DiyDiagnostic.ClIPPED_DIY;
        }
        // Reached when dres is null or when no check explains the low score.
        return DiyDiagnostic.SUSPICIOUS;
    }

}
