/*
 * Inflates widget_subtitle as a TextView, sets its text and stores a string tag under R.id.tag_id.
 * getLayout searches the view for R.id.subtitle.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class SubtitleWidget extends AbstractElementController {
    private final String subtitle;
    private final String tagId;

    public SubtitleWidget(Context context, String subtitle, String tagId) {
        super(context, UUID.randomUUID().toString());
        this.subtitle = subtitle;
        this.tagId = tagId;
    }

    public View getLayout() {
        // Returns the root only if widget_subtitle gives its TextView this id, and null otherwise.
        return getView().findViewById(R.id.subtitle);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView v = (TextView) inflater.inflate(R.layout.widget_subtitle, null);
        v.setText(subtitle);
        // Keyed tag, read back with getTag(R.id.tag_id).
        v.setTag(R.id.tag_id, tagId);
        return v;
    }
}
