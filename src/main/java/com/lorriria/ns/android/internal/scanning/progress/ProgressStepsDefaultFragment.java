/*
 * Shows scanning progress as a vertical list of steps, with the current step marked active. The
 * root view is inflated in onCreateView, which also attaches the adapter. Later update calls
 * record the new step in the adapter and re-attach it on the UI thread so every row is bound
 * again.
 */
package com.lorriria.ns.android.internal.scanning.progress;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorriria.gssd.ssavp.image.thread.UIThreadUtils;
import com.lorriria.ns.android.api.R;
import com.lorriria.ns.android.api.scanning.progress.ProgressStep;
import com.lorriria.ns.android.api.scanning.progress.ProgressStepsAbstractFragment;
import com.lorriria.ns.android.api.scanning.progress.QuarkDecodingProgressStep;
import com.transferwise.sequencelayout.SequenceAdapter;
import com.transferwise.sequencelayout.SequenceLayout;
import com.transferwise.sequencelayout.SequenceStep;

public class ProgressStepsDefaultFragment<STEPS extends Enum<STEPS> & ProgressStep> extends ProgressStepsAbstractFragment {

    /**
     * One adapter serves the fragment for its whole life; only the current step inside it changes.
     */
    private final ProgressStepsDefaultFragment<STEPS>.StepsAdapter stepsAdapter = new StepsAdapter();

    private SequenceLayout sequenceLayout;

    public ProgressStepsDefaultFragment(Class<STEPS> stepsClass) {
        super(stepsClass);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_progress_steps_default, container, false);

        // This is only assigned here, so update relies on onCreateView having run first.
        sequenceLayout = rootView.findViewById(R.id.sequenceProgressSteps);
        sequenceLayout.setAdapter(stepsAdapter);
        return rootView;
    }

    @Override
    public void update(final ProgressStep step) {
        // Posted to the UI thread because Android views may only be changed there, while update
        // can be called from the scanning side.
        UIThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stepsAdapter.setCurrentStep(step);
                // Setting the same adapter again makes the layout bind its rows anew, so bindView
                // sees the new current step.
                sequenceLayout.setAdapter(stepsAdapter);
            }
        });
    }

    private class StepsAdapter extends SequenceAdapter<ProgressStep> {
        private ProgressStep currentStep = null;

        public void setCurrentStep(ProgressStep step) {
            currentStep = step;
        }

        @Override
        public int getCount() {
            // The number of rows is the number of QuarkDecodingProgressStep constants, and each
            // row is fetched by index through getItem.
            return QuarkDecodingProgressStep.values().length;
        }

        @Override
        public void bindView(SequenceStep view, ProgressStep step) {
            // Steps are enum constants, so the identity check picks exactly the one row equal to
            // the last step passed to update. A null current step leaves every row inactive.
            view.setActive(currentStep == step);
            view.setTitle(step.getDisplayNameResourceId());
        }

        @Override
        public ProgressStep getItem(int index) {
            return ProgressStepsDefaultFragment.this.getSteps()[index];
        }
    }
}
