package com.lorriria.common.math.optimization;

import com.lorriria.common.math.Maths;

import java.util.Arrays;

/**
 * K-Means is an unsupervised clusterization method, used to assign a set to
 * values to a given number of categories (clusters), according to the distance
 * between the values themselves.
 * 
 * The k-Means algorithm calculates a centroid for each cluster, then assigns the
 * value to the cluster with the least distance. The process is then iterated.
 * 
 * Initially the first values are each assigned to their own cluster, and all
 * remaining values to the last cluster; the centroids of the clusters are then
 * calculated. Then the process of assigning each value to the nearest cluster is
 * iterated, until no more changes take place or the maximum number of
 * iterations is reached.
 * 
 * If clusterization produces clusters which are in great number empty or
 * disjoint, then either less clusters shall be sought, or the data shall be
 * verified against outliers.
 */
public enum KMeanClassifier {
    // As a Singleton
    INSTANCE;

    /**
     * Convenience form using the default iteration count.
     */
    public static final int[] clusterize(double[][] values, int categoriesNumber, Distance distance)
    {
	return clusterize(values, categoriesNumber, distance, -1);
    }

    /**
     * Method to perform the clusterization of values around centroids.
     * 
     * @param values
     *            Values to clusterize. Several values can be passed
     * @param categoriesNumber
     *            Number of clusters to find
     * @param distance
     *            Criterion of distance of values from centroids
     * @param maxIterations
     *            Maximum number of allowed iterations (negative for the
     *            default), constrained between 1 and 2000
     * @return Index of the cluster assigned, for each value
     */
    public static final int[] clusterize(double[][] values, int categoriesNumber, Distance distance,
	    int maxIterations)
    {
	if ((values == null) || (values.length == 0))
	    throw new IllegalArgumentException("null or empty value collection");
	for (int v = 0; v < values.length; ++v) {
	    if ((values[v] == null) || (values[v].length == 0))
		throw new IllegalArgumentException("value[" + v + "] has no parameter");
	}

	// The single collection is wrapped as one group, and the first row of the result is returned.
	return clusterize(new double[][][] { values }, categoriesNumber, distance, maxIterations)[0];
    }

    public static final int[][] clusterize(double[][][] values, int categoriesNumber, Distance distance)
    {
	return clusterize(values, categoriesNumber, distance, -1);
    }

