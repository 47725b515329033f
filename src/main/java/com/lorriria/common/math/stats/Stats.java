package com.lorriria.common.math.stats;

import com.lorriria.common.math.Maths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stats implements an abstraction of statistical sets of values, with easy
 * access to numerical stochastic and discrete measures; also provides a way to
 * filter/trim the boundaries of a collection by keeping only a set number or a
 * ratio of the values; in these numerical calculations invalid values
 * (Double.NaN) and infinity values (positive or negative) are excluded.
 */
public class Stats {

    // Tolerance for slightly negative variances
    private static final double VARIANCE_EPSILON = 1e-6;

    // values
    private ArrayList<Double> values;
    /**
     * Dirty flag: every mutator and every trimming setter sets it, and each cached getter calls
     * recalculate() first, so cached fields are only read after a rebuild.
     */
    private boolean changed;
    // number of finite values kept after trimming
    private int finiteValuesNumber;
    // true number of all finite values;
    private int trueFiniteValuesNumber;
    //
    private double valueAverage;
    private double valueVariance;
    // range of actual values; valid only if (finiteValuesNumber > 0)
    private double minValue;
    private double maxValue;
    private double trueMinValue;
    private double trueMaxValue;
    // Number / ratio of values to be kept, the bounds (outliers) of the
    // values set being stripped off, before aggregate measures being
    // calculated. By default, 100% of values are included in the measurements
    private int targetTrimmedValuesNumber;
    /**
     * A ratio of 1.0 with a count of 0 keeps every finite value, so no trimming takes place.
     */
    private double targetTrimmedValuesRatio = 1.0d;

    public enum Relation {
	SMALLER_THAN, SMALLER_THAN_OR_EQUAL_TO, GREATER_THAN, GREATER_THAN_OR_EQUAL_TO;
    }

    public Stats() {
	super();

	values = new ArrayList<Double>();
	changed = false;
	finiteValuesNumber = 0;
	trueFiniteValuesNumber = 0;
	valueAverage = Double.NaN;
	valueVariance = Double.NaN;
	minValue = Double.NaN;
	maxValue = Double.NaN;
	trueMinValue = Double.NaN;
	trueMaxValue = Double.NaN;
	targetTrimmedValuesNumber = 0;
	targetTrimmedValuesRatio = 1.0d;
    }

    /**
     * The trimming ratio and count are not copied, so the copy keeps 100% of its values while
     * still reporting the copied cached figures until its next change.
     */
    public Stats(Stats copy) {
	this();

	values.addAll(copy.values);
	changed = copy.changed;
	finiteValuesNumber = copy.finiteValuesNumber;
	trueFiniteValuesNumber = copy.trueFiniteValuesNumber;
	valueAverage = copy.valueAverage;
	valueVariance = copy.valueVariance;
	minValue = copy.minValue;
	maxValue = copy.maxValue;
	trueMinValue = copy.trueMinValue;
	trueMaxValue = copy.trueMaxValue;
    }

    /**
     * Enables filtering/trimming of the boundaries of the value set, by
     * stripping off values. This only takes action on the next method that
     * performs a statistical calculation (average, variance, min/max range)
     * 
     * @param ratio
     *            Ratio of values kept, the boundaries (outliers) of the value
     *            set being stripped off
     * 
     * @return This object, for chaining
     */
    public Stats trimmedValuesRatio(double ratio) {
	return trimmedValues(ratio, 0);
    }

    /**
     * Enables filtering/trimming of the boundaries of the value set, by
     * stripping off values. This only takes action on the next method that
     * performs a statistical calculation (average, variance, min/max range)
     * 
     * @param number
     *            Number of values kept, the boundaries (outliers) of the value
     *            set being stripped off
     * 
     * @return This object, for chaining
     */
    public Stats trimmedValuesNumber(int number) {
	return trimmedValues(0d, number);
    }

