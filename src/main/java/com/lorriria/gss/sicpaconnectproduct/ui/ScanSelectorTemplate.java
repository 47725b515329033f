/*
 * Builds one product-type tile for the scan selector: an image and a labelled button inflated from
 * the scan_selector_template layout, whose click hands the stored SelectorField to the callback.
 * The base controller receives a random UUID string as its identifier, so each instance gets a
 * distinct id, and createView supplies the view the controller manages.
 */
package com.lorriria.gss.sicpaconnectproduct.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorriria.gss.sicpaconnectproduct.ActionButtonCallback;
import com.lorriria.gss.sicpaconnectproduct.R;
import com.lorriria.gss.sicpaconnectproduct.model.SelectorField;
import com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement.AbstractElementController;

import java.util.UUID;

import javax.annotation.Nonnull;

public class ScanSelectorTemplate extends AbstractElementController {

    private View mViewGroup;
    private final Context mContext;
    private final String mButtonName;
    private final int mLayoutId;
    private final int mDrawableBg;
    private final ActionButtonCallback callback;
    private SelectorField field;

    public ScanSelectorTemplate(
            @Nonnull Context context,
            @Nonnull String buttonName,
            View viewGroup,
            @Nonnull int layoutId,
            @Nonnull int drawableBg,
            @Nonnull ActionButtonCallback callback,
            @Nonnull SelectorField field) {
        // A fresh random UUID gives each tile its own identifier in the base controller.
        super(context, UUID.randomUUID().toString());
        this.mViewGroup = viewGroup;
        this.mContext = context;
        this.mButtonName = buttonName;
        this.mLayoutId = layoutId;
        this.mDrawableBg = drawableBg;
        this.callback = callback;
        this.field = field;
    }


    @Override
    protected View createView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout parameters; with attachToRoot false the view is
        // returned unattached.
        View view = inflater.inflate(mLayoutId, (ViewGroup) mViewGroup, false);
        // Only scan_selector_template is accepted, because the lookups below rely on its image and
        // button ids.
        if (mLayoutId != R.layout.scan_selector_template) {
            throw new IllegalArgumentException("layout id cannot be null.");
        }
        final FrameLayout layout = view.findViewById(R.id.layout);
        final ImageView image = view.findViewById(R.id.image);
        image.setImageResource(mDrawableBg);
        final Button button = view.findViewById(R.id.button);
        button.setText(mButtonName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click passes the SelectorField given at construction, so the callback learns
                // which product type was chosen.
                callback.onClickProductField(field);
            }
        });

        return view;
    }

    public LinearLayout getLayout() {
        return (LinearLayout) getView().findViewById(this.mLayoutId);
    }

}
