package com.lorriria.gss.sicpaconnectproduct.ui.report.addReport;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.FieldsBean;
import com.lorriria.gss.sicpaconnectproduct.model.ValidatorsBean;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Photo field: the button takes or picks a picture through the crop screen, whose result the activity hands to the
 * photo callback; the close button removes the picture. Its value is the picture's file path (the view's tag) and
 * the compressed picture, base64, under R.id.report_image_base54.
 */
public class PhotoPickerView extends BaseLayout {

    private final SectionView sectionView;

    public PhotoPickerView(Context context, FieldsBean fieldsObj, PhotoCallback photoCallback, SectionView section) {
        super(context, fieldsObj);
        sectionView = section;
        LayoutInflater.from(context).inflate(R.layout.custom_single_captured_image_layout, this);
        ((TextView) findViewById(R.id.textViewPicture)).setText(fieldsObj.getLabel());
        ImageView imageView = findViewById(R.id.imageViewSingleImage);
        ImageView closeButton = findViewById(R.id.imageViewCloseButton);
        View viewClose = findViewById(R.id.viewClose);
        Button pictureButton = findViewById(R.id.pictureButton);
        for (ValidatorsBean rule : fieldsObj.getValidators()) {
            if (rule.getType().equals("REQUIRED")) {
                findViewById(R.id.star).setVisibility(rule.getValue().equals("true") ? VISIBLE : INVISIBLE);
            }
        }
        pictureButton.setOnClickListener(v -> {
            photoCallback.setPhotoView(imageView, closeButton, viewClose, pictureButton);
            CropImage.activity().start((Activity) context);
        });
        closeButton.setOnClickListener(v -> {
            imageView.setImageDrawable(null);
            imageView.setTag(null);
            imageView.setTag(R.id.report_image_base54, null);
            pictureButton.setVisibility(VISIBLE);
            closeButton.setVisibility(GONE);
            viewClose.setVisibility(GONE);
            onValidate(imageView, null);
        });
        setFieldView(imageView);
        setParentControlFieldView(fieldsObj, section.getSwitchFieldParentControlExisted());
    }

    /**
     * A required photo is missing until a picture is taken and compressed. The result goes to the section; the
     * message passed in is returned unchanged.
     */
    public String onValidate(ImageView imageView, String totalValidateMessage) {
        for (ValidatorsBean rule : getFieldsBean().getValidators()) {
            if (rule.getType().equals("REQUIRED")) {
                boolean valid = !rule.getValue().equals("true") || imageView.getTag(R.id.report_image_base54) != null;
                sectionView.checkRegexListFromAllField(getFieldsBean().getName(), valid, rule.getMessage());
                return totalValidateMessage;
            }
        }
        sectionView.checkRegexListFromAllField(getFieldsBean().getName(), true, null);
        return totalValidateMessage;
    }
}
