/*
 * Inflates a caller-supplied layout that must be custom_action_template, and wires its actionBtn
 * to a click callback. The root gets a process-unique id from BaseSection.generateId, which
 * getLayout uses to find it again. A null or empty button name hides the button instead of
 * labelling it.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

/**
 * This template is to display a button with bottom action.
 * Only the custom_action_template layout is supported for the container.
 */
public class CustomTemplateController extends AbstractElementController {

    private String mButtonName;
    private final ActionButtonCallback callback;
    /**
     * Drawn once per instance when the object is constructed, so getLayout and createView see the
     * same id.
     */
    private final int templateId = BaseSection.generateId();
    private int mLayoutId;

    public interface ActionButtonCallback extends View.OnClickListener {
    }

    public CustomTemplateController(Context context, String buttonName, int layoutId, ActionButtonCallback callback) {
        super(context, UUID.randomUUID().toString());
        this.mButtonName = buttonName;
        this.mLayoutId = layoutId;
        this.callback = callback;
    }

    /**
     * Returns the root layout, which createView gives templateId.
     */
    public LinearLayout getLayout() {
        // The cast holds because createView requires a LinearLayout root.
        return (LinearLayout) getView().findViewById(templateId);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) inflater.inflate(mLayoutId, null);
        v.setId(templateId);
        // Any other layout id is rejected after inflation, and the exception surfaces from the
        // first getView or getLayout call rather than from the constructor.
        if (mLayoutId == R.layout.custom_action_template) {
            Button actionBtn = v.findViewById(R.id.actionBtn);
            // A null or empty name gives a GONE button. The listener below is still attached, but
            // the hidden button cannot be clicked.
            if (TextUtils.isEmpty(mButtonName)) {
                actionBtn.setVisibility(View.GONE);
            } else {
                actionBtn.setText(mButtonName);
            }
            actionBtn.setOnClickListener(callback);
        } else {
            throw new IllegalArgumentException("layout id cannot be null.");
        }

        return v;
    }
}
