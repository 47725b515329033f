/*
 * Computes the region of interest needed to cover the codes of matching stamps: each stamp's
 * envelope is its code size in millimetres plus how far its anti-DIY areas reach past the code on
 * each side. Envelopes are merged axis by axis, keeping the one with the largest extent, so width
 * and height can come from different stamps. An axis to which nothing contributed becomes
 * unbounded.
 */
package com.lorriria.ns.validating.stamp;

import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyArea;
import com.lorriria.ns.anticopy.antidiy.authenticatableness.AntiDiyChecker;
import com.lorriria.ns.geometry.FloatDimension;
import com.lorriria.ns.geometry.FloatRectangle;
import com.lorriria.ns.stamp.AntiCopyChecker;
import com.lorriria.ns.stamp.Stamp;

import java.util.EnumSet;
import java.util.Iterator;

public enum StampRoiCalculator {
    INSTANCE;

    /**
     * Only stamps whose symbol type is in the set contribute; the starting envelope is all zero,
     * so stamps without geometry never replace it.
     */
    public final StampRoiEnvelop computeMaxRoiEnvelop(Iterable staticStamps, Iterable dynamicStamps, EnumSet symbolTypes) {
        MutableStampRoiEnvelop maxRoiEnvelop = new MutableStampRoiEnvelop();
        for (Iterator it$ = staticStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType())) {
                MutableStampRoiEnvelop roiEnv = envelopeOf(stamp);
                maxRoiEnvelop.merge(roiEnv);
            }
        }

        for (Iterator it$ = dynamicStamps.iterator(); it$.hasNext(); ) {
            Stamp stamp = (Stamp) it$.next();
            if (symbolTypes.contains(stamp.getSymbolType())) {
                MutableStampRoiEnvelop roiEnv = envelopeOf(stamp);
                maxRoiEnvelop.merge(roiEnv);
            }
        }

        //fall back to an unbounded envelope when no stamp contributed a size
        if (maxRoiEnvelop.getEnvelopSizeInMM().getWidth() == 0) {
            // Overflows are zeroed so the width extent is exactly Float.MAX_VALUE; each axis is
            // checked separately, so one can be unbounded while the other holds a real size.
            maxRoiEnvelop.codeWidth = Float.MAX_VALUE;
            maxRoiEnvelop.leftOverflow = maxRoiEnvelop.rightOverflow = 0;
            maxRoiEnvelop.proportionWidth = Float.MAX_VALUE;
        }
        if (maxRoiEnvelop.getEnvelopSizeInMM().getHeight() == 0) {
            maxRoiEnvelop.codeHeight = Float.MAX_VALUE;
            maxRoiEnvelop.topOverflow = maxRoiEnvelop.bottomOverflow = 0;
            maxRoiEnvelop.proportionHeight = Float.MAX_VALUE;
        }

        return maxRoiEnvelop;
    }

    private static MutableStampRoiEnvelop envelopeOf(Stamp stamp) {
        MutableStampRoiEnvelop envelope = new MutableStampRoiEnvelop();
        if (stamp.getGeometry() != null) {
            envelope.setCodeWidth(stamp.getGeometry().getCodeSizeMillis().getWidth());
            envelope.setCodeHeight(stamp.getGeometry().getCodeSizeMillis().getHeight());
            accumulateAntiDiyAreas(stamp, envelope);
            // Runs after the overflows are collected, so the proportions include them; e.g. a 10
            // mm wide code with an area from x -2 to 12 gets 2 mm on each side, extent 14 and
            // proportion 1.4.
            envelope.updateProportions(stamp.getGeometry().getCodeSizeMillis());
        }
        return envelope;
    }

    /**
     * Any anti-copy checker present is cast to AntiDiyChecker, so another implementation throws
     * ClassCastException.
     */
    private static void accumulateAntiDiyAreas(Stamp stamp, MutableStampRoiEnvelop roidEnvelop) {
        if (stamp.getValidatorConfiguration() != null) {
            AntiCopyChecker antiCopyChecker = stamp.getValidatorConfiguration().getAntiCopyChecker();
            if (antiCopyChecker != null) {
                for (Iterator areaIt = ((AntiDiyChecker) antiCopyChecker).getAntiDiyConfig().getAreas().iterator(); areaIt.hasNext(); ) {
                    AntiDiyArea area = (AntiDiyArea) areaIt.next();
                    accumulateAreaOverflow(stamp.getGeometry().getCodeSizeMillis(), area, roidEnvelop);
                }
            }
        }
    }

    /**
     * Area coordinates share the code's millimetre frame: a negative x or y counts as left or top
     * overflow, and an end past the code's width or height as right or bottom overflow. Each side
     * keeps its largest value over all areas, and any overflow marks the envelope as bigger than
     * the code.
     */
    private static void accumulateAreaOverflow(FloatDimension code92, AntiDiyArea area, MutableStampRoiEnvelop roiEnv) {
        FloatRectangle coordinates = area.getCoordinates();
        if (coordinates.getX() < 0) {
            roiEnv.leftOverflow = Math.max(roiEnv.leftOverflow, Math.abs(coordinates.getX()));
            roiEnv.biggerThanCode = true;
        }
        if (coordinates.getX() + coordinates.getWidth() > code92.getWidth()) {
            roiEnv.rightOverflow = Math.max(roiEnv.rightOverflow, coordinates.getX() + coordinates.getWidth() - code92.getWidth());
            roiEnv.biggerThanCode = true;
        }
        if (coordinates.getY() < 0) {
            roiEnv.topOverflow = Math.max(roiEnv.topOverflow, Math.abs(coordinates.getY()));
            roiEnv.biggerThanCode = true;
        }
        if (coordinates.getY() + coordinates.getHeight() > code92.getHeight()) {
            roiEnv.bottomOverflow = Math.max(roiEnv.bottomOverflow, coordinates.getY() + coordinates.getHeight() - code92.getHeight());
            roiEnv.biggerThanCode = true;
        }
    }

    /**
     * The enclosing calculator writes these fields directly as well as through the setters;
     * codeHeight and the proportions default to 0.
     */
    final static class MutableStampRoiEnvelop implements StampRoiEnvelop {

        private float codeWidth = 0.0F;
        private float codeHeight;
        float leftOverflow = 0.0F;
        float rightOverflow = 0.0F;
        float topOverflow = 0.0F;
        float bottomOverflow = 0.0F;
        boolean biggerThanCode = false;
        float proportionWidth;
        float proportionHeight;

        @Override
        public final FloatDimension getEnvelopInProportionOfCodeSize() {
            return new FloatDimension(proportionWidth, proportionHeight);
        }

        @Override
        public final FloatDimension getEnvelopSizeInMM() {
            return new FloatDimension(horizontalExtent(), verticalExtent());
        }

        @Override
        public final boolean isBiggerThanCode() {
            return biggerThanCode;
        }

        private float horizontalExtent() {
            return codeWidth + leftOverflow + rightOverflow;
        }

        private float verticalExtent() {
            return codeHeight + topOverflow + bottomOverflow;
        }

        final void setCodeWidth(float codeWidth) {
            this.codeWidth = codeWidth;
        }

        final void setCodeHeight(float codeHeight) {
            this.codeHeight = codeHeight;
        }

        /**
         * Divides each extent by the code's own size, giving the envelope as a multiple of the
         * code.
         */
        final void updateProportions(FloatDimension code92) {
            proportionWidth = horizontalExtent() / code92.getWidth();
            proportionHeight = verticalExtent() / code92.getHeight();
        }

        /**
         * Each axis is taken whole (code size, both overflows, proportion) only when strictly
         * larger, which keeps those values consistent; e.g. a current width of 10+0+0 against an
         * incoming 8+3+0 takes the incoming 11. The bigger-than-code flag only ever turns on.
         */
        public final void merge(MutableStampRoiEnvelop roiEnv) {
            if (roiEnv.horizontalExtent() > horizontalExtent()) {
                codeWidth = roiEnv.codeWidth;
                leftOverflow = roiEnv.leftOverflow;
                rightOverflow = roiEnv.rightOverflow;
                proportionWidth = roiEnv.proportionWidth;
            }

            if (roiEnv.verticalExtent() > verticalExtent()) {
                codeHeight = roiEnv.codeHeight;
                topOverflow = roiEnv.topOverflow;
                bottomOverflow = roiEnv.bottomOverflow;
                proportionHeight = roiEnv.proportionHeight;
            }

            if (roiEnv.isBiggerThanCode())
                biggerThanCode = true;

        }
    }
}
