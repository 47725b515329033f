/*
 * Inflates widget_title as a TextView and applies the title text, a text size, a style flag and a
 * string tag under R.id.tag_id, letting callers vary title appearance per instance.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class TitleWidget extends AbstractElementController {
    private final String title;
    private final String tagId;
    private final float textSize;
    private final int typeface;

    public TitleWidget(Context context, String title, float textSize, int typeface, String tagId) {
        super(context, UUID.randomUUID().toString());
        this.title = title;
        this.textSize = textSize;
        this.typeface = typeface;
        this.tagId = tagId;
    }

    public View getLayout() {
        // Returns the root only if widget_title gives its TextView this id, and null otherwise.
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView v = (TextView) inflater.inflate(R.layout.widget_title, null);
        v.setText(title);
        // The single-argument setTextSize treats the value as scaled pixels (sp).
        v.setTextSize(textSize);
        // A null Typeface with a style flag such as Typeface.BOLD applies that style to the
        // default font family.
        v.setTypeface(null, typeface);
        v.setTag(R.id.tag_id, tagId);

        return v;
    }
}
