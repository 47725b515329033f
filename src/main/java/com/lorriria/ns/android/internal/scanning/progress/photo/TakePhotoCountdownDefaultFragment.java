/*
 * Shows a photo-taking countdown as a shrinking progress bar, a seconds label and a title.
 * onCreateView binds the three views, initCountdown fills the bar to the full duration, and
 * updateCountdown then moves the bar and label to the time left. onCreateView must run before
 * either countdown method, because the view fields stay null until it binds them.
 */
package com.lorriria.ns.android.internal.scanning.progress.photo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.ns.android.api.R;
import com.lorriria.ns.android.api.scanning.progress.photo.TakePhotoCountdownAbstractFragment;

public class TakePhotoCountdownDefaultFragment extends TakePhotoCountdownAbstractFragment {
	private ProgressBar progressBar;
	private TextView progressText;
	private TextView titleText;

	/**
	 * Rounds up to whole seconds, so a partial second still shows: 1500 ms gives "2", 1 ms gives
	 * "1", 1000 ms gives "1" and 0 gives "0".
	 */
	private String formatSeconds(int ms) {
		return Integer.toString((int) Math.ceil((float) ms / 1000.0F));
	}

	@Override
	public void initCountdown(int infoTextId, int durationMs) {
		// The bar's maximum is the duration in milliseconds, so later updateCountdown values in
		// the same unit fill it proportionally.
		progressBar.setMax(durationMs);
		progressBar.setProgress(durationMs);
		progressText.setText(formatSeconds(durationMs));
		titleText.setText(infoTextId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photo_countdown_default, container, false);
		progressText = view.findViewById(R.id.takePhotoProgressBarText);
		progressBar = view.findViewById(R.id.takePhotoProgressBar);
		titleText = view.findViewById(R.id.takePhotoProgressBarTitleText);
		return view;
	}

	@Override
	public void updateCountdown(int remainingMs) {
		progressBar.setProgress(remainingMs);
		progressText.setText(formatSeconds(remainingMs));
	}
}
