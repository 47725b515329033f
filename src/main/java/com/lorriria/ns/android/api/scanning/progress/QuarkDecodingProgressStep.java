/*
 * Quark decoding stages, each labelled by a string resource; declaration order defines progress.
 */
package com.lorriria.ns.android.api.scanning.progress;

import androidx.annotation.StringRes;

import com.lorriria.ns.android.api.R;

public enum QuarkDecodingProgressStep implements ProgressStep {
	DOTS(R.string.quark_steps_dots),
	LOCATORS(R.string.quark_steps_locators),
	CODE(R.string.quark_steps_decoded);

	private final int displayNameResourceId;

	QuarkDecodingProgressStep(@StringRes int displayNameResourceId) {
		this.displayNameResourceId = displayNameResourceId;
	}

	@StringRes
	@Override
	public int getDisplayNameResourceId() {
		return displayNameResourceId;
	}

	/**
	 * Progress means a later stage of this enum by ordinal: DOTS then CODE is true, while CODE
	 * then DOTS, the same stage, or a ProgressStep of another type is false.
	 */
	@Override
	public boolean isProgress(ProgressStep newStep) {
		return newStep instanceof QuarkDecodingProgressStep && ((QuarkDecodingProgressStep) newStep).ordinal() > ordinal();
	}
}
