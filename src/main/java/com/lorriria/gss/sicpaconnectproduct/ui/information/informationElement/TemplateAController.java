/*
 * Fills one of two layouts with a title, a description, an optional image and an optional
 * separator. The detail-only layout also takes a second description and a stamp layout
 * orientation. Empty text and a zero drawable id hide the matching views instead of showing
 * blanks. The root gets an id from BaseSection.generateId so getLayout can find it later, and an
 * unsupported layout id throws from createView on first getView.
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
 * Displays a title, a description and an optional image.
 * Supported layouts: info_main_image_with_detail_bottom, info_without_image_with_detail_only
 */
public class TemplateAController extends AbstractElementController {

    private String mTitle1;
    private String mDesc1;
    /**
     * Set only by the eight-argument constructor. Otherwise it stays null, and desc2 is hidden in
     * the detail-only layout.
     */
    private String mDesc2;
    /**
     * 0 means no image: the constructor without a drawable leaves it at 0, so createView hides the
     * ImageView.
     */
    private int mDrawableId1;
    private int mLayoutId;
    private boolean useSeparator;
    /**
     * Defaults to VERTICAL for the two shorter constructors and is applied only to
     * stamp_image_layout.
     */
    private int orientationId = LinearLayout.VERTICAL;
    private final int templateId = BaseSection.generateId();

    public TemplateAController(Context context,
                               String title1,
                               String desc1,
                               int drawableId1,
                               int layoutId,
                               boolean useSeparator) {
        super(context, UUID.randomUUID().toString());
        this.mTitle1 = title1;
        this.mDesc1 = desc1;
        this.mDrawableId1 = drawableId1;
        this.mLayoutId = layoutId;
        this.useSeparator = useSeparator;
    }

    /**
     * Leaves the drawable at 0, so the image is hidden, and the second description null.
     */
    public TemplateAController(Context context,
                               String title1,
                               String desc1,
                               int layoutId,
                               boolean useSeparator) {
        super(context, UUID.randomUUID().toString());
        this.mTitle1 = title1;
        this.mDesc1 = desc1;
        this.mLayoutId = layoutId;
        this.useSeparator = useSeparator;
    }

    /**
     * Same as the other constructors, with a second description and the orientation of the stamp image layout,
     * both used only by info_without_image_with_detail_only.
     *
     * @param orientationId (use LinearLayout.VERTICAL, or LinearLayout.HORIZONTAL)
     */
    public TemplateAController(Context context,
                               String title1,
                               String desc1,
                               String desc2,
                               int drawableId1,
                               int layoutId,
                               int orientationId,
                               boolean useSeparator) {
        super(context, UUID.randomUUID().toString());
        this.mTitle1 = title1;
        this.mDesc1 = desc1;
        this.mDesc2 = desc2;
        this.mDrawableId1 = drawableId1;
        this.mLayoutId = layoutId;
        this.orientationId = orientationId;
        this.useSeparator = useSeparator;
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
        // Inflated with a null parent so BaseSection.createViews can add it. The cast requires a
        // LinearLayout root in both supported layouts.
        LinearLayout v = (LinearLayout) inflater.inflate(mLayoutId, null);
        v.setId(templateId);
        // Both layouts must contain subtitle, desc, image and separator, because these lookups run
        // for either one.
        if (mLayoutId == R.layout.info_main_image_with_detail_bottom ||
                mLayoutId == R.layout.info_without_image_with_detail_only) {
            TextView title = v.findViewById(R.id.subtitle);
            TextView desc = v.findViewById(R.id.desc);
            ImageView mainImage = v.findViewById(R.id.image);

            // Worked case: title "T" with desc1 "" shows the title and sets desc GONE.
            if (TextUtils.isEmpty(mTitle1)) {
                title.setVisibility(View.GONE);
            } else {
                title.setText(mTitle1);
            }

            if (TextUtils.isEmpty(mDesc1)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(mDesc1);
            }
            // Only this layout is expected to contain desc2 and stamp_image_layout, so orientation
            // and the second description are touched only here.
            if (mLayoutId == R.layout.info_without_image_with_detail_only) {
                TextView stampDesc = v.findViewById(R.id.desc2);
                LinearLayout stampLayout = v.findViewById(R.id.stamp_image_layout);

                stampLayout.setOrientation(orientationId);
                if (TextUtils.isEmpty(mDesc2)) {
                    stampDesc.setVisibility(View.GONE);
                } else {
                    stampDesc.setText(mDesc2);
                }
            }

            // For example, the five-argument constructor leaves mDrawableId1 at 0, so the image is
            // GONE.
            if (mDrawableId1 != 0) {
                mainImage.setImageResource(mDrawableId1);
            } else {
                mainImage.setVisibility(View.GONE);
            }

            View separator = v.findViewById(R.id.separator);
            // GONE rather than INVISIBLE, so a hidden separator takes no space.
            separator.setVisibility(useSeparator ? View.VISIBLE : View.GONE);
        } else if (mLayoutId == 0) {
            throw new IllegalArgumentException("layout doesn't exist.");
        } else {
            throw new IllegalArgumentException("layout id cannot be null.");
        }
        return v;
    }
}