    /**
     * Enables filtering/trimming of the boundaries of the value set, by
     * stripping off values. This only takes action on the next method that
     * performs a statistical calculation (average, variance, min/max range) The
     * number of values taken into account is the maximum of the individual
     * counts resulting from applying both rules
     * 
     * @param ratio
     *            Ratio of values kept, the boundaries (outliers) of the value
     *            set being stripped off
     * @param number
     *            Minimum number of values kept, the boundaries (outliers) of
     *            the value set being stripped off
     * 
     * @return This object, for chaining
     */
    public Stats trimmedValues(double ratio, int number) {
	// The ratio is clamped to [0, 1] and the count to at least 0; actualTrimmedNumberOf keeps
	// whichever of the two gives more values.
	targetTrimmedValuesRatio = Math.min(Math.max(ratio, 0d), 1d);
	targetTrimmedValuesNumber = Math.max(number, 0);
	// Reset stats on next call of a utility method
	changed = true;

	return this;
    }

    /**
     * Removes trimming of the boundaries of the value set, by stripping off
     * values. This only takes action on the next method that performs a
     * statistical calculation (average, variance, min/max range)
     * 
     * @return This object, for chaining
     */
    public Stats resetTrimming() {
	targetTrimmedValuesNumber = 0;
	targetTrimmedValuesRatio = 1.0d;

	// Reset stats on next call of a utility method
	changed = true;

	return this;
    }

    public double trimmedValuesRatio() {
	return targetTrimmedValuesRatio;
    }

    public int trimmedValuesNumber() {
	return targetTrimmedValuesNumber;
    }

    public int valuesNumber() {
	return values.size();
    }

    public int trueFiniteValuesNumber() {
	if (changed)
	    recalculate();
	return trueFiniteValuesNumber;
    }

    public int finiteValuesNumber() {
	if (changed)
	    recalculate();
	return finiteValuesNumber;
    }

    public boolean hasValues() {
	return (valuesNumber() > 0);
    }

    public boolean hasTrueFiniteValues() {
	return (trueFiniteValuesNumber() > 0);
    }

    public boolean hasFiniteValues() {
	return (finiteValuesNumber() > 0);
    }

    /**
     * Checks how many finite values were <i>omitted</i> from the calculations
     * due to trimming them as outliers.
     * 
     * @return Number of finite values omitted from calculations by trimming
     */
    public int strippedOffValuesNumber() {
	if (changed)
	    recalculate();

	// Always 0 or more, because the kept count is capped at the true finite count.
	return (trueFiniteValuesNumber - finiteValuesNumber);
    }

    public void add(double value) {
	values.add(value);
	changed = true;
    }

    public void add(double[] values) {
	if ((values == null) || (values.length == 0))
	    return;
	for (int v = 0; v < values.length; ++v)
	    this.values.add(values[v]);

	changed = true;
    }

    public void add(List<Double> values) {
	if ((values == null) || (values.size() == 0))
	    return;
	this.values.addAll(values);

	changed = true;
    }

    public void add(Stats stats) {
	if (stats == null)
	    return;
	// Null entries from the other list are copied too, and they are skipped later as non-finite.
	add(stats.values);

	changed = true;
    }

    public void insert(int position, double value) {
	values.add(position, value);
	changed = true;
    }

    public void replace(int index, double newValue) {
	values.set(index, newValue);
	changed = true;
    }

    public void replaceFirst(double newValue) {
	replace(0, newValue);
    }

    public void replaceLast(double newValue) {
	replace((values.size() - 1), newValue);
    }

    public double remove(int index) {
	final double removed = values.remove(index);
	changed = true;
	return removed;
    }

    public double get(int index) {
	return values.get(index);
    }

    public void clear() {
	values.clear();
	changed = true;
    }

    /**
     * Forces the re-calculation of all members (average, variance, min/max
     * range, count of values)
     */
    public void reset() {
	recalculate();
    }

