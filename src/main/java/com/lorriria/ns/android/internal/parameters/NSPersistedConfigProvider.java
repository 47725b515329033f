/*
 * Keeps a few scanner UI values in Android SharedPreferences so they are available right after an
 * app restart. One cached instance per application package loads all values once at construction,
 * treating missing entries as 0, and each setter updates the in-memory field and writes to
 * preferences only when the value actually changed.
 */
package com.lorriria.ns.android.internal.parameters;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorriria.ns.geometry.IntDimension;
import com.lorriria.ssavp.logger.Logger;

// hold in android shared preference infos that will be used "immediately" after restarting app
public class NSPersistedConfigProvider {

	private final static String logTag = "com.lorriria.ns.android.internal.parameters.NSPersistedConfigProvider";

	private static NSPersistedConfigProvider instance;

	private final String packageName;
	private final SharedPreferences preferences;
	private int viewFinderSizeInPercentOfBiggestDim;
	private int viewFinderSizeInPercentOfSmallestDim;
	private IntDimension latestFrameLandscapeDimension;

	private NSPersistedConfigProvider(Context context, String packageName) {
		this.packageName = packageName;
		// The file name is the package name with "ns-config" appended; if the package lookup
		// failed it is just "ns-config".
		preferences = context.getSharedPreferences(packageName + "ns-config", Context.MODE_PRIVATE);
		viewFinderSizeInPercentOfBiggestDim = preferences.getInt("viewFinderSizeInPercentOfBiggestDimension", 0);
		viewFinderSizeInPercentOfSmallestDim = preferences.getInt("viewFinderSizeInPercentOfSmallestDimension", 0);
		// Before the first save both dimensions read as 0, giving a 0x0 dimension.
		latestFrameLandscapeDimension = new IntDimension(preferences.getInt("latestFrameLandscapeDimensionWidth", 0), preferences.getInt("latestFrameLandscapeDimensionHeight", 0));
	}

	/**
	 * Any failure is logged and mapped to "", so getInstance always has a non-null name to
	 * compare.
	 */
	private static String getApplicationPackageName(Context c) {
		try {
			return c.getApplicationInfo().packageName;
		} catch (Exception e) {
			Logger.e(logTag, "Failed getting application package name", e);
			return "";
		}
	}

	public static NSPersistedConfigProvider getInstance(Context context) {
		String packageName = getApplicationPackageName(context);
		// A package name differing from the cached one discards the instance and reloads from that
		// package's own preferences file.
		if (instance == null || !packageName.equals(instance.packageName)) {// reset persistence if package name changed
			instance = new NSPersistedConfigProvider(context, packageName);
		}
		return instance;
	}

	public IntDimension getLatestFrameLandscapeDimension() {
		return latestFrameLandscapeDimension;
	}

	public int getViewFinderSizeInPercentOfBiggestDim() {
		return viewFinderSizeInPercentOfBiggestDim;
	}

	public int getViewFinderSizeInPercentOfSmallestDim() {
		return viewFinderSizeInPercentOfSmallestDim;
	}

	public void setLatestFrameLandscapeDimension(IntDimension dimension) {
		// Compared by width and height rather than by reference; the passed object itself is kept,
		// and apply() writes asynchronously.
		if (latestFrameLandscapeDimension.getWidth() != dimension.getWidth() || latestFrameLandscapeDimension.getHeight() != dimension.getHeight()) {
			latestFrameLandscapeDimension = dimension;
			preferences.edit().putInt("latestFrameLandscapeDimensionWidth", dimension.getWidth()).putInt("latestFrameLandscapeDimensionHeight", dimension.getHeight()).apply();
		}
	}

	public void setViewFinderSizeInPercentOfBiggestDim(int percentOfBiggestDim) {
		if (viewFinderSizeInPercentOfBiggestDim != percentOfBiggestDim) {
			viewFinderSizeInPercentOfBiggestDim = percentOfBiggestDim;
			// Unchanged values skip the write entirely, so repeated calls with the same percentage
			// cost no preferences commit.
			preferences.edit().putInt("viewFinderSizeInPercentOfBiggestDimension", percentOfBiggestDim).apply();
		}
	}

	public void setViewFinderSizeInPercentOfSmallestDim(int viewFinderSizeInPercentOfSmallestDim) {
		if (this.viewFinderSizeInPercentOfSmallestDim != viewFinderSizeInPercentOfSmallestDim) {
			this.viewFinderSizeInPercentOfSmallestDim = viewFinderSizeInPercentOfSmallestDim;
			preferences.edit().putInt("viewFinderSizeInPercentOfSmallestDimension", viewFinderSizeInPercentOfSmallestDim).apply();
		}
	}

}
