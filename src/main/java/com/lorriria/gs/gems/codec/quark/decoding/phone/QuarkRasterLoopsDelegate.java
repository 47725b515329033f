/*
 * Builds the raster iterators for the decoder's nested loops. An Incrementer gives a start
 * (getMin), an end (getMax) and a rule for the next value, and the caller loops while the value is
 * at most getMax. x rasters use one stateless incrementer. y rasters use a stateful one whose
 * range setReference rebuilds from each x value, in one of three modes: y equal to x, y sweeping
 * the full range by a factor, or y stepping through a window around x.
 */
package com.lorriria.gs.gems.codec.quark.decoding.phone;

import com.lorriria.gs.gems.codec.quark.decoding.QuarkDecoderParams;

public enum QuarkRasterLoopsDelegate {

    INSTANCE;

    /**
     * Relative mode multiplies by the factor, e.g. min 2 and factor 1.1 give 2, 2.2, 2.42 and so
     * on. Absolute mode adds (max - min) / stepsNr, e.g. 2 to 4 in 4 steps gives 2, 2.5, 3, 3.5,
     * 4. For the loop to end, a factor must exceed 1 with a positive min, or the step must be
     * positive.
     */
    public Incrementer getXRasterIncrementer(PhoneCapsQuarkDecoderOptions config, QuarkDecoderParams params) {
        return config.isxRasterIncRelative() ? new FactorIncrementer(params.getMinRaster(), params.getMaxRaster(), config.getxRasterIncFactor())
                                             : new StepIncrementer(params.getMinRaster(), params.getMaxRaster(), (params.getMaxRaster() - params.getMinRaster()) / config.getxRasterIncAbsoluteStepsNr());
    }

    public StatefulIncrementerFactory getYRasterStatefulIncrementerFactory(PhoneCapsQuarkDecoderOptions config, QuarkDecoderParams params) {
        return new ReferenceDependentIncrementerFactory(config, params);
    }

    private static class ReferenceDependentIncrementerFactory implements StatefulIncrementerFactory {

        private final boolean isyRasterEqualToXRaster;

        private final boolean isyRasterFromMinToMaxAndRelative;

        private final float yRasterPlusMinusPropOfXRaster;

        private final float yRasterStepsNrBelowOrAboveXRaster;

        private final float minRaster;

        private final float maxRaster;

        private final float yRasterIncFactor;

        ReferenceDependentIncrementerFactory(PhoneCapsQuarkDecoderOptions config, QuarkDecoderParams params) {
            isyRasterEqualToXRaster = config.isyRasterEqualToXRaster();
            isyRasterFromMinToMaxAndRelative = config.isyRasterIncRelative();
            yRasterPlusMinusPropOfXRaster = config.getyRasterPlusMinusPropOfXRaster();
            yRasterStepsNrBelowOrAboveXRaster = config.getYRasterStepsNrAroundXRaster();
            minRaster = params.getMinRaster();
            maxRaster = params.getMaxRaster();
            yRasterIncFactor = config.getyRasterIncFactor();
        }

        @Override
        public StatefulReferenceDependentIncrementer makeStatefulInc() {
            // Equal mode takes precedence over the relative flag; the window around x is used only
            // when both flags are false.
            return isyRasterEqualToXRaster ? new StatefulEqualIncrementer()
                                           : isyRasterFromMinToMaxAndRelative ? new StatefulReferenceIgnoredFactorIncrementer(minRaster, maxRaster, yRasterIncFactor)
                                                                              : new StatefulRelativeStepIncrementer(yRasterPlusMinusPropOfXRaster, yRasterStepsNrBelowOrAboveXRaster);
        }
    }

    private static class StatefulRelativeStepIncrementer extends StepIncrementer implements StatefulReferenceDependentIncrementer {

        private final float plusMinusVariationFactorAroundReference;

        private final float stepsNrBelowOrAboveReference;

        /**
         * The zero bounds and unit step are placeholders until setReference runs.
         */
        public StatefulRelativeStepIncrementer(float plusMinusVariationFactorAroundReference, float stepsNrBelowOrAboveReference) {
            super(0, 0, 1f);
            this.plusMinusVariationFactorAroundReference = plusMinusVariationFactorAroundReference;
            this.stepsNrBelowOrAboveReference = stepsNrBelowOrAboveReference;
        }

        @Override
        public void setReference(float reference) {
            // Example: factor 0.1, 2 steps and reference 3.0 give variation 0.3, step 0.15 and y
            // values 2.7, 2.85, 3.0, 3.15, 3.3. A zero factor gives a zero step, which never
            // advances the caller's loop.
            final float variation = plusMinusVariationFactorAroundReference * reference;
            setIncStep(variation / stepsNrBelowOrAboveReference);
            setMin(reference - variation);
            setMax(reference + variation);
        }
    }

    private static class StatefulReferenceIgnoredFactorIncrementer extends FactorIncrementer implements StatefulReferenceDependentIncrementer {

        /**
         * y covers the fixed raster range by multiplication regardless of x, so every x raster
         * gets the same y values.
         */
        public StatefulReferenceIgnoredFactorIncrementer(float minRaster, float maxRaster, float incFactor) {
            super(minRaster, maxRaster, incFactor);
        }

        @Override
        public void setReference(float reference) {
            // deliberately left blank here: reference is ignored
        }

    }

    private static class StatefulEqualIncrementer extends StepIncrementer implements StatefulReferenceDependentIncrementer {

        public StatefulEqualIncrementer() {
            super(0, 0, 1f);
        }

        @Override
        public void setReference(float reference) {
            // A one-point range: the caller's loop visits y == x exactly once.
            setMin(reference);
            setMax(reference);
        }
    }

    /**
     * Contract used by the decoder loops: start at getMin, advance with inc, and stop once the
     * value exceeds getMax.
     */
    public interface Incrementer {
        float inc(float incremented);
        float getMin();
        float getMax();
    }

    /**
     * setReference must be called before getMin or getMax, because it may rebuild the range.
     */
    public interface StatefulReferenceDependentIncrementer extends Incrementer {

        void setReference(float x);
    }

    /**
     * The decoder makes one stateful incrementer per decode and reuses it for every x raster.
     */
    public interface StatefulIncrementerFactory {
        StatefulReferenceDependentIncrementer makeStatefulInc();
    }

    /**
     * min and max are mutable so that stateful subclasses can re-centre the range.
     */
    private static abstract class AbstractIncrementer implements Incrementer {

        private float min;
        private float max;

        @Override
        public abstract float inc(float incremented);

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }

        protected void setMin(float min) {
            this.min = min;
        }

        protected void setMax(float max) {
            this.max = max;
        }
    }


    /**
     * Geometric stepping: each value is the previous one times incFactor.
     */
    private static class FactorIncrementer extends AbstractIncrementer {

        protected float incFactor;

        public FactorIncrementer(float min, float max, float incFactor) {
            setMin(min);
            setMax(max);
            this.incFactor = incFactor;
        }

        public float inc(float incremented) {
            return incremented * incFactor;
        }

    }

    /**
     * Arithmetic stepping; subclasses can replace the step through setIncStep.
     */
    private static class StepIncrementer extends AbstractIncrementer {

        private float incStep;

        public StepIncrementer(float min, float max, float incStep) {
            setMin(min);
            setMax(max);
            this.incStep = incStep;
        }

        void setIncStep(float incStep) {
            this.incStep = incStep;
        }

        public float inc(float incremented) {
            return incremented + incStep;
        }

    }

}