    public Stats at(int... index) {
	if (index == null)
	    return at((List<Integer>) null);
	final List<Integer> indices = new ArrayList<Integer>();
	for (int i : index)
	    indices.add(i);
	return at(indices);
    }

    public Stats at(List<Integer> indices) {
	final int valuesNumber = values.size();
	final Stats v = new Stats();
	// Out-of-range indices are ignored silently, and duplicate indices add the same value more
	// than once.
	if ((valuesNumber == 0) || (indices == null) || (indices.size() == 0))
	    return v;

	for (int i : indices) {
	    if ((i >= 0) && (i < valuesNumber))
		v.add(values.get(i));
	}

	return v;
    }

    public Stats all() {
	return new Stats(this);
    }

    public double[] values() {
	final double[] v = new double[values.size()];
	for (int i = 0; i < v.length; ++i) {
	    final Double value = values.get(i);
	    // A null entry is returned as NaN rather than dropped, so positions stay aligned with
	    // get().
	    v[i] = (value == null ? Double.NaN : value);
	}
	return v;
    }

    public double[] trueFiniteValues() {
	final ArrayList<Double> finiteValues = trueFiniteValuesOf(values);
	final double[] v = new double[finiteValues.size()];
	for (int i = 0; i < v.length; ++i)
	    v[i] = finiteValues.get(i);
	return v;
    }

    public int[] trueFiniteValueIndexes() {
	final int valuesNumber = values.size();
	final List<Integer> indices = new ArrayList<Integer>();
	for (int i = 0; i < valuesNumber; ++i) {
	    // Non-finite entries are excluded, which keeps the indices aligned with
	    // trueFiniteValues().
	    if (values.get(i) != null && Maths.isNumber(values.get(i)))
		indices.add(i);
	}

	final int indicesNumber = indices.size();
	final int[] v = new int[indicesNumber];
	for (int i = 0; i < indicesNumber; ++i)
	    v[i] = indices.get(i);

	return v;
    }

    public double[] finiteValues() {
	if (changed)
	    recalculate();

	// Sorted and trimmed, so the order differs from insertion order whenever trimming removes
	// values.
	final ArrayList<Double> finiteValues = trimmedValuesOf(trueFiniteValuesOf(values), finiteValuesNumber);
	final double[] v = new double[finiteValues.size()];
	for (int i = 0; i < v.length; ++i)
	    v[i] = finiteValues.get(i);
	return v;
    }

    public Value value() {
	if (changed)
	    recalculate();

	return new Value(finiteValuesNumber, trueFiniteValuesNumber, valueAverage, valueVariance, minValue, maxValue,
		trueMinValue, trueMaxValue);
    }

    public double average() {
	if (changed)
	    recalculate();

	return valueAverage;
    }

    public double var() {
	if (changed)
	    recalculate();

	return valueVariance;
    }

    public double stdev() {
	return Math.sqrt(var());
    }

    public double min() {
	if (changed)
	    recalculate();

	return minValue;
    }

    public double max() {
	if (changed)
	    recalculate();

	return maxValue;
    }

    public double trueMin() {
	if (changed)
	    recalculate();
	return trueMinValue;
    }

    public double trueMax() {
	if (changed)
	    recalculate();
	return trueMaxValue;
    }

    public Stats values(Relation relation, double threshold) {
	Stats selector = new Stats();
	// A non-finite threshold returns an empty selection; non-finite entries are never selected.
	if ((values.size() == 0) || !Maths.isNumber(threshold))
	    return selector;

	switch (relation) {
	case SMALLER_THAN:
	    for (double value : trueFiniteValuesOf(values)) {
		if (value < threshold)
		    selector.add(value);
	    }
	    break;

	case SMALLER_THAN_OR_EQUAL_TO:
	    for (double value : trueFiniteValuesOf(values)) {
		if (value <= threshold)
		    selector.add(value);
	    }
	    break;

	case GREATER_THAN:
	    for (double value : trueFiniteValuesOf(values)) {
		if (value > threshold)
		    selector.add(value);
	    }
	    break;

	case GREATER_THAN_OR_EQUAL_TO:
	    for (double value : trueFiniteValuesOf(values)) {
		if (value >= threshold)
		    selector.add(value);
	    }
	    break;
	}

	return selector;
    }

