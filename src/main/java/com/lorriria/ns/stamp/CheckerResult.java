package com.lorriria.ns.stamp;

import com.lorriria.ns.analysis.Metrics;
import com.lorriria.ns.image.Image;
import com.lorriria.ns.image.MonochromeImage;

import java.util.HashSet;
import java.util.Set;

/**
 * Base result holding metrics, anticopy and non-anticopy failures, and the single image that was
 * checked.
 */
public class CheckerResult {

	private final Metrics metrics = new Metrics();

	/**
	 * Non-anticopy failures.
	 */
	private Set<CheckFailure> checkFailures = null;

	/**
	 * Anticopy failures.
	 */
	private Set<CheckFailure> anticopyFailures = null;

	/**
	 * The image that has been checked, if any.
	 */
	private Image checkedImage = null;

	/**
	 * The grayscaler used to get {@link #checkedImage} (or {@code null} if none was given).
	 */
	private String checkedChannelName = null;

	/**
	 * Add a non-anticopy test failure.
	 *
	 * @param checkFailure marks the test failure
	 */
	public void addFailure(CheckFailure checkFailure) {
		if (checkFailures == null) {
			checkFailures = new HashSet<>();
		}
		checkFailures.add(checkFailure);
	}

	/**
	 * Specifies whether a non-anticopy test failure has been recorded.
	 *
	 * @return true when a failure has been recorded.
	 */
	public boolean hasFailure() {
		// Counts only non-anticopy failures; anticopy failures are kept apart and tested by
		// hasAnticopyFailure.
		return checkFailures != null && !checkFailures.isEmpty();
	}

	/**
	 * Gets the non-anticopy failures, if any.
	 *
	 * @return set of non-anticopy failures or {@code null} if none.
	 */
	public Set<CheckFailure> getCheckFailures() {
		return checkFailures;
	}

	/**
	 * Adds an ANTICOPY test failure.
	 *
	 * @param checkFailure marks the test failure
	 */
	public void addAnticopyFailure(CheckFailure checkFailure){
		if (anticopyFailures == null) {
			anticopyFailures = new HashSet<>();
		}
		anticopyFailures.add(checkFailure);
	}

	/**
	 * Specifies whether an ANTICOPY test failure has been recorded.
	 *
	 * @return true when a failure has been recorded.
	 */
	public boolean hasAnticopyFailure() {
		return anticopyFailures != null && !anticopyFailures.isEmpty();
	}

	/**
	 * Gets the anticopy failures, if any.
	 *
	 * @return set of anticopy failures or {@code null} if none.
	 */
	public Set<CheckFailure> getAnticopyFailures(){
		return anticopyFailures;
	}
	
	/**
	 * Gets quality metrics recorded during tests that occurred.
	 * 
	 * @return the quality metrics.
	 */
	public Metrics getMetrics() {
		return metrics;
	}

	public boolean hasCheckedImage() {
		return checkedImage != null;
	}

	public Image getCheckedImage() {
		return checkedImage;
	}

	public String getCheckedChannelName() {
		return checkedChannelName;
	}

	/**
	 * Keep track of an image that has been checked.
	 *
	 * @param image image to keep
	 * @param channelName the grayscaler used to get the image; blank or null is stored as null
	 */
	public void setCheckedImage(Image image, String channelName) {
		if (image == null) {
			throw new IllegalArgumentException("setting null checked image");
		}
		if (this.checkedImage != null) {
			throw new IllegalArgumentException("checked image already set");
		}
		this.checkedImage = image;
		// Trims the name, so "  r " is stored as "r" and a blank name is stored as null.
		if (channelName == null || (channelName = channelName.trim()).isEmpty()) { channelName = null; }
		this.checkedChannelName = channelName;
	}

	/**
	 * Keep track of an image that has been checked.
	 *
	 * @param checkedImage the checked image, must not be null.
	 */
	public void setCheckedImage(MonochromeImage checkedImage) {
		setCheckedImage(checkedImage, null);
	}

}
