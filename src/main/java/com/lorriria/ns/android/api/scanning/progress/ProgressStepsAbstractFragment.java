package com.lorriria.ns.android.api.scanning.progress;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Shows a fixed, ordered list of steps and is told when a new step is reached.
 */
public abstract class ProgressStepsAbstractFragment extends Fragment {

	private final ProgressStep[] steps;

	public abstract void update(ProgressStep newStep);

	public ProgressStepsAbstractFragment(ProgressStep[] steps) {
		this.steps = steps;
	}

	public ProgressStep[] getSteps() {
		return steps;
	}

	/**
	 * Instantiate with an enum of stage, implementing ProgressStep.<br>
	 * for example <code>
	 * public class MyCustomProgressSteps extends ProgressStepsAbstractFragment {
	 * private enum MySteps implements ProgressStep {...}
	 * public MyCustomProgressSteps() {
	 * super(MySteps.class);
	 * }</code>.<br>
	 * This will arrange the order as prescribed<br>
	 * <code>MySteps(R.string.first),
	 * MySteps(R.string.second),
	 * ...
	 * </code>
	 * in the enum
	 */
	public ProgressStepsAbstractFragment(@NonNull final Class<? extends Enum<? extends ProgressStep>> stepsStages) {
		// Enum constants come in declaration order, and that order becomes the display order.
		this((ProgressStep[]) stepsStages.getEnumConstants());
	}
}
