/*
 * Builds a labelled checkbox field from a FieldsBean and checks it against its REQUIRED rule. The
 * checkbox listener revalidates on each change, colours the label red on failure and passes the
 * result and the accumulated message to the owning SectionView. The section is assigned only after
 * addCheckbox runs. So the check triggered by a "true" default goes through onValidate with no
 * section: the loop stops at once, the label stays dark grey and nothing is reported.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.ValidatorsBean;

public class CheckboxView extends BaseLayout {
    private CheckBox checkbox;
    private SectionView sectionView;

    public CheckboxView(Context context, final FieldsBean fieldsObj, SectionView sectionObj) {
        super(context, fieldsObj);
        addCheckbox(context, fieldsObj);
        sectionView = sectionObj;
        if (sectionObj != null) {
            setParentControlFieldView(fieldsObj, sectionObj.getSwitchFieldParentControlExisted());
        }
    }

    private void addCheckbox(Context context, FieldsBean fieldsObj) {
        LayoutInflater.from(context).inflate(R.layout.custom_checkbox, this);
        checkbox = findViewById(R.id.checkbox);
        checkbox.setTag(R.id.report_name_tag, fieldsObj);
        checkbox.setText(fieldsObj.getLabel());
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onValidate(checkbox, "", fieldsObj));

        for (ValidatorsBean validations : fieldsObj.getValidators()) {
            if (validations.getType().equals("REQUIRED")) {
                // Each REQUIRED rule sets the star, so if several are listed the last one decides.
                findViewById(R.id.star).setVisibility(validations.getValue().equals("true") ? VISIBLE : INVISIBLE);
            }
        }
        if (fieldsObj.getDefaultValue().equals("true")) {
            checkbox.setChecked(true);
        }
        setFieldView(checkbox);
    }

    /**
     * Returns the incoming message with the rule's message appended after a newline when a
     * required box is unchecked, e.g. "" becomes "\n" plus the message; otherwise it returns the
     * message unchanged.
     */
    public String onValidate(CheckBox customCheckbox, String totalValidateMessage, FieldsBean fieldsObj) {
        boolean isError = false, isRequired = false;
        for (ValidatorsBean validations : fieldsObj.getValidators()) {
            if (sectionView == null) {
                break;
            }
            if (validations.getType().equals("REQUIRED")) {
                isRequired = validations.getValue().equals("true");
            }
            // A rule counts as required only once a REQUIRED "true" entry has been met in list
            // order, and the first failure stops the loop, so at most one message is added.
            if (isRequired && !customCheckbox.isChecked()) {
                totalValidateMessage = totalValidateMessage + "\n" + validations.getMessage();
                isError = true;
                break;
            }
        }
        // Colours the field's own checkbox rather than the one passed in, using a red from the
        // SweetAlert library on error.
        checkbox.setTextColor(ContextCompat.getColor(checkbox.getContext(), isError ? com.ontbee.legacyforks.cn.pedant.SweetAlert.R.color.red_btn_bg_color : R.color.darkGrey));

        if (sectionView != null) {
            sectionView.checkRegexListFromAllField(fieldsObj.getName(), !isError, totalValidateMessage);
        }

        return totalValidateMessage;
    }
}
