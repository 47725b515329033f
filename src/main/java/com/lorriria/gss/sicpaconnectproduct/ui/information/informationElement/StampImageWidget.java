/*
 * Inflates widget_stamp_image as an ImageView, shows the given drawable and stores the string tag
 * with plain setTag. It mirrors HeaderImageWidget and differs only in the layout it inflates.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class StampImageWidget extends AbstractElementController {
    private final int drawableId;
    private final String tagId;

    public StampImageWidget(Context context, int drawableId, String tagId) {
        super(context, UUID.randomUUID().toString());
        this.drawableId = drawableId;
        this.tagId = tagId;
    }

    public View getLayout() {
        // Searches the ImageView root for R.id.title. This returns the root only if the layout
        // gives it that id, and null otherwise.
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageView v = (ImageView) inflater.inflate(R.layout.widget_stamp_image, null);
        v.setImageResource(drawableId);
        // This tag has no key, unlike the R.id.tag_id tags on the text widgets, so read it with
        // getTag().
        v.setTag(tagId);
        return v;
    }
}
