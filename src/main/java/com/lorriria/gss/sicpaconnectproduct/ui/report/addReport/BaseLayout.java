/*
 * Common FrameLayout base for the dynamic report fields: it keeps the FieldsBean that built it and
 * the inner input view, and ties that view's visibility to a controlling switch field. Subclasses
 * inflate their layout, call setFieldView with the input, then call setParentControlFieldView.
 * That order matters because the visibility step is skipped while the field view is still null.
 * The controlling field's name is also stored as a keyed tag, which getBaseTag returns.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;

public class BaseLayout extends FrameLayout {
    private FieldsBean fieldsBean;
    private View fieldView;

    public BaseLayout(Context context, FieldsBean fieldsObj) {
        super(context);
        this.fieldsBean = fieldsObj;
    }

    public void setFieldView(View view) {
        this.fieldView = view;
    }

    public FieldsBean getFieldsBean() {
        return fieldsBean;
    }

    public View getFieldView() {
        return fieldView;
    }

    /**
     * Returns the controlling field's name stored by setParentControlFieldView, or null when no
     * display condition was present.
     */
    public Object getBaseTag() {
        return this.getTag(R.id.report_display_disable_tag);
    }

    public void setParentControlFieldView(FieldsBean fieldsObj, FieldsBean switchparentControl) {
        //For setting the tag to view that has been checked for main view visible and gone function
        if (fieldsObj.getDisplay() != null) {
            // Assumes a non-null display also carries a form-disabled condition; its value is the
            // name of the field that controls this one.
            setTag(R.id.report_display_disable_tag, fieldsObj.getDisplay().getFormDisabledCondition().getObjectVal());
        }
        //Hide the field while the controlling switch is on
        if (fieldsObj.getDisplay() != null && switchparentControl != null && fieldView != null) {
            if (fieldsObj.getDisplay().getFormDisabledCondition().getObjectVal().equals(switchparentControl.getName())) {
                // A switch default of "false" or empty leaves the field VISIBLE; any other
                // default, such as "true", sets it GONE. Only fieldView changes, not this layout.
                fieldView.setVisibility((switchparentControl.getDefaultValue().equals("false") || switchparentControl.getDefaultValue().equals("")) ? VISIBLE : GONE);
            }
        }
    }
}
