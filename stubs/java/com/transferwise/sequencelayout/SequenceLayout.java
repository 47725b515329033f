package com.transferwise.sequencelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for TransferWise's SequenceLayout (not served): a vertical list of the adapter's steps, one row each.
 */
public class SequenceLayout extends LinearLayout {

	public SequenceLayout(Context context) {
		this(context, null);
	}

	public SequenceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public <T> void setAdapter(SequenceAdapter<T> adapter) {
		removeAllViews();
		for (int index = 0; index < adapter.getCount(); index++) {
			SequenceStep step = new SequenceStep(getContext());
			adapter.bindView(step, adapter.getItem(index));
			addView(step);
		}
	}
}
