/*
 * Builds a dynamic report form from a server-supplied section and field description, validates
 * what the user entered, and submits it. setDynamicReport must run first: it fills the activity's
 * container with one section view per section that has fields, and sets the schema, verification
 * id and score that later steps read. generateReportBtnAndValidate walks those same views to
 * collect errors and then to build a ReportingRequest plus a field-name-to-value map. Photos are
 * compressed and base64-encoded as soon as they are picked, then uploaded one job at a time
 * through imageUploaded. The final ProductReportJob is queued only after the last upload, and
 * saveReportSuccess then stores a history copy locally.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.lorriria.gss.sicpaconnectproduct.BaseApplication;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.database.RealmHelper;
import com.lorriria.gss.sicpaconnectproduct.database.Report;
import com.lorriria.gss.sicpaconnectproduct.database.UserActivity;
import com.lorriria.gss.sicpaconnectproduct.event.HistoryEvent;
import com.lorriria.gss.sicpaconnectproduct.job.ProductReportImageUploadJob;
import com.lorriria.gss.sicpaconnectproduct.job.ProductReportJob;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.ImageUpload;
import com.lorriria.gss.sicpaconnectproduct.model.ReportField;
import com.lorriria.gss.sicpaconnectproduct.model.ReportResponse;
import com.lorriria.gss.sicpaconnectproduct.model.ReportSection;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingRequest;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingRequestSubmission;
import com.lorriria.gss.sicpaconnectproduct.model.ReportingSuccessResponse;
import com.lorriria.gss.sicpaconnectproduct.model.Section;
import com.lorriria.gss.sicpaconnectproduct.utils.FinalScoreUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.LocaleHelper;
import com.lorriria.gss.sicpaconnectproduct.utils.NetworkUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.ProgressDialogUtil;
import com.lorriria.gss.sicpaconnectproduct.utils.Util;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.functions.Consumer;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.shaohui.advancedluban.Luban;

import org.greenrobot.eventbus.EventBus;

public class ReportViewModel extends ViewModel implements LifecycleObserver {
    private static final String TAG = ReportViewModel.class.getSimpleName();
    private static SweetAlertDialog pDialog;
    /**
     * Holds the photo picker row most recently seen by validate(); photoCallback re-validates
     * through it after a photo is added or fails, so it stays null until validate() has met a
     * photo picker.
     */
    private static PhotoPickerView photoPickerView;
    /**
     * Static, so every instance shares it; posting null asks the observer to close the progress
     * dialog, both after the last image upload and when there is no connection.
     */
    protected static MutableLiveData dismissDialog = new MutableLiveData();
    /**
     * Receives the combined validation message without its first character, and only when
     * validate() finds at least one error.
     */
    protected MutableLiveData validationError = new MutableLiveData();
    /**
     * Carries the "uploading image x of n" text shown while the image jobs run one after another.
     */
    protected MutableLiveData showDialog = new MutableLiveData();
    private ReportingRequest reportingRequest;
    private ReportingRequestSubmission reportingRequestSubmission;
    /**
     * Maps each field name to the value sent to the server; dropdowns contribute their tag value
     * rather than the visible text, and uploaded images add their upload reference in
     * callSubmitReportJob.
     */
    private HashMap<String, String> submissionReportMap;
    /**
     * Static and shared across instances: submitReport fills it with one entry per encoded photo,
     * imageUploaded walks it in order, and clearImageCounter empties it.
     */
    private static ArrayList<ImageUpload> imageUploadArrayList = new ArrayList<>();
    private String mSchema;
    private ReportActivity.ViewHolder viewholder;
    private String reportContext;
    /**
     * Stays at -99 until setDynamicReport copies the caller's score; dropdowns and the report
     * context are derived from this value.
     */
    private int mFinalScore = -99;
    private String mVerificationId;
    /**
     * Once set to true by clearImageCounter(true), imageUploaded ignores any upload results that
     * arrive later; submitReport resets it to false.
     */
    private static boolean isCancelled = false;

    /**
     * Adds one SectionView to the container for each section whose field list is not null, filling
     * it with only the fields marked to show. position counts only the sections actually added, so
     * a field's section number equals its section's child index in the container, which
     * submitReport checks; this holds only when the container starts empty. For example, if
     * sections A, B and C are returned and B's field list is null, A's fields get 0 and C's fields
     * get 1.
     */
    public void setDynamicReport(ReportActivity.ViewHolder viewholder, ReportResponse response, String countryEEA, String verificationId, int finalScore) {
        mVerificationId = verificationId;
        mFinalScore = finalScore;
        mSchema = response.getFullyQualifiedName();
        this.viewholder = viewholder;
        SectionView sectionView;
        int position = 0;
        for (Section section : response.getSections()) {
            sectionView = new SectionView(this.viewholder.getContext(), section);
            if (section.getFields() != null) {
                for (FieldsBean fieldsBean : section.getFields()) {
                    if (fieldsBean.isShow()) {
                        fieldsBean.setSectionNum(position);
                        generateFields(fieldsBean, countryEEA, mFinalScore, sectionView);
                    }
                }
                this.viewholder.container.addView(sectionView);
                position++;
            }
        }
        reportContext = FinalScoreUtil.getReportContextFromFinalScore(mFinalScore);
    }

    /**
     * Validation posts its own error or dialog, so a report is built and sent only when every
     * section passes.
     */
    public void generateReportBtnAndValidate() {
        if (validate()) {
            submitReport();
        }
    }

    /**
     * Collects error text from dropdown and photo picker rows and from each section's own field
     * messages, then clears each section's list so the next attempt starts fresh. Every child of a
     * section's layout must be a BaseLayout, or the cast fails. An unresolved location stops
     * validation at once with a warning dialog and returns false, before any text is posted.
     */
    private boolean validate() {
        String errorString = "";

        for (int sectionIndex = 0; sectionIndex < this.viewholder.container.getChildCount(); sectionIndex++) {
            View view = this.viewholder.container.getChildAt(sectionIndex);
            if (view instanceof ViewGroup) {
                SectionView sectionView = ((SectionView) (ViewGroup) view);
                LinearLayout linearLayout = sectionView.getSectionView();
                for (int fieldIndex = 0; fieldIndex < linearLayout.getChildCount(); fieldIndex++) {
                    View view2 = linearLayout.getChildAt(fieldIndex);
                    BaseLayout baseLayout = (BaseLayout) view2;
                    View fieldView = baseLayout.getFieldView();
                    FieldsBean fieldsBean = baseLayout.getFieldsBean();

                    if (view2 instanceof EditTextView) {
                        AppCompatEditText editText = (AppCompatEditText) fieldView;
                        ((EditTextView) view2).appliedWatcherValidation(editText, fieldsBean, errorString);
                    } else if (view2 instanceof DropdownView) {
                        AppCompatEditText editText = (AppCompatEditText) fieldView;
                        errorString = ((DropdownView) view2).onValidate(editText, fieldsBean, errorString);
                    } else if (view2 instanceof PhotoPickerView) {
                        ImageView imageView = (ImageView) fieldView;
                        // Remembered in the static field so a later photo result can re-run this
                        // row's validation.
                        photoPickerView = (PhotoPickerView) view2;
                        errorString = photoPickerView.onValidate(imageView, errorString);
                    } else if (view2 instanceof SwitchView) {
                        SwitchCompat switchCompat = (SwitchCompat) fieldView;
                        SwitchView switchView = (SwitchView) view2;
                        String location = ((ReportActivity) this.viewholder.getContext()).getLocation();
                        if (fieldsBean.getDisplayType().equals("LOCATION")) {
                            if (switchCompat.isChecked() && !TextUtils.isEmpty(((ReportActivity) this.viewholder.getContext())
                                    .getLocation())) {
                                // A checked location switch whose location equals the literal
                                // "200.0;200.0" blocks submission; confirming the dialog unchecks
                                // the switch so the user can retry or send without location.
                                if (TextUtils.isEmpty(location) || location.equalsIgnoreCase("200.0;200.0")) {
                                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this.viewholder.getContext(), SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Location")
                                            .setContentText("Location cannot be resolved at this time. Please try again.")
                                            .setConfirmText("OK")
                                            .setConfirmClickListener(sweetAlertDialog1 -> {
                                                sweetAlertDialog1.dismissWithAnimation();
                                                switchCompat.setChecked(false);
                                            });
                                    sweetAlertDialog.show();
                                    return false;
                                }
                            }
                        }
                        switchView.onValidate(switchCompat, "", fieldsBean, location);
                    } else if (view2 instanceof CheckboxView) {
                        CheckBox checkBox = (CheckBox) fieldView;
                        ((CheckboxView) view2).onValidate(checkBox, "", fieldsBean);
                    }
                }

                // The section's own messages are appended after the row checks, so the error order
                // follows the order of the sections on screen.
                errorString = errorString + sectionView.getValidationMessageFromAllField();
                sectionView.clearValidationListFromAllField();
            }
        }

        if (!TextUtils.isEmpty(errorString)) {
            // Drops the first character of the accumulated text before posting it; returning false
            // here stops generateReportBtnAndValidate from submitting.
            errorString = errorString.substring(1);
            validationError.setValue(errorString);
            return false;
        }

        return true;
    }


    /**
     * Picks the row view for a field by its display type; a type not listed here produces no row,
     * so that field is neither validated nor submitted. Five text-like types share EditTextView
     * and receive the barcode callback. SWITCH fields are also registered with the section as
     * parent controls, which later decide whether other fields are skipped.
     */
    private void generateFields(FieldsBean fieldsBean, String countryEEA, int finalScore, SectionView sectionView) {
        String field = fieldsBean.getDisplayType();
        switch (field) {
            case "EMAIL":
            case "BARCODE":
            case "PHONE":
            case "TEXT":
            case "TEXTAREA":
                EditTextView editTextView = new EditTextView(viewholder.getContext(), fieldsBean, barcodeCallback, sectionView);
                sectionView.getSectionView().addView(editTextView);
                break;
            case "SWITCH":
            case "LOCATION":
                SwitchView switchView = new SwitchView(viewholder.getContext(), fieldsBean, sectionView);
                if (fieldsBean.getDisplayType().equals("SWITCH")) {
                    sectionView.setSwitchFieldParentControlExisted(fieldsBean);
                }

                sectionView.getSectionView().addView(switchView);
                break;
            case "PHOTOPICKER":
                PhotoPickerView photoPickerView = new PhotoPickerView(viewholder.getContext(), fieldsBean, photoCallback, sectionView);
                sectionView.getSectionView().addView(photoPickerView);
                break;
            case "DROPDOWN":
                DropdownView dropdownView = new DropdownView(viewholder.getContext(), fieldsBean, countryEEA, finalScore, sectionView);
                sectionView.getSectionView().addView(dropdownView);
                break;
            case "CHECKBOX":
                CheckboxView checkboxView = new CheckboxView(viewholder.getContext(), fieldsBean, sectionView);
                sectionView.getSectionView().addView(checkboxView);
                break;
        }
    }


    /**
     * Keeps only the most recently registered EditText, so a scan result from onActivityResult
     * always goes into the last field that called addEditext, and its error mark is cleared.
     */
    BarcodeCallback barcodeCallback = new BarcodeCallback() {
        EditText editText;

        @Override
        public void addEditext(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void setEditext(String string) {
            editText.setText(string);
            editText.setError(null);
        }
    };


    /**
     * Shares one set of view references across all photo pickers: setPhotoView must be called by a
     * picker before its crop result arrives, and the last picker to call it receives the photo.
     */
    PhotoCallback photoCallback = new PhotoCallback() {
        ImageView imageViewSingleImage;
        ImageView imageViewCloseButton;
        Button picButton;
        View viewClose;

        @Override
        public void setPhotoView(ImageView imageView, ImageView imageViewClose, View view, Button picBtn) {
            imageViewSingleImage = imageView;
            imageViewCloseButton = imageViewClose;
            viewClose = view;
            picButton = picBtn;
        }

        @Override
        public void addPhoto(Uri string, ImageView view) {
            imageViewSingleImage.setImageURI(string);
            // The file path stored as the tag is what submitReport saves as the field's value in
            // the history copy; the encoded image is stored separately under another tag id.
            imageViewSingleImage.setTag(string.getPath());
            if (photoPickerView != null) {
                // A null error string is passed so the row only refreshes its own error state; the
                // result is not collected here.
                photoPickerView.onValidate(imageViewSingleImage, null);
            }
            viewClose.setVisibility(View.VISIBLE);
            imageViewCloseButton.setVisibility(View.VISIBLE);
            picButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(imageViewSingleImage.getTag().toString())) {
                encodeImage.setFile(imageViewSingleImage, imageViewSingleImage.getTag().toString());
            }
        }

        @Override
        public void photoError(String message) {
            if (photoPickerView != null) {
                photoPickerView.onValidate(imageViewSingleImage, null);
            }
            Toast.makeText(viewClose.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Bridges the asynchronous compression back to the image view: setFile remembers the target
     * view, and setDecode stores the base64 string on that view under R.id.report_image_base54,
     * where submitReport looks for it.
     */
    EncodeImageCallback encodeImage = new EncodeImageCallback() {
        String compressedImage;
        ImageView imageView;

        @Override
        public void setFile(ImageView imageView, String filePath) {
            // The encoded string arrives through setDecode, at once or later.
            this.imageView = imageView;
            getEncoded64ImageStringFromBitmap(filePath);
        }

        @Override
        public String getDecode() {
            Log.d(TAG, "getDecode: " + compressedImage);
            return compressedImage;
        }

        @Override
        public void setDecode(String string) {
            compressedImage = string;
            imageView.setTag(R.id.report_image_base54, compressedImage);
        }
    };

    /**
     * Compresses the picked file with Luban to at most 200 KB and 480 by 640 pixels, then decodes
     * the result into a bitmap and base64-encodes it. Success hands the string to encodeImage;
     * failure prints the stack trace and shows an image upload error through ProgressDialogUtil.
     * If the user submits before encoding finishes, the view has no encoded tag yet and that photo
     * is not uploaded.
     */
    private void getEncoded64ImageStringFromBitmap(String tag) {
        Luban.compress(viewholder.getContext(), new File(tag))
                .setMaxSize(200)                // limit the final image size（unit：Kb）
                .setMaxHeight(640)  // limit image height
                .setMaxWidth(480)   // limit image width
                .putGear(4)
                .asObservable()
                .subscribe(
                        new Consumer<File>() {
                            @Override
                            public void accept(File compressedFile) throws Exception {
                                Log.i(TAG, compressedFile.getAbsolutePath());
                                Log.i(TAG, "Image size: " + String.valueOf(compressedFile.length() / 1024) + " KB");
                                Bitmap bmp = MediaStore.Images.Media.getBitmap(viewholder.getContext().getContentResolver(), Uri.fromFile(compressedFile));

                                String encodedString = Util.bitmapToBase64String(bmp);
                                // Logged size estimate only: a 3000-character string gives
                                // ceil(3000 / 3) * 4 = 4000, logged as 4000 / 1024 = 3 KB with
                                // integer division.
                                double base64Size = Math.ceil(encodedString.length() / 3.0) * 4.0;
                                int base64SizeRounded = (int) base64Size;
                                Log.i(TAG, "Base64 Image size: " + String.valueOf(base64SizeRounded / 1024) + " KB");
                                encodeImage.setDecode(encodedString);
                                encodeImage.getDecode();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                ProgressDialogUtil.getInstance(viewholder.getContext());
                                ProgressDialogUtil.show(viewholder.getContext(), viewholder.getContext().getString(R.string.we_are_sorry), viewholder.getContext().getString(R.string.image_upload_error), true, 1);
                                ProgressDialogUtil.dismiss();
                            }
                        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, "onCleared called");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d(TAG, "onResume called");
    }

    /**
     * Receives both scanner and cropper results from the activity. IntentIntegrator returns a
     * non-null result only for its own request code, and a scan with content fills the last
     * registered text field. A crop result goes to addPhoto on success or to photoError on a crop
     * error; any other result code, such as a cancel, changes nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            barcodeCallback.setEditext(result.getContents());
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult activityResult = CropImage.getActivityResult(data);
            if (photoCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = activityResult.getUri();
                    photoCallback.addPhoto(resultUri, null);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = activityResult.getError();
                    photoCallback.photoError(error.getMessage());
                }
            }
        }
    }

    /**
     * Builds two outputs in one pass over the views. submissionReportMap holds the values sent to
     * the server. reportSectionRealmList is the readable copy kept in history, and it keeps only
     * fields marked shouldSave. Fields that act as parent controls are left out of both. Clearing
     * the static upload list first means images from an earlier attempt are not uploaded again.
     */
    private void submitReport() {
        reportingRequest = new ReportingRequest();
        reportingRequest.setVerificationId(mVerificationId);
        reportingRequest.setLocaleId(LocaleHelper.getLanguageCountryCode());
        reportingRequest.setContext(reportContext);
        reportingRequest.setSchemaFullyQualifiedName(mSchema);

        submissionReportMap = new HashMap<>();
        RealmList<ReportSection> reportSectionRealmList = new RealmList<>();
        clearImageCounter(false);

        if (viewholder.container.getChildCount() > 0) {
            for (int i = 0; i < viewholder.container.getChildCount(); i++) {
                if (viewholder.container.getChildAt(i) instanceof ViewGroup) {
                    SectionView sectionView = ((SectionView) (ViewGroup) viewholder.container.getChildAt(i));
                    LinearLayout linearLayout = sectionView.getSectionView();
                    Section section = sectionView.getSection();
                    ReportSection reportSection = new ReportSection();
                    reportSection.setTitle(section.getTitle());
                    reportSection.setExpanded(false);
                    reportSection.setDescription(section.getDescription());
                    RealmList<ReportField> fields = new RealmList<>();

                    for (int j = 0; j < linearLayout.getChildCount(); j++) {
                        BaseLayout BaseLayout = (BaseLayout) linearLayout.getChildAt(j);
                        FieldsBean fieldsBean = BaseLayout.getFieldsBean();
                        String filedType = fieldsBean.getDisplayType();
                        String filedName = fieldsBean.getName();
                        String display = fieldsBean.getLabel();
                        int sectionNum = fieldsBean.getSectionNum();
                        boolean shouldSave = fieldsBean.isShouldSave();
                        boolean isParentControlField = fieldsBean.isDoesParentDisableField();

                        View fieldView = BaseLayout.getFieldView();

                        // Skips any row whose stored section number does not match the section's
                        // position in the container.
                        if (i == sectionNum) {
                            if (fieldView instanceof AppCompatEditText) {
                                AppCompatEditText editText = (AppCompatEditText) fieldView;
                                if (!isParentControlField) {
                                    // A dropdown sends the value kept in its tag, while the
                                    // history copy below keeps the visible label text.
                                    submissionReportMap.put(filedName, filedType.equals("DROPDOWN") ? (String) editText.getTag() : editText.getText().toString());
                                }
                                ReportField reportField = new ReportField(display, editText.getText().toString(), filedType);
                                if (shouldSave && !isParentControlField) {
                                    fields.add(reportField);
                                }
                            } else if (fieldView instanceof ImageView && filedType.equals("PHOTOPICKER")) {
                                ReportField reportField = new ReportField(display, (String) fieldView.getTag(), filedType);
                                if (shouldSave && !isParentControlField) {
                                    fields.add(reportField);
                                }
                                // Only photos whose encoding has already finished are queued for
                                // upload.
                                if (fieldView.getTag(R.id.report_image_base54) != null && !isParentControlField) {
                                    ImageUpload imageUpload = new ImageUpload(filedName, (String) fieldView.getTag(R.id.report_image_base54), "");
                                    imageUploadArrayList.add(imageUpload);
                                }
                            } else if (fieldView instanceof SwitchCompat
                                    && (filedType.equals("LOCATION") || filedType.equals("SWITCH"))) {
                                String location = ((ReportActivity) viewholder.getContext()).getLocation();
                                if (filedType.equals("LOCATION")) {
                                    // With no location available, the location field is left out
                                    // of both the request and the history copy, even if its switch
                                    // is on.
                                    if (!TextUtils.isEmpty(location)) {
                                        SwitchCompat switchCompat = (SwitchCompat) fieldView;
                                        if (switchCompat.isChecked()) {
                                            submissionReportMap.put(filedName, location);
                                        }
                                        ReportField LocationField = new ReportField(display, location, filedType);
                                        if (shouldSave && switchCompat.isChecked()) {
                                            fields.add(LocationField);
                                        }
                                    }
                                }

                                if (filedType.equals("SWITCH")) {
                                    SwitchCompat switchCompat = (SwitchCompat) fieldView;
                                    if (!isParentControlField) {
                                        // Switch values are sent as the strings "true" or "false";
                                        // a switch never adds a field to the history copy.
                                        submissionReportMap.put(filedName, String.valueOf(switchCompat.isChecked()));
                                    }
                                }
                            } else if (fieldView instanceof CheckBox) {
                                CheckBox cb = (CheckBox) fieldView;
                                if (!isParentControlField) {
                                    submissionReportMap.put(filedName, String.valueOf(cb.isChecked()));
                                }
                            }
                        }
                    }
                    // A section with no saved fields is left out of the history copy altogether.
                    if (fields.size() > 0) {
                        reportSection.setFields(fields);
                        reportSectionRealmList.add(reportSection);
                    }
                }
            }
        }
        reportingRequest.setSections(reportSectionRealmList);

        if (NetworkUtil.hasInternet(viewholder.getContext())) {
            if (imageUploadArrayList.size() != 0) {
                // images are uploaded one after another; the report is submitted once the last one is done
                for (int i = 0; i < imageUploadArrayList.size(); i++) {
                    if (imageUploadArrayList.get(i).getB64Image() != null) {
                        // Starts only the first upload that has encoded data, showing "1 of n";
                        // imageUploaded queues each next upload when the previous one reports
                        // back.
                        showDialog.setValue(viewholder.getContext().getString(R.string.upload_images, 1, imageUploadArrayList.size()));
                        BaseApplication.addJobInBackground(new ProductReportImageUploadJob(imageUploadArrayList.get(i)));
                        break;
                    }
                }
            } else {
                callSubmitReportJob(viewholder.getContext());
            }
        } else {
            dismissDialog.setValue(null);
            Toast.makeText(viewholder.getContext(), viewholder.getContext().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a successful response into a local history entry. The sent field map is removed from
     * the stored request, and a section holding the incident number is inserted at index 0 so it
     * is shown first. Its label uses the report's language, taken from the first two characters of
     * the locale id, so for example an id starting with "fr" gives a French label. The entry is
     * written to Realm, and a sticky HistoryEvent is posted, only when the schema equals
     * "sconnect.v4.report"; the return value says whether that happened. It relies on
     * reportingRequestSubmission set by callSubmitReportJob.
     */
    boolean saveReportSuccess(ReportingSuccessResponse reportingSuccessResponse) {
        reportingRequestSubmission.getReportingRequest().setExtensions(null);
        String language = reportingRequestSubmission.getReportingRequest().getLocaleId().substring(0, 2);
        String reference = Util.getForceLocaleString(new Locale(language), R.string.report_reference_id, BaseApplication.getInstance().getApplicationContext());
        ReportField reportField = new ReportField(reference, reportingSuccessResponse.getReportingResponse().getIncidentNumber(), "TEXT");
        ReportSection reportSection = new ReportSection(BaseApplication.getInstance().getString(R.string.report_reference), true, false, null);
        reportSection.setFields(new RealmList<>(reportField));
        reportingRequestSubmission.getReportingRequest().getSections().add(0, reportSection);
        Report report = new Report(new Date().getTime(), reportingRequestSubmission.getReportingRequest(), reportingSuccessResponse.getReportingResponse());

        UserActivity userActivity = new UserActivity(report);
        if (mSchema.equals("sconnect.v4.report")) {
            RealmHelper.insertNewUserActivity(BaseApplication.getInstance().getRealmInstance(), userActivity);
            EventBus.getDefault().postSticky(new HistoryEvent());
            return true;
        }
        return false;
    }

    /**
     * Finds the finished upload by field name, stores its server reference, then queues the next
     * entry or submits the report after the last one. For example, with three images, finishing
     * index 0 shows "2 of 3" and queues index 1; finishing index 2 closes the dialog and calls
     * callSubmitReportJob. Results that arrive after a cancel, or for a field name not in the
     * list, are ignored.
     */
    public void imageUploaded(ImageUpload imageUpload) {
        if (!isCancelled) {
            for (int i = 0; i < imageUploadArrayList.size(); i++) {
                if (imageUploadArrayList.get(i).getFieldName().equals(imageUpload.getFieldName())) {
                    imageUploadArrayList.get(i).setUploadReference(imageUpload.getUploadReference());
                    if ((i + 1) < imageUploadArrayList.size()) {
                        showDialog.setValue(viewholder.getContext().getString(R.string.upload_images, i + 2, imageUploadArrayList.size()));
                        BaseApplication.addJobInBackground(new ProductReportImageUploadJob(imageUploadArrayList.get(i + 1)));
                        break;
                    } else {
                        dismissDialog.setValue(null);
                        callSubmitReportJob(viewholder.getContext());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs only after every upload is done, or at once when there are none. It copies each image's
     * upload reference into the field map under the image's field name, then attaches the map to
     * the request. The wrapper is kept in a field because saveReportSuccess reads it when the job
     * succeeds.
     */
    protected void callSubmitReportJob(Context context) {
        ProgressDialogUtil.getInstance(context);
        ProgressDialogUtil.show(context, context.getString(R.string.please_wait), "", false, 5);
        for (int i = 0; i < imageUploadArrayList.size(); i++) {
            submissionReportMap.put(imageUploadArrayList.get(i).getFieldName(), imageUploadArrayList.get(i).getUploadReference());
        }
        reportingRequest.setExtensions(submissionReportMap);
        reportingRequestSubmission = new ReportingRequestSubmission();
        reportingRequestSubmission.setReportingRequest(reportingRequest);
        BaseApplication.addJobInBackground(new ProductReportJob(reportingRequestSubmission));
    }

    /**
     * Passing true marks the current upload chain as cancelled so late results are dropped;
     * passing false, as submitReport does, readies the list for a new chain. Either way the shared
     * upload list is emptied.
     */
    public void clearImageCounter(boolean status) {
        isCancelled = status;
        imageUploadArrayList.clear();
    }
}
