/*
 * Fills info_double_images_with_title_top with a title and up to three images, hiding the title
 * when it is empty and any image whose drawable id is 0. The four constructors differ only in how
 * many drawables they set; the rest stay 0 and end up GONE. The root gets an id from
 * BaseSection.generateId so getLayout can find it, and other layout ids throw from createView on
 * first getView.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

/**
 * Displays a title and up to 3 images. Supported layout: info_double_images_with_title_top
 */
public class TemplateBController extends AbstractElementController {

    private String title1;
    /**
     * Drawable ids for image, image2 and image3. A value of 0 hides that view.
     */
    private int drawableId1;
    private int drawableId2;
    private int drawableId3;
    private int mLayoutId;

    private final int templateId = BaseSection.generateId();

    /**
     * No drawables: all three images will be GONE and only the title shows.
     */
    public TemplateBController(Context context, String title1, int layoutId) {
        super(context, UUID.randomUUID().toString());
        this.title1 = title1;
        mLayoutId = layoutId;
    }

    public TemplateBController(Context context, String title1, int mainDrawableId, int layoutId) {
        super(context, UUID.randomUUID().toString());
        this.title1 = title1;
        this.drawableId1 = mainDrawableId;
        mLayoutId = layoutId;
    }

    /**
     * Two drawables: image3 stays at 0 and is hidden.
     */
    public TemplateBController(Context context,
                               String title1,
                               int drawableId1,
                               int drawableId2,
                               int layoutId) {
        super(context, UUID.randomUUID().toString());
        this.title1 = title1;
        this.drawableId1 = drawableId1;
        this.drawableId2 = drawableId2;
        mLayoutId = layoutId;
    }

    public TemplateBController(Context context,
                               String title1,
                               int drawableId1,
                               int drawableId2,
                               int drawableId3,
                               int layoutId) {
        super(context, UUID.randomUUID().toString());
        this.title1 = title1;
        this.drawableId1 = drawableId1;
        this.drawableId2 = drawableId2;
        this.drawableId3 = drawableId3;
        mLayoutId = layoutId;
    }

    /**
     * Returns the root layout, which createView gives templateId.
     */
    public LinearLayout getLayout() {
        return (LinearLayout) getView().findViewById(templateId);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent so the section container can adopt it. The layout must have
        // a LinearLayout root for this cast.
        LinearLayout v = (LinearLayout) inflater.inflate(mLayoutId, null);
        v.setId(templateId);
        // Only this layout is accepted, and it must contain subtitle, image, image2 and image3.
        if (mLayoutId == R.layout.info_double_images_with_title_top) {
            TextView title = v.findViewById(R.id.subtitle);
            ImageView mainImage = v.findViewById(R.id.image);
            ImageView image2 = v.findViewById(R.id.image2);
            ImageView image3 = v.findViewById(R.id.image3);

            if (TextUtils.isEmpty(title1)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(title1);
            }

            // Each image is handled on its own. For example, ids (5, 0, 9) show image and image3
            // and hide image2.
            if (drawableId1 != 0) {
                mainImage.setImageResource(drawableId1);
            } else {
                mainImage.setVisibility(View.GONE);
            }
            if (drawableId2 != 0) {
                image2.setImageResource(drawableId2);
            } else {
                image2.setVisibility(View.GONE);
            }
            if (drawableId3 != 0) {
                image3.setImageResource(drawableId3);
            } else {
                image3.setVisibility(View.GONE);
            }
        } else if (mLayoutId == 0) {
            throw new IllegalArgumentException("layout doesn't exist.");
        } else {
            throw new IllegalArgumentException("layout id cannot be null.");
        }
        return v;
    }
}