    public String toString(boolean includeNonFiniteValues) {
	final StringBuffer s = new StringBuffer("Stats: ");
	final ArrayList<Double> v = new ArrayList<Double>();
	if (includeNonFiniteValues)
	    v.addAll(values);
	else
	    v.addAll(trueFiniteValuesOf(values));

	// The calls to average(), stdev() and the other getters may trigger a recalculation.
	return s.append(v.toString()).append(System.lineSeparator()).append(
		"  avg: " + average() + ", stdev: " + stdev() + ", min: " + min() + ", max: " + max()).append(
		" (" + finiteValuesNumber() + " values)").toString();
    }

    @Override
    public String toString() {
	return toString(false);
    }

    private void recalculate() {
	// Only the true finite values are considered for the mean and variance
	final ArrayList<Double> finiteValues = trueFiniteValuesOf(values);
	trueFiniteValuesNumber = finiteValues.size();
	// Example: 10 finite values with ratio 0.75 and count 0 gives round(7.5) = 8 kept values.
	finiteValuesNumber = actualTrimmedNumberOf(trueFiniteValuesNumber, targetTrimmedValuesRatio,
		targetTrimmedValuesNumber);

	final boolean trimmed = (finiteValuesNumber != trueFiniteValuesNumber);
	boolean isFirst = true;
	double minTrue = 0d, maxTrue = 0d, min = 0d, max = 0d;
	double sum = 0d;
	double sum2 = 0d;

	// True min / max are calculated first
	for (double value : finiteValues) {
	    if (isFirst) {
		min = value;
		max = value;
		isFirst = false;
	    } else if (value < min)
		min = value;
	    else if (value > max)
		max = value;

	    // When nothing is trimmed the sums are built in this same pass; otherwise they come only
	    // from the trimmed set below.
	    if (!trimmed) {
		sum += value;
		sum2 += (value * value);
	    }
	}

	if (!trimmed) {
	    minTrue = min;
	    maxTrue = max;
	} else {
	    minTrue = min;
	    maxTrue = max;
	    min = 0d;
	    max = 0d;
	    isFirst = true;
	    for (double value : trimmedValuesOf(finiteValues, finiteValuesNumber)) {
		if (isFirst) {
		    min = value;
		    max = value;
		    isFirst = false;
		} else if (value < min)
		    min = value;
		else if (value > max)
		    max = value;

		sum += value;
		sum2 += (value * value);
	    }
	}

	if (finiteValuesNumber > 0) {
	    final double average = sum / finiteValuesNumber;
	    valueAverage = average;
	    // Population variance E[x²] - mean². Rounding can make this slightly negative, so it is
	    // floored at 0.
	    valueVariance = Math.max((sum2 / finiteValuesNumber) - (average * average), 0d);
	    minValue = min;
	    maxValue = max;
	    trueMinValue = minTrue;
	    trueMaxValue = maxTrue;
	} else {
	    trueMinValue = Double.NaN;
	    trueMaxValue = Double.NaN;
	    minValue = Double.NaN;
	    maxValue = Double.NaN;
	    valueAverage = Double.NaN;
	    valueVariance = Double.NaN;
	}

	// Cleared only at the very end, so the flag stays set if any earlier step throws.
	changed = false;
    }

    private static ArrayList<Double> trueFiniteValuesOf(ArrayList<Double> values) {
	final ArrayList<Double> finiteValues = new ArrayList<Double>();
	for (Double value : values) {
	    if (value != null && Maths.isNumber(value.doubleValue()))
		finiteValues.add(value);
	}

	return finiteValues;
    }

