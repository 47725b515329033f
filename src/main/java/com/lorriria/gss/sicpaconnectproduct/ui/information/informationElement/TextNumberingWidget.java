/*
 * Inflates widget_text_numbering, a LinearLayout holding a number TextView and a text TextView,
 * and fills both from constructor strings. The string tag is stored on the root layout under
 * R.id.tag_id rather than on either TextView.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.information.informationElement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriria.gss.sicpaconnectproduct.R;

import java.util.UUID;

public class TextNumberingWidget extends AbstractElementController {
    private final String mText;
    private final String mNumber;
    private final String tagId;

    public TextNumberingWidget(Context context, String text, String number, String tagId) {
        super(context, UUID.randomUUID().toString());
        this.mText = text;
        this.mNumber = number;
        this.tagId = tagId;
    }

    public View getLayout() {
        // Searches the inflated row for R.id.title, building it first if needed. The result is
        // null if the layout has no such id.
        return getView().findViewById(R.id.title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout v = (LinearLayout) inflater.inflate(R.layout.widget_text_numbering, null);
        TextView number = v.findViewById(R.id.number);
        TextView text = v.findViewById(R.id.text);
        // The number is passed as a String, so callers choose the format, such as "1." or "a)".
        number.setText(mNumber);
        text.setText(mText);
        // The tag is on the row, so a click handler set on a child TextView must walk up to the
        // parent to read it.
        v.setTag(R.id.tag_id, tagId);

        return v;
    }
}
