/*
 * Builds a text input field whose keyboard type, line limits and optional barcode button depend on
 * the FieldsBean display type, prefilled from its default value. Validation runs once when the
 * field is built and then after every text change through a single TextWatcher. It applies
 * REQUIRED and REGEX rules and reports each result to the SectionView; the returned message is
 * never changed. The barcode button registers the edit text with the BarcodeCallback before
 * starting a ZXing scan.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.ValidatorsBean;
import com.lorriria.gss.sicpaconnectproduct.ui.report.BarcodeCaptureActivity;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

public class EditTextView extends BaseLayout {

    private TextInputLayout inputLayout;
    private final BarcodeCallback barcodeCallback;
    private SectionView sectionView;
    /**
     * Set once the first watcher is added, so repeated appliedWatcherValidation calls do not stack
     * listeners on the same edit text.
     */
    private boolean watching;


    public EditTextView(Context context, FieldsBean fieldsObj, BarcodeCallback callback, SectionView section) {
        super(context, fieldsObj);
        barcodeCallback = callback;
        LayoutInflater.from(context).inflate(R.layout.report_layout_edittext_with_drawable_right, this);
        // The section is known to the first validation only for a prefilled value, so that value is
        // checked at once, while an empty field is not marked as an error before anything is typed.
        if (!TextUtils.isEmpty(fieldsObj.getDefaultValue())) {
            sectionView = section;
        }
        // With an empty default the section is still null here, so this first validation registers
        // nothing with the section and reports nothing.
        addEditText(fieldsObj);
        sectionView = section;
        // The section's switch is read directly here, so the caller must pass a non-null section.
        setParentControlFieldView(fieldsObj, sectionView.getSwitchFieldParentControlExisted());
    }

    private void addEditText(FieldsBean fieldsObj) {
        inputLayout = findViewById(R.id.textLayout);
        EditText editText = findViewById(R.id.editTextDynamic);
        ImageView drawableRight = findViewById(R.id.imageViewDrawableRight);
        editText.setTag(R.id.report_name_tag, fieldsObj);
        inputLayout.setHint(fieldsObj.getLabel());
        inputLayout.setPaddingRelative(0, 0, 0, 0);

        if (!TextUtils.isEmpty(fieldsObj.getDefaultValue())) {
            editText.setText(fieldsObj.getDefaultValue());
        }
        setupDisplayType(fieldsObj, editText, drawableRight);

        setFieldView(editText);

        // Passes null as the running message, which onValidate only hands back.
        appliedWatcherValidation(editText, fieldsObj, null);
    }

    /**
     * Registers the field with the section as not yet valid, reads the REQUIRED rule to set the
     * star, then validates the current text. The watcher keeps the arguments of the first call,
     * including the required flag. onValidate reads the sectionView field each time, so edits made
     * after construction do reach the section.
     */
    public void appliedWatcherValidation(EditText editText, final FieldsBean fieldsObj, String totalValidateMessage) {
        if (sectionView != null) {
            sectionView.addFieldIntoSection(fieldsObj.getName(), false);
        }

        boolean isRequired = false;
        for (ValidatorsBean rule : fieldsObj.getValidators()) {
            if (rule.getType().equals("REQUIRED")) {
                isRequired = rule.getValue().equals("true");
                findViewById(R.id.star).setVisibility(rule.getValue().equals("true") ? VISIBLE : INVISIBLE);
            }
        }
        // Effectively final copy of the flag, so the watcher can capture it.
        boolean finalIsRequired = isRequired;
        if (!watching) {
            watching = true;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Revalidates the whole text after each edit, using the flag captured on the
                    // first call.
                    onValidate(s.toString(), fieldsObj, totalValidateMessage, finalIsRequired);
                }
            });
        }

        // Immediate check, so a prefilled value is judged before any typing.
        onValidate((editText).getText().toString(), fieldsObj, totalValidateMessage, isRequired);
    }


    /**
     * isRequired comes from the caller rather than from the rules, so every rule in the list is
     * checked with the same flag.
     */
    public String onValidate(String userInput, final FieldsBean fieldsObj, String totalValidateMessage, boolean isRequired) {
        if (sectionView != null && fieldsObj.getValidators().size() == 0) {
            inputLayout.setError(null);
            sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, null);
        }

        for (ValidatorsBean rule : fieldsObj.getValidators()) {
            if (sectionView == null) {
                break;
            }

            // Empty required input is reported invalid and the loop stops. Non-empty required
            // input is reported valid before this rule's regex is checked, so a mismatch just
            // below overrides it.
            if (isRequired && TextUtils.isEmpty(userInput)) {
                inputLayout.setError(" ");
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), false, rule.getMessage());
                break;
            } else if (isRequired && !TextUtils.isEmpty(userInput)) {
                inputLayout.setError(null);
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, null);
            }

            // A mismatch is reported invalid and the loop continues, so a later rule may report
            // again. E.g. rules [REQUIRED true, REGEX \d+] with "12a": the first rule reports
            // valid, the second reports valid then invalid, and the field ends invalid; "123"
            // stays valid. matches needs the whole string to fit.
            if (isRequired && rule.getType().equals("REGEX") && !userInput.matches(rule.getValue())) {
                inputLayout.setError(" ");
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), false, rule.getMessage());
                continue;
            } else if (rule.getType().equals("REGEX") && !TextUtils.isEmpty(userInput) && !userInput.matches(rule.getValue())) {
                inputLayout.setError(" ");
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), false, rule.getMessage());
                continue;
            } else if (!isRequired && rule.getType().equals("REGEX") && (TextUtils.isEmpty(userInput) || userInput.matches(rule.getValue()))) {
                inputLayout.setError(null);
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, null);
                break;
            }
        }

        return totalValidateMessage;
    }

    // Set Edit Text View field Display Type
    private void setupDisplayType(FieldsBean fieldsObj, final EditText editText, ImageView drawableRight) {
        // Switching on a String throws if the display type is null; unknown types keep the
        // layout's defaults, including the icon's visibility.
        switch (fieldsObj.getDisplayType()) {
            case "EMAIL":
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            // PHONE has no break and falls into TEXT for the single-line setup; the equals check
            // there keeps the phone input type.
            case "PHONE":
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            case "TEXT":
                if (fieldsObj.getDisplayType().equals("TEXT")) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                editText.setLines(1);
                editText.setSingleLine(true);
                drawableRight.setVisibility(GONE);
                break;
            case "BARCODE":
                // Text input class with the cap-characters flag.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                // Padding is 5dp start, 5dp top, 45dp end and 8dp bottom, converted to pixels
                // through the application context.
                editText.setPaddingRelative(Util.convertDpToPixel(5, BaseApplication.getInstance().getApplicationContext()),
                        Util.convertDpToPixel(5, BaseApplication.getInstance().getApplicationContext()),
                        Util.convertDpToPixel(45, BaseApplication.getInstance().getApplicationContext()),
                        Util.convertDpToPixel(8, BaseApplication.getInstance().getApplicationContext()));
                drawableRight.setVisibility(VISIBLE);
                drawableRight.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getInstance().getApplicationContext(), R.drawable.ic_barcode_camera));
                drawableRight.setOnClickListener(v -> {
                    if (fieldsObj.getDisplayType().equals("BARCODE")) {
                        // Registers this edit text with the callback before the scan starts; the
                        // view's context must be an AppCompatActivity for the integrator.
                        barcodeCallback.addEditext(editText);
                        IntentIntegrator integrator = new IntentIntegrator((AppCompatActivity) v.getContext());
                        integrator.setCaptureActivity(BarcodeCaptureActivity.class);
                        // Limits scanning to one-dimensional barcode formats, lets the orientation
                        // rotate and plays a beep on a scan.
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                        integrator.setOrientationLocked(false);
                        integrator.setBeepEnabled(true);
                        integrator.initiateScan();
                    }
                });
                break;
            case "TEXTAREA":
                editText.setMaxLines(3);
                // Caps input at 255 characters and shows at most three lines of multi-line text.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                drawableRight.setVisibility(GONE);
                break;
        }
    }
}