    private static int trueFiniteValuesNumberOf(ArrayList<Double> values) {
	int count = 0;
	for (Double value : values) {
	    if (value != null && Maths.isNumber(value.doubleValue()))
		count++;
	}

	return count;
    }

    private static int actualTrimmedNumberOf(int valuesNumber, double valuesRatio, int minValuesNumber) {
	// Example: 5 values, ratio 0.5, count 4 gives max(round(2.5)=3, 4) = 4, then capped at 5.
	return Math.min(Math.max((int) Math.round(valuesRatio * valuesNumber), minValuesNumber),
		valuesNumber);
    }

    private static ArrayList<Double> trimmedValuesOf(ArrayList<Double> values, int trimmedNumber) {
	ArrayList<Double> v = new ArrayList<Double>();
	v.addAll(values);
	if (v.size() == 0)
	    return v;
	Collections.sort(v);
	// At least one value is always kept: a target of 0 or less removes size-1 values, and any
	// removal count is capped at size-1.
	int toRemove = v.size() - trimmedNumber;
	if (toRemove > 0)
	    toRemove = Math.min(toRemove, v.size() - 1);
	else
	    toRemove = 0;

	if (toRemove <= 0)
	    return v;

	// The odd extra removal falls on the upper end. Example: removing 3 of 10 sorted values drops
	// the top 2 and the bottom 1.
	final int toRemoveLeft = toRemove / 2;
	// The upper values are stripped off first, then the lower ones
	final int edgeLeft = v.size() - (toRemove - toRemoveLeft);
	while (v.size() > edgeLeft)
	    v.remove(edgeLeft);
	for (int i = 0; i < toRemoveLeft; ++i)
	    v.remove(0);

	return v;
    }

    /**
     * Class implementing a data point characterized by two stochastic and two
     * border measures: <ul> <li> the standard deviation (the squared of which
     * is the statistical variance)</li> <li> the mean/average</li>
     * <li>the "standard" interval width: the width of the interval between the
     * minimum and the maximum of the finite values kept after trimming</li>
     * <li> the "true" interval width: the width of the interval between the
     * minimum and the maximum of all finite values</li>
     * </ul> <p> This abstraction is useful to represent values with a
     * probability distribution and border measurements, that is the mean and
     * standard deviation of a normal distributed statistical phenomenon, and the
     * range between a minimum and a maximum value of any distribution. </p>
     */
    public static class Value {

	private final int number;
	private final int trueNumber;
	private final double average;
	private final double variance;
	private final double stdDeviation;
	private final double min;
	private final double max;
	private final double trueMin;
	private final double trueMax;

	public Value(double average, double stdDeviation) {
	    // A negative deviation is treated as 0. min, max and their true versions all collapse to
	    // the average, with counts of 1.
	    this(1, 1, average, (Math.max(stdDeviation, 0d) * Math.max(stdDeviation, 0d)), average, average, average,
		    average);
	}

