/*
 * Inflates widget_header_image as an ImageView, shows the given drawable and sets the view's
 * untagged tag to a string. Unlike the text widgets, it uses plain setTag, so readers must call
 * getTag() without a key.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class HeaderImageWidget extends AbstractElementController {
    private final int drawableId;
    private final String tagId;

    public HeaderImageWidget(Context context, int drawableId, String tagId) {
        super(context, UUID.randomUUID().toString());
        this.drawableId = drawableId;
        this.tagId = tagId;
    }

    public View getLayout() {
        // Searches the ImageView root for R.id.title. This returns the root itself only if the
        // layout gives it that id, and null otherwise.
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView v = (ImageView) inflater.inflate(R.layout.widget_header_image, null);
        v.setImageResource(drawableId);
        v.setTag(tagId);
        return v;
    }
}
