/*
 * Builds a read-only text field that opens a selection dialog of labels taken from the
 * FieldsBean's available values. The reporting context derived from the final score picks which
 * value list is used. Labels go into reasonList for display and into issueListHashMap, which maps
 * each label to its submitted value. Picking an item writes the label as the text and the value as
 * the view's plain tag, clears errors and reports the field valid to the SectionView; a default
 * value preselects the matching label. onValidate applies REQUIRED and REGEX rules, and its
 * results go through the section, not through the message it returns.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.AvailableValues;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingContext;
import com.lorriria.gss.sicpaconnectproduct.model.ValidatorsBean;
import com.lorriria.gss.sicpaconnectproduct.utils.CustomDialog;
import com.lorriria.gss.sicpaconnectproduct.utils.FinalScoreUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DropdownView extends BaseLayout {

    private EditText editTextReason;
    /**
     * Latest dialog from showDialog; each opening replaces it, and an item click dismisses it.
     */
    private Dialog dialog;
    private TextInputLayout inputLayout;
    private final SectionView sectionView;
    /**
     * Display order of the labels; the position the dialog reports is an index into this list.
     */
    private ArrayList<String> reasonList;
    /**
     * Label-to-value map; a repeated label keeps the last value put, while reasonList still lists
     * it twice.
     */
    private HashMap<String, String> issueListHashMap;
    final private static String TAG = "DropdownView";

    /**
     * The section is assigned only after addDropDown, so the content is built without it; the
     * listeners read the field later, when it is set.
     */
    public DropdownView(Context context, FieldsBean fieldsObj, String finalScaning, int finalfinalScore, SectionView section) {
        super(context, fieldsObj);
        addDropDown(context, fieldsObj, finalScaning, finalfinalScore);
        sectionView = section;
        if (section != null) {
            setParentControlFieldView(fieldsObj, section.getSwitchFieldParentControlExisted());
        }
    }

    private void addDropDown(final Context context, final FieldsBean field, String finalScaning,
                             int finalfinalScore) {
        LayoutInflater.from(context).inflate(R.layout.custom_report_dropdown, this);
        editTextReason = findViewById(R.id.reason);
        inputLayout = findViewById(R.id.textLayout);

        inputLayout.setHint(field.getLabel());

        editTextReason.setTag(R.id.report_name_tag, field);
        editTextReason.setLines(1);
        // TYPE_NULL keeps a soft keyboard from editing the text, so the value changes only through
        // the dialog or the default preselection.
        editTextReason.setRawInputType(InputType.TYPE_NULL);

        // The available values hold one list per reporting context plus a default list; exactly
        // one of them fills reasonList and the map below.
        AvailableValues availableSelectData = field.getAvailableValues();

        issueListHashMap = new HashMap<>();

        reasonList = new ArrayList<>();

        // Each branch needs both a matching context and a non-empty list. E.g. a genuine context
        // with an empty genuine list fails here, and the later conditions test other contexts, so
        // the default list is used.
        if (FinalScoreUtil.getReportContextFromFinalScore(finalfinalScore).equalsIgnoreCase(ReportingContext.CONTEXT_GENUINE.getValue())
                && availableSelectData.getGenuine() != null && availableSelectData.getGenuine().size() > 0) {
            for (int i = 0; i < availableSelectData.getGenuine().size(); i++) {
                // Null entries are skipped, so reasonList and the map hold only real items and
                // stay the same size unless labels repeat.
                if (availableSelectData.getGenuine().get(i) != null) {
                    String issueName = availableSelectData.getGenuine().get(i).getLabel();
                    issueListHashMap.put(availableSelectData.getGenuine().get(i).getLabel(),
                            availableSelectData.getGenuine().get(i).getValue());
                    reasonList.add(issueName);
                }
            }
        } else if (FinalScoreUtil.getReportContextFromFinalScore(finalfinalScore).equalsIgnoreCase(ReportingContext.CONTEXT_FAKE.getValue())
                && availableSelectData.getFake() != null && availableSelectData.getFake().size() > 0) {
            for (int i = 0; i < availableSelectData.getFake().size(); i++) {
                if (availableSelectData.getFake().get(i) != null) {
                    String issueName = availableSelectData.getFake().get(i).getLabel();
                    issueListHashMap.put(availableSelectData.getFake().get(i).getLabel(),
                            availableSelectData.getFake().get(i).getValue());
                    reasonList.add(issueName);
                }
            }
        } else if (FinalScoreUtil.getReportContextFromFinalScore(finalfinalScore).equalsIgnoreCase(ReportingContext.CONTEXT_NONCONFORMITY_REPORTED.getValue())
                && availableSelectData.getSuspiciousReported() != null && availableSelectData.getSuspiciousReported().size() > 0) {
            for (int i = 0; i < availableSelectData.getSuspiciousReported().size(); i++) {
                if (availableSelectData.getSuspiciousReported().get(i) != null) {
                    String issueName = availableSelectData.getSuspiciousReported().get(i).getLabel();
                    issueListHashMap.put(availableSelectData.getSuspiciousReported().get(i).getLabel(),
                            availableSelectData.getSuspiciousReported().get(i).getValue());
                    reasonList.add(issueName);
                }
            }
        } else if (FinalScoreUtil.getReportContextFromFinalScore(finalfinalScore).equalsIgnoreCase(ReportingContext.CONTEXT_NONCONFORMITY_DETECTED.getValue())
                && availableSelectData.getSuspiciousDetected() != null && availableSelectData.getSuspiciousDetected().size() > 0) {
            for (int i = 0; i < availableSelectData.getSuspiciousDetected().size(); i++) {
                if (availableSelectData.getSuspiciousDetected().get(i) != null) {
                    String issueName = availableSelectData.getSuspiciousDetected().get(i).getLabel();
                    issueListHashMap.put(availableSelectData.getSuspiciousDetected().get(i).getLabel(),
                            availableSelectData.getSuspiciousDetected().get(i).getValue());
                    reasonList.add(issueName);
                }
            }
        } else if (FinalScoreUtil.getReportContextFromFinalScore(finalfinalScore).equalsIgnoreCase(ReportingContext.CONTEXT_WHISTLE_BLOWING.getValue())
                && availableSelectData.getWhistleblowing() != null && availableSelectData.getWhistleblowing().size() > 0) {
            for (int i = 0; i < availableSelectData.getWhistleblowing().size(); i++) {
                if (availableSelectData.getWhistleblowing().get(i) != null) {
                    String issueName = availableSelectData.getWhistleblowing().get(i).getLabel();
                    issueListHashMap.put(availableSelectData.getWhistleblowing().get(i).getLabel(),
                            availableSelectData.getWhistleblowing().get(i).getValue());
                    reasonList.add(issueName);
                }
            }
        } else {
            // Reached for an unmatched context or an empty context list; with no default list
            // either, reasonList stays empty and the dialog opens with nothing to pick.
            if (availableSelectData.getDefaultVal() != null && availableSelectData.getDefaultVal().size() > 0) {
                for (int i = 0; i < availableSelectData.getDefaultVal().size(); i++) {
                    if (availableSelectData.getDefaultVal().get(i) != null) {
                        String issueName = availableSelectData.getDefaultVal().get(i).getLabel();
                        issueListHashMap.put(availableSelectData.getDefaultVal().get(i).getLabel(),
                                availableSelectData.getDefaultVal().get(i).getValue());
                        reasonList.add(issueName);
                    }
                }
            }
        }

        // Both a click and gaining focus open the dialog, so the list appears whether the field is
        // tapped or reached by focus moving.
        editTextReason.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to ReportActivity, so this field must be created inside that
                // activity or the click will throw.
                Util.hideKeyboardwithoutPopulate((ReportActivity) context);
                showDialog(context, reasonList, field.getName());
            }
        });
        editTextReason.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    Util.hideKeyboardwithoutPopulate((ReportActivity) context);
                    showDialog(context, reasonList, field.getName());
                }
            }
        });

        /* Preselect the entry whose value matches the default value */
        if (!TextUtils.isEmpty(field.getDefaultValue())) {
            String defaultId = field.getDefaultValue();
            // Searches by value, not label: e.g. a map {"Label A"="A1"} with default "A1" shows
            // "Label A". If several labels share the value, the one visited last in HashMap order
            // wins.
            for (Map.Entry Entry : issueListHashMap.entrySet()) {
                System.out.println(Entry.getKey() + " = " + Entry.getValue());
                if (Entry.getValue().equals(defaultId)) {
                    // Looking up the matched label gives back the same value as defaultId, so the
                    // tag ends up equal to the default.
                    String reasonID = issueListHashMap.get(Entry.getKey());
                    editTextReason.setText((String) Entry.getKey());

                    // Plain tag, separate from the keyed report_name_tag set earlier, which still
                    // holds the FieldsBean.
                    editTextReason.setTag(reasonID);
                    editTextReason.setError(null);
                }
            }
        }


        for (ValidatorsBean validations : field.getValidators()) {
            if (validations.getType().equals("REQUIRED")) {
                // Each REQUIRED rule sets the star; a value other than "true" hides it but keeps
                // its space.
                findViewById(R.id.star).setVisibility(validations.getValue().equals("true") ? VISIBLE : INVISIBLE);
            }
        }
        setFieldView(editTextReason);
    }

    /**
     * Reports through checkRegexListFromAllField and returns the message unchanged. With no rules
     * the field is reported valid at once; with no section the loop exits on its first pass.
     */
    public String onValidate(AppCompatEditText editText, final FieldsBean fieldsObj, String totalValidateMessage) {
        if (sectionView != null && fieldsObj.getValidators().size() == 0) {
            inputLayout.setError(null);
            sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, null);
        }

        boolean isRequired = false;
        for (ValidatorsBean validations : fieldsObj.getValidators()) {
            if (sectionView == null) {
                break;
            }
            // isRequired turns true only when a REQUIRED "true" rule is met, so rules listed
            // before it are checked as not required.
            if (validations.getType().equals("REQUIRED")) {
                isRequired = validations.getValue().equals("true");
            }
            // Empty required text is reported invalid and checking stops; non-empty text is
            // reported valid, and a later REGEX rule can still report again.
            if (isRequired && TextUtils.isEmpty(editText.getText().toString())) {
                inputLayout.setError(" ");
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), false, validations.getMessage());
                break;
            } else if (isRequired && !TextUtils.isEmpty(editText.getText().toString())) {
                inputLayout.setError(null);
                sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, validations.getMessage());
            }

            // A required REGEX mismatch: a DROPDOWN field is reported valid with no message and
            // the loop ends; any other display type is reported invalid and checking goes on to
            // the next rule.
            if (isRequired && validations.getType().equals("REGEX") && !editText.getText().toString().matches(validations.getValue())) {
                if (fieldsObj.getDisplayType() != null && fieldsObj.getDisplayType().equals("DROPDOWN")) {
                    inputLayout.setError(null);
                    sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, null);

                } else {
                    inputLayout.setError(" ");
                    sectionView.checkRegexListFromAllField(fieldsObj.getName(), false, validations.getMessage());
                    continue;
                }
                break;
            } else if (validations.getType().equals("REGEX") && !TextUtils.isEmpty(editText.getText().toString()) && !editText.getText().toString().matches(validations.getValue())) {
                if (fieldsObj.getDisplayType() != null && fieldsObj.getDisplayType().equals("DROPDOWN")) {
                    inputLayout.setError(null);
                    sectionView.checkRegexListFromAllField(fieldsObj.getName(), true, null);

                } else {
                    inputLayout.setError(" ");
                    sectionView.checkRegexListFromAllField(fieldsObj.getName(), false, validations.getMessage());
                    continue;
                }
                break;
            }
        }
        return totalValidateMessage;
    }

    /**
     * Builds a fresh CustomDialog over reasonList each time, tied to the edit text; name is the
     * field name reported to the section on a pick.
     */
    public void showDialog(Context context, final ArrayList<String> reasonList, final String name) {
        CustomDialog.DialogItemClickListener dialogItemClickListener = new CustomDialog.DialogItemClickListener() {
            @Override
            public void itemClicked(int position) {
                // position indexes reasonList, and the map lookup turns that label into its value,
                // e.g. position 0 gives the first label and then its value.
                String reasonname = reasonList.get(position);
                String reasonID = issueListHashMap.get(reasonname);
                Log.v(TAG, "Reason Name = " + reasonname + " || Reason Id = " + reasonID);
                editTextReason.setText(reasonname);
                editTextReason.setTag(reasonID);
                editTextReason.setError(null);
                inputLayout.setError(null);
                // A pick always reports the field valid with no message, replacing any earlier
                // REQUIRED failure for this field.
                if (sectionView != null) {
                    sectionView.checkRegexListFromAllField(name, true, null);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        dialog = new CustomDialog().createDialog(context, editTextReason, reasonList, dialogItemClickListener);
        dialog.show();
    }

}