    /**
     * Method to perform the clusterization of values around centroids.
     * 
     * @param values
     *            Values to clusterize. Several groups of value can be passed
     * @param categoriesNumber
     *            Number of clusters to find
     * @param distance
     *            Criterion of distance of values from centroids
     * @param maxIterations
     *            Maximum number of allowed iterations (negative for the
     *            default), constrained between 1 and 2000
     * @return Index of the cluster assigned, for each value in each group
     */
    public static final int[][] clusterize(double[][][] values, int categoriesNumber, Distance distance,
	    int maxIterations)
    {
	// Rejected before the values are inspected, so a bad count fails even when the values are also
	// invalid.
	if (categoriesNumber < 1)
	    throw new IllegalArgumentException("negative or zero categories number: " + categoriesNumber);

	// A null collection maps to -1 so that null and empty fail through the same check.
	final int groups = (values == null ? -1 : values.length);
	if (groups < 1)
	    throw new IllegalArgumentException("null or empty value group collection");
	int parameters = -1;
	// Null or empty groups are skipped here and later get an empty index array, so they take no
	// part in the centroids; at least one non-empty value is still needed, or parameters stays -1
	// and allocating the centroids fails.
	for (int g = 0; g < values.length; ++g) {
	    if ((values[g] == null) || (values[g].length == 0))
		continue;
	    for (int v = 0; v < values[g].length; ++v) {
		if ((values[g][v] == null) || (values[g][v].length == 0))
		    throw new IllegalArgumentException("null or empty value[" + g + "][" + v + "]");
		if (parameters < 0)
		    parameters = values[g][v].length;
		// Every value in every group must have the same length as the first non-empty value met;
		// that first length fixes the centroid size.
		if (values[g][v].length != parameters)
		    throw new IllegalArgumentException("value[" + g + "][" + v + "] parameters number mismatch: " +
			    values[g][v].length + ", expected >= " + parameters);
	    }
	}

	// A negative count selects the default of 30; the result is then clamped to 1..2000, so 0
	// still runs one pass and 5000 runs 2000.
	maxIterations = Maths.constrained((maxIterations < 0 ? DEFAULT_MAX_ITERATIONS : maxIterations), 1,
		MAX_ITERATIONS_LIMIT);

	// Initial assignment: each value goes to the cluster of its own index,
	// the values beyond the last cluster all go to the last cluster
	int[][] clusterIndex = new int[groups][];
	// Initial labels go by position within each group: with 3 categories, values 0,1,2,3,4 get
	// 0,1,2,2,2. A group shorter than categoriesNumber leaves the higher clusters empty.
	for (int g = 0; g < groups; ++g) {
	    final int valuesNumber = (values[g] == null ? 0 : values[g].length);
	    clusterIndex[g] = new int[valuesNumber];
	    for (int v = 0; v < clusterIndex[g].length; ++v)
		clusterIndex[g][v] = Math.min(v, categoriesNumber - 1);
	}
	// Centroids and values per cluster
	double[][] centroid = new double[categoriesNumber][];
	for (int c = 0; c < categoriesNumber; ++c)
	    centroid[c] = new double[parameters];
	final int[] valuesInCluster = new int[categoriesNumber];

	// Each pass first rebuilds the centroids from the current labels and only then relabels, so
	// the labels returned always match the centroids of the last completed pass.
	for (int iteration = 0; iteration < maxIterations; ++iteration) {
	    // Re-calculate centroids
	    for (int c = 0; c < categoriesNumber; ++c)
		Arrays.fill(centroid[c], 0d);
	    Arrays.fill(valuesInCluster, 0);
	    for (int g = 0; g < groups; ++g) {
		for (int v = 0; v < clusterIndex[g].length; ++v) {
		    final int c = clusterIndex[g][v];
		    for (int p = 0; p < parameters; ++p)
			centroid[c][p] += values[g][v][p];
		    valuesInCluster[c]++;
		}
	    }
	    // An empty cluster is divided by 1 instead of 0, so its centroid stays at the origin; it
	    // can still attract values that lie nearest the origin.
	    for (int c = 0; c < categoriesNumber; ++c)
		for (int p = 0; p < parameters; ++p)
		    centroid[c][p] /= (valuesInCluster[c] > 0 ? valuesInCluster[c] : 1);

	    // Assign to the nearest cluster
	    boolean changed = false;
	    // A null group is read safely here because its index array has length 0.
	    for (int g = 0; g < values.length; ++g) {
		for (int v = 0; v < clusterIndex[g].length; ++v) {

		    // Find nearest centroid
		    final double[] distanceFromCentroid = new double[categoriesNumber];
		    for (int c = 0; c < categoriesNumber; ++c)
			distanceFromCentroid[c] = distance.calculate(values[g][v], centroid[c]);

		    // Re-assign to cluster (nearest centroid)
		    final int closestCluster = Maths.argMin(distanceFromCentroid);
		    // The loop ends early only after a whole pass with no label change. Ties go to
		    // whichever index Maths.argMin picks.
		    if (closestCluster != clusterIndex[g][v])
			changed = true;
		    clusterIndex[g][v] = closestCluster;
		}
	    }

	    if (!changed)
		break;
	}

	return clusterIndex;
    }

    private static final int DEFAULT_MAX_ITERATIONS = 30;
    private static final int MAX_ITERATIONS_LIMIT = 2000;

    /**
     * Called once for each value and each centroid on every pass; the result is compared only
     * through Maths.argMin.
     */
    public interface Distance {
	double calculate(double[] value, double[] centroid);
    }
}