	private Value(int numberOfMeasures, int actualNumberOfMeasures, double average, double variance, double min,
		double max, double trueMin, double trueMax) {
	    super();

	    if (numberOfMeasures < 0)
		throw new IllegalArgumentException("negative number: " + numberOfMeasures);
	    // The kept count can never exceed the count before trimming, mirroring the invariant kept
	    // by recalculate().
	    if (numberOfMeasures > actualNumberOfMeasures)
		throw new IllegalArgumentException("number: " + numberOfMeasures + " >  true number: " +
			actualNumberOfMeasures);
	    // All numeric arguments are checked only if numberOfMeasures > 0
	    if (numberOfMeasures > 0) {
		// Small negative variances from rounding are tolerated and clamped to 0; larger ones are
		// rejected.
		if (variance < -VARIANCE_EPSILON)
		    throw new IllegalArgumentException("negative variance: " + variance);
		variance = Math.max(variance, 0d);
		final double stdDeviation = Math.sqrt(variance);
		if (max < min)
		    throw new IllegalArgumentException("mis-ordered interval: [" + min + ", " + max + "]");
		// The average has to lie within the trimmed interval, which in turn has to lie within the
		// true interval.
		if ((average < min) || (average > max))
		    throw new IllegalArgumentException("average: " + average + " not within interval: [" +
			    min + ", " + max + "]");
		if (trueMin > min)
		    throw new IllegalArgumentException("trueMin: " + trueMin + " > min: " + min);
		if (trueMax < max)
		    throw new IllegalArgumentException("trueMax: " + trueMax + " < max: " + max);

		this.average = average;
		this.variance = variance;
		this.stdDeviation = stdDeviation;
		this.min = min;
		this.max = max;
		this.trueMin = trueMin;
		this.trueMax = trueMax;
	    } else {
		this.average = Double.NaN;
		this.variance = Double.NaN;
		this.stdDeviation = Double.NaN;
		this.min = Double.NaN;
		this.max = Double.NaN;
		this.trueMin = Double.NaN;
		this.trueMax = Double.NaN;
	    }

	    // Always valid
	    this.number = Math.max(numberOfMeasures, 0);
	    this.trueNumber = Math.max(actualNumberOfMeasures, 0);
	}

	public int number() {
	    return number;
	}

	public int trueNumber() {
	    return trueNumber;
	}

	public double average() {
	    return average;
	}

	public double mean() {
	    return average;
	}

	public double var() {
	    return variance;
	}

	public double stdev() {
	    return stdDeviation;
	}

	public double min() {
	    return min;
	}

	public double max() {
	    return max;
	}

	public double trueMin() {
	    return trueMin;
	}

	public double trueMax() {
	    return trueMax;
	}

	public double intervalCentroid() {
	    return ((min + max) / 2d);
	}

	public double intervalHalfWidth() {
	    return ((max - min) / 2d);
	}

	public double trueIntervalCentroid() {
	    return ((trueMin + trueMax) / 2d);
	}

	public double trueIntervalHalfWidth() {
	    return ((trueMax - trueMin) / 2d);
	}

	public double averageDifferenceTo(Value other) {
	    return average - other.average;
	}

	public double intervalDifferenceTo(Value other) {
	    // Gap between this interval's lower bound and the other's upper bound; it is positive only
	    // when this interval lies entirely above the other.
	    return min - other.max;
	}

	public double trueIntervalDifferenceTo(Value other) {
	    return trueMin - other.trueMax;
	}

	/**
	 * Formats the average, optionally followed by the standard deviation,
	 * the interval and the number of values, and by the true interval when
	 * values were trimmed.
	 */
	public String toString(boolean showInterval, String formatString) {
	    String s;

	    if (formatString == null)
		formatString = FORMAT_NUMBER;
	    // Locale.US keeps the decimal separator as '.' regardless of the default locale.
	    s = String.format(Locale.US, formatString, Double.valueOf(average));

	    if (showInterval) {
		s += " +/- " + String.format(Locale.US, formatString, Double.valueOf(stdDeviation))
			+ " [" + String.format(Locale.US, formatString, Double.valueOf(min)) + ", " +
			String.format(Locale.US, formatString, Double.valueOf(max)) + "] /" + number;
		// The true interval is appended only when trimming actually removed values.
		if (trueNumber > number) {
		    s += "; True: [" + String.format(Locale.US, formatString, Double.valueOf(trueMin)) + ", " +
			    String.format(Locale.US, formatString, Double.valueOf(trueMax)) + "] /" +
			    trueNumber;
		}
	    }

	    return s;
	}

	public String toString(boolean showInterval) {
	    return toString(showInterval, null);
	}

	public String toString(String formatString) {
	    return toString(false, formatString);
	}

	@Override
	public String toString() {
	    return toString(false);
	}
    }

    private static final String FORMAT_NUMBER = "%1.2f";
}
