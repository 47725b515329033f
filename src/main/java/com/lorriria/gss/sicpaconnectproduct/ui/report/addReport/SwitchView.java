/*
 * Shows a labelled switch field in one of two display types. LOCATION asks the ReportActivity for
 * location permission when turned on and validates with the activity's location string; the
 * context must therefore be a ReportActivity. SWITCH shows or hides the sibling fields in the same
 * SectionView whose base tag names this field, marks them as disabled by their parent and
 * revalidates them. Validation results go to the section through checkRegexListFromAllField and
 * also colour the label. A null section skips both sibling toggling and section reporting.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.ValidatorsBean;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

public class SwitchView extends BaseLayout{

    private SectionView section;
    private TextView label;

    public SwitchView(Context context, FieldsBean field, SectionView section) {
        super(context,field);
        // addLocation runs before section is assigned, which is why an initial SWITCH value of
        // true reaches the siblings through a posted call.
        addLocation(context,field);
        this.section = section;
    }

    private void addLocation(Context context, FieldsBean field) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.custom_report_switch, this);

        label = findViewById(R.id.switchTextView);
        label.setText(field.getLabel());

        SwitchCompat switchUserToggle = findViewById(R.id.switchView);
        switchUserToggle.setTag(R.id.report_name_tag,field);

        // Each REQUIRED validator sets the star, so with several the last one decides; with none
        // the star keeps its layout visibility.
        for(ValidatorsBean vBean : field.getValidators()){
            if(vBean.getType().equals("REQUIRED")){
                findViewById(R.id.star)
                        .setVisibility(vBean.getValue().equals("true") ? VISIBLE : INVISIBLE); // show the "*" star label if required
            }
        }

        setupSwitchType(context, switchUserToggle, field);
        // Registers the switch as this field's view, which sibling switches read through
        // getFieldView.
        setFieldView(switchUserToggle);
    }

    private void setupSwitchType(Context context, SwitchCompat switchUserToggle, FieldsBean field) {
        // Any other display type leaves the switch without a listener.
        if(field.getDisplayType().equals("LOCATION")){
            locationPermissionChecking(context,switchUserToggle,field.getDefaultValue().equals("true"));
            // Each toggle re-checks permission and then validates, using the location as read at
            // toggle time as the REGEX input.
            switchUserToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                locationPermissionChecking(context,switchUserToggle,isChecked);
                onValidate(switchUserToggle,"", field, ((ReportActivity) context).getLocation());
            });
        }else if(field.getDisplayType().equals("SWITCH")){
            // The listener is attached inside switchChecking before setChecked runs again here,
            // but setting the same state again does not fire it. So an initial "true" value is
            // applied to the siblings in a posted call, once the section has been filled.
            boolean setChecked = field.getDefaultValue().equals("true");
            switchChecking(switchUserToggle,setChecked);
            switchUserToggle.setChecked(setChecked);
            if(setChecked) switchUserToggle.post(() -> fieldsFormDisableChecking(switchUserToggle.isChecked()));
        }
    }

    /**
     * Shared SWITCH listener; it is attached after the first setChecked in switchChecking, so only
     * later changes reach it.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> fieldsFormDisableChecking(isChecked);

    /**
     * Setting the same state inside the LOCATION listener does not fire it again. When the delayed
     * check turns the switch off, the listener runs again with false, which validates but asks for
     * nothing.
     */
    public void locationPermissionChecking(Context context, SwitchCompat switchUserLocation, boolean isChecked) {
        switchUserLocation.setChecked(isChecked);
        if(isChecked) {
            ((ReportActivity)context).checkLocationPermission(() -> {
                Util.delay(1, new Util.DelayCallback() {
                    @Override
                    public void afterDelay() {
                        // The switch stays on only while the activity's location differs from this
                        // fixed string.
                        switchUserLocation.setChecked(!((ReportActivity)context).getLocation().equals("200.0;200.0"));
                    }
                });
            },true);
        }
    }
    public void switchChecking(SwitchCompat switchUserLocation, boolean setChecked) {
        switchUserLocation.setChecked(setChecked);
        switchUserLocation.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Only siblings whose base tag (their FormDisabledCondition value) names this switch are
     * affected. Every child of the section layout must be a BaseLayout, otherwise the cast fails.
     */
    private void fieldsFormDisableChecking(boolean isChecked) {
        // A null section means no sibling is touched.
        if(section!=null) {
            LinearLayout layout = section.getSectionView();

            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                FieldsBean field = ((BaseLayout)child).getFieldsBean();
                View view = ((BaseLayout)child).getFieldView();

                Object tag = ((BaseLayout)child).getBaseTag();
                if(tag != null && tag.equals(getFieldsBean().getName())){
                    // INVISIBLE keeps the hidden siblings' space in the layout.
                    view.setVisibility(isChecked?View.INVISIBLE:View.VISIBLE);
                    child.setVisibility(isChecked?View.INVISIBLE:View.VISIBLE);

                    // isDisabledByParent in SectionView reads this flag, so the sibling's next
                    // report counts as valid while the switch is on.
                    field.setDoesParentDisableField(isChecked);

                    section.setSwitchParentEnabled(isChecked);

                    // The flag is set before revalidation, so the result reaches the section
                    // already excused; only EditTextView and DropdownView children are
                    // revalidated, with their field view cast to AppCompatEditText.
                    if(child instanceof EditTextView){
                        ((EditTextView)child).appliedWatcherValidation((AppCompatEditText) view, field,null);
                    }else if(child instanceof DropdownView){
                        ((DropdownView)child).onValidate((AppCompatEditText) view, field,null);
                    }
                }
            }
        }
    }

    /**
     * Validators run in order: an unmet REQUIRED (value "true" with the switch off) appends its
     * message and stops the loop, while each REGEX that action fails to match appends its message
     * and continues. Example: REGEX then REQUIRED, switch off, action not matching gives both
     * messages.
     */
    public String onValidate(SwitchCompat fieldView, String validationMessage, FieldsBean field, String action){

        boolean isInvalid = false;

        for (ValidatorsBean vBean :field.getValidators()){
            if(vBean.getType().equals("REQUIRED")&&vBean.getValue().equals("true")&&!fieldView.isChecked()){
                isInvalid=true;
                validationMessage += "\n"+vBean.getMessage();
                break;
            }else if (vBean.getType().equals("REGEX")&&!action.matches(vBean.getValue())){
                isInvalid=true;
                validationMessage += "\n"+vBean.getMessage();
            }
        }

        // The section may still store this as valid when a parent switch hides the field.
        if(section!=null) section.checkRegexListFromAllField(field.getName(), !isInvalid, validationMessage);

        label
                .setTextColor(
                        ContextCompat.getColor(fieldView.getContext(),
                                isInvalid?com.ontbee.legacyforks.cn.pedant.SweetAlert.R.color.red_btn_bg_color:R.color.lightGrey)
                );

        // Returns the incoming message with any new lines appended.
        return validationMessage;
    }
}
