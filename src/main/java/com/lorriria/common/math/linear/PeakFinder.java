package com.lorriria.common.math.linear;

import com.lorriria.common.math.Commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PeakFinder {

    private static final float DEFAULT_THRESHOLD = 0.5f;
    private static final PeakType DEFAULT_PEAK_TYPE = PeakType.MAX;

    private final LinearFilter filter;
    private PeakType peakType = DEFAULT_PEAK_TYPE;
    private double threshold = DEFAULT_THRESHOLD;


    public PeakFinder(LinearFilter filter) {
        if (filter == null) {
            throw new NullPointerException("null filter");
        }
        this.filter = filter;
    }


    public LinearFilter getFilter() {
        return filter;
    }

    public PeakFinder threshold(double threshold) {
        if (threshold < 0) {
            throw new IllegalArgumentException("negative threshold: "+threshold);
        }
        this.threshold = threshold;
        return this;
    }

    public double threshold() {
        return threshold;
    }

    public int thresholdAsInt() {
        return (int)Math.round(threshold);
    }

    public long thresholdAsLong() {
        return Math.round(threshold);
    }

    public float thresholdAsFloat() {
        return (float)threshold;
    }

    public double thresholdAsDouble() {
        return threshold;
    }

    public PeakFinder peakType(PeakType peakType) {
        if (peakType == null) {
            throw new NullPointerException("null peak type");
        }
        this.peakType = peakType;
        return this;
    }

    public PeakType peakType() {
        return peakType;
    }


    public int[] getFilteredValues(int[] values) {
        return filter.process(values);
    }

    public long[] getFilteredValues(long[] values) {
        return filter.process(values);
    }

    public float[] getFilteredValues(float[] values) {
        return filter.process(values);
    }

    public double[] getFilteredValues(double[] values) {
        return filter.process(values);
    }


    /**
     * Every index is tested, so a peak can be reported at either end of the array, depending on
     * what the filter returns for neighbours at -1 and length. The result lists peaks by value,
     * largest first, not by position.
     */
    public Peaks findPeaks(final int[] values) {
        // With the default threshold of 0.5, Math.round gives 1, so integer peaks must filter to
        // at least 1. A threshold of 2.5 becomes 3.
        final int thresholdAsInt = thresholdAsInt();
        List<Integer>
                indexList = new ArrayList<>(),
                valueList = new ArrayList<>();
        int[] holder;
        switch (peakType) {
            case MIN: {
                for (int index=0; index < values.length; ++index) {
                    // A fresh holder per index means a stale value from an earlier candidate can
                    // never be recorded.
                    holder = new int[] { 0 };
                    if (isNegativeExtremum(values, index, thresholdAsInt, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            case MAX: {
                for (int index=0; index < values.length; ++index) {
                    holder = new int[] { 0 };
                    if (isPositiveExtremum(values, index, thresholdAsInt, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            case MINMAX: {
                for (int index=0; index < values.length; ++index) {
                    holder = new int[] { 0 };
                    if (isExtremum(values, index, thresholdAsInt, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("unimplemented peak type: "+ peakType);
            }
        }

        final int[]
                indexes = Commons.integerListToArray(indexList),
                peakValues = Commons.integerListToArray(valueList);

        // sort peak values by descending order
        // and match corresponding peak indexes
        quicksort(peakValues, true, 0, peakValues.length - 1, indexes);

        return new Peaks(indexes, peakValues);
    }

    /**
     * Same scan as the int version. The threshold is rounded with Math.round, so the default 0.5
     * becomes 1.
     */
    public Peaks findPeaks(final long[] values) {
        // Math.round already returns a long here, so no narrowing cast is needed, unlike
        // thresholdAsInt.
        final long thresholdAsLong = thresholdAsLong();
        List<Integer> indexList = new ArrayList<>();
        List<Long> valueList = new ArrayList<>();
        long[] holder;
        switch (peakType) {
            case MIN: {
                for (int index=0; index < values.length; ++index) {
                    holder = new long[] { 0L };
                    if (isNegativeExtremum(values, index, thresholdAsLong, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            case MAX: {
                for (int index=0; index < values.length; ++index) {
                    holder = new long[] { 0L };
                    if (isPositiveExtremum(values, index, thresholdAsLong, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            case MINMAX: {
                for (int index=0; index < values.length; ++index) {
                    holder = new long[] { 0L };
                    if (isExtremum(values, index, thresholdAsLong, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("unimplemented peak type: "+ peakType);
            }
        }

        final int[] indexes = Commons.integerListToArray(indexList);
        final long[] peakValues = Commons.longListToArray(valueList);

        // sort peak values by descending order
        // and match corresponding peak indexes
        quicksort(peakValues, true, 0, peakValues.length - 1, indexes);

        return new Peaks(indexes, peakValues);
    }

    /**
     * Same scan as the int version, but the threshold is compared unrounded. The default 0.5 stays
     * 0.5.
     */
    public Peaks findPeaks(final double[] values) {
        final double thresholdAsDouble = thresholdAsDouble();
        List<Integer> indexList = new ArrayList<>();
        List<Double> valueList = new ArrayList<>();
        double[] holder;
        switch (peakType) {
            case MIN: {
                for (int index=0; index < values.length; ++index) {
                    holder = new double[] { 0d };
                    if (isNegativeExtremum(values, index, thresholdAsDouble, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            case MAX: {
                for (int index=0; index < values.length; ++index) {
                    holder = new double[] { 0d };
                    if (isPositiveExtremum(values, index, thresholdAsDouble, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            case MINMAX: {
                for (int index=0; index < values.length; ++index) {
                    holder = new double[] { 0d };
                    if (isExtremum(values, index, thresholdAsDouble, holder)) {
                        indexList.add(index);
                        valueList.add(holder[0]);
                    }
                }
                break;
            }
            default: {
                throw new IllegalArgumentException("unimplemented peak type: "+ peakType);
            }
        }

        final int[] indexes = Commons.integerListToArray(indexList);
        final double[] peakValues = Commons.floatListToArray(valueList);

        // sort peak values by descending order
        // and match corresponding peak indexes
        quicksort(peakValues, true, 0, peakValues.length - 1, indexes);

        return new Peaks(indexes, peakValues);
    }


    /**
     * Every candidate is filtered first. Only when its filtered value is at or above the threshold
     * are both neighbours filtered, which saves two filter calls per rejected index. This gate
     * applies to minima too, so a minimum is reported only if its filtered value is at least the
     * threshold.
     */
    private boolean isNegativeExtremum(final int[] values, final int index, final int threshold, int[] holder) {
        int array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        int array_1 = filter.processedAt(values, index - 1);
        int array_2 = filter.processedAt(values, index + 1);
        // Both comparisons are strict, so a flat run of equal values produces no minimum. For 3,
        // 1, 1, 3, neither 1 qualifies.
        if ((array_0 < array_1) && (array_0 < array_2)) {
            // A null holder lets the caller test for a peak without receiving its value.
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Filtered values strictly below the threshold are rejected before the neighbours are read.
     */
    private boolean isPositiveExtremum(final int[] values, final int index, final int threshold, int[] holder) {
        int array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        int array_1 = filter.processedAt(values, index - 1);
        int array_2 = filter.processedAt(values, index + 1);
        // Both comparisons are strict, so a plateau such as 1, 4, 4, 1 yields no maximum.
        if ((array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * This reports either a strict local minimum or a strict local maximum. It uses the same
     * threshold gate, so only values at or above the threshold qualify in both cases.
     */
    private boolean isExtremum(final int[] values, final int index, final int threshold, int[] holder) {
        int array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        int array_1 = filter.processedAt(values, index - 1);
        int array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2) ||
                (array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }


    /**
     * Long counterpart of the int test. The threshold gate and strict neighbour comparisons are
     * the same.
     */
    private boolean isNegativeExtremum(final long[] values, final int index, final long threshold, long[] holder) {
        long array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        long array_1 = filter.processedAt(values, index - 1);
        long array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Long counterpart of the int test. Plateaus are never reported.
     */
    private boolean isPositiveExtremum(final long[] values, final int index, final long threshold, long[] holder) {
        long array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        long array_1 = filter.processedAt(values, index - 1);
        long array_2 = filter.processedAt(values, index + 1);
        if ((array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Long counterpart of the int test. It accepts a strict minimum or a strict maximum above the
     * threshold.
     */
    private boolean isExtremum(final long[] values, final int index, final long threshold, long[] holder) {
        long array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        long array_1 = filter.processedAt(values, index - 1);
        long array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2) ||
                (array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }


    /**
     * Float counterpart of the int test. Comparisons with NaN are always false, so a NaN candidate
     * is never reported.
     */
    private boolean isNegativeExtremum(final float[] values, final int index, final float threshold, float[] holder) {
        float array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        float array_1 = filter.processedAt(values, index - 1);
        float array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Float counterpart of the int test. A NaN neighbour makes the strict comparison false, so no
     * peak is reported beside it.
     */
    private boolean isPositiveExtremum(final float[] values, final int index, final float threshold, float[] holder) {
        float array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        float array_1 = filter.processedAt(values, index - 1);
        float array_2 = filter.processedAt(values, index + 1);
        if ((array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Float counterpart of the int test. It accepts strict minima or maxima at or above the
     * threshold.
     */
    private boolean isExtremum(final float[] values, final int index, final float threshold, float[] holder) {
        float array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        float array_1 = filter.processedAt(values, index - 1);
        float array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2) ||
                (array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }


    /**
     * Double counterpart of the int test. It uses the same gate and strict comparisons.
     */
    private boolean isNegativeExtremum(final double[] values, final int index, final double threshold, double[] holder) {
        double array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        double array_1 = filter.processedAt(values, index - 1);
        double array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Double counterpart of the int test. Equal neighbours prevent a peak.
     */
    private boolean isPositiveExtremum(final double[] values, final int index, final double threshold, double[] holder) {
        double array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        double array_1 = filter.processedAt(values, index - 1);
        double array_2 = filter.processedAt(values, index + 1);
        if ((array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }

    /**
     * Double counterpart of the int test. It accepts strict minima or maxima at or above the
     * threshold.
     */
    private boolean isExtremum(final double[] values, final int index, final double threshold, double[] holder) {
        double array_0 = filter.processedAt(values, index);

        // do not search if value is lower than threshold
        if (array_0 < threshold) {
            return false;
        }

        double array_1 = filter.processedAt(values, index - 1);
        double array_2 = filter.processedAt(values, index + 1);
        if ((array_0 < array_1) && (array_0 < array_2) ||
                (array_0 > array_1) && (array_0 > array_2)) {
            if (holder != null) {
                holder[0] = array_0;
            }
            return true;
        }
        return false;
    }


    /**
     * The peaks are read as positions in ascending order, since the spacing is taken as peak_2 -
     * peak_1. Positions closer than distance are collapsed into one. The list is modified in place
     * and returned. Removed entries are marked with -1, so valid positions must be non-negative.
     */
    private List<Integer> mergePeaks(final int[] values, final List<Integer> peaks, final int distance) {
        int peak_1 = -1;    // previous peak
        int peak_2;         // current peak

        final int size = peaks.size();
        // An empty list is returned unchanged. A single peak skips the loop and also comes back
        // unchanged.
        if (size == 0) {
            return peaks;
        }

        // peak_1 tracks the surviving position, not the list entry, so the next spacing is
        // measured from it.
        peak_1 = peaks.get(0);
        for (int i=1; i < size; ++i) {
            peak_2 = peaks.get(i);

            // reassign peak value when there is not enough distance
            // between previous and current peak
            if (peak_2 - peak_1 < distance) {
                // TODO: should differentiate case peak_1 and peak_2 are positive peaks or
                // TODO: case they are negative peak when merging ??
                // update peak (peak_1 and peak_2 are merged into peak_12)
                if (values[peak_2] > values[peak_1]) {
                    peaks.set(i - 1, -1);            // mark as being removed
                    peak_1 = peak_2;
                }
                else if (values[peak_1] > values[peak_2]) {
                    peaks.set(i, -1);                // mark as being removed
                    peak_1 = peak_2;
                }
                else {
                    // both peak_1 and peak2 values are equal, take their barycenter
                    peaks.set(i - 1, -1);            // mark as being removed
                    // Integer division rounds the midpoint down. Peaks at 10 and 13 become 11, and
                    // 10 and 11 become 10.
                    peak_1 = (peak_1 + peak_2) / 2;  // re-assigned to new position
                    // The midpoint replaces the current entry, so the later removal pass keeps it.
                    peaks.set(i, peak_1);            // and update
                }
            }
            else {
                peak_1 = peak_2;
            }
        }

        // Removal runs backwards so earlier indices stay valid after each remove shifts the list.
        for (int i=size - 1; i >= 0; --i) {
            if (peaks.get(i) < 0) {
                peaks.remove(i);
            }
        }
        return peaks;
    }

    /**
     * Float-valued counterpart of the int merge. Positions, the -1 marker and the midpoint rule
     * are identical.
     */
    private List<Integer> mergePeaks(final float[] values, final List<Integer> peaks, final int distance) {
        int peak_1 = -1;    // previous peak
        int peak_2;         // current peak

        final int size = peaks.size();
        if (size == 0) {
            return peaks;
        }

        peak_1 = peaks.get(0);
        for (int i=1; i < size; ++i) {
            peak_2 = peaks.get(i);

            // reassign peak value when there is not enough distance
            // between previous and current peak
            if (peak_2 - peak_1 < distance) {
                // TODO: should differentiate case peak_1 and peak_2 are positive peaks or
                // TODO: case they are negative peak when merging ??
                // update peak (peak_1 and peak_2 are merged into peak_12)
                if (values[peak_2] > values[peak_1]) {
                    peaks.set(i - 1, -1);            // mark as being removed
                    peak_1 = peak_2;
                }
                else if (values[peak_1] > values[peak_2]) {
                    peaks.set(i, -1);                // mark as being removed
                    peak_1 = peak_2;
                }
                else {
                    // both peak_1 and peak2 values are equal, take their barycenter
                    peaks.set(i - 1, -1);            // mark as being removed
                    // Integer midpoint rounded down. For example, 4 and 7 give 5.
                    peak_1 = (peak_1 + peak_2) / 2;  // re-assigned to new position
                    peaks.set(i, peak_1);            // and update
                }
            }
            else {
                peak_1 = peak_2;
            }
        }

        // Backward removal keeps the remaining indices stable while -1 markers are dropped.
        for (int i=size - 1; i >= 0; --i) {
            if (peaks.get(i) < 0) {
                peaks.remove(i);
            }
        }

        return peaks;
    }


    /**
     * True only for finite values. Both NaN and the infinities count as not a number here.
     */
    private static boolean isNumber(float value) {
        return !isNotNumber(value);
    }

    private static boolean isNotNumber(float value) {
        return Float.isNaN(value) || Float.isInfinite(value);
    }


    /**
     * Performs quicksort on the specified array. Note that the partition
     * step considers the middle element of the array to be the pivot.
     *
     * @param values the array to work with
     * @param descendingOrder whether to sort in descending order
     * @param start index of the starting point to continue partitioning
     * @param end index of the end point to stop partitioning
     * @param companion array whose elements are swapped along with the sorted values
     */
    public static void quicksort(int[] values, boolean descendingOrder, int start, int end, final int[] companion) {
        // A null or empty array is ignored, so an empty result from findPeaks needs no special
        // case.
        if ((values == null) || (values.length == 0)) {
            return;
        }
        // Ranges of one element, or inverted ranges such as (0, -1), are already sorted.
        if (start >= end) {
            return;
        }

        // pick the pivot
        int middle = start + (end - start) / 2;
        int pivot  = values[middle];

        // partition around the pivot
        int i = start, j = end;
        if (descendingOrder) {
            while (i <= j) {
                // The scan cannot run past end, because the pivot value itself, or an element
                // swapped onto its side, stops it.
                while (values[i] > pivot) {
                    ++i;
                }
                while (values[j] < pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    // The companion must be at least as long as the range being sorted. Its
                    // entries move exactly as the values do, which keeps indices matched to their
                    // values.
                    swap(companion, i, j);
                    // Both cursors advance after a swap. This guarantees progress even when both
                    // sides equal the pivot.
                    ++i;
                    --j;
                }
            }
        }
        else {
            while (i <= j) {
                while (values[i] < pivot) {
                    ++i;
                }
                while (values[j] > pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }

        // now recursively sort the two sides
        if (start < j) {
            // sort left part
            quicksort(values, descendingOrder, start, j, companion);
        }
        // Recursing only while a side holds at least two elements ends the recursion. Depth can
        // still grow with unlucky pivots.
        if (end > i) {
            // sort right part
            quicksort(values, descendingOrder, i, end, companion);
        }
    }

    /**
     * Performs quicksort on the specified array. Note that the partition
     * step considers the middle element of the array to be the pivot.
     *
     * @param values the array to work with
     * @param descendingOrder whether to sort in descending order
     * @param start index of the starting point to continue partitioning
     * @param end index of the end point to stop partitioning
     * @param companion array whose elements are swapped along with the sorted values
     */
    public static void quicksort(long[] values, boolean descendingOrder, int start, int end, final int[] companion) {
        // A null or empty array is ignored.
        if ((values == null) || (values.length == 0)) {
            return;
        }
        if (start >= end) {
            return;
        }

        // pick the pivot
        int middle = start + (end - start) / 2;
        long pivot  = values[middle];

        // partition around the pivot
        int i = start, j = end;
        if (descendingOrder) {
            // Same Hoare partition as the int version. Equal keys are swapped, so the order among
            // them is not kept.
            while (i <= j) {
                while (values[i] > pivot) {
                    ++i;
                }
                while (values[j] < pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    // The companion moves in lockstep with the values and must cover the sorted
                    // range.
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }
        else {
            while (i <= j) {
                while (values[i] < pivot) {
                    ++i;
                }
                while (values[j] > pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }

        // now recursively sort the two sides
        if (start < j) {
            // sort left part
            quicksort(values, descendingOrder, start, j, companion);
        }
        // The right side is sorted only when it has at least two elements.
        if (end > i) {
            // sort right part
            quicksort(values, descendingOrder, i, end, companion);
        }
    }

    /**
     * Performs quicksort on the specified array. Note that the partition
     * step considers the middle element of the array to be the pivot.
     *
     * @param values the array to work with
     * @param descendingOrder whether to sort in descending order
     * @param start index of the starting point to continue partitioning
     * @param end index of the end point to stop partitioning
     * @param companion array whose elements are swapped along with the sorted values
     */
    public static void quicksort(float[] values, boolean descendingOrder, int start, int end, final int[] companion) {
        // A null or empty array is ignored.
        if ((values == null) || (values.length == 0)) {
            return;
        }
        if (start >= end) {
            return;
        }

        // pick the pivot
        int middle = start + (end - start) / 2;
        float pivot  = values[middle];

        // partition around the pivot
        int i = start, j = end;
        if (descendingOrder) {
            // Comparisons with NaN are always false. A NaN neither advances the scans nor stops
            // them by order, so its final position is not defined by value.
            while (i <= j) {
                while (values[i] > pivot) {
                    ++i;
                }
                while (values[j] < pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    // The companion moves in lockstep with the values.
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }
        else {
            while (i <= j) {
                while (values[i] < pivot) {
                    ++i;
                }
                while (values[j] > pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }

        // now recursively sort the two sides
        if (start < j) {
            // sort left part
            quicksort(values, descendingOrder, start, j, companion);
        }
        if (end > i) {
            // sort right part
            quicksort(values, descendingOrder, i, end, companion);
        }
    }

    /**
     * Performs quicksort on the specified array. Note that the partition
     * step considers the middle element of the array to be the pivot.
     *
     * @param values the array to work with
     * @param descendingOrder whether to sort in descending order
     * @param start index of the starting point to continue partitioning
     * @param end index of the end point to stop partitioning
     * @param companion array whose elements are swapped along with the sorted values
     */
    public static void quicksort(double[] values, boolean descendingOrder, int start, int end, final int[] companion) {
        // A null or empty array is ignored.
        if ((values == null) || (values.length == 0)) {
            return;
        }
        if (start >= end) {
            return;
        }

        // pick the pivot
        int middle = start + (end - start) / 2;
        double pivot  = values[middle];

        // partition around the pivot
        int i = start, j = end;
        if (descendingOrder) {
            // Same partition as the float version. NaN values have no defined place in the order.
            while (i <= j) {
                while (values[i] > pivot) {
                    ++i;
                }
                while (values[j] < pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    // The companion moves in lockstep with the values.
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }
        else {
            while (i <= j) {
                while (values[i] < pivot) {
                    ++i;
                }
                while (values[j] > pivot) {
                    --j;
                }
                // if swapping is needed
                if (i <= j) {
                    swap(values, i, j);
                    swap(companion, i, j);
                    ++i;
                    --j;
                }
            }
        }

        // now recursively sort the two sides
        if (start < j) {
            // sort left part
            quicksort(values, descendingOrder, start, j, companion);
        }
        if (end > i) {
            // sort right part
            quicksort(values, descendingOrder, i, end, companion);
        }
    }

    /**
     * Swapping an index with itself leaves the array unchanged, which the partition relies on when
     * i equals j.
     */
    public static void swap(int[] values, int i1, int i2) {
        // swap the values at indices i1 and i2
        int temp = values[i1];
        values[i1] = values[i2];
        values[i2] = temp;
    }

    public static void swap(long[] values, int i1, int i2) {
        // swap the values at indices i1 and i2
        long temp = values[i1];
        values[i1] = values[i2];
        values[i2] = temp;
    }

    public static void swap(float[] values, int i1, int i2) {
        // swap the values at indices i1 and i2
        float temp = values[i1];
        values[i1] = values[i2];
        values[i2] = temp;
    }

    public static void swap(double[] values, int i1, int i2) {
        // swap the values at indices i1 and i2
        double temp = values[i1];
        values[i1] = values[i2];
        values[i2] = temp;
    }


    /**
     * MIN selects strict local minima, MAX selects strict local maxima, and MINMAX selects either.
     * All are subject to the threshold.
     */
    public enum PeakType {
        MIN,
        MAX,
        MINMAX
    }


    /**
     * Holds a result of one numeric kind. Only the value array matching type() is non-null, and
     * the other value accessors return null. Arrays are copied on construction and on every read,
     * so callers cannot change a stored result.
     */
    public static class Peaks {
        private final int[] indexes, ivalues;
        private final long[] lvalues;
        private final float[] fvalues;
        private final double[] dvalues;
        /**
         * One of Integer, Long, Float or Double. It tells which value accessor holds data.
         */
        private final Class type;

        private Peaks(int[] indexes, int[] values) {
            this.type = Integer.class;
            this.indexes = indexes == null ? null : Arrays.copyOf(indexes, indexes.length);
            this.ivalues = values == null ? null: Arrays.copyOf(values, values.length);
            this.lvalues = null;
            this.fvalues = null;
            this.dvalues = null;
        }

        private Peaks(int[] indexes, long[] values) {
            this.type = Long.class;
            this.indexes = indexes == null ? null : Arrays.copyOf(indexes, indexes.length);
            this.lvalues = values == null ? null: Arrays.copyOf(values, values.length);
            this.ivalues = null;
            this.fvalues = null;
            this.dvalues = null;
        }

        private Peaks(int[] indexes, float[] values) {
            this.type = Float.class;
            this.indexes = indexes == null ? null : Arrays.copyOf(indexes, indexes.length);
            this.fvalues = values == null ? null: Arrays.copyOf(values, values.length);
            this.ivalues = null;
            this.lvalues = null;
            this.dvalues = null;
        }

        private Peaks(int[] indexes, double[] values) {
            this.type = Double.class;
            this.indexes = indexes == null ? null : Arrays.copyOf(indexes, indexes.length);
            this.dvalues = values == null ? null: Arrays.copyOf(values, values.length);
            this.ivalues = null;
            this.lvalues = null;
            this.fvalues = null;
        }

        public Class type() {
            return type;
        }

        /**
         * Returns 0 rather than failing when no index array was stored.
         */
        public int peaksNumber() {
            return indexes == null ? 0 : indexes.length;
        }

        /**
         * Each call returns a new copy, so changes to it are not seen by later calls.
         */
        public int[] indexes() {
            return indexes == null ? null : Arrays.copyOf(indexes, indexes.length);
        }

        public int[] intValues() {
            return ivalues == null ? null: Arrays.copyOf(ivalues, ivalues.length);
        }

        public long[] longValues() {
            return lvalues == null ? null: Arrays.copyOf(lvalues, lvalues.length);
        }

        public float[] floatValues() {
            return fvalues == null ? null: Arrays.copyOf(fvalues, fvalues.length);
        }

        public double[] doubleValues() {
            return dvalues == null ? null: Arrays.copyOf(dvalues, dvalues.length);
        }

    }

}
