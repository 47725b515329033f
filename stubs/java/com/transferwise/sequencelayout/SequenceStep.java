package com.transferwise.sequencelayout;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Stand-in for TransferWise's SequenceStep (not served): one step's title, in bold and opaque while it is active.
 */
public class SequenceStep extends TextView {

	public SequenceStep(Context context) {
		super(context);
		setActive(false);
	}

	public void setActive(boolean active) {
		setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
		setAlpha(active ? 1f : 0.5f);
	}

	public void setTitle(int title) {
		setText(title);
	}
}
